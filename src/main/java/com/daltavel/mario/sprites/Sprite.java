/*
 * Base sprite holding a map-relative position, a velocity in pixels per millisecond and the
 * current Animation. update() moves the position by velocity times elapsed time and advances the
 * animation. Width and height come from the current frame, so they change when a subclass swaps
 * anim. getSpeedX and getSpeedY look up base speeds from the panel's screen density and size, and
 * subclasses such as PowerTile and Scissor scale them.
 */
package com.daltavel.mario.sprites;

import android.graphics.Bitmap;

import com.daltavel.mario.en.light.Panel;
import com.daltavel.mario.screen_manager.ScreenManager;

public class Sprite {

	protected Animation anim;

	/** sprite position relative with map, NOT screen*/
	private float x;
	private float y;
	private float dx;
	private float dy;

	public Sprite(Animation anim) {
		this.anim = anim;
	}

	public void update(long elapsedTime) {
		// Example: dx 0.2 over a 16 ms frame moves the sprite 3.2 px.
		x += dx * elapsedTime;
		y += dy * elapsedTime;
		anim.update(elapsedTime);
	}

	/** @return the x of the sprite, relative with map top left header tile*/
	public float getX() {
		return x;
	}

	/** @return the y of the sprite, relative with map top left header tile*/
	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getWidth() {
		return anim.getImage().getWidth();
	}

	public int getHeight() {
		return anim.getImage().getHeight();
	}

	/** @velocity X in pixels per milisecond*/
	public float getVelocityX() {
		return dx;
	}

	/** @velocity Y in pixels per milisecond*/
	public float getVelocityY() {
		return dy;
	}

	public void setVelocityX(float dx) {
		this.dx = dx;
	}

	public void setVelocityY(float dy) {
		this.dy = dy;
	}

	public Bitmap getImage() {
		return anim.getImage();
	}

	public Animation getAnimation() {
		return anim;
	}

	@Override
	public Object clone() {
		// The copy shares this same Animation object and starts at 0,0 with zero velocity.
		return new Sprite(anim);
	}

	public int getState() {
		// -1 stands for "no state"; stateful subclasses override this.
		return -1;
	}

	/** speed depends on screen density and screen size*/
	public float getSpeedX() {

		int dpi = Panel.screenDensity;
		int size = Panel.screenSize;
		// If the density or size matches no branch, value stays 0, so the sprite gets no
		// horizontal speed.
		float value = 0;

		// Example: medium density on a normal screen gives 0.135 px/ms, which is 2.16 px per 16 ms
		// frame.
		if (dpi == ScreenManager.DENSITY_LOW) {
			if (size == ScreenManager.SCREEN_SIZE_SMALL) {
				value = 0.1f;
			} else if (size == ScreenManager.SCREEN_SIZE_NORMAL) {
				value = 0.1f;
			} else if (size == ScreenManager.SCREEN_SIZE_LARGE) {
				value = 0.21f;
			} else if (size == ScreenManager.SCREEN_SIZE_XLARGE) {
				value = 0.26f;
			}
		} else if (dpi == ScreenManager.DENSITY_MEDIUM) {
			if (size == ScreenManager.SCREEN_SIZE_SMALL) {
				value = 0.1f;
			} else if (size == ScreenManager.SCREEN_SIZE_NORMAL) {
				value = 0.135f;
			} else if (size == ScreenManager.SCREEN_SIZE_LARGE) {
				value = 0.21f;
			} else if (size == ScreenManager.SCREEN_SIZE_XLARGE) {
				value = 0.27f;
			}
		} else if (dpi == ScreenManager.DENSITY_HIGH) {
			if (size == ScreenManager.SCREEN_SIZE_SMALL) {
				value = 0.2f;
			} else if (size == ScreenManager.SCREEN_SIZE_NORMAL) {
				value = 0.2f;
			} else if (size == ScreenManager.SCREEN_SIZE_LARGE) {
				value = 0.2f;
			} else if (size == ScreenManager.SCREEN_SIZE_XLARGE) {
				value = 0.38f;
			}
		} else if (dpi == ScreenManager.DENSITY_XHIGH) {
			if (size == ScreenManager.SCREEN_SIZE_SMALL) {
				value = 0.1f;
			} else if (size == ScreenManager.SCREEN_SIZE_NORMAL) {
				value = 0.28f;
			} else if (size == ScreenManager.SCREEN_SIZE_LARGE) {
				value = 0.28f;
			} else if (size == ScreenManager.SCREEN_SIZE_XLARGE) {
				value = 0.30f;
			}
		}
		return value;
	}

	public float getSpeedY() {

		int dpi = Panel.screenDensity;
		int size = Panel.screenSize;
		// This uses the same density and size lookup as getSpeedX, and an unmatched pair again
		// gives 0.
		float value = 0;

		if (dpi == ScreenManager.DENSITY_LOW) {
			if (size == ScreenManager.SCREEN_SIZE_SMALL) {
				value = 0.5f;
			} else if (size == ScreenManager.SCREEN_SIZE_NORMAL) {
				value = 0.5f;
			} else if (size == ScreenManager.SCREEN_SIZE_LARGE) {
				value = 1f;
			} else if (size == ScreenManager.SCREEN_SIZE_XLARGE) {
				value = 1.37f;
			}
		} else if (dpi == ScreenManager.DENSITY_MEDIUM) {
			if (size == ScreenManager.SCREEN_SIZE_SMALL) {
				value = 0.5f;
			} else if (size == ScreenManager.SCREEN_SIZE_NORMAL) {
				value = 0.68f;
			} else if (size == ScreenManager.SCREEN_SIZE_LARGE) {
				value = 0.98f;
			} else if (size == ScreenManager.SCREEN_SIZE_XLARGE) {
				value = 1.4f;
			}
		} else if (dpi == ScreenManager.DENSITY_HIGH) {
			// High density gives 1 for every size except xlarge, which gives 1.5.
			if (size == ScreenManager.SCREEN_SIZE_SMALL) {
				value = 1f;
			} else if (size == ScreenManager.SCREEN_SIZE_NORMAL) {
				value = 1f;
			} else if (size == ScreenManager.SCREEN_SIZE_LARGE) {
				value = 1f;
			} else if (size == ScreenManager.SCREEN_SIZE_XLARGE) {
				value = 1.5f;
			}
		} else if (dpi == ScreenManager.DENSITY_XHIGH) {
			if (size == ScreenManager.SCREEN_SIZE_SMALL) {
				// Extra-high density with a small screen gives 0.1, far below its neighbours.
				value = 0.1f;
			} else if (size == ScreenManager.SCREEN_SIZE_NORMAL) {
				value = 1.1f;
			} else if (size == ScreenManager.SCREEN_SIZE_LARGE) {
				value = 1f;
			} else if (size == ScreenManager.SCREEN_SIZE_XLARGE) {
				value = 1.5f;
			}
		}
		return value;
	}

}
