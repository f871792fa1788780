/*
 * Stationary enemy that turns its animation toward the set Player each update, moves through the
 * dying and score states, and repeatedly queues a bullet with a muzzle flash on the player's side.
 * It keeps its own map and tickTime fields, separate from the Creature ones, so setTileMap here
 * fills only this class's map, which the queued shot uses. setPlayer must be called before the
 * first update, since update reads the player's position every frame.
 */
package com.daltavel.mario.sprites;

import com.daltavel.mario.en.light.GameRes;
import com.daltavel.mario.en.light.GunEffect;
import com.daltavel.mario.en.light.Panel;
import com.daltavel.mario.map.TileMap;

/**
 * Dog that stays in place, faces the player and shoots at him.
 */
public class DogHasGun extends Creature {
    private TileMap map;

    private Player mario;
    private int tickTime = 0;
    /**
     * Shots come 3500 ms apart, but the first shot after tickTime is cleared comes at 3100 ms,
     * because the check below subtracts 400.
     */
    public static final int INTERVAL_SHOOTING = 3500;

    public DogHasGun(Animation left, Animation right, Animation deadLeft, Animation deadRight, Animation score) {
        super(left, right, deadLeft, deadRight, score);
    }

    /**
     * Sets the Player this dog faces and shoots at
     */
    public void setPlayer(Player p) {
        this.mario = p;
    }

    public void setTileMap(TileMap m) {
        this.map = m;
    }

    @Override
    public void wakeUp() {
        if (getState() == STATE_NORMAL) {
            getVelocityX();
        }
    }

    @Override
    public void update(final long elapsedTime) {

        // Falling below the panel's height ends the creature at once and skips the animation and
        // timers.
        if (getY() > Panel.mHeight) {
            setState(STATE_DEAD);
            return;
        }
        // While the score shows, the sprite rises by its vertical speed each frame.
        if (getState() == STATE_SCORE) {
            setY(getY() - getSpeedY());
        }
        // first, we set the appropriate animation
        Animation newAnim = anim;

        // Facing depends only on which side of the dog the player stands, not on velocity; an
        // equal x picks right.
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

        // update the creature's animation
        if (anim != newAnim) {
            anim = newAnim;
            anim.start();
            // Turning around restarts the shot countdown, so a player who crosses sides delays the
            // next shot.
            tickTime = 0;
        } else {
            anim.update(elapsedTime);
        }

        stateTime += elapsedTime;

        // Dying lasts DYING_TIME, then the score shows for SCORE_TIME; setState resets stateTime
        // at each step.
        if (state == STATE_DYING && stateTime >= DYING_TIME) {
            setState(STATE_SCORE);
        } else if (state == STATE_SCORE && stateTime >= SCORE_TIME) {
            setState(STATE_DEAD);
        }

        // Counts in every state, but like the base class fires only in the normal state.
        tickTime += elapsedTime;
        // Example: tickTime reaches 3104, a shot is queued and tickTime drops to -396, so the next
        // shot needs about 3500 ms more.
        if (state == STATE_NORMAL && tickTime >= INTERVAL_SHOOTING - 400) {
            // The shot is built in a Runnable queued on Panel's current handler, so it reads getX
            // and getY when it runs, not when it was queued.
            Panel.getCurHandler().post(new Runnable() {
                public void run() {
                    GunEffect effect = (GunEffect) GameRes.getGunEffect();
                    Bullet b = GameRes.getNormalBullet();
                    b.setType(Bullet.TYPE_BAG_GUY);
                    b.setVelocityY(-b.getSpeedY());

                    if (mario.getX() < getX()) {
                        b.setX(getX());
                        // The bullet starts a quarter of the dog's height down, and on the right
                        // side four fifths across the dog's width.
                        b.setY(getY() + getHeight() / 4);
                        b.setVelocityX(-b.getSpeedX());
                        b.setDirection(Bullet.DIRECTION_LEFT);
                    } else {
                        b.setX(getX() + getWidth() * 4 / 5);
                        b.setY(getY() + getHeight() / 4);
                        b.setVelocityX(b.getSpeedX());
                        b.setDirection(Bullet.DIRECTION_RIGHT);
                    }

                    float centerH = b.getX() + b.getWidth() / 2;
                    float centerV = b.getY() + b.getHeight() / 2;

                    // The flash is centred on the bullet's centre and is added to the map before
                    // the bullet.
                    effect.setX(centerH - effect.getWidth() / 2);
                    effect.setY(centerV - effect.getHeight() / 2);
                    map.addSprite(effect);
                    map.addSprite(b);
                }
            });
            tickTime -= INTERVAL_SHOOTING;
        }
    }

    @Override
    public Object clone() {
        // super.clone builds a fresh dog from cloned animations; the player and map references are
        // then shared with the original.
        DogHasGun dog = (DogHasGun) super.clone();
        dog.setPlayer(mario);
        dog.setTileMap(map);
        return dog;
    }
}
