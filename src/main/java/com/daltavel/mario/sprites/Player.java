package com.daltavel.mario.sprites;

import com.daltavel.mario.en.light.GameRes;
import com.daltavel.mario.en.light.Panel;
import com.daltavel.mario.map.TileMapRenderer;

/**
 * Player sprite. The type field picks the row in each animation array, so every array passed in
 * must have an entry for every TYPE_ constant (0..4).
 */
public class Player extends Creature {

	public static final int INPUT_MOVE_LEFT = 1;
	public static final int INPUT_MOVE_RIGHT = 2;
	public static final int INPUT_JUMP = 3;
	public static final int INPUT_STAND = 4;
	public static final int INPUT_MAKE_FIRE = 5;

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	/**
	 * for touch event on screen
	 */
	public static int mInputType = Player.INPUT_STAND;

	public static final int NUM_LIFE = 3;

	public static final int TYPE_SMALL = 0;
	public static final int TYPE_BIG = 1;
	public static final int TYPE_HAS_POWER_BIG = 2;
	public static final int TYPE_HAS_POWER_SMALL = 3;
	public static final int TYPE_BECOME_SMALL = 4;

	/** the time player keeps a collected power up */
	public static long TIME_HAS_POWER = 15000;//15seconds

	private int type = TYPE_SMALL;

	/** this time use for player dying action only */
	private final int TIME_DIE = 1500;

	/**
	 * time of becoming small type
	 */
	private long TIME_BECOME_SMALLER = 2000;//milliseconds
	/**
	 * use for power up item of player time
	 */
	private long tickTime = 0;

	private long timeBecomSmaller = 0;

	private int totalCoin;

	private int totalScore;

	private int numLife;

	private boolean onGround;//player stands on solid ground

	private static float SPEED_Y;

	private boolean isBuyTimeUsing = false;
	private boolean isCollectTimeUsing = false;

	private boolean isOutOfScreen;

	private int mDirection = DIRECTION_RIGHT;

	private Animation standLeft[] = new Animation[5];
	private Animation standRight[] = new Animation[5];

	private Animation jumpLeft[] = new Animation[5];
	private Animation jumpRight[] = new Animation[5];

	private Animation moveLeft[] = new Animation[5];
	private Animation moveRight[] = new Animation[5];

	/** bullet battle point*/
	private int numBullet = 0;
	/** adding bullet battle point by payment option*/
	private int numBuyBullet = 0;
	/**adding requiement time by payment option*/
	private int totalBuyTime = 0;

	/**
	 * true if player is on falling bar. using for controll player jump. by default player is allowed jumping one to jump
	 */
	private boolean isOnFallingBar = false;

	public Player(Animation left[], Animation right[], Animation deadLeft[], Animation deadRight[],
			Animation stand_left[], Animation stand_right[], Animation jump_left[], Animation jump_right[]) {
		// Creature is built with the small-type animations only; update() swaps in the right row
		// per type afterwards.
		super(left[TYPE_SMALL], right[TYPE_SMALL], deadLeft[TYPE_SMALL], deadRight[TYPE_SMALL], null);

		standLeft = stand_left;
		standRight = stand_right;

		jumpLeft = jump_left;
		jumpRight = jump_right;

		moveLeft = left;
		moveRight = right;

		// Stored negated because negative Y is upward; jump() uses it as the upward velocity.
		SPEED_Y = -getSpeedY();
	}

	public int getNumBullet() {
		return numBullet;
	}

	public int getBuyBullet() {
		return numBuyBullet;
	}

	public int getBuyTime() {
		// totalBuyTime is kept in milliseconds and reported in seconds, e.g. 15500 ms returns 15.
		return totalBuyTime / 1000;
	}

	public int getmDirection() {
		return mDirection;
	}

	public int getCurLife() {
		return numLife;
	}

	@Override
	public void collideHorizontal() {
		setVelocityX(0);
	}

	@Override
	public void collideVertical() {
		// A positive Y velocity means falling, so a vertical hit while falling means landing; a
		// hit while rising does not set onGround.
		if (getVelocityY() > 0) {
			onGround = true;
		}
		setVelocityY(0);
	}

