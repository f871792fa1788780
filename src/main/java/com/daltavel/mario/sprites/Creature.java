package com.daltavel.mario.sprites;

import com.daltavel.mario.en.light.GameRes;
import com.daltavel.mario.en.light.Panel;
import com.daltavel.mario.map.TileMap;

import java.lang.reflect.Constructor;

/**
 * A Creature is an animated Sprite with a state (normal, dying, score, dead...).
 */
public abstract class Creature extends Sprite {
    public static int SCORE_TIME = 800;
    public static int DYING_TIME = 3000;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DYING = 1;
    public static final int STATE_SCORE = 2;
    public static final int STATE_DEAD = 3;
    public static final int STATE_SHOOTING = 4;
    public static final int STATE_USE_PROTECTION = 5;

    protected Animation left;
    protected Animation right;
    protected Animation deadLeft;
    protected Animation deadRight;
    protected Animation score;
    protected int state;
    protected long stateTime;
    protected TileMap map;
    protected int tickTime = 0;
    protected boolean hasGun = false;
    protected boolean jaculiferous = false;

    public static final int INTERVAL_SHOOTING = 4500;

    /**
     * Creates a new Creature with the specified Animations.
     */
    public Creature(final Animation left, final Animation right,
                    final Animation deadLeft, final Animation deadRight, final Animation score) {
        super(right);
        this.left = left;
        this.right = right;
        this.deadLeft = deadLeft;
        this.deadRight = deadRight;
        this.score = score;
        this.state = STATE_NORMAL;
    }

    /**
     * @return the stateTime
     */
    public long getStateTime() {
        return stateTime;
    }

