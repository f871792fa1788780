/*
 * Platform that drops after the player touches it: collideWithPlayer starts a timer, and 800 ms
 * later update gives it a constant downward speed chosen from the screen's density and size. Each
 * update moves it by that speed once per call, not scaled by elapsed time. Once it passes below
 * the panel height it is flagged, which isOutOfScreen reports.
 */
package com.daltavel.mario.sprites;

import com.daltavel.mario.en.light.Panel;
import com.daltavel.mario.screen_manager.ScreenManager;

import java.lang.reflect.Constructor;

/**
 * Bar that starts falling a moment after the player touches it.
 */
public class FallingBar extends Sprite {
	private static final int TIME_SLEEP = 800;
	private int tickTime = 0;
	/**
	 * Set by collideWithPlayer and never cleared here, so later touches do not restart the delay.
	 */
	private boolean isCollide = false;

	/**
	 * Becomes true once and then stays true.
	 */
	private boolean isOutOfScreen = false;

	/**
	 * Creates a new FallingBar with the specified Animation.
	 */
	public FallingBar(final Animation anim) {
		super(anim);
	}

	/**
	 * Updates this Sprite's Animation and its position based on the velocity.
	 */
	public void update(final long elapsedTime) {
		if (isCollide) {
			// After the touch the ticks keep adding up; from 800 ms on, the vertical velocity is
			// set to the fall speed on every frame.
			tickTime += elapsedTime;
			if (tickTime >= TIME_SLEEP) {
				setVelocityY(getSpeedY());
			}
		}
		// The move happens once per update call, so the fall in pixels per second depends on how
		// often update runs.
		setY(getY() + getVelocityY());
		anim.update(elapsedTime);

		if (getY() > Panel.mHeight) {
			isOutOfScreen = true;
		}
	}

	public void collideWithPlayer() {
		isCollide = true;
	}

	public boolean isOutOfScreen() {
		return isOutOfScreen;
	}

	@Override
	public float getSpeedY() {
		// Any density and size pair not listed below leaves the result at 0, so a bar on such a
		// screen never falls.
		float result = 0;
		if (Panel.screenDensity == ScreenManager.DENSITY_LOW) {
            if (Panel.screenSize == ScreenManager.SCREEN_SIZE_SMALL) {
                result = 0.5f;
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_NORMAL) {
                result = 0.5f;
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_LARGE) {
                result = 1.5f;
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_XLARGE) {
                result = 3f;
            }
        } else if (Panel.screenDensity == ScreenManager.DENSITY_MEDIUM) {
            if (Panel.screenSize == ScreenManager.SCREEN_SIZE_SMALL) {
                result = 0.5f;
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_NORMAL) {
                result = 0.68f;
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_LARGE) {
                result = 1.6f;
                // Example: medium density, large size and a screen 1280 pixels wide give 3 instead
                // of 1.6.
                if (ScreenManager.getScreenWidth() >= 1024) {
                    result = 3f;
                }
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_XLARGE) {
                result = 5f;
            }
        } else if (Panel.screenDensity == ScreenManager.DENSITY_HIGH) {
            if (Panel.screenSize == ScreenManager.SCREEN_SIZE_SMALL) {
                result = 1.5f;
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_NORMAL) {
                result = 2f;
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_LARGE) {
                result = 1.7f;
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_XLARGE) {
                result = 14f;
            }
        } else if (Panel.screenDensity == ScreenManager.DENSITY_XHIGH) {
            if (Panel.screenSize == ScreenManager.SCREEN_SIZE_SMALL) {
                result = 0.1f;
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_NORMAL) {
                result = 3f;
                if (ScreenManager.getScreenWidth() >= 1024) {
                    result = 6f;
                }
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_LARGE) {
                result = 1f;
            } else if (Panel.screenSize == ScreenManager.SCREEN_SIZE_XLARGE) {
                result = 3f;
            }
        }
		return result;

	}

	public Object clone() {
		Object o = null;

		// The copy comes from the first public constructor with a cloned animation; its touch
		// flag, timer and off-screen flag start fresh.
		Constructor con = this.getClass().getConstructors()[0];
		try {
			o = con.newInstance((Animation) this.anim.clone());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
}
