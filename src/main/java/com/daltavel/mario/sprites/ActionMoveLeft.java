package com.daltavel.mario.sprites;

/**
 * A duration of 0 means move until a horizontal collision instead of for a fixed time.
 */
public class ActionMoveLeft extends Action {
	private long currentTime;
	private boolean collideHorizontal;
	
	public ActionMoveLeft(int duration) {
		super(duration);
		actionType = ACTION_MOVE_LEFT;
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
