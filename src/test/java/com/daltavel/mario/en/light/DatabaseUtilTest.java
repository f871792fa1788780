/*
 * Tests what DatabaseUtil stores. The first test reads the defaults and writes new values. It then
 * closes the singleton and clears its static instance field, so the next getInstance builds a new
 * object from the stored data. The second test plays level 1-1 with ten bought bullets, fires
 * twice, reaches the goal and checks what was written back.
 */
package com.daltavel.mario.en.light;

import static org.junit.Assert.assertEquals;


import com.daltavel.mario.dao.DatabaseUtil;
import com.daltavel.mario.sprites.Player;
import com.daltavel.mario.sprites.PowerUp;

import org.junit.Test;

import java.lang.reflect.Field;

/** DatabaseUtil's defaults and updates, and what a game writes back to it. */
public class DatabaseUtilTest extends GameTestBase {

  @Test
  public void defaultsThenUpdatesThatSurviveANewInstance() throws Exception {
    DatabaseUtil db = DatabaseUtil.getInstance(app);
    assertEquals(1, db.getLevel(1));
    assertEquals(1, db.getLevel(7));
    assertEquals(0, db.getBuyBullet());
    assertEquals(0, db.getBuyTime());

    db.updateLevel(1, 3);
    // A lower level written after a higher one reads back as 2, so updateLevel keeps the last
    // value given, not the highest.
    db.updateLevel(1, 2);
    db.updateBuyBullet(150);
    db.updateBuyTime(50);
    Field instance = DatabaseUtil.class.getDeclaredField("instance");
    instance.setAccessible(true);
    db.close();
    // With the field cleared, getInstance must build a new object, so the reads below come from
    // storage rather than from the old object.
    instance.set(null, null);

    DatabaseUtil again = DatabaseUtil.getInstance(app);
    assertEquals(2, again.getLevel(1));
    assertEquals(1, again.getLevel(2));
    assertEquals(150, again.getBuyBullet());
    assertEquals(50, again.getBuyTime());
  }

  @Test
  public void whatAGameUsedUpIsWrittenBackWhenItEnds() {
    DatabaseUtil.getInstance(app).updateBuyBullet(10);
    DatabaseUtil.getInstance(app).updateLevel(1, 2);
    GameActivity game = startGame(1, 1);
    Player p = player(game);
    game.findViewById(R.id.ID_btn_fire).performClick();
    game.findViewById(R.id.ID_btn_fire).performClick();
    // Two shots from the 10 bought leave 8.
    assertEquals(8, p.getBuyBullet());

    PowerUp.Goal goal = all(game, PowerUp.Goal.class).get(0);
    p.setX(goal.getX());
    p.setY(goal.getY());
    // 20 ms of play with the player on the goal lets the game end, after which 8 bullets are
    // stored and board 1 stays unlocked at level 2.
    play(game, 20);
    assertEquals(8, DatabaseUtil.getInstance(app).getBuyBullet());
    assertEquals(2, DatabaseUtil.getInstance(app).getLevel(1));
  }
}
