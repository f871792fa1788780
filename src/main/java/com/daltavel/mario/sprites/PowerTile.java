/*
 * Block sprite that bounces when hit, then releases one power-up and stays at rest. jump() gives
 * it an upward velocity. update() stores the resting Y on its first call, sends the tile back down
 * once it rises two heights above that, and when it falls back past the resting Y snaps it there
 * and calls producePower(). If no power was set beforehand, producePower() needs the player and
 * map set first, because it reads the player's type and adds the new item to the map.
 */
package com.daltavel.mario.sprites;

import com.daltavel.mario.en.light.GameRes;
import com.daltavel.mario.en.light.Panel;
import com.daltavel.mario.map.TileMap;

import java.lang.reflect.Constructor;

/**
 * PowerTile jumps when hit and then produces a power up asset.
 */
public class PowerTile extends Sprite {

	/**
	 * yLow is the resting Y and yHigh is the top of the bounce; both are set on the first update.
	 */
	private float yHigh, yLow;//highet and lowest Y position for Y speed condition

	private Player player = null;
	private TileMap map = null;
	private MovablePowerUp power = null;

	private boolean isJumping = false;
	private boolean becomeNormalTile = false;

	public PowerTile(Animation anim) {
		super(anim);
	}

	public void setPower(MovablePowerUp p) {
		power = p;
	}

	public void setPlayer(Player p) {
		player = p;
	}

	public MovablePowerUp getPower() {
		return this.power;
	}

	public void setTileMap(TileMap map) {
		this.map = map;
	}

	@Override
	public float getSpeedY() {
		return super.getSpeedY() * 4 / 5;
	}

	public void jump() {
		if (!isJumping) {
			setVelocityY(-getSpeedY());
			isJumping = true;
		}
	}

	@Override
	public void update(long elapsedTime) {

		// A zero yLow is taken as not yet set. For example, y=320 and height=32 give yLow=320 and
		// yHigh=256.
		if (yLow == 0) {//intialy
			yLow = getY();
			yHigh = yLow - getHeight() * 2;
		}

		if (becomeNormalTile) {
			setY(yLow);
			setVelocityY(0);
		} else {
			//consider Y condition
			if (getY() < yHigh) {
				setVelocityY(getSpeedY());
			}
			// This only fires on the way down, so the power comes out once the tile lands.
			if (getVelocityY() > 0 && getY() > yLow) {
				setVelocityY(0);
				setY(yLow);
				isJumping = false;

				producePower();
			}
		}

		super.update(elapsedTime);
	}

	/** produce power up asset*/
	public void producePower() {
		// Setting this first keeps the tile pinned at yLow on every later update, so it cannot
		// bounce again.
		becomeNormalTile = true;
		if (power == null) {//consider new power
			int type = player.getType();
			// Any type other than the three small ones gets a gun, and a small player gets a
			// mushroom.
			if (type != Player.TYPE_SMALL && type != Player.TYPE_BECOME_SMALL && type != Player.TYPE_HAS_POWER_SMALL) {
				power = (MovablePowerUp) GameRes.getGun();
			} else {
				power = (MovablePowerUp) GameRes.getMushroom();
			}

			power.setOrginal_X(getX());
			power.setOrginal_Y(getY() - getHeight());
			// The add is posted to the handler, so the map gains the sprite later instead of
			// during this update.
			Panel.getCurHandler().post(new Runnable() {

				public void run() {
					map.addSprite(power);
				}

			});
		}
		if (power != null) { //produce power 
			power.appear();
		}

	}

	@Override
	public Object clone() {
		// This builds the copy from the first public constructor and a copy of the animation. The
		// player, map and power are not copied, and null is returned if construction fails.
		Constructor cstr = getClass().getConstructors()[0];
		Object obj = null;
		try {
			obj = cstr.newInstance((Animation) anim.clone());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public float getLowY() {
		return yLow;
	}
}
