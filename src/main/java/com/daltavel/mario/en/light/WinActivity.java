/*
 * Shows the level-complete screen: it reads the score and coin counts from the launching intent
 * and displays each of them and their sum under a banner ad. It binds to LocalService in onStart
 * and unbinds in onStop, starting the level-complete music once the service is connected, but only
 * when the sound preference is "on". A phone-state listener pauses that music while a call rings
 * or is active. The continue button stops the music, returns RESULT_NEXT_LEVEL and finishes, and
 * the back key is swallowed. onDestroy stops the call updates and detaches the view tree's
 * drawables.
 */
package com.daltavel.mario.en.light;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.daltavel.mario.sound.LocalService;
import com.daltavel.mario.sound.LocalService.LocalBinder;
import com.daltavel.mario.sound.LocalService.TypeMusic;

/**
 * Implementing AdListener routes the banner's callbacks here; all five are left empty.
 */
public class WinActivity extends Activity implements AdListener
{
    private AdView adView;
    LocalService mService;
    /**
     * Becomes true as soon as bindService accepts the request, before onServiceConnected sets
     * mService, so both must be checked before using the service.
     */
    boolean mBound = false;
    private PhoneStateListener phoneStateListener;
    /**
     * Music on a fresh bind starts here, because in onStart mService is not yet set on the first
     * start.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            LocalBinder binder = (LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            String soundSetting = PreferenceManager.getDefaultSharedPreferences(
                    WinActivity.this).getString(SoundConfActivity.PREF_SOUND, "on");

            // A missing preference counts as sound on, as on the settings screen.
            if (soundSetting != null && soundSetting.equals("on") && mService != null)
            {
                // playBackgroundMusic ignores the request while any track is already playing, so
                // music left running by the previous screen keeps going.
                mService.playBackgroundMusic(TypeMusic.LEVEL_COMPLETE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; the next onStart binds again.
            mBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.win);

        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID"); // Banner
        adView.setAdListener(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.admobRegion);
        layout.addView(adView);
        adView.loadAd(new AdRequest());

        Intent fromIntent = getIntent();
        // A missing extra reads as 0; for example score 1200 and coin 300 show a total of 1500.
        int score = fromIntent.getIntExtra("score", 0);
        int coin = fromIntent.getIntExtra("coin", 0);

        TextView winCoin = (TextView) findViewById(R.id.ID_win_tv_diem_thuong_rs);
        TextView winScore = (TextView) findViewById(R.id.ID_win_tv_diem_result);
        TextView winTong = (TextView) findViewById(R.id.ID_win_tv_tong_diem_rs);

        winCoin.setText(Integer.toString(coin));
        winScore.setText(Integer.toString(score));
        winTong.setText(Integer.toString(score + coin));

        // Registered once per creation and removed in onDestroy with LISTEN_NONE.
        handleIncomingCall();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Intent intent = new Intent(this, LocalService.class);
        mBound = bindService(intent, mConnection, BIND_AUTO_CREATE);

        String soundSetting = PreferenceManager.getDefaultSharedPreferences(this).getString(
                SoundConfActivity.PREF_SOUND, "on");

        // On the first start mService is still null here, so only onServiceConnected plays; after
        // a restart it holds the earlier service instance.
        if (soundSetting != null && soundSetting.equals("on") && mService != null)
        {
            mService.playBackgroundMusic(TypeMusic.LEVEL_COMPLETE);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Guarded so unbindService runs only after a successful bind, since unbinding an
        // unregistered connection throws.
        if (mBound)
        {
            unbindService(mConnection);
            mBound = false;
        }
    }

    private void handleIncomingCall()
    {
        phoneStateListener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                // Ringing and off-hook both pause; idle does nothing, so the music stays paused
                // after a call until something resumes it.
                if (state == TelephonyManager.CALL_STATE_RINGING)
                {
                    if (mService != null)
                    {
                        mService.pauseMusic();
                    }
                }
                else
                    if (state == TelephonyManager.CALL_STATE_IDLE)
                    {
                    }
                    else
                        if (state == TelephonyManager.CALL_STATE_OFFHOOK)
                        {
                            /**
                             * A call is dialing, active or on hold
                             */
                            if (mService != null)
                            {
                                mService.pauseMusic();
                            }
                        }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null)
        {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Plays the zoom-out animation on the tapped view and opens the shop with request code 1;
     * onActivityResult only forwards to super, so the shop's result is not used.
     */
    public void onMuaHang(View v)
    {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out));

        Intent buyItemsIntent = new Intent(this, ShopItemActivity.class);
        startActivityForResult(buyItemsIntent, 1);
    }

    /**
     * Stopping releases the player, so the next screen's playBackgroundMusic can start its own
     * track instead of being ignored.
     */
    public void onChoiTiep(View view)
    {
        if (mBound && mService != null)
            mService.stopMusic();

        setResult(GameActivity.RESULT_NEXT_LEVEL);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is swallowed so the screen is left only through its buttons.
     */
    @Override
    public void onBackPressed()
    {
        // Do nothing
    }

    /**
     * Depth-first: each child is visited before the group's removeAllViews, because the loop reads
     * getChildCount and getChildAt, which would be empty after removal.
     */
    private void unbindDrawables(View view)
    {
        if (view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null)
        {
            // The same listener instance must be passed with LISTEN_NONE to stop its call-state
            // updates.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        View root = findViewById(R.id.ID_win_root_view);
        unbindDrawables(root);

        System.gc();
    }

    @Override
    public void onDismissScreen(Ad ad)
    {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode)
    {
    }

    @Override
    public void onLeaveApplication(Ad ad)
    {
    }

    @Override
    public void onPresentScreen(Ad ad)
    {
    }

    @Override
    public void onReceiveAd(Ad ad)
    {
    }
}
