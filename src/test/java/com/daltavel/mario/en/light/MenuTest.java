/*
 * Tests the menu and the screens it opens. It covers the level buttons against the unlocked level,
 * the music service start, the game a level button starts, the shop, settings and app list
 * buttons, the app list's paging, store link and share buttons, and leaving through Back. Screens
 * opened from the menu are built from the intent the menu recorded, through GameTestBase.start,
 * and a result goes back with finishWithResult. The static finish flag decides whether the app
 * list shows its close button, so its effect is checked from both routes that open the list.
 */
package com.daltavel.mario.en.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.daltavel.mario.dao.DatabaseUtil;
import com.daltavel.mario.map.TileMapRenderer;
import com.daltavel.mario.sound.LocalService;
import com.daltavel.mario.sprites.Player;
import com.ixbevik.googleplay.MoreAppsActivity;
import com.socialnetwork.plugin.facebook.FacebookSharingActivity;
import com.socialnetwork.plugin.twitter.TwitterSharingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MenuTest extends GameTestBase {

  @Test
  public void launcherOpensMenuWithFirstLevelOpenAndTheRestLocked() {
    MainActivity menu = startMenu();
    ViewGroup levels = menu.findViewById(R.id.ID_table_layout);

    // Two level files ship for board 1; with the default unlocked level of 1, only 1-1 is enabled.
    assertEquals(2, levels.getChildCount());
    assertEquals("1-1", ((Button) levels.getChildAt(0)).getText().toString());
    assertTrue(levels.getChildAt(0).isEnabled());
    assertFalse(levels.getChildAt(1).isEnabled());
    // The first started service is the music service, carrying "on" because no sound setting has
    // been stored.
    Intent music = shadowOf(app).getNextStartedService();
    assertEquals(LocalService.class.getName(), music.getComponent().getClassName());
    assertEquals("on", music.getStringExtra(SoundConfActivity.PREF_SOUND));
  }

  @Test
  public void unlockedLevelIsReadAgainWhenTheMenuComesBack() {
    // Built without the launch intent, unlike startMenu, since only the level buttons matter here.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity menu = controller.get();
    DatabaseUtil.getInstance(menu).updateLevel(1, 2);
    // Pausing and resuming runs onResume again, which rebuilds the buttons from the updated level.
    controller.pause().resume();

    ViewGroup levels = menu.findViewById(R.id.ID_table_layout);
    assertEquals(2, levels.getChildCount());
    assertTrue(levels.getChildAt(1).isEnabled());
  }

  @Test
  public void levelButtonPlaysThatLevel() {
    GameActivity game = startGame(1, 1);

    assertEquals(1, game.getSelectedBoard());
    assertEquals(1, game.getSelectedLevel());
    Player p = player(game);
    assertEquals(64, panel(game).getMap().getWidth());
    // 100 ms of play, run as ten 10 ms steps, leaves the player in column 2, where the level
    // places it.
    play(game, 100);
    assertEquals("x03", game.getLifeTextview().getText().toString());
    assertEquals("1", game.getLevelBtn().getText().toString());
    assertEquals(2, TileMapRenderer.pixelsToTiles(p.getX()));
  }

  @Test
  public void menuButtonsOpenShopSettingsAndAppList() {
    MainActivity menu = startMenu();
    menu.findViewById(R.id.ID_main_btn_mua_hang).performClick();
    // Shop and settings are checked only by the intent they ask for, while the app list is also
    // built to check that its close button is hidden when finish is false.
    assertEquals(ShopItemActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    menu.findViewById(R.id.ID_main_btn_thiet_lap).performClick();
    assertEquals(SoundConfActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    menu.findViewById(R.id.ID_main_btn_share_social_network).performClick();
    MoreAppsActivity apps = start(menu, MoreAppsActivity.class);
    assertEquals(View.GONE, apps.findViewById(R.id.bt_close).getVisibility());
  }

  @Test
  public void appListShowsItsItemsMovesAndOpensTheStorePage() {
    MainActivity menu = startMenu();
    menu.findViewById(R.id.ID_main_btn_share_social_network).performClick();
    MoreAppsActivity apps = start(menu, MoreAppsActivity.class);
    FancyCoverFlow flow = apps.findViewById(R.id.lv_comic_list);
    assertEquals(WindowManager.LayoutParams.TYPE_BASE_APPLICATION, apps.getWindow().getAttributes().type);

    // Three items, with the middle one, index 1, selected at the start.
    assertEquals(3, flow.getAdapter().getCount());
    assertEquals(1, flow.getSelectedItemPosition());
    View item = flow.getAdapter().getView(1, null, flow);
    assertEquals("Ninja game", ((TextView) item.findViewById(R.id.tv_comic_name)).getText().toString());
    // Next stops at the last item, index 2, and two presses of previous go back to 0.
    apps.findViewById(R.id.bt_next).performClick();
    assertEquals(2, flow.getSelectedItemPosition());
    apps.findViewById(R.id.bt_next).performClick();
    assertEquals(2, flow.getSelectedItemPosition());
    apps.findViewById(R.id.bt_previous).performClick();
    apps.findViewById(R.id.bt_previous).performClick();
    assertEquals(0, flow.getSelectedItemPosition());

    // The position argument picks the item: position 0 opens a store page with ACTION_VIEW, while
    // position 2 starts nothing.
    flow.performItemClick(item, 0, 0);
    Intent store = shadowOf(apps).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.example.fruitgame", store.getDataString());
    flow.performItemClick(item, 2, 2);
    assertEquals(null, shadowOf(apps).getNextStartedActivity());

    // Each share button starts its own sharing activity, which start checks by class name.
    apps.findViewById(R.id.bt_fb_share).performClick();
    start(apps, FacebookSharingActivity.class);
    apps.findViewById(R.id.bt_tt_share).performClick();
    start(apps, TwitterSharingActivity.class);
  }

  @Test
  public void backOnMenuLeadsOutThroughTheAppListsCloseButton() {
    MainActivity menu = startMenu();
    // Called directly; the menu sets finish and opens the app list for a result instead of
    // closing.
    menu.onBackPressed();
    assertTrue(MainActivity.finish);
    MoreAppsActivity apps = start(menu, MoreAppsActivity.class);
    Button close = apps.findViewById(R.id.bt_close);
    // With finish set, the close button shows.
    assertEquals(View.VISIBLE, close.getVisibility());

    close.performClick();
    assertTrue(apps.isFinishing());
    // Close finishes the app list with RESULT_OK, which finishWithResult hands back to the menu;
    // the menu then stops the music service and finishes.
    assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
    finishWithResult(apps, menu);
    assertTrue(menu.isFinishing());
    assertNotNull(shadowOf(app).getNextStoppedService());
  }
}
