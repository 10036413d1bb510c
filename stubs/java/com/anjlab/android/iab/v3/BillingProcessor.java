package com.anjlab.android.iab.v3;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing library, with just the members that Setting calls. It is a
 * store that has sold nothing: no product is owned, a purchase sells nothing and no activity
 * result is billing's. It keeps the handler it is given and never calls it itself.
 * listOwnedProducts() lists ownedProducts, which stays empty unless a test's own call puts
 * product ids in it; nothing else fills it.
 */
public class BillingProcessor {

	public interface IBillingHandler {
		void onProductPurchased(String productId);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	final IBillingHandler handler;
	final List<String> ownedProducts = new ArrayList<String>();

	/**
	 * The context and license key are ignored here, while the library uses them to reach the
	 * billing service and verify purchases.
	 */
	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		this.handler = handler;
	}

	public boolean purchase(String productId) {
		return false;
	}

	public List<String> listOwnedProducts() {
		return new ArrayList<String>(ownedProducts);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * This body is empty, while the library unbinds its billing service here.
	 */
	public void release() {
	}
}
