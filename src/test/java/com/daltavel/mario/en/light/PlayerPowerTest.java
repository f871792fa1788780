/*
 * Checks Player's power and shrink timers by calling update directly in 100 ms steps on the player
 * of a freshly started level (1, 1).
 */
package com.daltavel.mario.en.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltavel.mario.sprites.Creature;
import com.daltavel.mario.sprites.Player;

import org.junit.Test;

/** The player's power time, collected and bought, and his shrinking. */
public class PlayerPowerTest extends GameTestBase {

  Player player() {
    GameActivity game = startGame(1, 1);
    return player(game);
  }

  /**
   * Rounds up to whole 100 ms steps: 150 runs two steps, 200 ms in all.
   */
  static void run(Player p, long millis) {
    for (long t = 0; t < millis; t += 100) {
      p.update(100);
    }
  }

  /**
   * Collected power counts up from 0, reading 5000 after 5000 ms; after the full TIME_HAS_POWER
   * the player is plain big again and the time reads -1.
   */
  @Test
  public void collectedPowerLastsItsTimeAndKeepsTheSize() {
    Player p = player();
    p.setType(Player.TYPE_BIG);
    p.getSpecialPower();
    assertEquals(Player.TYPE_HAS_POWER_BIG, p.getType());
    run(p, 5000);
    assertEquals(5000, p.getPowerTime());
    run(p, Player.TIME_HAS_POWER - 5000);
    assertEquals(Player.TYPE_BIG, p.getType());
    assertEquals(-1, p.getPowerTime());
  }

  /**
   * Bought time spends one unit per second, 3 to 2 after 1000 ms. A second useBuyTime turns power
   * off with nothing spent, and a third runs the last 2 out within 2100 ms.
   */
  @Test
  public void boughtTimeTurnsOnCountsDownAndRunsOut() {
    Player p = player();
    p.setBuyTime(3);
    p.useBuyTime();
    assertTrue(p.hasPower());
    run(p, 1000);
    assertEquals(2, p.getBuyTime());
    p.useBuyTime();
    run(p, 100);
    assertFalse(p.hasPower());
    assertEquals(2, p.getBuyTime());

    p.useBuyTime();
    run(p, 2100);
    assertFalse(p.hasPower());
    assertEquals(0, p.getBuyTime());
  }

  /**
   * While collected power runs, bought time is not spent.
   */
  @Test
  public void boughtTimeWaitsWhileCollectedPowerRuns() {
    Player p = player();
    p.setBuyTime(3);
    p.getSpecialPower();
    p.useBuyTime();
    run(p, 1000);
    assertEquals(3, p.getBuyTime());
    assertTrue(p.hasPower());
  }

  /**
   * A hit on a big player removes all bullets and shrinks him for 2000 ms: still shrinking at
   * 1900, small at 2000. A hit on a small player kills him.
   */
  @Test
  public void hitShrinksForAWhileThenASmallPlayerDies() {
    Player p = player();
    p.setType(Player.TYPE_BIG);
    p.setBullet(10);
    p.beAttack();
    assertTrue(p.isBecomeSmaller());
    assertEquals(0, p.getNumBullet());
    run(p, 1900);
    assertTrue(p.isBecomeSmaller());
    run(p, 100);
    assertEquals(Player.TYPE_SMALL, p.getType());
    p.beAttack();
    assertEquals(Creature.STATE_DYING, p.getState());
  }
}
