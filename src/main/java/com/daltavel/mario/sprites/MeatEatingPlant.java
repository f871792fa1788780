package com.daltavel.mario.sprites;

/**
 * A plant enemy that stays in place and turns to face the player.
 */
public class MeatEatingPlant extends Creature {
    private Player mario;

    /**
     * Creates a new MeatEatingPlant with the specified Animations.
     */
    public MeatEatingPlant(Animation left, Animation right, Animation deadLeft, Animation deadRight, Animation score) {
        super(left, right, deadLeft, deadRight, score);

    }

    /**
     * Sets the Player this plant turns to face
     */
    public void setPlayer(Player p) {
        this.mario = p;
    }

    @Override
    public void wakeUp() {
        if (getState() == STATE_NORMAL) {
            // The returned value is discarded, so the plant never moves.
            getVelocityX();
        }

    }

    @Override
    public void update(final long elapsedTime) {
        // The plant has no fall-off-screen check, unlike the other creatures.
        if (getState() == STATE_SCORE) {
            setY(getY() - getSpeedY());
        }
        // first, we set the appropriate animation
        Animation newAnim = anim;

        if (mario.getX() < getX()) {
            newAnim = left;
        } else {
            newAnim = right;
        }

        if (state == STATE_DYING && newAnim == left) {
            newAnim = deadLeft;
        } else if (state == STATE_DYING && newAnim == right) {
            newAnim = deadRight;
        } else if (state == STATE_SCORE) {
            newAnim = score;
        }

        /// update the creature's animation
        if (anim != newAnim) {
            anim = newAnim;
            anim.start();
            // Resets the inherited tickTime, even though the plant never shoots.
            tickTime = 0;
        } else {
            anim.update(elapsedTime);
        }

        stateTime += elapsedTime;

        if (state == STATE_DYING && stateTime >= DYING_TIME) {
            setState(STATE_SCORE);
        } else if (state == STATE_SCORE && stateTime >= SCORE_TIME) {
            setState(STATE_DEAD);
        }
    }

    @Override
    public Object clone() {
        MeatEatingPlant plant = (MeatEatingPlant) super.clone();
        plant.setPlayer(mario);
        return plant;
    }
}
