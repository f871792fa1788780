package com.daltavel.mario.en.light;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.daltavel.mario.sound.LocalService;
import com.daltavel.mario.sprites.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test
  public void runs() {
    android.app.Application app = RuntimeEnvironment.getApplication();
    LocalService svc = Robolectric.setupService(LocalService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), svc.onBind(null));
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, launch).setup();
    ViewGroup table = mc.get().findViewById(R.id.ID_table_layout);
    System.out.println("levels " + table.getChildCount());
    table.getChildAt(0).performClick();
    Intent gi = shadowOf(mc.get()).getNextStartedActivity();
    GameActivity g = Robolectric.buildActivity(GameActivity.class, gi).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    Panel p = (Panel) ((ViewGroup) g.findViewById(R.id.ID_surface_view)).getChildAt(0);
    p.surfaceChanged(p.getHolder(), 0, 480, 320);
    Canvas c = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
    Player pl = (Player) p.getMap().getPlayer();
    pl.handleInput(Player.INPUT_MOVE_RIGHT);
    for (int i = 0; i < 100; i++) { p.doLogic(16); p.doDraw(c); shadowOf(Looper.getMainLooper()).idle(); }
    System.out.println("player " + pl.getX() + "," + pl.getY() + " coins " + pl.getCoin() + " hud " + g.getCoinTextview().getText());
  }
}
