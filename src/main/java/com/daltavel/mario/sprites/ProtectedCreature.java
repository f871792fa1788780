package com.daltavel.mario.sprites;

import com.daltavel.mario.en.light.Panel;

import java.lang.reflect.Constructor;

/**
 * ProtectedCreature has an extra Animation shown while it is under attack.
 *
 */
public class ProtectedCreature extends Creature {
	/**
	 * Creature whose extra state STATE_USE_PROTECTION shows the beAttack animation and reverts to
	 * STATE_NORMAL after TIME_USE_PROTECTION ms (1200).
	 */
	public static final int TIME_USE_PROTECTION = 1200;//milliseconds
	Animation beAttack;
	private int tickTime;

	public ProtectedCreature(
			Animation left, Animation right, Animation deadLeft, Animation deadRight, Animation score, Animation beAttack) {
		super(left, right, deadLeft, deadRight, score);
		this.beAttack = beAttack;
	}

	/**
	 * Updates this creature's location and animation.
	 */
	@Override
	public void update(long elapsedTime) {
		
		//fell below the screen, change state to dead
		if (getY() > Panel.mHeight) {
			setState(STATE_DEAD);
			return;
		}
		//score floats up
		if (getState() == STATE_SCORE) {
			// In the score state it moves up by a fixed amount each frame, so its rate follows the
			// frame rate.
			setY(getY() - getSpeedY());
		}
		//choose animation by moving direction and state
		Animation newAnim = anim;
		if (getVelocityX() < 0) {
			newAnim = left;
		} else if (getVelocityX() > 0) {
			newAnim = right;
		}
		// Dying and score animations override the walk choice; STATE_USE_PROTECTION overrides the
		// walk animation only while not dying or scoring.
		if (state == STATE_DYING && newAnim == left) {
			newAnim = deadLeft;
		} else if (state == STATE_DYING && newAnim == right) {
			newAnim = deadRight;
		} else if (state == STATE_SCORE) {
			newAnim = score;
		} else if (state == STATE_USE_PROTECTION) {
			newAnim = beAttack;
		}

		if (anim != newAnim) {
			anim = newAnim;
			anim.start();
		} else {
			anim.update(elapsedTime);
		}
		stateTime = stateTime + elapsedTime;
		if (state == STATE_DYING && stateTime >= DYING_TIME) {
			setState(STATE_SCORE);
		} else if (state == STATE_SCORE && stateTime >= SCORE_TIME) {
			setState(STATE_DEAD);
		}

		//under attack state lasts for the protection time
		if (state == STATE_USE_PROTECTION) {
			tickTime += elapsedTime;
			// tickTime is reset only when protection ends, so it counts only time spent in
			// STATE_USE_PROTECTION.
			if (tickTime > TIME_USE_PROTECTION) {
				state = STATE_NORMAL;
				tickTime = 0;
			}
		}
	}

	@Override
	public Object clone() {
		Constructor constructor = getClass().getConstructors()[0];
		Object obj = null;
		try {
			obj = constructor.newInstance(
					((Animation) left.clone()),
					(Animation) right.clone(),
					(Animation) deadLeft.clone(),
					(Animation) deadRight.clone(),
					(Animation) score.clone(),
					(Animation) beAttack.clone());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
