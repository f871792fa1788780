/*
 * Runs whole play sessions of level (1, 1), and of (1, 2) for the boss, through the buttons a user
 * presses, then checks sprite positions and states, the HUD views and the screens that open. Each
 * test starts its own GameActivity, looks up sprites on the current map by class, places the
 * player with setX and setY, lets time pass with play and asserts on the outcome. Positions are
 * pixels on a TILE grid whose ground top is GROUND. The win and lose screens hand their button
 * results back to the game through finishWithResult, and the tests then check whether the next
 * level loads, the level restarts or the activity finishes.
 */
package com.daltavel.mario.en.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltavel.mario.dao.DatabaseUtil;
import com.daltavel.mario.map.TileMap;
import com.daltavel.mario.map.TileMapRenderer;
import com.daltavel.mario.sprites.BigBoss;
import com.daltavel.mario.sprites.Bullet;
import com.daltavel.mario.sprites.Creature;
import com.daltavel.mario.sprites.Dog;
import com.daltavel.mario.sprites.DogHasGun;
import com.daltavel.mario.sprites.FallingBar;
import com.daltavel.mario.sprites.MovablePowerUp;
import com.daltavel.mario.sprites.Player;
import com.daltavel.mario.sprites.PowerTile;
import com.daltavel.mario.sprites.PowerUp;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class PlayTest extends GameTestBase {
  /**
   * Tile edge in pixels that the level maps are expected to use on the default test screen; the
   * dense-screen test reads TileMapRenderer.getTileSize() instead.
   */
  static final int TILE = 24;
  /**
   * Ground top in pixels, tile row 8: 8 * 24 = 192. A player stands on it when y + height equals
   * this.
   */
  static final float GROUND = 8 * TILE;

  /**
   * Used for the move buttons, which the tests hold with ACTION_DOWN and release with ACTION_UP,
   * while jump and fire are clicked.
   */
  static void touch(View button, int action) {
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
  }

  /**
   * Puts the feet exactly on the ground at x and clears vertical speed, so the player starts at
   * rest instead of keeping a fall; a player of height h gets y = 192 - h.
   */
  static void stand(Player p, float x) {
    p.setX(x);
    p.setY(GROUND - p.getHeight());
    p.setVelocityY(0);
  }

  static void jump(GameActivity game) {
    game.findViewById(R.id.ID_btn_jump).performClick();
  }

  /**
   * Holding right for one second must carry the player to tile column 7 or beyond, and the HUD
   * must then read 2 coins and a score of 10.
   */
  @Test
  public void playerWalksJumpsLandsAndCollectsCoins() {
    GameActivity game = startGame(1, 1);
    Player p = player(game);
    View right = game.findViewById(R.id.ID_bt_move_right);

    touch(right, MotionEvent.ACTION_DOWN);
    play(game, 1000);
    touch(right, MotionEvent.ACTION_UP);
    play(game, 100);
    assertTrue(TileMapRenderer.pixelsToTiles(p.getX()) >= 7);
    assertEquals("2", game.getCoinTextview().getText().toString());
    assertEquals("10", game.getScoreTextview().getText().toString());

    // Thirty 10 ms steps, 300 ms in all, check that standing on flat ground never sets the jumping
    // flag, so the jump below starts from rest.
    for (int i = 0; i < 30; i++) {
      play(game, 10);
      assertFalse(p.isJumping());
    }
    float x = p.getX();
    jump(game);
    play(game, 200);
    // After 200 ms the feet must be more than one tile above the ground, so the jump really lifted
    // him.
    assertTrue(p.getY() < GROUND - p.getHeight() - TILE);
    play(game, 1500);
    assertFalse(p.isJumping());
    // He lands back at GROUND - height within one pixel, and x is unchanged because no move button
    // was held.
    assertEquals(GROUND - p.getHeight(), p.getY(), 1f);
    assertEquals(x, p.getX(), 0.01f);
  }

  @Test
  public void playerRidesAFallingBarDown() {
    GameActivity game = startGame(1, 1);
    Player p = player(game);
    FallingBar bar = all(game, FallingBar.class).get(0);
    // The player is dropped from 60 px above the bar's top, 4 px inside its left edge, and must
    // land on it within 400 ms.
    p.setX(bar.getX() + 4);
    p.setY(bar.getY() - 60);
    play(game, 400);
    assertTrue(p.isOnFallingBar());
    float top = bar.getY();
    assertEquals(top, p.getY() + p.getHeight(), 1f);

    // After one more second the bar has fallen more than a tile and the feet still sit on its top
    // within a pixel, so the player moves down with it.
    play(game, 1000);
    assertTrue(bar.getY() > top + TILE);
    assertEquals(bar.getY(), p.getY() + p.getHeight(), 1f);
  }

  @Test
  public void powerTileBumpedFromBelowGivesAMushroomThatMakesThePlayerBig() {
    GameActivity game = startGame(1, 1);
    Player p = player(game);
    PowerTile tile = all(game, PowerTile.class).get(0);
    // Counted before the bump, so the new mushroom shows up as one extra MovablePowerUp whatever
    // ones the map already holds; the test takes the last in the list as the new one.
    int before = all(game, MovablePowerUp.class).size();
    // Standing 3 px inside the tile's left edge puts a straight jump under it.
    stand(p, tile.getX() + 3);
    play(game, 40);

    jump(game);
    play(game, 1000);
    List<MovablePowerUp> powers = all(game, MovablePowerUp.class);
    assertEquals(before + 1, powers.size());
    MovablePowerUp mushroom = powers.get(powers.size() - 1);
    assertEquals(MovablePowerUp.TYPE_MUSHROOM, mushroom.getType());
    assertTrue(mushroom.getX() >= 0);

    // Placing the player on the mushroom must make him big and two tiles, 48 px, tall.
    p.setX(mushroom.getX());
    p.setY(mushroom.getY());
    play(game, 40);
    assertEquals(Player.TYPE_BIG, p.getType());
    assertEquals(2 * TILE, p.getHeight());
  }

  @Test
  public void bulletAndStompKillSideHitsShrinkThenKill() {
    GameActivity game = startGame(1, 1);
    Player p = player(game);
    List<Dog> dogs = all(game, Dog.class);

    Dog shot = dogs.get(0);
    // Thirty pixels left of the first dog, one fire click must spend one of the five bullets and
    // put the dog into STATE_SCORE.
    stand(p, shot.getX() - 30);
    p.setBullet(5);
    game.findViewById(R.id.ID_btn_fire).performClick();
    play(game, 100);
    assertEquals(Creature.STATE_SCORE, shot.getState());
    assertEquals(4, p.getNumBullet());

    // The bullet's right edge starts 1 px left of x = 33 * 24 = 792, 4 px below GROUND, moving at
    // its own speed; within 300 ms it must end in STATE_DEAD.
    Bullet wallHit = GameRes.getJumpAbleBullet();
    wallHit.setX(33 * TILE - wallHit.getWidth() - 1);
    wallHit.setY(GROUND + 4);
    wallHit.setVelocityX(wallHit.getSpeedX());
    panel(game).getMap().addSprite(wallHit);
    Dog stomped = dogs.get(1);
    // Dropped from 30 px above the second dog's head, the player's stomp must leave the dog dying
    // and bounce him up, seen as negative vertical speed.
    p.setX(stomped.getX());
    p.setY(stomped.getY() - p.getHeight() - 30);
    play(game, 300);
    assertEquals(Creature.STATE_DEAD, wallHit.getState());
    assertEquals(Creature.STATE_DYING, stomped.getState());
    assertTrue(p.getVelocityY() < 0);
    // a bullet's short impact on the wall leaves the creatures' dying time as it was
    stomped.update(2000);
    assertEquals(Creature.STATE_DYING, stomped.getState());

    // A big player overlapping the third dog by 2 px from the left must only shrink, to
    // TYPE_BECOME_SMALL, and stay alive.
    Dog biter = dogs.get(2);
    p.setType(Player.TYPE_BIG);
    play(game, 20);
    stand(p, biter.getX() - p.getWidth() + 2);
    play(game, 20);
    assertEquals(Player.TYPE_BECOME_SMALL, p.getType());
    assertTrue(p.isAlive());

    // The same side hit on a small player must put him into STATE_DYING.
    Dog killer = dogs.get(3);
    p.setType(Player.TYPE_SMALL);
    play(game, 20);
    stand(p, killer.getX() - p.getWidth() + 2);
    play(game, 20);
    assertEquals(Creature.STATE_DYING, p.getState());
  }

  @Test
  public void bossLosesLifeToBulletsOnTheHudAndDropsTheGoalWhenBeaten() {
    DatabaseUtil.getInstance(app).updateLevel(1, 2);
    GameActivity game = startGame(1, 2);
    Player p = player(game);
    BigBoss boss = (BigBoss) panel(game).getMap().getBoss();
    // On this boss level there is no goal until the boss is beaten.
    assertFalse(boss.isBossInNormalMap());
    assertTrue(all(game, PowerUp.Goal.class).isEmpty());

    stand(p, boss.getX() - 40);
    p.setBullet(10);
    game.findViewById(R.id.ID_btn_fire).performClick();
    play(game, 100);
    // Each bullet takes one of 10 lives: 9 of 10 shows as 90 on the progress bar and as the text
    // 9/10.
    assertEquals(9, boss.getCurLife());
    assertEquals(90, game.getBloodProgressBar().getProgress());
    assertEquals("9/10", game.getBloodTextview().getText().toString());
    assertEquals(View.VISIBLE, game.getBloodProgressBar().getVisibility());

    // Nine more shots 20 ms apart bring life from 9 to 0; the bar then hides, and 1.5 s later the
    // boss is gone and exactly one Goal is on the map.
    for (int i = 0; i < 9; i++) {
      game.findViewById(R.id.ID_btn_fire).performClick();
      play(game, 20);
    }
    play(game, 200);
    assertEquals(0, boss.getCurLife());
    assertEquals(View.INVISIBLE, game.getBloodProgressBar().getVisibility());
    play(game, 1500);
    assertTrue(all(game, BigBoss.class).isEmpty());
    assertEquals(1, all(game, PowerUp.Goal.class).size());
  }

  @Test
  public void dogWithAGunShootsOnlyWhileAlive() {
    GameActivity game = startGame(1, 1);
    DogHasGun dog = all(game, DogHasGun.class).get(0);
    int before = all(game, Bullet.class).size();
    // Calling update with exactly one shooting interval must add one Bullet to the map.
    dog.update(DogHasGun.INTERVAL_SHOOTING);
    idle();
    assertEquals(before + 1, all(game, Bullet.class).size());

    // Once dying, the same interval must add none, so the count stays at before + 1.
    dog.setState(Creature.STATE_DYING);
    dog.update(DogHasGun.INTERVAL_SHOOTING);
    idle();
    assertEquals(before + 1, all(game, Bullet.class).size());
  }

  /**
   * On this screen the player starts two tiles above his standing height and must still be more
   * than a tile above it after 50 ms, so he may not drop a whole tile in that time.
   */
  @Test
  @Config(qualifiers = "small-land-xhdpi")
  public void playerFallsAtTheUsualPaceOnASmallVeryDenseScreen() {
    GameActivity game = startGame(1, 1);
    Player p = player(game);
    int tile = TileMapRenderer.getTileSize();
    float ground = 8 * tile - p.getHeight();
    p.setY(ground - 2 * tile);
    play(game, 50);
    assertTrue(p.getY() < ground - tile);
  }

  @Test
  public void goalOpensWinScreenUnlocksNextLevelAndContinuePlaysIt() {
    GameActivity game = startGame(1, 1);
    Player p = player(game);
    // Coins and score are set so the win screen can be checked: 40 points, 3 coins, total 40 + 3 =
    // 43.
    p.setCoin(3);
    p.setScore(40);
    PowerUp.Goal goal = all(game, PowerUp.Goal.class).get(0);
    // Standing 2 px left of the goal and holding right for 100 ms walks the player into it, which
    // must open WinActivity and store level 2 for 1 in the database.
    stand(p, goal.getX() - p.getWidth() - 2);
    touch(game.findViewById(R.id.ID_bt_move_right), MotionEvent.ACTION_DOWN);
    play(game, 100);

    WinActivity win = start(game, WinActivity.class);
    assertEquals("40", ((TextView) win.findViewById(R.id.ID_win_tv_diem_result)).getText().toString());
    assertEquals("3", ((TextView) win.findViewById(R.id.ID_win_tv_diem_thuong_rs)).getText().toString());
    assertEquals("43", ((TextView) win.findViewById(R.id.ID_win_tv_tong_diem_rs)).getText().toString());
    assertEquals(2, DatabaseUtil.getInstance(app).getLevel(1));

    // ID_win_bt_choi_tiep must give RESULT_NEXT_LEVEL; once that reaches the game, level 2 loads
    // with a 30-tile-wide map, the level button reads 2 and the score of 40 carries over.
    win.findViewById(R.id.ID_win_bt_choi_tiep).performClick();
    assertEquals(GameActivity.RESULT_NEXT_LEVEL, shadowOf(win).getResultCode());
    finishWithResult(win, game);
    play(game, 40);
    assertEquals(2, Panel.GAME_LEVEL);
    assertEquals(30, panel(game).getMap().getWidth());
    assertEquals("2", game.getLevelBtn().getText().toString());
    assertEquals(40, player(game).getScore());
  }

  @Test
  public void lostLifeReloadsTheLevelAndTheLastOpensTheLoseScreen() {
    GameActivity game = startGame(1, 1);
    Player p = player(game);
    TileMap first = panel(game).getMap();
    // From the top of column 32 the player must lose a life within 1.5 s: the HUD shows x02, a new
    // TileMap replaces the old one and he is back at tile column 2.
    p.setX(32 * TILE);
    p.setY(0);
    play(game, 1500);
    assertEquals("x02", game.getLifeTextview().getText().toString());
    assertNotSame(first, panel(game).getMap());
    assertEquals(2, TileMapRenderer.pixelsToTiles(p.getX()));

    // With one life left the same fall opens LoseActivity, whose message ends with 22, that is
    // score 20 plus 2 coins.
    p.setLife(1);
    p.setScore(20);
    p.setCoin(2);
    p.setX(32 * TILE);
    p.setY(0);
    play(game, 1500);
    LoseActivity lose = start(game, LoseActivity.class);
    assertTrue(((TextView) lose.findViewById(R.id.ID_lose_tv_message)).getText().toString().endsWith(" 22"));
    assertTrue(((TextView) lose.findViewById(R.id.ID_lose_tv_dung_buoc)).getText().toString().endsWith(" 1"));
    lose.findViewById(R.id.ID_lose_bt_mua_hang).performClick();
    start(lose, ShopItemActivity.class);

    // ID_lose_bt_choi_lai returned to the game must restart it, with the player alive and the HUD
    // at x03.
    lose.findViewById(R.id.ID_lose_bt_choi_lai).performClick();
    finishWithResult(lose, game);
    play(game, 40);
    assertFalse(game.isFinishing());
    assertTrue(p.isAlive());
    assertEquals("x03", game.getLifeTextview().getText().toString());

    p.setLife(1);
    p.setX(32 * TILE);
    p.setY(0);
    play(game, 1500);
    lose = start(game, LoseActivity.class);
    // ID_lose_bt_chon_level returned to the game must finish GameActivity.
    lose.findViewById(R.id.ID_lose_bt_chon_level).performClick();
    finishWithResult(lose, game);
    assertTrue(game.isFinishing());
  }

  @Test
  public void pauseDialogContinuesReplaysAndGoesBack() {
    GameActivity game = startGame(1, 1);
    Player p = player(game);
    game.findViewById(R.id.ID_btn_pause).performClick();
    Dialog pause = ShadowDialog.getLatestDialog();
    assertTrue(pause.isShowing());
    float x = p.getX();
    // While the pause dialog shows, a move-right input must leave x unchanged for 200 ms.
    p.handleInput(Player.INPUT_MOVE_RIGHT);
    play(game, 200);
    assertEquals(x, p.getX(), 0.01f);

    // After continue, the same earlier input must now move the player right.
    pause.findViewById(R.id.ID_dialog_continue).performClick();
    assertFalse(pause.isShowing());
    play(game, 200);
    assertTrue(p.getX() > x);

    // Replay must load a new TileMap, unpause the panel and put the player back at tile column 2;
    // back must finish the activity.
    TileMap map = panel(game).getMap();
    game.findViewById(R.id.ID_btn_pause).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.ID_dialog_replay).performClick();
    assertNotSame(map, panel(game).getMap());
    assertFalse(panel(game).isGamePaused());
    assertEquals(2, TileMapRenderer.pixelsToTiles(p.getX()));

    game.findViewById(R.id.ID_btn_pause).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.ID_dialog_back).performClick();
    assertTrue(game.isFinishing());
  }
}
