/*
 * Shows a sound on/off toggle under an ad banner, stores the choice under PREF_SOUND in the
 * default shared preferences as "on" or "off", and drives background music through a bound
 * LocalService. The binding is made in onStart and released in onStop; until onServiceConnected
 * runs, mService is null, so every music call is guarded and the connection callback applies the
 * current isSoundOn. A phone-state listener registered in onCreate pauses music during calls and
 * is removed in onDestroy.
 */
package com.daltavel.mario.en.light;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.daltavel.mario.sound.LocalService;

public class SoundConfActivity extends Activity implements AdListener {
	/**
	 * Preference key also read by ShopItemActivity; a missing value is treated as "on" in every
	 * read here.
	 */
	public static final String PREF_SOUND = "sound setting";
	private AdView adView;

	ImageButton soundIcon;
	/**
	 * Mirrors the stored preference; set in onCreate, flipped by onSoundOnOff and replayed by
	 * onServiceConnected.
	 */
	boolean isSoundOn;

	LocalService mService;
	/**
	 * Becomes true as soon as bindService accepts the request, before the connection callback, so
	 * onStop can unbind even if the service never connected.
	 */
	boolean mBound = false;
	private PhoneStateListener phoneStateListener;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to LocalService, cast the IBinder and get
			// LocalService instance
			LocalService.LocalBinder binder = (LocalService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			// A tap made before the binding completed takes effect now
			if (isSoundOn) {
				mService.playBackgroundMusic(LocalService.TypeMusic.MAIN_SCREEN);
			} else {
				mService.stopMusic();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sound_conf);

		// Google AdMob
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adView.setAdListener(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.admobRegion);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		String backSound = PreferenceManager.getDefaultSharedPreferences(this).getString(
				PREF_SOUND, "on");
		// Only the exact string "on" turns sound on, so any other stored value shows the off icon.
		isSoundOn = false;
		if (backSound != null) {
			if (backSound.equals("on")) {
				isSoundOn = true;
			}
		}

		soundIcon = (ImageButton) findViewById(R.id.ID_soundconf_btn_sound);
		if (isSoundOn) {
			soundIcon.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			soundIcon.setBackgroundResource(R.drawable.btn_sound_off);
		}

		// Xu ly cuoc goi buoc vao
		handleIncomingCall();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Bind to LocalService
		Intent intent = new Intent(this, LocalService.class);
		mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		String backSound = PreferenceManager.getDefaultSharedPreferences(this).getString(
				PREF_SOUND, "on");
		if (backSound != null) {
			if (backSound.equals("on")) {
				// On the first start mService is still null and nothing plays here; after a stop
				// and restart the reference from the earlier binding is non-null and music starts
				// at once.
				if (mService != null)
					mService.playBackgroundMusic(LocalService.TypeMusic.MAIN_SCREEN);
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unbind from the service
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	// Xu ly cuoc goi buoc vao
	private void handleIncomingCall() {
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// Pause game
					if (mService != null) {
						mService.pauseMusic();
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {

				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					// Pause game
					if (mService != null) {
						mService.pauseMusic();
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			// LISTEN_NONE stops the callbacks so the listener no longer reaches this finished
			// activity.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Example: stored "off" gives isSoundOn false; a tap makes it true, shows the on icon, plays
	 * music if bound and saves "on".
	 */
	public void onSoundOnOff(View v) {
		isSoundOn = !isSoundOn;
		if (isSoundOn) {
			soundIcon.setBackgroundResource(R.drawable.btn_sound_on);
			if (mService != null)
				mService.playBackgroundMusic(LocalService.TypeMusic.MAIN_SCREEN);
		} else {
			soundIcon.setBackgroundResource(R.drawable.btn_sound_off);
			if (mService != null)
				mService.stopMusic();
		}

		String newValue = isSoundOn ? "on" : "off";
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(SoundConfActivity.this)
				.edit();
		e.putString(PREF_SOUND, newValue);
		// commit writes synchronously, so the new value is stored before the method returns.
		e.commit();
	}

	public void onQuayLai(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out));
		// The zoom animation is started but the activity finishes right away.
		finish();
	}

	@Override
	public void onBackPressed() {

	}

	/**
	 * All ad callbacks are empty and exist only to satisfy AdListener.
	 */
	@Override
	public void onDismissScreen(Ad ad) {

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {

	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {

	}
}
