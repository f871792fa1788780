/*
 * Walking enemy whose copy also keeps the original's tile map and gun flag, so a cloned dog can
 * still fire through Creature's timer.
 */
package com.daltavel.mario.sprites;

/**
 * Walking enemy that may carry a gun.
 */
public class Dog extends Creature {
    public Dog(Animation left, Animation right, Animation deadLeft, Animation deadRight, Animation score) {
        super(left, right, deadLeft, deadRight, score);
    }

    @Override
    public Object clone() {
        Dog dog = (Dog) super.clone();
        dog.setTileMap(map);
        dog.hasGun = hasGun;
        return dog;
    }
}