	@Override
	public void setY(float y) {
		// Any downward move, even of one rounded pixel, clears onGround, so walking off a ledge
		// makes the player airborne until the next landing.
		if (Math.round(y) > Math.round(getY())) {
			onGround = false;
		}
		super.setY(y);
	}

	/** forceJump true to jump even when player is not on ground*/
	public void jump(boolean forceJump) {
		// Standing on a falling bar grants one jump even without ground contact; the flag is
		// cleared once the jump happens.
		if (isOnFallingBar) {//by default player is alway allowed jumping once when start falling bar
			onGround = true;
		}

		if (onGround || forceJump) {
			onGround = false;
			setVelocityY(SPEED_Y);
			isOnFallingBar = false;
		}
	}

	public boolean isJumping() {
		return !onGround;
	}

	/**
	 * Only one input is acted on per call, and any input other than left or right zeroes the
	 * horizontal velocity, including a jump.
	 */
	public void handleInput(int input) {
		if (isAlive()) {
			mInputType = input;
			float velocityX = 0;
			if (input == INPUT_MOVE_LEFT) {
				mDirection = DIRECTION_LEFT;
				velocityX -= getSpeedX();
			}
			if (input == INPUT_MOVE_RIGHT) {
				mDirection = DIRECTION_RIGHT;
				velocityX += getSpeedX();
			}
			if (input == INPUT_JUMP) {
				jump(false);
			}
			setVelocityX(velocityX);
		}
	}

	public void update(long elapsedTime) {
		//player fell out of screen
		if (getY() > Panel.mHeight && isAlive()) {
			setState(STATE_DEAD);
			type = TYPE_SMALL;
			numLife--;
			numLife = (numLife < 0) ? 0 : numLife;//no life negative
			numBullet = 0;
			isOutOfScreen = true;
			return;
		}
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

		// Any vertical motion overrides the walk or stand choice, so the jump frames show while
		// rising and while falling.
		if (getVelocityY() != 0 && mDirection == DIRECTION_LEFT) {
			newAnim = jumpLeft[type];
		}
		if (getVelocityY() != 0 && mDirection == DIRECTION_RIGHT) {
			newAnim = jumpRight[type];
		}

		// While dying (STATE_DYING), the Creature small walk animations are replaced by the walk row
		// for the current type.
		if (getState() == STATE_DYING && newAnim == getAnimationLeft()) {
			newAnim = moveLeft[type];
		} else if (getState() == STATE_DYING && newAnim == getAnimationRight()) {
			newAnim = moveRight[type];
		}

		if (anim != newAnim) {
			anim = newAnim;
			anim.start();
		} else {
			anim.update(elapsedTime);
		}

		// Dying lasts TIME_DIE ms (1500); until then the player is bounced upward once at two
		// thirds of the jump speed, if it is on ground.
		setStateTime(getStateTime() + elapsedTime);
		if (getState() == STATE_DYING) {
			numBullet = 0;
			if (getStateTime() >= TIME_DIE) {//player dies after the dying action has lasted long enough
				numLife--;
				numLife = (numLife < 0) ? 0 : numLife;
				setState(STATE_DEAD);
				setStateTime(0);
			} else {//dying jump
				if (onGround) {
					onGround = false;
					setVelocityY(SPEED_Y / 1.5f);
					setY(getY() + getVelocityY() * elapsedTime);
				}
			}
		}

		// The hurt type lasts TIME_BECOME_SMALLER ms (2000) before settling to small; beAttack()
		// can't kill the player during that time because the type is not TYPE_SMALL.
		if (type == Player.TYPE_BECOME_SMALL) {
			timeBecomSmaller += elapsedTime;
			if (timeBecomSmaller >= TIME_BECOME_SMALLER) {
				state = STATE_NORMAL;
				type = TYPE_SMALL;
				timeBecomSmaller = 0;
			}
		} else if (type == TYPE_HAS_POWER_BIG || type == TYPE_HAS_POWER_SMALL) {
			// Collected power runs out first; bought time only starts counting down once
			// isCollectTimeUsing is false. If neither is active, power ends on the very next
			// update.
			if (isCollectTimeUsing) {//use ingame power up
				tickTime += elapsedTime;
				if (tickTime >= TIME_HAS_POWER) {
					// When bought time is also on, the power type is kept so that the bought time
					// carries on.
					if (!isBuyTimeUsing) {
						type = (type == TYPE_HAS_POWER_BIG) ? TYPE_BIG : TYPE_SMALL;
					}
					tickTime = 0;
					isCollectTimeUsing = false;
				}
			} else {
				//use buy time
				if (isBuyTimeUsing) {
					totalBuyTime -= elapsedTime;
					if (totalBuyTime < 0) {
						if (!isCollectTimeUsing) {// prevent restore sate type when player hold still power up other than large type
							type = (type == TYPE_HAS_POWER_BIG) ? TYPE_BIG : TYPE_SMALL;
						}
						totalBuyTime = 0;
						isBuyTimeUsing = false;
					}
				} else {
					//no power up last, change power big type to big type
					type = (type == TYPE_HAS_POWER_BIG) ? TYPE_BIG : TYPE_SMALL;
				}

			}
		}
	}

