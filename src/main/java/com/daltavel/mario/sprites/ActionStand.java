/*
 * An idle step that finishes once the summed elapsed times reach its duration. A duration of zero
 * or less finishes on the first start call.
 */
package com.daltavel.mario.sprites;

public class ActionStand extends Action {
	private long currentTime;

	public ActionStand(int duration) {
		super(duration);
		actionType = ACTION_STAND;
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
