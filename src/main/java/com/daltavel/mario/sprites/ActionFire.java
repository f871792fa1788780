/*
 * A fire step that adds each elapsed time to a counter and reports finished once the total reaches
 * 480. The owner then reads the bullet type to decide what to spawn.
 */
package com.daltavel.mario.sprites;

public class ActionFire extends Action {
	public static final int TYPE_DAN_XAM = 0;
	public static final int TYPE_DAN_LUA = 1;
	public static final int TYPE_BAGGUY_CHIM_MAU_VANG = 2;
	public static final int TYPE_BAGGUY_CHO_MAU_VANG = 3;
	public static final int TYPE_BAGGUY_NHEN = 4;
	public static final int TYPE_BAGGUY_RUA = 5;
	public static final int TYPE_BAGGUY_CHO_MAU_HONG = 6;
	public static final int TYPE_BAGGUY_GAU_MAU_HONG = 7;
	public static final int TYPE_BAGGUY_CHO_DOI_XOONG = 8;
	public static final int TYPE_BAGGUY_XUONG_RONG_CO_SUNG = 9;
	public static final int TYPE_BAGGUY_CHO_BAN_DAN_LUA = 10;
	public static final int TYPE_BAGGUY_RUA_BAN_DAN_XAM = 11;
	public static final int TYPE_BAGGUY_CHIM_MAU_HONG = 12;
	public static final int TYPE_BAGGUY_CHO_BIET_BAY = 13;
	public static final int TYPE_BAGGUY_GAU_BIET_BAY = 14;
	public static final int TYPE_BAGGUY_CHIM_CO_GAI = 15;
	public static final int TYPE_BAGGUY_CHIM_BAN_DAN_LUA = 16;
	
	private int bulletType;
	private long currentTime;
	/**
	 * The duration is in the same unit as elapsedTime. For example, with 16-unit frames the step
	 * finishes on the 30th start call, because 30 × 16 = 480.
	 */
	private static final int DURATION = 480;
	
	public ActionFire(int typeBullet) {
		super(DURATION);
		actionType = ACTION_FIRE;
		bulletType = typeBullet;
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
		// The counter is zeroed on every finish change, so the same instance starts fresh each
		// time the owner's loop comes back to it.
		currentTime = 0;
		super.setFinish(finish);
	}
	
	public int getBulletType() {
		return bulletType;
	}
}