	public void getMushroom() {
		// When already big, a mushroom gives an extra life instead.
		if (type == Player.TYPE_BIG || type == Player.TYPE_HAS_POWER_BIG) {
			numLife++;
			return;
		}

		// Height difference plus one sixteenth of a tile; with a 32 px tile, sprites 32 and 64 px
		// tall give dH = 34. Y is moved up by dH so the bigger sprite does not sink into the
		// ground.
		float dH = standRight[TYPE_BIG].getImage().getHeight() - standRight[TYPE_SMALL].getImage().getHeight();
		dH += (TileMapRenderer.getTileSize() / 16);
		//change height bettween small mario and big mario

		if (type == TYPE_HAS_POWER_SMALL) {
			setY(getY() - dH);
			type = TYPE_HAS_POWER_BIG;
		} else if (type == Player.TYPE_SMALL || type == Player.TYPE_BECOME_SMALL) {
			setY(getY() - dH);
			type = Player.TYPE_BIG;
		}
	}

	public void getGun() {
		// Each gun adds 50 shots with no upper limit; shots are lost on damage, falling out of the
		// screen and dying.
		numBullet += 50;
	}

	public void getSpecialPower() {
		if (type == TYPE_BECOME_SMALL || type == TYPE_SMALL) {
			type = TYPE_HAS_POWER_SMALL;
		} else if (type == TYPE_BIG) {
			type = TYPE_HAS_POWER_BIG;
		}
		tickTime = 0;
		isCollectTimeUsing = true;
	}

	/**
	 * Only a small player dies; any other type, including a powered one, shrinks first.
	 */
	public void beAttack() {
		if (type == TYPE_SMALL) {
			setState(STATE_DYING);
		} else {
			type = TYPE_BECOME_SMALL;//become small type 
			numBullet = 0;
		}
	}

	public boolean isBecomeSmaller() {
		return type == TYPE_BECOME_SMALL;
	}

	public boolean hasPower() {
		return type == TYPE_HAS_POWER_BIG || type == TYPE_HAS_POWER_SMALL;
	}

	/**
	 * set when player stands on one of falling bar
	 * */
	public void setOnFallingBar(boolean onFallingBar) {
		this.isOnFallingBar = onFallingBar;
	}

	/** player can jump in this state*/
	public boolean isOnFallingBar() {
		return isOnFallingBar;
	}

	/**
	 * called when play again after player life has been dead.
	 */
	public void reset() {
		// Restarts three tiles in, at the top of the map, facing right. Big is kept, powered types
		// fall back to their base size, and lives, score and bullets are not touched.
		setX(TileMapRenderer.tilesToPixels(3));
		setY(0);
		setState(STATE_NORMAL);

		if (type == TYPE_HAS_POWER_BIG) {
			type = TYPE_BIG;
		} else if (type == TYPE_HAS_POWER_SMALL || type == TYPE_BECOME_SMALL) {
			type = TYPE_SMALL;
		}
		isBuyTimeUsing = false;
		isCollectTimeUsing = false;
		isOutOfScreen = false;
		tickTime = 0;
		timeBecomSmaller = 0;
		mDirection = DIRECTION_RIGHT;
	}