    /**
     * @param stateTime the stateTime to set
     */
    public void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }


    public int getDieTime() {
        return DYING_TIME;
    }

    public void setTileMap(final TileMap m) {
        this.map = m;
    }

    public TileMap getTileMap() {
        return map;
    }

    public void setGun(final boolean b) {
        hasGun = b;
    }

    public void setJaculiferous(boolean b) {
        jaculiferous = b;
    }

    public boolean isJaculiferous() {
        return jaculiferous;
    }

    /**
     * Clones this Creature
     */
    public Object clone() {
        Object o = null;

        // Relies on the first public constructor taking five Animations in this order. A subclass
        // whose constructor differs makes newInstance throw, and clone then returns null.
        Constructor con = getClass().getConstructors()[0];
        try {
            o = con.newInstance(
                    (Animation) left.clone(),
                    (Animation) right.clone(),
                    (Animation) deadLeft.clone(),
                    (Animation) deadRight.clone(),
                    (Animation) score.clone()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Wake up and walk
     */
    public void wakeUp() {
        if (getState() == STATE_NORMAL && getVelocityX() == 0) {
            setVelocityX(-getSpeedX());
        }
    }

    @Override
    public float getSpeedX() {
        // Creatures walk at a fifth of the base sprite speed.
        return super.getSpeedX() / 5;
    }

    /**
     * Gets the current state of this Creature.
     */
    public int getState() {
        return state;
    }

    /**
     * Sets the current state of this Creature.
     */
    public void setState(final int state) {
        // Setting the same state again is ignored, so stateTime keeps running. Any state other
        // than normal also halts all motion.
        if (this.state != state) {
            this.state = state;
            stateTime = 0;
            if (state != STATE_NORMAL) {
                setVelocityX(0);
                setVelocityY(0);
            }
        }
    }

    /**
     * Checks if this Creature is alive.
     */
    public boolean isAlive() {
        // Shooting and protected creatures still count as alive, alongside normal ones.
        return (state == STATE_NORMAL || state == STATE_SHOOTING || state == STATE_USE_PROTECTION);
    }

    /**
     * Check if this creature is flying
     */
    public boolean isFlying() {
        return false;
    }

    /**
     * Called before update() if the creature collided with a tile horizontally.
     */
    public void collideHorizontal() {
        // In the normal state, hitting a wall turns the creature round at the same speed.
        if (getState() == STATE_NORMAL) {
            setVelocityX(-getVelocityX());
        }
    }

    /**
     * Called before update() if the creature collided with a tile vertically.
     */
    public void collideVertical() {
        if (getState() == STATE_NORMAL) {
            setVelocityY(0);
        }
    }

    /**
     * Updates the animation to reflect the state of the Creature, and updates
     * the Creature.
     */
    @Override
    public void update(final long elapsedTime) {
        // A fall counts as off screen past the screen's height.
        if (getY() > Panel.mHeight) {
            setState(STATE_DEAD);
            return;
        }
        if (getState() == STATE_SCORE) {
            // In the score state the sprite rises by its vertical speed once per update, not
            // scaled by elapsed time.
            setY(getY() - getSpeedY());
        }
        /* first, we set the appropriate animation */
        Animation newAnim = anim;

        if (getVelocityX() < 0) {
            newAnim = left;
        } else if (getVelocityX() > 0) {
            newAnim = right;
        }

        // With zero velocity newAnim keeps the current animation, so a creature already showing a
        // dying animation keeps it rather than switching to its dead pair.
        if (state == STATE_DYING && newAnim == left) {
            newAnim = deadLeft;
        } else if (state == STATE_DYING && newAnim == right) {
            newAnim = deadRight;
        } else if (state == STATE_SCORE) {
            newAnim = score;
        }

        // A changed animation restarts and skips this frame's update, so its first frame shows for
        // a full step.
        if (anim != newAnim) {
            anim = newAnim;
            anim.start();
        } else {
            anim.update(elapsedTime);
        }

        /*
        * then we update the state, if we aren't alive anymore
        * */
        stateTime += elapsedTime;

        // Dying lasts DYING_TIME (3000 ms), then score for SCORE_TIME (800 ms), then dead. Each
        // setState resets stateTime to 0.
        if (state == STATE_DYING && stateTime >= DYING_TIME) {
            setState(STATE_SCORE);
        } else if (state == STATE_SCORE && stateTime >= SCORE_TIME) {
            setState(STATE_DEAD);
        }

        // Only a creature in the normal state with a gun fires; dying or scoring creatures never
        // shoot.
        if (hasGun && state == STATE_NORMAL) {
            // Make another bullet
            makeFire(elapsedTime);
        }
    }


    public Animation getAnimationLeft() {
        return left;
    }


    public Animation getAnimationRight() {
        return right;
    }


    public Animation getAnimationDeadLeft() {
        return deadLeft;
    }


    public Animation getAnimationDeadRight() {
        return deadRight;
    }

    /**
     * Fires a bullet each time the shooting interval has elapsed
     */
    protected void makeFire(long elapsedTime) {
        // The leftover time carries over after each shot, so shots keep an even 4500 ms spacing.
        // For example, reaching 4600 ms fires and leaves 100 ms.
        tickTime += elapsedTime;
        if (tickTime >= INTERVAL_SHOOTING) {
            // The bullet is built on the handler's thread, and its position is read when that code
            // runs, not when it is posted.
            Panel.getCurHandler().post(new Runnable() {
                @Override
                public void run() {
                    Bullet b = GameRes.getJumpAbleBullet();
                    b.setType(Bullet.TYPE_BAG_GUY);
                    b.setVelocityY(-b.getSpeedY());

                    if (getVelocityX() < 0) {
                        b.setX(getX());
                        b.setY(getY());
                        b.setVelocityX(-b.getSpeedX());
                        b.setDirection(Bullet.DIRECTION_LEFT);
                    } else {
                        // Facing right or standing still, the bullet starts at the creature's
                        // horizontal middle. Facing left, it starts at the left edge.
                        b.setX(getX() + getWidth() / 2);
                        b.setY(getY());
                        b.setVelocityX(b.getSpeedX());
                        b.setDirection(Bullet.DIRECTION_RIGHT);
                    }
                    map.addSprite(b);
                }
            });
            tickTime -= INTERVAL_SHOOTING;
        }
    }
}
