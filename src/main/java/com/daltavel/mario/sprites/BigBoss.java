/*
 * A boss enemy driven by a looping script of Action steps instead of direct input. Each update
 * first runs handleAction, which runs the current step and advances to the next one once the step
 * reports finished. It then turns the step's type into a move, jump, fire or stand command through
 * handleInput. Next, update picks an animation from the facing, the velocity and the hit flag
 * type, and counts tickTime through the hit-recovery or dying period. Hits arrive through
 * beAttack. Bullets and the goal reach the map through Runnables posted to the panel's handler,
 * not directly.
 */
package com.daltavel.mario.sprites;

import com.daltavel.mario.en.light.GameRes;
import com.daltavel.mario.en.light.Panel;

import java.util.ArrayList;

public class BigBoss extends Creature {
	public static final int SPEED_LOW = 0;
	public static final int SPEED_MEDIUM = 1;
	public static final int SPEED_FAST = 2;
	public static final int SPEED_VERY_FAST = 3;
	
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_BE_ATTACK = 1;
	
	public static final int INPUT_MOVE_LEFT = 1;
	public static final int INPUT_MOVE_RIGHT = 2;
	public static final int INPUT_JUMP = 3;
	public static final int INPUT_MAKE_FIRE = 5;
	public static final int INPUT_STAND = 4;
	
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;
	/**
	 * This field is static, so every boss shares one value. Each update writes it in handleAction
	 * before reading it, except while dying, when handleAction returns early.
	 */
	public static int mInputType = INPUT_STAND;
	
	/**
	 * This list must hold at least one step before the first update. With an empty list,
	 * get(actionIndex) throws.
	 */
	private ArrayList<Action> actionChain;
	private GameRes gameRes;
	private float speedMultiplier;
	private long tickTime;
	private int actionIndex;
	private int mDirection;
	/**
	 * Also used as the index into every animation array, so each array passed in needs at least
	 * two entries.
	 */
	private int type = TYPE_NORMAL; // 0:normal, 1:being attacked
	
	private boolean onGround, isWakedUp;
	private boolean isOnFallingBar;
	private int curLife, maxLife;
	private Animation[] standLeft, standRight, jumpLeft, jumpRight, fireLeft, fireRight, moveLeft, moveRight;
	private Animation dead;
	private float deadTime;
	private long beAttackedTime;
	private boolean isBossInNormalMap;
	
	public BigBoss(Animation[] left, Animation[] right, Animation[] deadLeft,
			Animation[] deadRight, Animation[] stand_left, Animation[] stand_right,
			Animation[] jump_left, Animation[] jump_right, Animation[] fire_left,
			Animation[] fire_right, Animation dead) {
		// The base sprite receives slot 0, the normal row, of the moving and dying arrays.
		super(left[TYPE_NORMAL], right[TYPE_NORMAL], deadLeft[TYPE_NORMAL], deadRight[TYPE_NORMAL], null);
		tickTime = 0;
		actionIndex = 0;
		mDirection = DIRECTION_RIGHT;
		maxLife = 10;
		standLeft = new Animation[2];
		standRight = new Animation[2];
		jumpLeft = new Animation[2];
		jumpRight = new Animation[2];
		fireLeft = new Animation[2];
		fireRight = new Animation[2];
		moveLeft = new Animation[2];
		moveRight = new Animation[2];
		this.dead = new Animation();
		
		isOnFallingBar = false;
		isWakedUp = false;
		isBossInNormalMap = false;
		
		this.standLeft = stand_left;
		this.standRight = stand_right;
		this.jumpLeft = jump_left;
		this.jumpRight = jump_right;
		this.fireLeft = fire_left;
		this.fireRight = fire_right;
		moveLeft = left;
		moveRight = right;
		this.dead = dead;
		actionChain = new ArrayList<Action>();
		curLife = maxLife;
		// Dying lasts two plays of the dead animation. For example, a 600-long animation gives a
		// deadTime of 1200.
		deadTime = this.dead.getTotalDuration()*2;
		// Hit recovery lasts one play of the normal left dying animation held by the base class.
		beAttackedTime = this.deadLeft.getTotalDuration();
	}
	
	public int getmDirection() {
		return mDirection;
	}
	
	public int getCurLife() {
		return curLife;
	}
	
	public int getMaxLife() {
		return maxLife;
	}
	
