/*
 * Shows the score and level passed in the starting intent, binds the sound service so the game
 * over music can play when the sound preference is "on", and answers its buttons. Replay and back
 * to the menu stop the music and finish with a result code that GameActivity acts on in
 * onActivityResult. The shop opens on top with startActivityForResult, and this class does not
 * read its result.
 */
package com.daltavel.mario.en.light;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.daltavel.mario.sound.LocalService;
import com.daltavel.mario.sound.LocalService.LocalBinder;
import com.daltavel.mario.sound.LocalService.TypeMusic;

/**
 * Game over screen: shows the total score and the level reached, plays the game over music and
 * lets the player play the level again, go to the shop or go back to the menu.
 */
public class LoseActivity extends Activity
{
    LocalService mService;
    boolean mBound = false;

    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mService = ((LocalBinder) service).getService();
            mBound = true;

            // The preference is read when the binding arrives, so each new binding checks the
            // current setting.
            String soundSetting = PreferenceManager.getDefaultSharedPreferences(LoseActivity.this)
                    .getString(SoundConfActivity.PREF_SOUND, "on");
            if (soundSetting.equals("on"))
            {
                mService.playBackgroundMusic(TypeMusic.GAME_OVER);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lose);

        // Score defaults to 0 and level to 1 when the extras are missing.
        Intent fromIntent = getIntent();
        ((TextView) findViewById(R.id.ID_lose_tv_message)).setText(getString(R.string.lose_DiemCuaBan) + " "
                + fromIntent.getIntExtra("totalscore", 0));
        ((TextView) findViewById(R.id.ID_lose_tv_dung_buoc)).setText(getString(R.string.lose_DungBuocTaiBaiSoXX)
                + " " + fromIntent.getIntExtra("level", 1));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The return value tells onStop whether to unbind; onStop only unbinds, so the music is
        // stopped in leave.
        mBound = bindService(new Intent(this, LocalService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (mBound)
        {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /** Replay button: the game plays the level again. */
    public void onChoiLai(View v)
    {
        leave(GameActivity.RESULT_REPLAY);
    }

    /** Back to the menu. */
    public void onChonLevel(View v)
    {
        // RESULT_CANCELED makes GameActivity finish as well.
        leave(RESULT_CANCELED);
    }

    public void onMuaHang(View v)
    {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out));
        // The shop opens over this screen; once it closes, the player is back here.
        startActivityForResult(new Intent(this, ShopItemActivity.class), 1);
    }

    private void leave(int result)
    {
        // Both checks are needed, since mBound can be true before mService arrives.
        if (mBound && mService != null)
            mService.stopMusic();
        // The result is set before finish, so the screen that started this one receives it.
        setResult(result);
        finish();
    }

    /** Back is swallowed, as on the win screen. */
    @Override
    public void onBackPressed()
    {
    }
}
