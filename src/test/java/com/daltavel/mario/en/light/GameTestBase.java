package com.daltavel.mario.en.light;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;

import com.daltavel.mario.dao.DatabaseUtil;
import com.daltavel.mario.sound.LocalService;
import com.daltavel.mario.sprites.Creature;
import com.daltavel.mario.sprites.Player;
import com.daltavel.mario.sprites.Sprite;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Plays the host: binds the music service, starts screens by their intents and drives the Panel. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
  static final int WIDTH = 480;
  static final int HEIGHT = 320;

  Application app;
  LocalService service;
  /**
   * Off screen, at the size surfaceChanged is given.
   */
  Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));

  @Before
  public void setUpHost() throws Exception {
    // the game keeps these in statics, which outlive one test's application
    Field instance = DatabaseUtil.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // Closes the previous test's database before the instance is dropped.
    if (instance.get(null) != null) {
      ((DatabaseUtil) instance.get(null)).close();
    }
    instance.set(null, null);
    Panel.freeGameRes();
    MainActivity.finish = false;

    // Lets shadow players prepare any data source, as 1000 ms long with no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    app = RuntimeEnvironment.getApplication();
    service = Robolectric.setupService(LocalService.class);
    // Any bindService to LocalService gets this instance's binder, so the screens and the checks
    // below share one service.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, LocalService.class), service.onBind(null));
  }

  /** Whether the music service's background player is playing. */
  boolean musicPlaying() throws Exception {
    Field player = LocalService.class.getDeclaredField("mPlayer");
    player.setAccessible(true);
    MediaPlayer music = (MediaPlayer) player.get(service);
    // False when no music has been started yet.
    return music != null && music.isPlaying();
  }

  /** Whether the music service played the sound effect. */
  boolean effectPlayed(int rawId) throws Exception {
    Field pool = LocalService.class.getDeclaredField("soundPool");
    pool.setAccessible(true);
    return shadowOf((SoundPool) pool.get(service)).wasResourcePlayed(rawId);
  }

  MainActivity startMenu() {
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
  }

  /** Clicks the menu's button for the level and starts the game screen it asks for. */
  GameActivity startGame(int board, int level) {
    MainActivity menu = startMenu();
    ViewGroup levels = menu.findViewById(R.id.ID_table_layout);
    for (int i = 0; i < levels.getChildCount(); i++) {
      int[] tag = (int[]) levels.getChildAt(i).getTag();
      // If no button matches, nothing is started and start() below fails.
      if (tag[0] == board && tag[1] == level) {
        levels.getChildAt(i).performClick();
      }
    }
    GameActivity game = start(menu, GameActivity.class);
    Panel panel = panel(game);
    // Gives the panel the test screen size, as the system would once the surface exists.
    panel.surfaceChanged(panel.getHolder(), 0, WIDTH, HEIGHT);
    return game;
  }

  /** Starts the screen the activity asked for, as the system would. */
  <T extends Activity> T start(Activity from, Class<T> type) {
    Intent next = shadowOf(from).getNextStartedActivity();
    // getNextStartedActivity consumes the intent, so each started screen can be taken only once.
    if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
      throw new AssertionError("did not start " + type.getSimpleName() + ": " + next);
    }
    T started = Robolectric.buildActivity(type, next).setup().get();
    idle();
    return started;
  }

  /** Hands the result of the screen on top back to the screen that started it. */
  void finishWithResult(Activity top, Activity below) {
    // receiveResult is matched on the intent the screen below was started with.
    shadowOf(below).receiveResult(shadowOf(below).getNextStartedActivityForResult().intent,
        shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
    idle();
  }

  static Panel panel(GameActivity game) {
    return (Panel) ((ViewGroup) game.findViewById(R.id.ID_surface_view)).getChildAt(0);
  }

  static Player player(GameActivity game) {
    return (Player) panel(game).getMap().getPlayer();
  }

  /** Runs the game loop as the game thread does (while the panel runs), for the given milliseconds. */
  void play(GameActivity game, long millis) {
    Panel panel = panel(game);
    // Steps of 10 ms, so 20 ms is two steps. It stops early once the panel leaves running mode, as
    // at the goal.
    for (long t = 0; t < millis && panel.mMode == Panel.MODE_RUNING; t += 10) {
      panel.doLogic(10);
      panel.doDraw(canvas);
      idle();
    }
  }

  static void idle() {
    // Runs the tasks posted to the main thread so far.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The sprites of the map of the given class, leaving out creatures that are no longer alive. */
  static <T extends Sprite> List<T> all(GameActivity game, Class<T> type) {
    List<T> found = new ArrayList<T>();
    Iterator i = panel(game).getMap().getSprites();
    while (i.hasNext()) {
      Object s = i.next();
      // Only creatures are filtered by being alive; other sprites are always kept.
      if (type.isInstance(s) && !(s instanceof Creature && !((Creature) s).isAlive())) {
        found.add(type.cast(s));
      }
    }
    return found;
  }
}