	public void setActions(ArrayList<Action> actions) {
		actionChain = actions;
	}

	public void setGameRes(GameRes res) {
		this.gameRes = res;
	}

	@Override
	public void collideHorizontal() {
		setVelocityX(0);
	}
	
	@Override
	public void collideVertical() {
		// An upward hit (negative Y velocity) leaves the velocity alone, so the arc continues.
		// Only a downward landing sets onGround, and a velocity of zero or more is cleared.
		if(getVelocityY() < 0) {
		} else {
			if(getVelocityY() > 0) {
				onGround = true;
			}
			setVelocityY(0);
		}
	}
	
	@Override
	public void setY(float y) {
		// Comparing rounded values ignores sub-pixel drift. A drop of at least one rounded pixel
		// clears onGround until collideVertical sets it again.
		if (Math.round(y) > Math.round(getY())) {// moving down
			onGround = false;
		}
		super.setY(y);
	}
	
	public void setBossInNormalMap(boolean b) {
		isBossInNormalMap = b;
	}
	
	public boolean isBossInNormalMap() {
		return isBossInNormalMap;
	}
	
	public void jump(boolean forceJump) {
		// Standing on a falling bar counts as ground, so the boss can jump off it. The bar flag is
		// cleared once the jump starts.
		if(isOnFallingBar) {
			onGround = true;
		}
		if(onGround || forceJump) {
			onGround = false;
			setVelocityY(-getSpeedY());
			isOnFallingBar =  false;
		}
	}
	
	public boolean isJumping() {
		return !onGround;
	}
	
	public void handleInput(int input) {
		if(!isAlive()) {
			return;
		}
		
		mInputType = input;
		// Horizontal velocity is rebuilt from zero on every call, so a jump, fire or stand input
		// stops sideways motion. getSpeedX here already includes the speed multiplier.
		float velocityX = 0;
		if(input == INPUT_MOVE_LEFT) {
			mDirection = DIRECTION_LEFT;
			velocityX -= getSpeedX();
		}
		if(input == INPUT_MOVE_RIGHT) {
			mDirection = DIRECTION_RIGHT;
			velocityX += getSpeedX();
		}
		if(input == INPUT_JUMP) {
			jump(false);
		}
		
		setVelocityX(velocityX);
	}
	
	private void handleAction(long elapsedTime) {
		// No steps run while dying, so the script freezes on its current step.
		if(state == STATE_DYING) {
			return;
		}
		Action action = actionChain.get(actionIndex);
		// Clearing the flag also zeroes that step's counter, because each subclass's setFinish
		// resets it. This way the step starts fresh when the chain loops back.
		if(action.isFinish()) {
			action.setFinish(false);
			// The bullet spawns when the fire step ends, not when it begins. For example, a chain
			// of [fire, stand(1000)] spawns one bullet every 480 + 1000 units.
			if(action instanceof ActionFire) {
				addBullet(((ActionFire) action).getBulletType());
			}
			actionIndex ++;
			// The modulo loops the script. For example, with 3 steps, index 2 advances to 0.
			actionIndex = actionIndex%actionChain.size();
			action = actionChain.get(actionIndex);
		}
		// The new step gets this frame's time at once, so a jump step both jumps and finishes in
		// the same frame and is skipped on the next update.
		action.start(elapsedTime);
		mInputType = action.getAction();
		handleInput(mInputType);
	}
	
