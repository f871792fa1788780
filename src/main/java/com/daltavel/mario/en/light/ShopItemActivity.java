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
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.mario.inapputil.IabHelper;
import com.mario.inapputil.IabResult;
import com.mario.inapputil.Inventory;
import com.mario.inapputil.Purchase;
import com.daltavel.mario.dao.DatabaseUtil;
import com.daltavel.mario.sound.LocalService;

/**
 * Shop screen for consumable bullet and super-state packs bought through IabHelper. A pack is
 * credited to DatabaseUtil only after Google Play confirms it was consumed. The caller receives
 * RES_CANCEL when the screen is left through onBoQua.
 */
public class ShopItemActivity extends Activity implements View.OnClickListener {
	public static final int RES_OK = 10;
	public static final int RES_CANCEL = 11;

	public IabHelper mHelper;
	// Used to match between requests and responses
	public static final int RC_REQUEST = 10001;
	LocalService mService;
	boolean mBound = false;
	private PhoneStateListener phoneStateListener;

	// Product ids of the in-app purchases
	public final String PURCHASE_BULLET_150 = "bullet_150";
	public final String PURCHASE_BULLET_500 = "bullet_500";
	public final String PURCHASE_BULLET_1000 = "bullet_1000";
	public final String PURCHASE_SUPER_STATE_50 = "super_state_50";
	public final String PURCHASE_SUPER_STATE_200 = "super_state_200";
	public final String PURCHASE_SUPER_STATE_500 = "super_state_500";

	private int totalBullet = 0;
	private int totalSuperState = 0;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to LocalService, cast the IBinder and get
			// LocalService instance
			LocalService.LocalBinder binder = (LocalService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			// The binding completes after onStart, so the music starts here on the first start
			if ("on".equals(PreferenceManager.getDefaultSharedPreferences(ShopItemActivity.this)
					.getString(SoundConfActivity.PREF_SOUND, "on")))
				mService.playBackgroundMusic(LocalService.TypeMusic.MAIN_SCREEN);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

	private int counter = 0;
	private String debug = "";

	/**
	 * Appends a numbered line, for example "\n1-a\n2-b" after two calls. ResetDebug clears the
	 * text but not counter, so numbering continues after a reset.
	 */
	public void Debug(String msg) {
		counter++;
		debug = debug + "\n" + counter + "-" + msg;
	}

	public void ResetDebug() {
		debug = "";
	}

	public void SetWaitScreen(boolean bSet) {
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		// A failed query does nothing, so any owned packs stay unconsumed until a later query.
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (result.isFailure()) {
			} else {
				// consume the first owned item, if any
				if (inv.hasPurchase(PURCHASE_BULLET_150)) {
					// Only the first owned pack in this order is consumed per query. The amount is
					// credited in mConsumeFinishedListener, not here.
					mHelper.consumeAsync(inv.getPurchase(PURCHASE_BULLET_150),
							mConsumeFinishedListener);
				} else if (inv.hasPurchase(PURCHASE_BULLET_500)) {
					mHelper.consumeAsync(inv.getPurchase(PURCHASE_BULLET_500),
							mConsumeFinishedListener);
				} else if (inv.hasPurchase(PURCHASE_BULLET_1000)) {
					mHelper.consumeAsync(inv.getPurchase(PURCHASE_BULLET_1000),
							mConsumeFinishedListener);
				} else if (inv.hasPurchase(PURCHASE_SUPER_STATE_50)) {
					mHelper.consumeAsync(inv.getPurchase(PURCHASE_SUPER_STATE_50),
							mConsumeFinishedListener);
				} else if (inv.hasPurchase(PURCHASE_SUPER_STATE_200)) {
					mHelper.consumeAsync(inv.getPurchase(PURCHASE_SUPER_STATE_200),
							mConsumeFinishedListener);
				} else if (inv.hasPurchase(PURCHASE_SUPER_STATE_500)) {
					mHelper.consumeAsync(inv.getPurchase(PURCHASE_SUPER_STATE_500),
							mConsumeFinishedListener);
				} else {
					// Runs only when no listed product is owned.
					SetWaitScreen(false);
				}

			}
		}
	};

