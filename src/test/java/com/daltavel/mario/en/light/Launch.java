/*
 * Starts the app the way a launcher does: the manifest's launch intent is resolved to its activity
 * class, which is built under Robolectric. The test then prints each level button's text, marking
 * disabled buttons as locked, followed by the text of the three fixed menu buttons. It asserts
 * nothing and fails only if the launch or a cast throws.
 */
package com.daltavel.mario.en.light;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the program under Robolectric: the manifest's launcher, through its MAIN/LAUNCHER intent. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The class is taken from the intent rather than named, so whichever activity the manifest
    // marks as launcher is started.
    Class<? extends Activity> launcherClass =
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    Activity menu = Robolectric.buildActivity(launcherClass, launcher).setup().get();
    System.out.println("Started " + launcher.getComponent().getClassName() + ". Menu:");
    ViewGroup levels = menu.findViewById(R.id.ID_table_layout);
    for (int i = 0; i < levels.getChildCount(); i++) {
      Button level = (Button) levels.getChildAt(i);
      System.out.println("  level " + level.getText() + (level.isEnabled() ? "" : " (locked)"));
    }
    for (int id : new int[] {R.id.ID_main_btn_mua_hang, R.id.ID_main_btn_thiet_lap, R.id.ID_main_btn_share_social_network}) {
      System.out.println("  " + ((Button) menu.findViewById(id)).getText());
    }
  }
}
