// Stand-in for the in-app billing helper. No billing service is rebuilt here: setup succeeds, the
// inventory holds no purchase and every purchase flow answers unpaid, so nothing is bought. Only a
// test's own call to setOwnedForTest marks a product as owned.
package com.mario.inapputil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	private static final Set<String> ownedForTest = new HashSet<String>();

	private int requestCode = -1;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key and context are ignored; the real helper uses the key to verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: marks a product as owned, as if it had been paid for. */
	public static void setOwnedForTest(String sku, boolean owned) {
		if (owned) {
			ownedForTest.add(sku);
		} else {
			ownedForTest.remove(sku);
		}
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Answers success at once, on the calling thread, unlike the real helper, which first
		// binds to the billing service.
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	/**
	 * Answers on the calling thread, unlike the real helper, which queries on a background thread.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : ownedForTest) {
			inventory.addPurchase(new Purchase(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
	}

	/**
	 * Answers before returning, unlike the real helper, which opens the store's purchase screen
	 * and answers through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		if (ownedForTest.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(true, "Purchase successful."), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(false, "Billing is not available: unpaid."), null);
		}
	}

	/** @return true when the result belongs to this helper's own purchase request */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		// Any result with the matching request code is reported unpaid, whatever resultCode and
		// data hold.
		purchaseListener.onIabPurchaseFinished(new IabResult(false, "Billing is not available: unpaid."), null);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		// Removes the product at once and answers on the calling thread, unlike the real
		// asynchronous consume.
		ownedForTest.remove(purchase.getSku());
		listener.onConsumeFinished(purchase, new IabResult(true, "Successful consume of sku " + purchase.getSku()));
	}
}
