/*
 * Builds the game's menu screen and routes its buttons. On each resume it rebuilds the level
 * buttons from the files under the levels asset folder, enabling a button only when its level is
 * at most the unlocked level that DatabaseUtil reports for that board. It also starts LocalService
 * with the stored sound setting. A level button carries its board and level as an int[] tag, which
 * onClick turns into extras for GameActivity. Back sets the static finish flag and opens
 * MoreAppsActivity for a result, and an OK result stops the music service and finishes the menu.
 */
package com.daltavel.mario.en.light;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.daltavel.mario.dao.DatabaseUtil;
import com.daltavel.mario.sound.LocalService;
import com.ixbevik.googleplay.MoreAppsActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The menu: one button per level file shipped (locked above the board's unlocked level), the
 * shop, the sound settings and the app list. Back leads out through the app list.
 */
public class MainActivity extends Activity implements View.OnClickListener
{
    /** true when the app list is opened on the way out, so it shows its close button */
    public static boolean finish = false;
    private static final int REQUEST_MORE_APPS = 1;
    /**
     * Matches names such as board1_level2.txt, where group 1 is the board and group 2 the level;
     * any other name in the folder is skipped.
     */
    private static final Pattern LEVEL_FILE = Pattern.compile("board(\\d+)_level(\\d+)\\.txt");

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        findViewById(R.id.ID_main_btn_mua_hang).setOnClickListener(this);
        findViewById(R.id.ID_main_btn_thiet_lap).setOnClickListener(this);
        findViewById(R.id.ID_main_btn_share_social_network).setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebuilding on every resume rather than once in onCreate picks up a level unlocked while
        // another screen was on top.
        showLevels();

        Intent intent = new Intent(this, LocalService.class);
        // The sound setting is sent as a string extra, defaulting to "on" when nothing is stored;
        // since startService runs on every resume, the service gets the current setting each time
        // the menu comes back.
        intent.putExtra(SoundConfActivity.PREF_SOUND, PreferenceManager.getDefaultSharedPreferences(this)
                .getString(SoundConfActivity.PREF_SOUND, "on"));
        startService(intent);
    }

    /** One button per level file; the board and level come from the file's name. */
    private void showLevels()
    {
        ViewGroup table = (ViewGroup) findViewById(R.id.ID_table_layout);
        // Clears the previous resume's buttons so they are not added a second time.
        table.removeAllViews();
        String[] files;
        try
        {
            files = getAssets().list("levels");
        }
        catch (IOException e)
        {
            // An unreadable asset folder ends the screen with an unchecked exception instead of
            // showing an empty menu.
            throw new IllegalStateException("no levels", e);
        }
        // Sorts the names as strings, so the buttons follow character order; board1_level1.txt
        // comes before board1_level2.txt.
        Arrays.sort(files);
        DatabaseUtil db = DatabaseUtil.getInstance(this);
        for (String file : files)
        {
            Matcher m = LEVEL_FILE.matcher(file);
            if (!m.matches())
                continue;
            // The pattern admits only digits, so parsing fails only if a digit run is too long for
            // an int.
            int board = Integer.parseInt(m.group(1));
            int level = Integer.parseInt(m.group(2));
            Button button = new Button(this);
            button.setText(board + "-" + level);
            // The int[] tag is what lets onClick tell a level button from the fixed buttons.
            button.setTag(new int[] { board, level });
            // Example: with board 1 unlocked to 2, levels 1 and 2 are enabled and level 3 stays
            // locked.
            button.setEnabled(level <= db.getLevel(board));
            button.setOnClickListener(this);
            table.addView(button);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Level buttons are recognised first by their tag, and the fixed buttons are told apart by
        // id.
        if (v.getTag() instanceof int[])
        {
            int[] boardLevel = (int[]) v.getTag();
            Intent game = new Intent(this, GameActivity.class);
            game.putExtra("board", boardLevel[0]);
            game.putExtra("level", boardLevel[1]);
            startActivity(game);
        }
        else if (v.getId() == R.id.ID_main_btn_mua_hang)
        {
            startActivity(new Intent(this, ShopItemActivity.class));
        }
        else if (v.getId() == R.id.ID_main_btn_thiet_lap)
        {
            startActivity(new Intent(this, SoundConfActivity.class));
        }
        else if (v.getId() == R.id.ID_main_btn_share_social_network)
        {
            // Cleared so that the app list, opened from this button, keeps its close button
            // hidden.
            finish = false;
            startActivity(new Intent(this, MoreAppsActivity.class));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Set before the app list starts, so it shows its close button.
        finish = true;
        // super is not called, so the menu stays open until the app list comes back with
        // RESULT_OK.
        startActivityForResult(new Intent(this, MoreAppsActivity.class), REQUEST_MORE_APPS);
    }

    /** The app list's close button ends the app. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the app list closed by Back with RESULT_CANCELED, leaves the
        // menu open.
        if (requestCode == REQUEST_MORE_APPS && resultCode == RESULT_OK)
        {
            // The service was started rather than bound, so it keeps running after the menu unless
            // it is stopped here.
            stopService(new Intent(this, LocalService.class));
            finish();
        }
    }
}
