/*
 * A jump step with zero duration, so its first start call finishes it, even if zero time has
 * elapsed. The counter resets on finish so the step can be reused.
 */
package com.daltavel.mario.sprites;

public class ActionJump extends Action {
	private long currentTime;
	private static int DURATION = 0; 
	
	public ActionJump() {
		super(DURATION);
		actionType = ACTION_JUMP;
	}

	@Override
	public void start(long elapsedTime) {
		currentTime += elapsedTime;
		if(currentTime >= duration) {
			setFinish(true);
		}
	}

	@Override
	public void setFinish(boolean finish) {
		currentTime = 0;
		super.setFinish(finish);
	}
}
