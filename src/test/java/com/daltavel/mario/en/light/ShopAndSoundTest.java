/*
 * Checks the shop, the sound setting and phone-call handling through the app's database, its
 * default shared preferences and the music service. Purchases go through IabHelper, where a
 * product counts as paid only after setOwnedForTest, and the bought bullets and time then show on
 * a new game's HUD. Sound is checked through the stored PREF_SOUND value and musicPlaying, calls
 * through Robolectric's telephony shadow.
 */
package com.daltavel.mario.en.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.daltavel.mario.dao.DatabaseUtil;
import com.daltavel.mario.sound.LocalService;
import com.mario.inapputil.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

public class ShopAndSoundTest extends GameTestBase {

  /**
   * Casts without a check, so the id must name a TextView in that dialog.
   */
  static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  @Test
  public void unpaidPurchaseStoresNothingAndAnOwnedOneIsStoredAndShown() {
    ShopItemActivity shop = Robolectric.buildActivity(ShopItemActivity.class).setup().get();
    // With nothing owned, buying stores no bullets and shows no dialog.
    shop.findViewById(R.id.ID_shop_bt_buy_1).performClick();
    assertEquals(0, DatabaseUtil.getInstance(app).getBuyBullet());
    assertNull(ShadowDialog.getLatestDialog());

    // Once owned, bullet_150 stores 150 bullets and super_state_200 stores 200 s of power time,
    // and the latest dialog lists both.
    IabHelper.setOwnedForTest("bullet_150", true);
    shop.findViewById(R.id.ID_shop_bt_buy_1).performClick();
    IabHelper.setOwnedForTest("super_state_200", true);
    shop.findViewById(R.id.ID_shop_bt_buy_5).performClick();
    assertEquals(150, DatabaseUtil.getInstance(app).getBuyBullet());
    assertEquals(200, DatabaseUtil.getInstance(app).getBuyTime());
    Dialog info = ShadowDialog.getLatestDialog();
    assertTrue(info.isShowing());
    assertEquals("Purchase successful", text(info, R.id.ID_infodgl_tv_00));
    assertEquals("-150 bullets", text(info, R.id.ID_infodgl_tv_02));
    assertEquals("-200 s of power time", text(info, R.id.ID_infodgl_tv_03));
    info.findViewById(R.id.ID_infodgl_bt_ok).performClick();
    assertFalse(info.isShowing());

    // A new game shows the bought amounts as 150+0 and 200+0, and tapping the clock turns power
    // on.
    GameActivity game = startGame(1, 1);
    play(game, 20);
    assertEquals("150+0", game.getNumBulletTextview().getText().toString());
    assertEquals("200+0", game.getTimeHasPowerTextview().getText().toString());
    game.findViewById(R.id.ID_iv_clock).performClick();
    assertTrue(player(game).hasPower());
  }

  @Test
  public void soundToggleStoresTheSettingAndStopsOrStartsTheMusic() throws Exception {
    // Music is started first so the test can see the stored setting stop it.
    service.playBackgroundMusic(LocalService.TypeMusic.MAIN_SCREEN);
    ActivityController<SoundConfActivity> controller = Robolectric.buildActivity(SoundConfActivity.class).create();
    SoundConfActivity settings = controller.get();
    // tapped before the service is bound: the setting is stored and the music follows it once bound
    settings.findViewById(R.id.ID_soundconf_btn_sound).performClick();
    assertEquals("off", PreferenceManager.getDefaultSharedPreferences(app).getString(SoundConfActivity.PREF_SOUND, null));
    // Once the activity is started, resumed and idle has run, the stored off must have stopped the
    // music.
    controller.start().resume();
    idle();
    assertFalse(musicPlaying());

    // Each later tap flips the stored value and starts or stops the music at once.
    settings.findViewById(R.id.ID_soundconf_btn_sound).performClick();
    assertEquals("on", PreferenceManager.getDefaultSharedPreferences(app).getString(SoundConfActivity.PREF_SOUND, null));
    assertTrue(musicPlaying());
    settings.findViewById(R.id.ID_soundconf_btn_sound).performClick();
    assertFalse(musicPlaying());
  }

  @Test
  public void aCallPausesTheMusicOnlyWhileTheShopOrWinScreenLives() throws Exception {
    // The same checks run for ShopItemActivity and for WinActivity.
    for (Class<? extends Activity> screen : Arrays.asList(ShopItemActivity.class, WinActivity.class)) {
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
      idle();
      ShadowTelephonyManager phone =
          shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE));
      // Music is restarted before each call state so its effect shows on its own.
      service.stopMusic();
      service.playBackgroundMusic(LocalService.TypeMusic.MAIN_SCREEN);
      phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
      assertFalse(musicPlaying());

      // After the screen is destroyed, an off-hook call must leave the music playing.
      controller.pause().stop().destroy();
      service.stopMusic();
      service.playBackgroundMusic(LocalService.TypeMusic.MAIN_SCREEN);
      phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
      assertTrue(musicPlaying());
    }
  }

  @Test
  public void gameMusicAndEffectsPlayOnlyWithSoundOn() throws Exception {
    // commit writes synchronously, so the game started next reads the new setting.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SoundConfActivity.PREF_SOUND, "off").commit();
    GameActivity silent = startGame(1, 1);
    silent.findViewById(R.id.ID_btn_jump).performClick();
    assertFalse(effectPlayed(R.raw.jump));
    assertFalse(musicPlaying());
    // The silent game is finished before the loud one starts, whose jump effect and music must
    // then play.
    silent.finish();

    PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SoundConfActivity.PREF_SOUND, "on").commit();
    GameActivity loud = startGame(1, 1);
    loud.findViewById(R.id.ID_btn_jump).performClick();
    assertTrue(effectPlayed(R.raw.jump));
    assertTrue(musicPlaying());
  }
}
