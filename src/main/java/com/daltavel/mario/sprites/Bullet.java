/*
 * A hopping projectile. Each normal update calls jump, which relaunches it upward whenever it has
 * landed, and enemy shots hop lower. A wall hit stops it, shifts it half its width onward, and
 * plays the dying animation for that animation's length before it turns dead. clone builds a new
 * instance by reflection with copies of the four animations.
 */
package com.daltavel.mario.sprites;

import com.daltavel.mario.en.light.Panel;

import java.lang.reflect.Constructor;

public class Bullet extends Creature {
	public static int TYPE_PLAYER = 0;
	public static int TYPE_BAG_GUY = 1;
	public static int DIRECTION_LEFT = 0;
	public static int DIRECTION_RIGHT = 1;
	private int type = TYPE_PLAYER;
	private boolean onGround;
	private int mDirection;
	private boolean isJumpAble = false;
	private int dyingTime = DYING_TIME;
	
	public Bullet(Animation left, Animation right, Animation deadLeft,
			Animation deadRight) {
		super(left, right, deadLeft, deadRight, null);
	}
	
	@Override
	public float getSpeedX() {
		return super.getSpeedX()*10;
	}
	
	@Override
	public float getSpeedY() {
		return super.getSpeedY()*3/5f;
	}
	
	public void setDirection(int direction) {
		mDirection = direction;
	}
	
	public void setType(int t) {
		type = t;
	}
	
	public int getType() {
		return type;
	}
	
	public void setJumpAble(boolean b) {
		isJumpAble = b;
	}
	
	public boolean isJumpAble() {
		return isJumpAble;
	}

	@Override
	public void collideVertical() {
		if(getState() == STATE_NORMAL) {
			if (getVelocityY() > 0) {
				onGround = true;
			}
			setVelocityY(0);
		}
	}

	@Override
	public void collideHorizontal() {
		if(getState() == STATE_NORMAL) {
			setVelocityX(0);
			setVelocityY(0);
			if(mDirection == DIRECTION_LEFT) {
				setX(getX() - getWidth()/2) ;
			} else {
				setX(getX()+getWidth()/2);
			}
			// Dying then lasts one play of the left dying animation instead of the DYING_TIME
			// default.
			dyingTime = (int) getAnimationDeadLeft().getTotalDuration();
			setState(STATE_DYING);
		}
	}
	
	public void jump(boolean forceJump) {
		if (onGround || forceJump) {
			onGround = false;
			setVelocityY(-getSpeedY());
			if(type == TYPE_BAG_GUY) {
				// Enemy shots use two thirds of the normal launch. For example, a base speedY of
				// 1.0 gives 0.6, and then 0.4.
				setVelocityY(-getSpeedY()/1.5f);
			}
		}
	}
	
	@Override
	public void update(long elapsedTime) {
		if(getState() == STATE_NORMAL) {
			jump(false);
		}
		
		// off screen
		if(getY() > Panel.mHeight) {
			setState(STATE_DEAD);
			return;
		}
		
		Animation newAnim = anim;
		if (getVelocityX() <0 ) {
			newAnim = left;
		} else if (getVelocityX() > 0) {
			newAnim = right;
		}
		// Velocity is zero after a wall hit, so newAnim keeps the last left or right animation,
		// which picks the matching dying side.
		if (state == STATE_DYING && newAnim == left) {
			newAnim = deadLeft;
		} else if (state == STATE_DYING && newAnim == right) {
			newAnim = deadRight;
		}
		
		if (anim != newAnim) {
			anim = newAnim;
			anim.start();
		} else {
			anim.update(elapsedTime);
		}

		// update to next state
		stateTime += elapsedTime;
		if (state == STATE_DYING && stateTime >= dyingTime) {
			setState(STATE_DEAD);
		}
	}

	
	@Override
	public void wakeUp() {
		if(getState() == STATE_NORMAL && getVelocityX() == 0) {
			// A bullet at rest starts moving right at ten times the base speed.
			setVelocityX(getSpeedX());
		}
	}
	
	@Override
	public Object clone() {
		// Takes the first constructor that getConstructors returns and expects it to accept four
		// Animations. On any failure it prints the trace and returns null.
		Constructor constructor = getClass().getConstructors()[0];
		Object o = null;
		try {
			o = constructor.newInstance((Animation) left.clone(),
					(Animation)right.clone(), 
					(Animation)deadLeft.clone(), 
					(Animation)deadRight.clone());
			((Bullet) o).isJumpAble = isJumpAble;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return o;
	}
}