	@Override
	public void update(long elapsedTime) {
		handleAction(elapsedTime);
		
		// Falling below Panel.mHeight is treated as death without the dying animation.
		if (getY() > Panel.mHeight) {// die
			setState(STATE_DEAD);
			type = TYPE_NORMAL;
			curLife--;
			curLife = curLife >= 0 ? curLife : 0;
			return;
		}

		// The animation is chosen in layers: move or stand first, then fire, then jump (any
		// vertical velocity), then dying. Each later check overrides the earlier ones.
		Animation newAnim = anim;
		if (getVelocityX() < 0) {
			newAnim = moveLeft[type];
		} else if (getVelocityX() > 0) {
			newAnim = moveRight[type];
		} else {
			if (mDirection == DIRECTION_LEFT) {
				newAnim = standLeft[type];
			} else if (mDirection == DIRECTION_RIGHT) {
				newAnim = standRight[type];
			}
		}
		if(isJumping()) {
			// While airborne, the input is downgraded to stand so the fire pose is not chosen.
			mInputType = INPUT_STAND;
		}
		
		if(mInputType == INPUT_MAKE_FIRE) {
			if(mDirection == DIRECTION_LEFT) {
				newAnim = fireLeft[type];
				// The fire animation is rewound once it passes 50 units before its end. For
				// example, with a total of 400 it resets after 350 and the input returns to stand.
				if(fireLeft[type].getAnimationTime() > fireLeft[type].getTotalDuration() - 50) {
					fireLeft[type].setAnimationTime(0);
					mInputType = INPUT_STAND;
				}
			} else if(mDirection == DIRECTION_RIGHT) {
				newAnim = fireRight[type];
				if(fireRight[type].getAnimationTime() > fireRight[type].getTotalDuration() - 50) {
					fireRight[type].setAnimationTime(0);
					mInputType = INPUT_STAND;
				}
			}
		}
		if (getVelocityY() != 0 && mDirection == DIRECTION_LEFT) {
			newAnim = jumpLeft[type];
		}
		if (getVelocityY() != 0 && mDirection == DIRECTION_RIGHT) {
			newAnim = jumpRight[type];
		}
		if(getState() == STATE_DYING) {
			newAnim = dead;
		}

		// A changed choice restarts from its first frame. An unchanged one keeps running by
		// elapsedTime.
		if (anim != newAnim) {
			anim = newAnim;
			anim.start();
		} else {
			anim.update(elapsedTime);
		}
		
		if(getState() == STATE_DYING) {
			// beAttack zeroed tickTime, so dying lasts deadTime from the final hit before the
			// state turns dead and the goal is posted.
			tickTime += elapsedTime;
			if(tickTime >= deadTime) {
				setState(STATE_DEAD);
				addGoal();
			}
		} else if(type == TYPE_BE_ATTACK) {
			tickTime += elapsedTime;
			// After beAttackedTime, the state and the animation row return to normal and the
			// counter is cleared.
			if(tickTime >= beAttackedTime) {
				state = STATE_NORMAL;
				type = TYPE_NORMAL;
				tickTime = 0;
			}
		}
	}
	
	private void addGoal() {
		// The goal is added only when the boss is not flagged as being in a normal map. The sprite
		// is placed where the boss is at the moment the handler runs the Runnable.
		if(!isBossInNormalMap) {
			Panel.getCurHandler().post(new Runnable() {
				@Override
				public void run() {
					PowerUp.Goal g = (PowerUp.Goal) GameRes.getGoal();
					g.setX(BigBoss.this.getX());
					g.setY(BigBoss.this.getY());
					map.addSprite(g);
				}
			});
		}
	}
	
