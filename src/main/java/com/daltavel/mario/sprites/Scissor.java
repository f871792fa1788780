/*
 * Wall hazard that slides out and back in on a repeating 10 s cycle. Once set to STATE_SCORE it
 * floats up for SCORE_TIME ms and then reports STATE_DEAD. update moves the sprite itself rather
 * than through Sprite.update, and swaps between the up-and-down and score animations. setState
 * resets stateTime, which also restarts the in/out cycle.
 */
package com.daltavel.mario.sprites;

import java.lang.reflect.Constructor;

/**
 * Scissor slides up and down, out of the wall and back inside.
 */
public class Scissor extends Sprite {

	private static final int TIME_INSIDE = 5000;//milisecond
	private static final int TIME_OUTSIDE = 5000;//milisecond

	public static final int STATE_NORMAL = 0;
	public static final int STATE_DYING = 1;
	public static final int STATE_SCORE = 2;
	/** indicate thats sprite should be removed*/
	public static final int STATE_DEAD = 3;

	/** time for showing score*/
	public int SCORE_TIME = 1000;

	private long stateTime;
	private int state;

	private Animation upAndDown;
	private Animation score;

	private float yOutSide;
	private float yInside;

	public Scissor(Animation upAndDown, Animation score) {
		super(upAndDown);
		this.upAndDown = upAndDown;
		this.score = score;
		state = STATE_NORMAL;
		stateTime = 0;
	}

	@Override
	public void update(long elapsedTime) {
		// On the first update the current Y is taken as the out position, and the inside position
		// is one sprite height lower.
		if (yOutSide == 0) {//intially
			yOutSide = getY();
			yInside = yOutSide + getHeight();
		}

		stateTime += elapsedTime;

		if (getState() == STATE_SCORE) {
			// This rise is ten times this class's speed per call, which equals the base Sprite
			// speed, and it is not scaled by elapsedTime.
			setY(getY() - getSpeedY() * 10);
		} else if (getState() == STATE_NORMAL) {

			// Example: stateTime 7200 gives mod 7200, which is over 5000, so the scissor is going
			// in; stateTime 12000 gives mod 2000, so it is coming out.
			long mod = (stateTime % (TIME_INSIDE + TIME_OUTSIDE));
			//scissor is coming out from the wall
			if (mod >= 0 && mod <= TIME_OUTSIDE) {
				if (getY() > yOutSide) {
					setVelocityY(-getSpeedY());
				} else {
					setY(yOutSide);
					setVelocityY(0);
				}
			} else {//scissor is going back inside the wall
				if (getY() < yInside) {
					setVelocityY(getSpeedY());
				} else {
					setY(yInside);
					setVelocityY(0);
				}
			}

			// Movement happens only in STATE_NORMAL. In STATE_DYING the scissor stays still and
			// keeps its current animation.
			setX(getX() + getVelocityX() * elapsedTime);
			setY(getY() + getVelocityY() * elapsedTime);
		}

		//setup animation according to scissor state
		Animation newAnim = anim;
		if (state == STATE_NORMAL) {
			newAnim = upAndDown;
		} else if (state == STATE_SCORE) {
			newAnim = score;
		}
		if (anim != newAnim) {
			anim = newAnim;
			anim.start();
		} else {
			anim.update(elapsedTime);
		}

		if (state == STATE_SCORE && stateTime >= SCORE_TIME) {
			setState(STATE_DEAD);
		}
	}

	@Override
	public Object clone() {
		Constructor constructor = getClass().getConstructors()[0];
		Object obj = null;
		try {
			obj = constructor.newInstance(((Animation) upAndDown.clone()), (Animation) score.clone());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public void setState(int state) {
		this.state = state;
		stateTime = 0;
	}

	public int getState() {
		return state;
	}

	/**
	 * This is a tenth of the base speed; for example a base of 0.68 gives 0.068 px/ms, so a 40 px
	 * slide takes about 590 ms.
	 */
	public float getSpeedY() {
		return super.getSpeedY() / 10;
	}

}
