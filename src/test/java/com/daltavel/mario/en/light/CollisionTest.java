/*
 * Tests Panel's collision checks on level 1-1 with 24-pixel tiles. getTileCollision is asked
 * whether the player can be at a position and answers with the tile it would hit, or null. A move
 * past the map's left or right side is reported as the column just outside it, while a point above
 * the map at row -3 reports nothing. isCollision is tried with the player against a Dog and a
 * Coin, and checkBulletCollision runs a jumpable bullet over a MovablePowerUp.
 */
package com.daltavel.mario.en.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.daltavel.mario.sprites.Bullet;
import com.daltavel.mario.sprites.Creature;
import com.daltavel.mario.sprites.Dog;
import com.daltavel.mario.sprites.MovablePowerUp;
import com.daltavel.mario.sprites.Player;
import com.daltavel.mario.sprites.PowerUp;

import org.junit.Test;

/** The collision rules the game rests on: tiles at their edges and the map's sides, and sprites. */
public class CollisionTest extends GameTestBase {
  /**
   * Tile size in pixels that the expected positions below are built from.
   */
  static final int TILE = 24;

  @Test
  public void tileCollisionAtTileEdgesAndMapSides() {
    GameActivity game = startGame(1, 1);
    Panel panel = panel(game);
    Player p = player(game);
    p.setX(TILE);
    p.setY(8 * TILE - p.getHeight());

    // Resting exactly on row 8 touches nothing, and one pixel lower reaches the ground tile at
    // column 1, row 8.
    assertNull(panel.getTileCollision(p, TILE, 8 * TILE - p.getHeight()));
    Point ground = panel.getTileCollision(p, TILE, 8 * TILE - p.getHeight() + 1);
    assertEquals(new Point(1, 8), ground);
    p.setX(31 * TILE);
    // Column 31 has no ground at row 8, so the same one-pixel drop finds nothing.
    assertNull(panel.getTileCollision(p, 31 * TILE, 8 * TILE - p.getHeight() + 1));

    p.setY(0);
    // At x = -1 the answer is column -1, so the left side counts as a hit.
    assertEquals(-1, panel.getTileCollision(p, -1, 0).x);
    int width = panel.getMap().getWidth();
    p.setX((width - 1) * TILE);
    // Worked example: with the player at x = width × 24 − its width + 1, its right edge is one
    // pixel past the map, which gives column width, the first outside it.
    assertEquals(width, panel.getTileCollision(p, width * TILE - p.getWidth() + 1, 0).x);
    p.setX(TILE);
    p.setY(-3 * TILE);
    assertNull(panel.getTileCollision(p, TILE, -3 * TILE));
  }

  @Test
  public void spriteCollisionLeavesOutItselfTheDeadAndCollectedCoins() {
    GameActivity game = startGame(1, 1);
    Panel panel = panel(game);
    Player p = player(game);
    Dog dog = all(game, Dog.class).get(0);
    PowerUp.Coin coin = all(game, PowerUp.Coin.class).get(0);

    p.setX(dog.getX() + 3);
    p.setY(dog.getY());
    assertTrue(panel.isCollision(p, dog));
    assertFalse(panel.isCollision(p, p));
    p.setX(dog.getX() - p.getWidth());
    assertFalse(panel.isCollision(p, dog));
    p.setX(dog.getX() + 3);
    dog.setState(Creature.STATE_DYING);
    // A dying creature no longer collides, even while the two overlap.
    assertFalse(panel.isCollision(p, dog));

    p.setX(coin.getX());
    p.setY(coin.getY());
    assertTrue(panel.isCollision(p, coin));
    // After the coin switches to STATE_SCORE it no longer collides with the player.
    coin.setState(PowerUp.Coin.STATE_SCORE);
    assertFalse(panel.isCollision(p, coin));
  }

  @Test
  public void powerUpsAreNotHitByBullets() {
    GameActivity game = startGame(1, 1);
    Panel panel = panel(game);
    MovablePowerUp star = all(game, MovablePowerUp.class).get(1);
    Bullet bullet = GameRes.getJumpAbleBullet();
    bullet.setX(star.getX());
    bullet.setY(star.getY());
    panel.getMap().addSprite(bullet);

    // The bullet sits on the power-up and is in the map, yet both stay in STATE_NORMAL after the
    // check.
    panel.checkBulletCollision(bullet);
    assertEquals(Creature.STATE_NORMAL, star.getState());
    assertEquals(Creature.STATE_NORMAL, bullet.getState());
  }
}
