/*
 * Runs a level: it puts a Panel into the layout, sends button taps and held move buttons to the
 * map's player, and exposes the HUD views, the sound service and the chosen board and level
 * through getters. The sound service is bound in onStart and unbound in onStop. Game music starts
 * only once the binding arrives and sound is on, and playSound does nothing until then. The pause
 * dialog and the result codes from screens started over this one all act on the same Panel.
 * onDestroy frees the game resources through Panel.
 */
package com.daltavel.mario.en.light;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltavel.mario.screen_manager.ScreenManager;
import com.daltavel.mario.sound.LocalService;
import com.daltavel.mario.sound.LocalService.LocalBinder;
import com.daltavel.mario.sound.LocalService.TypeMusic;
import com.daltavel.mario.sound.LocalService.TypeSound;
import com.daltavel.mario.sprites.Player;

/**
 * The game screen: holds the Panel, its HUD and the controls, and answers the win and lose screens.
 */
public class GameActivity extends Activity implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Adding to RESULT_FIRST_USER keeps these codes clear of RESULT_OK and RESULT_CANCELED, and
     * onActivityResult finishes on either of those.
     */
    public static final int RESULT_NEXT_LEVEL = RESULT_FIRST_USER + 1;
    public static final int RESULT_REPLAY = RESULT_FIRST_USER + 2;

    /**
     * Read once in onCreate; any stored value other than "on" means muted.
     */
    public boolean isSoundOn;
    private ScreenManager screenManager;
    private Panel panel;
    private int selectedBoard;
    private int selectedLevel;
    private Dialog pauseDialog;
    /**
     * Stays null until onServiceConnected runs, which is why playSound and onStop check it before
     * use.
     */
    LocalService mService;
    boolean mBound = false;

    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mService = ((LocalBinder) service).getService();
            mBound = true;
            if (isSoundOn)
            {
                // the menu music is stopped so that the game music can start
                mService.stopMusic();
                mService.playBackgroundMusic(TypeMusic.GAME_SCREEN);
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
        setContentView(R.layout.game);

        // Both default to 1 when the starting intent carries no extra.
        selectedBoard = getIntent().getIntExtra("board", 1);
        selectedLevel = getIntent().getIntExtra("level", 1);
        isSoundOn = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(SoundConfActivity.PREF_SOUND, "on").equals("on");

        screenManager = new ScreenManager(this);
        panel = new Panel(this);
        ((ViewGroup) findViewById(R.id.ID_surface_view)).addView(panel);

        findViewById(R.id.ID_btn_jump).setOnClickListener(this);
        findViewById(R.id.ID_btn_fire).setOnClickListener(this);
        findViewById(R.id.ID_btn_pause).setOnClickListener(this);
        findViewById(R.id.ID_iv_clock).setOnClickListener(this);
        // The move buttons take touch instead of click, so that pressing and releasing can be told
        // apart in onTouch.
        findViewById(R.id.ID_bt_move_left).setOnTouchListener(this);
        findViewById(R.id.ID_bt_move_right).setOnTouchListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // bindService returns whether binding started, so mBound can be true before mService is
        // set; onStop uses it to decide whether to unbind.
        mBound = bindService(new Intent(this, LocalService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (mBound)
        {
            // Music stops only when the activity is really ending, not when another screen merely
            // covers it.
            if (isFinishing() && mService != null)
                mService.stopMusic();
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Panel.freeGameRes();
    }

    private Player getPlayer()
    {
        // The map is fetched again on each call, so whichever map the panel holds at that moment
        // supplies the player.
        return (Player) panel.getMap().getPlayer();
    }

    /** Left and right move the player while held; let go, he stands. */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getActionMasked();
        // Other actions, such as a move, are ignored, so sliding the finger keeps the current
        // direction until release or cancel.
        if (action == MotionEvent.ACTION_DOWN)
        {
            getPlayer().handleInput(v.getId() == R.id.ID_bt_move_left ? Player.INPUT_MOVE_LEFT
                    : Player.INPUT_MOVE_RIGHT);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            getPlayer().handleInput(Player.INPUT_STAND);
        }
        // Returning true claims the gesture, so the later UP or CANCEL for this press is delivered
        // here.
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ID_btn_jump:
            // The jump sound plays on every tap; unlike fire, nothing here checks whether the
            // action took place.
            getPlayer().jump(false);
            playSound(TypeSound.JUMP);
            break;
        case R.id.ID_btn_fire:
            // makeFire reports whether a shot was made, and the fire sound plays only then.
            if (getPlayer().makeFire())
                playSound(TypeSound.FIRE);
            break;
        case R.id.ID_iv_clock:
            getPlayer().useBuyTime();
            break;
        case R.id.ID_btn_pause:
            showPauseDialog();
            break;
        // The three pause dialog buttons share this listener, which is why their ids are handled
        // here too.
        case R.id.ID_dialog_continue:
            resumeGame();
            break;
        case R.id.ID_dialog_replay:
            // The level is replayed first, then resumeGame dismisses the dialog and unpauses.
            panel.replay();
            resumeGame();
            break;
        case R.id.ID_dialog_back:
            // The dialog is dismissed before finish, so its window does not outlive the activity.
            pauseDialog.dismiss();
            finish();
            break;
        }
    }

    private void showPauseDialog()
    {
        // The game is paused before the dialog shows; setCancelable(false) leaves the three
        // buttons as the only way out, so every exit goes through resumeGame or finish.
        panel.setGamePause(true);
        pauseDialog = new Dialog(this);
        pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pauseDialog.setContentView(R.layout.pause_dialog);
        pauseDialog.setCancelable(false);
        pauseDialog.findViewById(R.id.ID_dialog_continue).setOnClickListener(this);
        pauseDialog.findViewById(R.id.ID_dialog_replay).setOnClickListener(this);
        pauseDialog.findViewById(R.id.ID_dialog_back).setOnClickListener(this);
        pauseDialog.show();
    }

    /**
     * Must run only after showPauseDialog has set pauseDialog.
     */
    private void resumeGame()
    {
        pauseDialog.dismiss();
        panel.setGamePause(false);
    }

    /** Answers the win screen (next level) and the lose screen (replay, or back to the menu). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the pause menu's replay, RESULT_REPLAY only sets the panel to ready mode; any
        // other code, including RESULT_CANCELED, finishes this screen.
        if (resultCode == RESULT_NEXT_LEVEL)
            panel.playNextLevel();
        else if (resultCode == RESULT_REPLAY)
            panel.setMode(Panel.MODE_READY);
        else
            finish();
    }

    public void playSound(TypeSound typeSound)
    {
        // Does nothing when muted or before the service is bound, so game code can call it at any
        // time without checking.
        if (isSoundOn && mService != null)
            mService.playSound(typeSound);
    }

    public LocalService getServiceBinder()
    {
        // May be null before the binding arrives.
        return mService;
    }

    public ScreenManager getScreenManager()
    {
        return screenManager;
    }

    public int getSelectedLevel()
    {
        return selectedLevel;
    }

    public int getSelectedBoard()
    {
        return selectedBoard;
    }

    public TextView getCoinTextview()
    {
        // The HUD getters look their view up again on each call instead of caching it.
        return (TextView) findViewById(R.id.ID_tv_total_coin);
    }

    public TextView getScoreTextview()
    {
        return (TextView) findViewById(R.id.ID_tv_total_score);
    }

    public TextView getLifeTextview()
    {
        return (TextView) findViewById(R.id.ID_tv_total_life);
    }

    public Button getLevelBtn()
    {
        return (Button) findViewById(R.id.ID_game_btn_level);
    }

    public TextView getNumBulletTextview()
    {
        return (TextView) findViewById(R.id.ID_tv_numbullet);
    }

    public ProgressBar getBloodProgressBar()
    {
        return (ProgressBar) findViewById(R.id.ID_pgb_boss_blood);
    }

    public TextView getBloodTextview()
    {
        return (TextView) findViewById(R.id.ID_tv_blood);
    }

    public ImageView getClockImageView()
    {
        return (ImageView) findViewById(R.id.ID_iv_clock);
    }

    public TextView getTimeHasPowerTextview()
    {
        return (TextView) findViewById(R.id.ID_tv_time_has_power);
    }
}
