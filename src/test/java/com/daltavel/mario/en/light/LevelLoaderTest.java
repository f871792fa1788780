/*
 * Tests how GameRes turns the level files into maps by checking what level 1-1 and the boss level
 * hold once loaded. column places a sprite by the tile under its horizontal centre, so a sprite
 * narrower or wider than a tile still maps to a single column. The second test loads maps with a
 * separate GameRes. It checks that asking for level 3 of board 1 gives back a 64-wide map and that
 * all maps share one player.
 */
package com.daltavel.mario.en.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.daltavel.mario.map.TileMap;
import com.daltavel.mario.map.TileMapRenderer;
import com.daltavel.mario.sprites.BigBoss;
import com.daltavel.mario.sprites.Creature;
import com.daltavel.mario.sprites.Dog;
import com.daltavel.mario.sprites.DogHasGun;
import com.daltavel.mario.sprites.FallingBar;
import com.daltavel.mario.sprites.Fly;
import com.daltavel.mario.sprites.MeatEatingPlant;
import com.daltavel.mario.sprites.MovablePowerUp;
import com.daltavel.mario.sprites.MoveAndShootSprite;
import com.daltavel.mario.sprites.PowerTile;
import com.daltavel.mario.sprites.PowerUp;
import com.daltavel.mario.sprites.ProtectedCreature;
import com.daltavel.mario.sprites.Scissor;
import com.daltavel.mario.sprites.Sprite;

import org.junit.Test;

import java.util.List;

/** The level files' legend, as GameRes reads it. */
public class LevelLoaderTest extends GameTestBase {
  static final int TILE = 24;

  static int column(Sprite s) {
    // Example with 24-pixel tiles: a sprite 20 wide at x = 50 has its centre at 60, and
    // pixelsToTiles puts that in column 2.
    return TileMapRenderer.pixelsToTiles(s.getX() + s.getWidth() / 2);
  }

  @Test
  public void legendGivesTilesPlayerItemsAndEnemies() {
    GameActivity game = startGame(1, 1);
    TileMap map = panel(game).getMap();
    assertEquals(10, map.getHeight());
    assertNotNull(map.getTile(0, 8));
    // Column 30 has no ground tile at row 8, and row 10 lies past the bottom of a 10-row map, so
    // both give null.
    assertNull(map.getTile(30, 8));
    assertNull(map.getTile(0, 10));
    assertNotNull(map.getTile(16, 5));
    assertNull(map.getBoss());
    assertEquals(2, column(map.getPlayer()));
    // The player stands on row 8, with its bottom edge at 8 × 24 = 192 pixels.
    assertEquals(8 * TILE, map.getPlayer().getY() + map.getPlayer().getHeight(), 0.01f);

    assertEquals(4, all(game, PowerUp.Coin.class).size());
    List<PowerTile> tiles = all(game, PowerTile.class);
    assertEquals(2, tiles.size());
    // The first power tile holds nothing, and the second holds the special power, parked at a
    // negative x off the map.
    assertNull(tiles.get(0).getPower());
    MovablePowerUp held = tiles.get(1).getPower();
    assertEquals(MovablePowerUp.TYPE_SPECIAL_POWER, held.getType());
    assertTrue(held.getX() < 0);
    assertEquals(30, column(all(game, FallingBar.class).get(0)));
    assertEquals(56, column(all(game, Scissor.class).get(0)));
    assertEquals(61, column(all(game, PowerUp.Goal.class).get(0)));

    assertEquals(6, all(game, Fly.class).size());
    assertEquals(1, all(game, ProtectedCreature.class).size());
    assertEquals(1, all(game, MoveAndShootSprite.class).size());
    assertEquals(1, all(game, MeatEatingPlant.class).size());
    assertEquals(1, all(game, DogHasGun.class).size());
    // Counts exact Dog instances with hasGun set: two plain Dogs are armed in this level, besides
    // the DogHasGun.
    assertEquals(2, all(game, Dog.class).stream()
        .filter(d -> d.getClass() == Dog.class && isArmed(d)).count());
    // DogHasGun is left out of the check that each creature holds this map.
    for (Creature c : all(game, Creature.class)) {
      if (!(c instanceof DogHasGun)) {
        assertSame(map, c.getTileMap());
      }
    }
  }

  /**
   * Reads Creature's private hasGun field by reflection; any reflection failure fails the test.
   */
  static boolean isArmed(Creature c) {
    try {
      java.lang.reflect.Field gun = Creature.class.getDeclaredField("hasGun");
      gun.setAccessible(true);
      return gun.getBoolean(c);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void bossLevelHasABossWithoutGoalAndLevelsWrapToTheFirst() {
    GameActivity game = startGame(1, 1);
    // A second GameRes loads the boss map separately, while the running game's map, level 1-1, is
    // checked to hold no BigBoss.
    GameRes res = new GameRes(app.getResources());
    TileMap bossMap = res.loadNextMap(app.getResources(), 1, 2);
    BigBoss boss = (BigBoss) bossMap.getBoss();
    assertNotNull(boss);
    assertTrue(all(game, BigBoss.class).isEmpty());
    assertFalse(boss.isBossInNormalMap());
    assertEquals(10, boss.getMaxLife());
    assertEquals(24, column(boss));

    // Board 1 has only levels 1 and 2, so asking for level 3 brings back the first map, 64 tiles
    // wide like 1-1.
    TileMap wrapped = res.loadNextMap(app.getResources(), 1, 3);
    assertEquals(64, wrapped.getWidth());
    assertEquals(64, res.reloadMap(app.getResources()).getWidth());
    // The same player object is put into each map that is loaded.
    assertSame(wrapped.getPlayer(), bossMap.getPlayer());
  }
}
