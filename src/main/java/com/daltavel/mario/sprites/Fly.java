package com.daltavel.mario.sprites;

/**
 * The Fly is a Creature that flies in the sky.
 */
public class Fly extends Creature {
    /**
     * Creates a new Fly with the specified Animations.
     */
    public Fly(final Animation left, final Animation right,
               final Animation deadLeft, final Animation deadRight, final Animation score) {
        super(left, right, deadLeft, deadRight, score);
    }

    public void wakeUp() {
        if (getState() == STATE_NORMAL && getVelocityX() == 0) {
            setVelocityX(-getSpeedX());
        }
    }

    @Override
    public float getSpeedX() {
        // Three times the creature speed, which works out to 3/5 of the base sprite speed.
        return super.getSpeedX() * 3;
    }

    public boolean isFlying() {
        // The fly stops counting as flying once it is dying or later.
        return isAlive();
    }

    @Override
    public Object clone() {
        // The map and both gun flags are copied over, because the base clone leaves them at their
        // defaults.
        Fly f = (Fly) super.clone();
        f.setTileMap(map);
        f.hasGun = hasGun;
        f.jaculiferous = jaculiferous;
        return f;
    }
}
