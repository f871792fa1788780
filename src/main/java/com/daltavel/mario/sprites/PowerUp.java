/*
 * Collectible sprites. The base clone calls the class's first public constructor with a copy of
 * the current animation, which suits Goal's one-argument constructor; Coin overrides clone to copy
 * both of its animations. A Coin stays in STATE_NORMAL until set to STATE_SCORE, then rises and
 * plays its score animation for TIME_SOCRE ms before reaching STATE_FINISH_ANIMATION, after which
 * update does nothing.
 */
package com.daltavel.mario.sprites;

import java.lang.reflect.Constructor;

public abstract class PowerUp extends Sprite {

	public PowerUp(Animation anim) {
		super(anim);
	}

	@Override
	public Object clone() {
		Constructor constructor = getClass().getConstructors()[0];
		Object obj = null;
		try {
			obj = constructor.newInstance((Animation) anim.clone());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static class Coin extends PowerUp {

		private Animation normal;

		private Animation score;

		public static final int STATE_NORMAL = 0;
		public static final int STATE_SCORE = 1;
		public static final int STATE_FINISH_ANIMATION = 2;

		public int TIME_SOCRE = 800;// time in milliseconds

		private int stateTime;

		private int state = STATE_NORMAL;

		public Coin(Animation anim, Animation score) {
			super(anim);
			this.normal = anim;
			this.score = score;
		}

		@Override
		public void update(long elapsedTime) {
			if (getState() == STATE_FINISH_ANIMATION) {
				return;
			}
			if (getState() == STATE_SCORE) {
				// stateTime only grows in STATE_SCORE, so it measures time spent showing the
				// score.
				stateTime += elapsedTime;
				// The rise is getSpeedY() per call and is not scaled by elapsedTime, so on screen
				// it speeds up or slows down with the frame rate.
				setY(getY() - getSpeedY());
			}
			//setup animation according to coin state
			Animation newAnim = anim;
			if (state == STATE_NORMAL) {
				newAnim = normal;
			} else if (state == STATE_SCORE) {
				newAnim = score;
			}
			if (anim != newAnim) {
				anim = newAnim;
				anim.start();
			} else {
				anim.update(elapsedTime);
			}

			// With 16 ms frames this ends after 50 updates (800 / 16).
			if (state == STATE_SCORE && stateTime >= TIME_SOCRE) {
				setState(STATE_FINISH_ANIMATION);
			}

		}

		@Override
		public Object clone() {
			Constructor constructor = getClass().getConstructors()[0];
			Object obj = null;
			try {
				obj = constructor.newInstance(((Animation) normal.clone()), (Animation) score.clone());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		public void setState(int st) {
			state = st;
		}

		public int getState() {
			return state;
		}
	}

	public static class Goal extends PowerUp {
		public Goal(Animation anim) {
			super(anim);
		}
	}

}