	// Listener that's called when a purchase has been consumed
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// A failed consume credits nothing and shows no dialog.
			if (result.isFailure()) {
			} else { // consume successfully!
				// The product ids are distinct, so at most one branch matches. An unknown id adds
				// nothing, but UpdateUI and ShowPurchaseResult(true) still run.
				if (purchase.getSku().equals(PURCHASE_BULLET_150)) {
					totalBullet += 150;
					// saveData adds to the stored total, while totalBullet counts only what was
					// bought on this screen instance.
					saveData(150, 0);
				}
				;
				if (purchase.getSku().equals(PURCHASE_BULLET_500)) {
					totalBullet += 500;
					saveData(500, 0);
				}
				;
				if (purchase.getSku().equals(PURCHASE_BULLET_1000)) {
					totalBullet += 1000;
					saveData(1000, 0);
				}
				;
				if (purchase.getSku().equals(PURCHASE_SUPER_STATE_50)) {
					totalSuperState += 50;
					saveData(0, 50);
				}
				;
				if (purchase.getSku().equals(PURCHASE_SUPER_STATE_200)) {
					totalSuperState += 200;
					saveData(0, 200);
				}
				;
				if (purchase.getSku().equals(PURCHASE_SUPER_STATE_500)) {
					totalSuperState += 500;
					saveData(0, 500);
				}
				;
				UpdateUI();
				ShowPurchaseResult(true);

			}
		}
	};

	// Called when we finish a purchase transaction
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (result.isFailure()) {
			} else {
				// Consuming right away lets the same pack be bought again. The amount is credited
				// only once consumption succeeds.
				mHelper.consumeAsync(info, mConsumeFinishedListener);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_item);
		// Each of the six buttons maps to one product id in onClick.
		findViewById(R.id.ID_shop_bt_buy_1).setOnClickListener(this);
		findViewById(R.id.ID_shop_bt_buy_2).setOnClickListener(this);
		findViewById(R.id.ID_shop_bt_buy_3).setOnClickListener(this);
		findViewById(R.id.ID_shop_bt_buy_4).setOnClickListener(this);
		findViewById(R.id.ID_shop_bt_buy_5).setOnClickListener(this);
		findViewById(R.id.ID_shop_bt_buy_6).setOnClickListener(this);

		// Xu ly cuoc goi buoc vao
		handleIncomingCall();
		///////////////////////////////billing
		// base64EncodedPublicKey should be YOUR APPLICATION's PUBLIC KEY
		// (that you got from the Google Play developer console). This is not your developer public key,
		// it's the *app-specific* public key.
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(getApplicationContext(), base64EncodedPublicKey);
			// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Without setup, no inventory query runs and owned packs are not consumed on
					// this visit.
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	// ham xu ly luu du lieu
	void saveData(int buyBullet, int buyTime) {
		// Writes at most one amount: a nonzero buyBullet causes buyTime to be ignored, and (0, 0)
		// writes nothing. For example, saveData(0, 200) raises the stored buy time by 200.
		DatabaseUtil db = DatabaseUtil.getInstance(this);
		if (buyBullet != 0) {
			db.updateBuyBullet(db.getBuyBullet() + buyBullet);
		} else if (buyTime != 0) {
			db.updateBuyTime(db.getBuyTime() + buyTime);
		}
	}

	// Ham xu ly update UI
	public void UpdateUI() {
	};

	// Ham xu ly su kien load du lieu
	void loadData() {
	}

	// hien thi thong bao mua vat pham
	public void ShowPurchaseResult(boolean suc) {
		// Shows the stored totals, not the amount just bought. After two 150-bullet packs it reads
		// "-300 " followed by the bullet label.
		String strBuyBullet = "-"
				+ DatabaseUtil.getInstance(this).getBuyBullet() + " "
				+ getString(R.string.info_Dan);
		String strBuyTime = "-" + DatabaseUtil.getInstance(this).getBuyTime() + " s "
				+ getString(R.string.info_MacGiap);
		InfoDialog dlg = new InfoDialog(this);
		dlg.setBuyBullet(strBuyBullet);
		dlg.setBuyTime(strBuyTime);
		dlg.SetTransactionSuccess(suc);
		dlg.show();
	}

	// Xu ly ket qua MUA
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results the helper does not handle go to the superclass. Any exception shows the
			// failure dialog.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}

		} catch (Exception e) {
			ShowPurchaseResult(false);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d("===Main", "onStart: bind service");
		// Bind to LocalService
		Intent intent = new Intent(this, LocalService.class);
		// mService is still null here on the first start, because the binding completes
		// asynchronously.
		mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		String backSound = PreferenceManager.getDefaultSharedPreferences(
				ShopItemActivity.this).getString(SoundConfActivity.PREF_SOUND,
				"on");
		if (backSound != null) {
			if (backSound.equals("on")) {
				// mService is set only in onServiceConnected and never cleared, so it is non-null
				// here only after an earlier binding.
				if (mService != null)
					mService.playBackgroundMusic(LocalService.TypeMusic.MAIN_SCREEN);
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.d("===Main", "onStop: unbind service");
		// Unbind from the service
		if (mBound) {
			// Unbinding leaves mService pointing at the old instance.
			unbindService(mConnection);
			mBound = false;
		}
	}

	// Xu ly cuoc goi buoc vao
	private void handleIncomingCall() {
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Music pauses while ringing or off-hook. IDLE does nothing, so music does not
				// resume by itself after a call.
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
			// Unregisters the listener so call events stop reaching this destroyed activity.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Back is ignored; onBoQua is the way out of this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	public void onBoQua(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out));
		setResult(RES_CANCEL);
		finish();
	}

	@Override
	public void onClick(View v) {
		getResources().getIntArray(R.array.DanVaGiap);

		// Every button uses the same RC_REQUEST. If launching the flow throws, the click has no
		// further effect.
		if (v instanceof Button) {
			v.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.anim_zoom_out));
			if (v.getId() == R.id.ID_shop_bt_buy_1) {
				try {
					mHelper.launchPurchaseFlow(this, PURCHASE_BULLET_150, RC_REQUEST, mPurchaseFinishedListener);
				} catch (Exception e) {

				}

			} else if (v.getId() == R.id.ID_shop_bt_buy_2) {
				try {
					mHelper.launchPurchaseFlow(this, PURCHASE_BULLET_500, RC_REQUEST, mPurchaseFinishedListener);
				} catch (Exception e) {

				}

			} else if (v.getId() == R.id.ID_shop_bt_buy_3) {
				try {
					mHelper.launchPurchaseFlow(this, PURCHASE_BULLET_1000, RC_REQUEST, mPurchaseFinishedListener);
				} catch (Exception e) {

				}

			} else if (v.getId() == R.id.ID_shop_bt_buy_4) {
				try {
					mHelper.launchPurchaseFlow(this, PURCHASE_SUPER_STATE_50, RC_REQUEST, mPurchaseFinishedListener);
				} catch (Exception e) {

				}

			} else if (v.getId() == R.id.ID_shop_bt_buy_5) {
				try {
					mHelper.launchPurchaseFlow(this, PURCHASE_SUPER_STATE_200, RC_REQUEST, mPurchaseFinishedListener);
				} catch (Exception e) {

				}

			} else if (v.getId() == R.id.ID_shop_bt_buy_6) {
				try {
					mHelper.launchPurchaseFlow(this, PURCHASE_SUPER_STATE_500, RC_REQUEST, mPurchaseFinishedListener);
				} catch (Exception e) {

				}

			}

		}
	}
}
