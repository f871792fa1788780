/*
 * Tests BigBoss on the boss level by replacing its action list and calling its update directly
 * instead of running the game loop. startBossLevel unlocks level 2 of board 1, starts that game
 * and takes the map's boss. chain installs a fresh action list. fire runs a one-action chain long
 * enough for the boss to act and then returns the last sprite in the map. The tests check that the
 * chain runs its actions in turn and loops, that untimed moves last until their wall flag is set,
 * and which sprite class each ActionFire type adds.
 */
package com.daltavel.mario.en.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltavel.mario.dao.DatabaseUtil;
import com.daltavel.mario.sprites.Action;
import com.daltavel.mario.sprites.ActionFire;
import com.daltavel.mario.sprites.ActionJump;
import com.daltavel.mario.sprites.ActionMoveLeft;
import com.daltavel.mario.sprites.ActionMoveRight;
import com.daltavel.mario.sprites.ActionStand;
import com.daltavel.mario.sprites.BigBoss;
import com.daltavel.mario.sprites.Bullet;
import com.daltavel.mario.sprites.Creature;
import com.daltavel.mario.sprites.Dog;
import com.daltavel.mario.sprites.Fly;
import com.daltavel.mario.sprites.MoveAndShootSprite;
import com.daltavel.mario.sprites.ProtectedCreature;
import com.daltavel.mario.sprites.Sprite;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/** The boss's action chain, and the creature each of its fire actions summons. */
public class BossTest extends GameTestBase {

  BigBoss boss;
  GameActivity game;

  void startBossLevel() {
    // Unlocks level 2 of board 1 so that its menu button is enabled before startGame clicks it.
    DatabaseUtil.getInstance(app).updateLevel(1, 2);
    game = startGame(1, 2);
    boss = (BigBoss) panel(game).getMap().getBoss();
  }

  void chain(Action... actions) {
    // Arrays.asList is fixed-size, so wrapping it in an ArrayList gives setActions a list that can
    // grow or shrink.
    boss.setActions(new ArrayList<Action>(Arrays.asList(actions)));
  }

  /** The sprite the boss fired with the chain's only action, which is a fire action. */
  Sprite fire(int type) {
    chain(new ActionFire(type));
    // 500 ms and then 10 ms of updates give the fire action its turn; idle then runs any work
    // queued on the main looper before the map is read.
    boss.update(500);
    boss.update(10);
    idle();
    Sprite last = null;
    // The map's list keeps insertion order, so the loop ends on the newest sprite; null is
    // returned when the boss itself is last.
    for (Iterator i = panel(game).getMap().getSprites(); i.hasNext(); ) {
      last = (Sprite) i.next();
    }
    return last == boss ? null : last;
  }

  @Test
  public void chainMovesStandsJumpsAndLoops() {
    startBossLevel();
    // Puts the boss through a vertical collision while it moves down, as a landing, before the
    // chain starts.
    boss.setVelocityY(0.1f);
    boss.collideVertical();
    chain(new ActionMoveLeft(100), new ActionStand(100), new ActionJump(), new ActionMoveRight(100));

    // A timed action gives way on the first update after its time has run out: 50 + 60 = 110 ms
    // ends the 100 ms move left, and the following 10 ms update shows the stand.
    boss.update(50);
    assertTrue(boss.getVelocityX() < 0);
    boss.update(60);
    boss.update(10);
    assertEquals(0, boss.getVelocityX(), 0f);
    assertEquals(BigBoss.INPUT_STAND, BigBoss.mInputType);
    boss.update(100);
    boss.update(10);
    // The jump takes one update, and the next 10 ms update starts the move right.
    assertTrue(boss.getVelocityY() < 0);
    boss.update(10);
    assertTrue(boss.getVelocityX() > 0);
    // The 100 ms move right is the last action, so the update after it starts the chain over with
    // the move left.
    boss.update(100);
    boss.update(10);
    assertTrue(boss.getVelocityX() < 0);
  }