	private void addBullet(final int type) {
		// This runs later on the panel's handler, so position and facing are read at that point,
		// not when the fire step finished.
		Panel.getCurHandler().post(new Runnable() {
			@Override
			public void run() {
				Sprite bullet = null;
				switch(type) {
				// Types 0 and 1 build Bullet objects marked as enemy shots. The others take
				// creatures from gameRes, some of them built for the current tile map.
				case ActionFire.TYPE_DAN_XAM:
					bullet = GameRes.getNormalBullet();
					((Bullet) bullet).setType(Bullet.TYPE_BAG_GUY);
					bullet.setVelocityY(-bullet.getSpeedY());
					break;
				case ActionFire.TYPE_DAN_LUA:
					bullet = GameRes.getJumpAbleBullet();
					((Bullet) bullet).setType(Bullet.TYPE_BAG_GUY);
					break;
				case ActionFire.TYPE_BAGGUY_CHIM_MAU_VANG:
					bullet = gameRes.getChimMauVang();
					break;
				case ActionFire.TYPE_BAGGUY_CHO_MAU_VANG:
					bullet = gameRes.getChoMauVang();
					break;
				case ActionFire.TYPE_BAGGUY_NHEN:
					bullet = gameRes.getNhen();
					break;
				case ActionFire.TYPE_BAGGUY_CHO_MAU_HONG:
					bullet = gameRes.getChoMauHong();
					break;
				case ActionFire.TYPE_BAGGUY_GAU_MAU_HONG:
					bullet = gameRes.getGauMauHong();
					break;
				case ActionFire.TYPE_BAGGUY_CHO_DOI_XOONG:
					bullet = gameRes.getChoDoiXoong();
					break;
				case ActionFire.TYPE_BAGGUY_XUONG_RONG_CO_SUNG:
					bullet = gameRes.getXuongRongCoSung(getTileMap());
					break;
				case ActionFire.TYPE_BAGGUY_CHO_BAN_DAN_LUA:
					bullet = gameRes.getChoBanDanLua(getTileMap());
					break;
				case ActionFire.TYPE_BAGGUY_RUA_BAN_DAN_XAM:
					bullet = gameRes.getRuaBanDanXam(getTileMap());
					break;
				case ActionFire.TYPE_BAGGUY_CHO_BIET_BAY:
					bullet = gameRes.getChoBietBay();
					break;
				case ActionFire.TYPE_BAGGUY_CHIM_MAU_HONG:
					bullet = gameRes.getChimMauHong();
					break;
				case ActionFire.TYPE_BAGGUY_GAU_BIET_BAY:
					bullet = gameRes.getGauBietBay();
					break;
				case ActionFire.TYPE_BAGGUY_CHIM_CO_GAI:
					bullet = gameRes.getChimCoGai();
					break;
				case ActionFire.TYPE_BAGGUY_CHIM_BAN_DAN_LUA:
					bullet = gameRes.getChimBanDanLua(getTileMap());
					break;
				}
				
				// A type without a case, such as 5, leaves bullet null and nothing spawns.
				if(bullet != null) {
					map.addSprite(bullet);
					if(getmDirection() == DIRECTION_LEFT) {
						// The bullet spawns just beyond the facing side, a tenth of the boss's
						// height below its top. For example, a boss at x=100 facing left with a
						// 16-wide bullet places it at x=84.
						bullet.setX(getX() - bullet.getWidth());
						bullet.setY(getY() + getHeight()/10);
						bullet.setVelocityX(-bullet.getSpeedX());
						if(bullet instanceof Bullet) {
							((Bullet) bullet).setDirection(Bullet.DIRECTION_LEFT);
						}
					} else {
						bullet.setX(getX() + getWidth());
						bullet.setY(getY()  + getHeight()/10);
						bullet.setVelocityX(bullet.getSpeedX());
						if(bullet instanceof Bullet) {
							((Bullet) bullet).setDirection(Bullet.DIRECTION_RIGHT);
						}
					}
				}
			}
		});
	}
	
	public void beAttack() {
		// Each hit costs one life; at 0 or below the boss enters the dying state.
		curLife--;
		if(curLife <= 0) {
			// tickTime restarts on every hit, so a second hit during recovery extends the
			// recovery.
			tickTime = 0;
			setState(STATE_DYING);
		} else {
			tickTime = 0;
			type = TYPE_BE_ATTACK;
		}
	}
	
	public void setOnFallingBar(boolean b) {
		isOnFallingBar = b;
	}
	
	public boolean isOnFallingBar() {
		return isOnFallingBar;
	}
	
	@Override
	public void wakeUp() {
		// This only sets isWakedUp when the boss is normal and still. Movement comes from the
		// script.
		if(getState() == STATE_NORMAL && getVelocityX() == 0) {
			isWakedUp = true;
		}
	}

	public int getType() {
		return type;
	}
	
	public void setMaxLife(int n) {
		// The current life is refilled to the new maximum as well.
		maxLife = n;
		curLife = n;
	}
	
	public void setSpeedX(int speed) {
		// Maps a speed level to the multiplier that getSpeedX applies. Unknown levels get 1. Until
		// this is called, the multiplier is 0, so getSpeedX returns 0.
		switch(speed) {
		case SPEED_LOW:
			speedMultiplier = 0.5f;
			break;
		case SPEED_MEDIUM:
			speedMultiplier = 1; 
			break;
		case SPEED_FAST:
			speedMultiplier = 3;
			break;
		case SPEED_VERY_FAST:
			speedMultiplier = 5;
			break;
		default:
			speedMultiplier = 1;
			break;
		}
	}
	
	@Override
	public float getSpeedX() {
		return super.getSpeedX()*speedMultiplier;
	}
	
	// reuses this instance: restarts the action chain and revives the boss
	@Override
	public Object clone() {
		// Callers get this same object back. curLife, type and position are left as they are.
		actionIndex = 0;
		setState(STATE_NORMAL);
		return this;
	}
}
