package com.daltavel.mario.sprites;

/**
 * Same as ActionMoveLeft: a duration of 0 means move until a horizontal collision is flagged.
 */
public class ActionMoveRight extends Action {
	private long currentTime;
	private boolean collideHorizontal;
	
	public ActionMoveRight(int duration) {
		super(duration);
		actionType = ACTION_MOVE_RIGHT;
	}

	@Override
	public void start(long elapsedTime) {
		if(duration != 0) {
			currentTime += elapsedTime;
			if(currentTime >= duration) {
				setFinish(true);
			}
		} else {
			// The flag is cleared as the move finishes, so the next pass runs to a wall again.
			if(isCollideHorizontal()) {
				collideHorizontal = false;
				setFinish(true);
			}
		}
	}
	
	@Override
	public void setFinish(boolean finish) {
		currentTime = 0;
		super.setFinish(finish);
	}

	public boolean isCollideHorizontal() {
		return collideHorizontal;
	}

	public void setCollideHorizontal() {
		collideHorizontal = true;
	}
}
