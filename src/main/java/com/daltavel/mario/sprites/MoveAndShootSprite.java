/*
 * Walking enemy on a fixed cycle. After INTERVAL_SHOOTING ms of normal walking it stops and plays
 * a shooting animation for TIME_SHOOT ms, facing its last walking direction. It then queues a
 * bullet and flash and walks on the way it faced. update replaces the Creature version entirely,
 * so the base gun timer is not used; the inherited tickTime and the local countTime drive the
 * cycle instead. mDirection carries the facing from update to addBullet. The tile map must be set
 * before a shot runs, since the queued code adds sprites to it.
 */
package com.daltavel.mario.sprites;

import com.daltavel.mario.en.light.GameRes;
import com.daltavel.mario.en.light.GunEffect;
import com.daltavel.mario.en.light.Panel;

import java.lang.reflect.Constructor;

/**
 * MoveAndShootSprite
 */
public class MoveAndShootSprite extends Creature {
    public final static int DIRECTION_LEFT = 0;
    public final static int DIRECTION_RIGHT = 1;
    /**
     * Last walking direction; it is kept while velocity is zero, so a standing shot still knows
     * which way to fire.
     */
    private int mDirection = DIRECTION_LEFT;
    /**
     * Length in ms of the standing phase before the bullet leaves.
     */
    public static int TIME_SHOOT = 400;
    /**
     * Time spent in the current shooting phase; it is cleared when the shot fires.
     */
    private int countTime = 0;
    Animation shootLeft;
    Animation shootRight;

    /**
     * Creates a new MoveAndShootSprite with the specified Animations.
     */
    public MoveAndShootSprite(final Animation left, final Animation right, final Animation shootLeft,
                              final Animation shootRight, final Animation deadLeft, final Animation deadRight,
                              final Animation score) {
        super(left, right, deadLeft, deadRight, score);
        this.shootLeft = shootLeft;
        this.shootRight = shootRight;
    }

    /**
     * Reflection uses the first public constructor, whose seven animations must be passed in the
     * order it declares them; the map reference is shared with the copy.
     */
    public Object clone() {
        Object o = null;
        Constructor con = this.getClass().getConstructors()[0];
        try {
            o = con.newInstance(
                    (Animation) this.left.clone(),
                    (Animation) this.right.clone(),
                    (Animation) this.shootLeft.clone(),
                    (Animation) this.shootRight.clone(),
                    (Animation) this.deadLeft.clone(),
                    (Animation) this.deadRight.clone(),
                    (Animation) this.score.clone()
            );
            ((MoveAndShootSprite) o).setTileMap(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Updates the animation to reflect the state of the Creature, and updates
     * the Creature.
     */
    public void update(final long elapsedTime) {

        if (getY() > Panel.mHeight) {
            setState(STATE_DEAD);
            return;
        }
        if (getState() == STATE_SCORE) {
            setY(getY() - getSpeedY());
        }

        // Standing still while shooting also leaves newAnim on the current animation below, so the
        // walking direction picks the matching shooting animation.
        if (getState() == STATE_SHOOTING) {
            setVelocityX(0);
        }

        // first, we set the appropriate animation
        Animation newAnim = anim;

        if (getVelocityX() < 0) {
            mDirection = DIRECTION_LEFT;
            newAnim = left;
        } else if (getVelocityX() > 0) {
            mDirection = DIRECTION_RIGHT;
            newAnim = right;
        }

        if (state == STATE_DYING && newAnim == left) {
            newAnim = deadLeft;
        } else if (state == STATE_DYING && newAnim == right) {
            newAnim = deadRight;
        } else if (state == STATE_SCORE) {
            newAnim = score;
        }

        // In the first shooting frame anim is still left or right, which gives shootLeft or
        // shootRight; later frames keep that shooting animation because zero velocity leaves
        // newAnim unchanged.
        if (state == STATE_SHOOTING && newAnim == left) {
            newAnim = shootLeft;
        } else if (state == STATE_SHOOTING && newAnim == right) {
            newAnim = shootRight;
        }

        // update the creature's animation
        if (anim != newAnim) {
            anim = newAnim;
            anim.start();
        } else {
            anim.update(elapsedTime);
        }

        stateTime += elapsedTime;

        if (state == STATE_DYING && stateTime >= DYING_TIME) {
            setState(STATE_SCORE);
        } else if (state == STATE_SCORE && stateTime >= SCORE_TIME) {
            setState(STATE_DEAD);
        }

        if (state == STATE_NORMAL) {
            tickTime += elapsedTime;
            if (tickTime >= INTERVAL_SHOOTING) {
                // Assigned directly rather than through setState, so stateTime is not reset; the
                // horizontal velocity is zeroed by the shooting check on the next update.
                state = STATE_SHOOTING;
            }
        }
        // This also runs in the frame the shooting phase begins, so that frame's time already
        // counts toward TIME_SHOOT.
        if (state == STATE_SHOOTING) {
            countTime += elapsedTime;
            if (countTime >= TIME_SHOOT) {
                countTime = 0;
                state = STATE_NORMAL;
                addBullet();
                // Example: after 4500 ms walking left, it stands about 400 ms in shootLeft, fires
                // left and resumes at -getSpeedX().
                setVelocityX(newAnim == shootLeft ? -getSpeedX() : getSpeedX());
            }
        }
    }

    protected void addBullet() {
        // Bullet and flash are built later on Panel's current handler, so the position is read
        // when the Runnable runs.
        Panel.getCurHandler().post(new Runnable() {
            public void run() {
                GunEffect effect = (GunEffect) GameRes.getGunEffect();
                Bullet b = GameRes.getNormalBullet();
                b.setType(Bullet.TYPE_BAG_GUY);
                b.setVelocityY(-b.getSpeedY());

                if (mDirection == DIRECTION_LEFT) {
                    // Left shots start two fifths of a bullet width left of the sprite; right
                    // shots start four fifths across its width.
                    b.setX(getX() - b.getWidth() * 2 / 5);
                    b.setY(getY());
                    b.setVelocityX(-b.getSpeedX());
                    b.setDirection(Bullet.DIRECTION_LEFT);
                } else {
                    b.setX(getX() + getWidth() * 4 / 5);
                    b.setY(getY());
                    b.setVelocityX(b.getSpeedX());
                    b.setDirection(Bullet.DIRECTION_RIGHT);
                }

                float centerH = b.getX() + b.getWidth() / 2;
                float centerV = b.getY() + b.getHeight() / 2;

                // The flash is centred on the bullet and added to the map before it.
                effect.setX(centerH - effect.getWidth() / 2);
                effect.setY(centerV - effect.getHeight() / 2);
                map.addSprite(effect);
                map.addSprite(b);
            }
        });
        // Cleared when the shot is queued, not when it runs, so the next 4500 ms of walking is
        // counted from now.
        tickTime = 0;
    }

    @Override
    public void wakeUp() {
        // Only a normal, stationary sprite starts moving, leftward at a fifth of the Sprite speed.
        if (getState() == STATE_NORMAL && getVelocityX() == 0) {
            setVelocityX(-getSpeedX());
        }
    }
}
