/*
 * Shows whether a purchase succeeded and two strings the caller supplies, and closes on OK.
 */
package com.daltavel.mario.en.light;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Tells the result of a purchase, then what the player now has.
 */
public class InfoDialog extends Dialog implements View.OnClickListener {
	/**
	 * The setters must be called before the first show, since onCreate copies these values into
	 * the views only once.
	 */
	private String buyBullet = "";
	private String buyTime = "";
	/**
	 * False by default, so the failure text shows unless SetTransactionSuccess(true) is called
	 * first.
	 */
	private boolean transactionSuccess;

	public InfoDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_dialog);

		((TextView) findViewById(R.id.ID_infodgl_tv_00)).setText(transactionSuccess ? R.string.info_Success
				: R.string.info_Fail);
		((TextView) findViewById(R.id.ID_infodgl_tv_02)).setText(buyBullet);
		((TextView) findViewById(R.id.ID_infodgl_tv_03)).setText(buyTime);
		findViewById(R.id.ID_infodgl_bt_ok).setOnClickListener(this);
	}

	public void setBuyBullet(String buyBullet) {
		this.buyBullet = buyBullet;
	}

	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}

	public void SetTransactionSuccess(boolean success) {
		transactionSuccess = success;
	}

	@Override
	public void onClick(View v) {
		// Only the OK button is given this listener.
		dismiss();
	}
}
