/*
 * Shows a cover flow of apps listed in string-array resources and lets the user open the centred
 * app's market page, follow or share through social links, rate, or close. onCreate runs initUI,
 * which loads the arrays, finds views and creates the empty vector and adapter; then initControl,
 * which attaches the adapter, sets listeners and texts; then starts GetListApplicationTask, which
 * builds entries off the UI thread and appends them in onPostExecute. That order is required,
 * since each step uses what the one before created.
 */
package com.ixbevik.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.socialnetwork.plugin.facebook.FacebookSharingActivity;
import com.socialnetwork.plugin.twitter.TwitterSharingActivity;
import com.daltavel.mario.en.light.MainActivity;
import com.daltavel.mario.en.light.R;

import java.util.Vector;

public class MoreAppsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tvTitle;
	private Button btClose;
	private FancyCoverFlow appCoverFlow;
	private AppsListAdapter appsListAdapter;
	private Button btPrevious, btNext, btFBShare, btTTShare, btGPShare,
			btFBFollow, btTTFollow, btGPFollow, btVoteMe,
			btSettings;
	private Vector<GoogleApplication> vtApps;
	private String[] arrAppName;
	private String[] arrAppPackage;
	/**
	 * Drawable ids matched to app_name and app_package by index; the loader reads one per name, so
	 * this needs at least as many entries as app_name.
	 */
	private int[] arrAppPhoto = { R.drawable.hung_hoa_qua, R.drawable.ninja,
		R.drawable.doan_chu, R.drawable.hoc_toan,
			R.drawable.bang_chu_cai1, R.drawable.hoc_toan,
			R.drawable.bang_chu_cai2, R.drawable.hoc_con_vat,
			R.drawable.so_hinh_khoi, R.drawable.doan_chu, R.drawable.hung_hoa_qua,
			R.drawable.bang_cuu_chuong, R.drawable.ninja, R.drawable.vui_hoc_chu, 
			R.drawable.mario_parody };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comiclist);
		initUI();
		initControl();
		initListApplication();
	}

	private void initListApplication() {
		// Started last, once the adapter is attached, so the entries it adds are drawn after
		// notifyDataSetChanged.
		new GetListApplicationTask().execute();

	}

	private void initUI() {
		arrAppName = this.getResources().getStringArray(R.array.app_name);
		arrAppPackage = this.getResources().getStringArray(R.array.app_package);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btClose = (Button) findViewById(R.id.bt_close);
		btPrevious = (Button) findViewById(R.id.bt_previous);
		btNext = (Button) findViewById(R.id.bt_next);
		btFBFollow = (Button) findViewById(R.id.bt_fb_follow);
		btFBShare = (Button) findViewById(R.id.bt_fb_share);
		btTTFollow = (Button) findViewById(R.id.bt_tt_follow);
		btTTShare = (Button) findViewById(R.id.bt_tt_share);
		btGPFollow = (Button) findViewById(R.id.bt_gp_follow);
		btGPShare = (Button) findViewById(R.id.bt_gp_share);
		btSettings = (Button) findViewById(R.id.bt_setting);
		btVoteMe = (Button) findViewById(R.id.bt_vote_star);
		appCoverFlow = (FancyCoverFlow) findViewById(R.id.lv_comic_list);
		// Created empty here; the adapter keeps this same vector, and onPostExecute fills it
		// later.
		vtApps = new Vector<GoogleApplication>();
		appsListAdapter = new AppsListAdapter(this, vtApps);
	}

	private void initControl() {
		appCoverFlow.setAdapter(appsListAdapter);
		// Off-centre items keep full opacity but lose all colour and are drawn at half size; the
		// negative spacing overlaps neighbours.
		appCoverFlow.setUnselectedAlpha(1.0f);
		appCoverFlow.setUnselectedSaturation(0.0f);
		appCoverFlow.setUnselectedScale(0.5f);
		appCoverFlow.setSpacing(-100);
		appCoverFlow.setMaxRotation(45);
		appCoverFlow.setScaleDownGravity(0.2f);
		appCoverFlow.setActionDistance(Integer.MAX_VALUE);
		appCoverFlow.setOnItemClickListener(this);
		Log.e("COVERFLOW",
				"appCoverFlow.getSelectedItemPosition() = "
						+ appCoverFlow.getSelectedItemPosition());
		// The close button is shown and wired only when MainActivity.finish is set, so otherwise
		// the bt_close case in onClick is never reached.
		if (MainActivity.finish) {
			btClose.setVisibility(View.VISIBLE);
			btClose.setOnClickListener(this);
		}
		btPrevious.setOnClickListener(this);
		btNext.setOnClickListener(this);
		btFBFollow.setOnClickListener(this);
		btFBShare.setOnClickListener(this);
		btTTFollow.setOnClickListener(this);
		btTTShare.setOnClickListener(this);
		btGPFollow.setOnClickListener(this);
		btGPShare.setOnClickListener(this);
		btSettings.setOnClickListener(this);
		btVoteMe.setOnClickListener(this);
		setLanguage();
	}

	private void setLanguage() {
		tvTitle.setText(getString(R.string.comics_list_order_en));
		btFBFollow.setText(getString(R.string.txt_follow_en));
		btTTFollow.setText(getString(R.string.txt_follow_en));
		btGPFollow.setText(getString(R.string.txt_follow_en));
		btFBShare.setText(getString(R.string.txt_share_en));
		btTTShare.setText(getString(R.string.txt_share_en));
		btGPShare.setText(getString(R.string.txt_share_en));
		btVoteMe.setText(getString(R.string.txt_vote_me_en));
		btClose.setText(getString(R.string.txt_close_app_en));

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_close:
			// Hands RESULT_OK and the launching intent back to the caller before closing.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.bt_previous:
			// Bounded on both sides: with 5 apps, Previous does nothing at index 0 and Next does
			// nothing at index 4.
			if (appCoverFlow.getSelectedItemPosition() > 0)
				appCoverFlow.setSelection(appCoverFlow.getSelectedItemPosition() - 1,
						true);
			break;
		case R.id.bt_next:
			if (appCoverFlow.getSelectedItemPosition() < vtApps.size() - 1)
				appCoverFlow.setSelection(
						appCoverFlow.getSelectedItemPosition() + 1, true);

			break;
		case R.id.bt_fb_follow:
			// startActivity throws when no installed app handles the link; the toast reports that
			// instead of a crash.
			try {
				Uri marketUriFanpage = Uri
						.parse(getString(R.string.url_facebook_fanpage));
				Intent intentFanpage = new Intent(Intent.ACTION_VIEW,
						marketUriFanpage);
				startActivity(intentFanpage);
			} catch (Exception e) {
				Toast.makeText(
						this,
						getString(R.string.txt_warning_not_found_app),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_fb_share:
			Intent intentFacebookSharing = new Intent(this,
					FacebookSharingActivity.class);
			startActivity(intentFacebookSharing);
			break;
		case R.id.bt_tt_follow:
			try {
				Intent intentTwitterFanpage = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.url_twitter_fanpage)));
				startActivity(intentTwitterFanpage);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(
						this,
						getString(R.string.txt_warning_not_found_app),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_tt_share:
			Intent intentTwitterSharing = new Intent(this,
					TwitterSharingActivity.class);
			startActivity(intentTwitterSharing);
			break;

		case R.id.bt_vote_star:
			// Any exception here is ignored, so the tap simply has no effect.
			try {
				Uri marketUri = Uri.parse(getString(R.string.market_url));
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(marketIntent);
			} catch (Exception e) {
			}
			break;

		}

	}

	/**
	 * Builds the app entries from the loaded arrays in the background and hands them to the UI
	 * thread.
	 */
	private class GetListApplicationTask extends
			AsyncTask<Void, Void, Vector<GoogleApplication>> {

		@Override
		protected Vector<GoogleApplication> doInBackground(Void... params) {
			// The entries are built on a background thread into a list of their own; the vector the
			// adapter reads is filled and the view told about it in onPostExecute, on the UI thread.
			Vector<GoogleApplication> loaded = new Vector<GoogleApplication>();
			// Name, package and photo for an entry all come from the same index i.
			for (int i = 0; i < arrAppName.length; i++) {
				GoogleApplication apps = new GoogleApplication();
				apps.setAppName(arrAppName[i]);
				apps.setAppPackageName(arrAppPackage[i]);
				apps.setAppPhoto(arrAppPhoto[i]);
				loaded.add(apps);
			}
			return loaded;
		}

		@Override
		protected void onPostExecute(Vector<GoogleApplication> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the shared vector changes there, and the cover flow then
			// re-reads the count and views.
			vtApps.addAll(result);
			appsListAdapter.notifyDataSetChanged();
			// Starts with the second entry (index 1) centred, without animation.
			appCoverFlow.setSelection(1, false);
		}
	}


	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	// Back closes the screen; Home is only logged
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.i("Home Button", "Clicked");
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("Back Button", "Clicked");
			finish();
		}

		// Returns false even after finish, so the key is reported as not handled.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a tap on the already centred item opens the market page; a tap on any other item
		// does nothing here.
		if (position == appCoverFlow.getSelectedItemPosition()) {
			String appPackageName = vtApps.get(position).getAppPackageName();
			// The URI is the market_url_root string followed directly by the package name, e.g.
			// root plus "com.example.game".
			Uri marketUri = Uri.parse(getString(R.string.market_url_root)
					+ appPackageName);
			Log.e("URL",
					"getString(R.string.market_url_root) + appPackageName "
							+ getString(R.string.market_url_root)
							+ appPackageName);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			startActivity(marketIntent);
		}
	}
}
