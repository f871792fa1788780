package com.daltavel.mario.en.light;

import com.daltavel.mario.sprites.Animation;
import com.daltavel.mario.sprites.Sprite;

/**
 * Muzzle flash shown where a gun fires; Panel drops it once its animation has played through.
 */
public class GunEffect extends Sprite {
	public boolean isFinishAnimation = false;
	private long playedTime;

	public GunEffect(Animation anim) {
		super(anim);
	}

	@Override
	public void update(long elapsedTime) {
		super.update(elapsedTime);
		playedTime += elapsedTime;
		// Once set, the flag stays set; playedTime is never cleared.
		if (playedTime >= anim.getTotalDuration()) {
			isFinishAnimation = true;
		}
	}

	@Override
	public Object clone() {
		// A clone starts over, with playedTime 0 and the flag false, on a cloned animation.
		return new GunEffect((Animation) anim.clone());
	}
}
