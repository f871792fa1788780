/*
 * Base class for timed steps in a scripted sequence. Each subclass advances its own timer in start
 * and sets the finish flag. The owner of the sequence reads that flag through isFinish and clears
 * it before moving on to the next step.
 */
package com.daltavel.mario.sprites;

public abstract class Action {
	public static final int ACTION_MOVE_LEFT = 1;
	public static final int ACTION_MOVE_RIGHT = 2;
	public static final int ACTION_JUMP = 3;
	public static final int ACTION_STAND = 4;
	public static final int ACTION_FIRE = 5;
	
	protected int actionType;
	protected int duration;
	private boolean finish;
	
	public Action(int duration) {
		this.duration = duration;
	}
	
	public boolean isFinish() {
		return finish;
	}
	
	public int getAction() {
		return actionType;
	}

	public void setAction(int action) {
		actionType = action;
	}
	
	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public abstract void start(long elapsedTime);
}