  @Test
  public void untimedMovesRunUntilAWallEachTimeRound() {
    startBossLevel();
    // A duration of 0 is untimed: the move lasts until setCollideHorizontal marks it as having hit
    // a wall.
    ActionMoveLeft left = new ActionMoveLeft(0);
    ActionMoveRight right = new ActionMoveRight(0);
    chain(left, right);
    // Running the loop twice checks that a move that already hit a wall runs again when the chain
    // loops back to it.
    for (int round = 0; round < 2; round++) {
      boss.update(10);
      boss.update(10);
      assertTrue(boss.getVelocityX() < 0);
      left.setCollideHorizontal();
      boss.update(10);
      boss.update(10);
      boss.update(10);
      assertTrue(boss.getVelocityX() > 0);
      right.setCollideHorizontal();
      boss.update(10);
    }
  }

  @Test
  public void eachFireActionSummonsItsKind() {
    startBossLevel();
    Sprite grey = fire(ActionFire.TYPE_DAN_XAM);
    assertTrue(grey instanceof Bullet && !((Bullet) grey).isJumpAble());
    assertEquals(Bullet.TYPE_BAG_GUY, ((Bullet) grey).getType());
    Sprite fire = fire(ActionFire.TYPE_DAN_LUA);
    assertTrue(fire instanceof Bullet && ((Bullet) fire).isJumpAble());

    int[] walkers = {ActionFire.TYPE_BAGGUY_CHO_MAU_VANG, ActionFire.TYPE_BAGGUY_NHEN,
        ActionFire.TYPE_BAGGUY_CHO_MAU_HONG, ActionFire.TYPE_BAGGUY_GAU_MAU_HONG};
    for (int type : walkers) {
      // getClass is compared rather than instanceof, so a subclass of Dog would not pass.
      assertEquals(Dog.class, fire(type).getClass());
    }
    int[] flyers = {ActionFire.TYPE_BAGGUY_CHIM_MAU_VANG, ActionFire.TYPE_BAGGUY_CHIM_MAU_HONG,
        ActionFire.TYPE_BAGGUY_CHO_BIET_BAY, ActionFire.TYPE_BAGGUY_GAU_BIET_BAY};
    for (int type : flyers) {
      Sprite flyer = fire(type);
      assertEquals(Fly.class, flyer.getClass());
      assertFalse(((Creature) flyer).isJaculiferous());
    }
    assertTrue(((Fly) fire(ActionFire.TYPE_BAGGUY_CHIM_CO_GAI)).isJaculiferous());
    assertTrue(fire(ActionFire.TYPE_BAGGUY_CHO_DOI_XOONG) instanceof ProtectedCreature);
    Sprite turtle = fire(ActionFire.TYPE_BAGGUY_RUA_BAN_DAN_XAM);
    assertTrue(turtle instanceof MoveAndShootSprite);
    // The turtle must hold the game's map, as the gunners below must, since their bullets are
    // counted in that map.
    assertEquals(panel(game).getMap(), ((Creature) turtle).getTileMap());

    int[] gunners = {ActionFire.TYPE_BAGGUY_XUONG_RONG_CO_SUNG, ActionFire.TYPE_BAGGUY_CHO_BAN_DAN_LUA,
        ActionFire.TYPE_BAGGUY_CHIM_BAN_DAN_LUA};
    for (int type : gunners) {
      Creature gunner = (Creature) fire(type);
      assertEquals(panel(game).getMap(), gunner.getTileMap());
      int before = all(game, Bullet.class).size();
      // One update of Creature.INTERVAL_SHOOTING ms is enough for a gunner to fire once, which
      // shows as exactly one more live Bullet.
      gunner.update(Creature.INTERVAL_SHOOTING);
      idle();
      assertEquals(before + 1, all(game, Bullet.class).size());
    }
  }
}
