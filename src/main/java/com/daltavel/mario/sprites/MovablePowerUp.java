/*
 * Bouncing power-up. reset parks it off screen, and appear brings it back to its stored origin and
 * sends it left or right at random. While it is normal, each update asks it to jump, and the jump
 * succeeds only after collideVertical has recorded a landing. The type tells which of the three
 * power-up kinds it is.
 */
package com.daltavel.mario.sprites;

import java.util.Random;

/**
 *
 * Jump able power up
 */
public class MovablePowerUp extends Creature {
    public static final int TYPE_MUSHROOM = 0;
    public static final int TYPE_GUN = 1;
    public static final int TYPE_SPECIAL_POWER = 2;

    private float orginal_X;
    private float orginal_Y;
    private int mType;
    private boolean onGround;

    /**
     * Creates a new MovablePowerUp object.
     */
    public MovablePowerUp(Animation left, Animation right,
                          Animation deadLeft, Animation deadRight, Animation score) {
        super(left, right, deadLeft, deadRight, score);
    }

    /**
     * Parks the sprite at -1000,-1000; appear treats any negative x as parked and restores the
     * origin.
     */
    public void reset() {
        setX(-1000);
        setY(-1000);
    }

    public float getOrginal_X() {
        return orginal_X;
    }

    public void setOrginal_X(float orginal_X) {
        this.orginal_X = orginal_X;
    }

    public float getOrginal_Y() {
        return orginal_Y;
    }

    public void setOrginal_Y(float orginal_Y) {
        this.orginal_Y = orginal_Y;
    }

    public int getType() {
        return mType;
    }

    /**
     * Sets the bonus item type.
     */
    public void setType(final int type) {
        this.mType = type;
    }


    /**
     * Gets the MovablePowerUp's horizontal speed.
     */
    public float getSpeedX() {
        // Creature divides the base speed by 5, so this gives three fifths of the Sprite speed;
        // for example, a base of 10 gives 6.
        return super.getSpeedX() * 3;
    }

    public float getSpeedY() {
        return super.getSpeedY() * 4 / 5;
    }

    @Override
    public void collideVertical() {

        if (this.state == STATE_NORMAL) {
            // Only a downward hit counts as a landing; hitting a ceiling while rising just stops
            // the rise.
            if (getVelocityY() > 0) // on ground
            {
                onGround = true;
            }

            setVelocityY(0);
        }
    }

    /**
     * forceJump skips the landing check. onGround starts false, so the first automatic jump waits
     * for a landing.
     */
    public void jump(boolean forceJump) {
        if (onGround || forceJump) {
            onGround = false;
            setVelocityY(-getSpeedY());
        }
    }

    /**
     * Apply logical behaviors and update position
     *
     * @param elapsedTime
     */
    @Override
    public void update(final long elapsedTime) {
        if (getState() == STATE_NORMAL) {
            jump(false);
        }
        super.update(elapsedTime);
    }

    public void appear() {
        if (getX() < 0) {
            setX(getOrginal_X());
            setY(getOrginal_Y());
        }
        Random r = new Random();

        // nextInt(2) yields 0 or 1: 1 sends it right and 0 sends it left.
        setVelocityX(
                r.nextInt(2) != 1 ? -getSpeedX() : getSpeedX()
        );
    }

    @Override
    public Object clone() {
        // The copy gets the type; the origin and onGround keep their defaults.
        MovablePowerUp cloner = (MovablePowerUp) super.clone();
        cloner.setType(getType());
        return cloner;
    }
}