	/** update score and coin when player has eat a coin*/
	public void eatCoin() {
		totalCoin++;
		totalScore += 5;
	}

	public void eatPower() {
		totalScore += 10;
	}

	public void killBadGuy() {
		totalScore += 5;
	}

	/**
	 * Free bullets are used up before bought ones; returns false when both counts are zero.
	 */
	public boolean makeFire() {
		boolean fired = true;
		if (getNumBullet() > 0) {
			addBullet();
			numBullet--;
		} else if (getBuyBullet() > 0) {
			addBullet();
			numBuyBullet--;
		} else {
			fired = false;
		}
		return fired;
	}

	private void addBullet() {
		// A null bullet from GameRes leaves the player's count unchanged by this method, but
		// makeFire has already decided to decrement.
		Bullet bullet = GameRes.getJumpAbleBullet();
		if (bullet != null) {
			map.addSprite(bullet);

			if (getmDirection() == Player.DIRECTION_LEFT) {
				// The bullet is placed just outside the player's side, facing the way the player
				// faces, at half the player's height.
				bullet.setX(getX() - bullet.getWidth());
				bullet.setY(getY() + getHeight() / 2);
				bullet.setVelocityX(-bullet.getSpeedX());
				bullet.setDirection(Bullet.DIRECTION_LEFT);
			} else {
				bullet.setX(getX() + getWidth());
				bullet.setY(getY() + getHeight() / 2);
				bullet.setVelocityX(bullet.getSpeedX());
				bullet.setDirection(Bullet.DIRECTION_RIGHT);
			}

		}
	}

	/**@return the player horizontal moving speed */
	@Override
	public float getSpeedX() {
		return super.getSpeedX() * 5;
	}

	public int getCoin() {
		return totalCoin;
	}

	public int getLife() {
		return numLife;
	}

	public int getScore() {
		return totalScore;
	}

	public int getType() {
		return type;
	}

	public boolean isOutOfScreen() {
		return isOutOfScreen;
	}

	public void setOutOfScreen(boolean outOfScreen) {
		this.isOutOfScreen = outOfScreen;
	}

	/**
	 * Returns -1 unless collected power is running; bought time is not reported here.
	 */
	public long getPowerTime() {
		long curTime = -1;
		if ((type == TYPE_HAS_POWER_BIG || type == TYPE_HAS_POWER_SMALL)
				&& isCollectTimeUsing) {
			curTime = tickTime;
		}
		return curTime;
	}

	public void useBuyTime() {
		// Turning bought time on is ignored while collected power runs; each call toggles it, and
		// only turning it on changes the type.
		if (totalBuyTime < 0) {
			isBuyTimeUsing = false;// set back flag if see no buy time remain
		} else {
			if (!isCollectTimeUsing) {
				isBuyTimeUsing = !isBuyTimeUsing;
				// change type once when buy time is turned on
				if (isBuyTimeUsing) {
					if (type == Player.TYPE_BECOME_SMALL || type == TYPE_SMALL) {
						type = TYPE_HAS_POWER_SMALL;
					} else if (type == TYPE_BIG) {
						type = TYPE_HAS_POWER_BIG;
					}
				}
			}
		}

	}

	public void setCoin(int coin) {
		this.totalCoin = coin;
	}

	public void setLife(int life) {
		this.numLife = life;
	}

	public void setScore(int score) {
		this.totalScore = score;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setBullet(int numBullet) {
		this.numBullet = numBullet;
	}

	public void setBuyBullet(int playerBuyBullet) {
		this.numBuyBullet = playerBuyBullet;
	}

	public void setBuyTime(int playerBuyTime) {
		// Stored in milliseconds; 20 seconds becomes 20000.
		this.totalBuyTime = playerBuyTime * 1000;
	}
}
