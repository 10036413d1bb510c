package com.anjlab.android.iab.v3;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing library, with just the members that Setting calls. It is a
 * store that has sold nothing: no product is owned, a purchase sells nothing and no activity
 * result is billing's. It keeps the handler it is given and never calls it itself.
 */
public class BillingProcessor {

	public interface IBillingHandler {
		void onProductPurchased(String productId);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	final IBillingHandler handler;

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		this.handler = handler;
	}

	public boolean purchase(String productId) {
		return false;
	}

	public List<String> listOwnedProducts() {
		return new ArrayList<String>();
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void release() {
	}
}
