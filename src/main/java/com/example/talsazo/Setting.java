/*
 * Settings screen whose rows open the contact screen, share the app's store link through a
 * chooser, or restore purchases. A BillingProcessor created in onCreate handles in-app billing:
 * its handler saves each purchased product through Constants.savePurchasedItem, and restoring
 * saves every owned product the same way. onActivityResult offers each result to the processor
 * first, and onDestroy releases it.
 */
package com.example.talsazo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.zennofen.other.R;

/**
 * All five rows share this listener; the contact, share and restore rows react.
 */
public class Setting extends Activity implements View.OnClickListener {

	LinearLayout btnCntUs,btnTellFrnd,btnRemoveAdd,btnFullPur,btnResPur;
	private BillingProcessor bp;
	protected String ITEM_TO_PURCHASE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		btnCntUs = (LinearLayout) findViewById(R.id.laycontactus);
		btnTellFrnd = (LinearLayout) findViewById(R.id.laytellfrnd);
		btnRemoveAdd = (LinearLayout) findViewById(R.id.layremoveadd);
		btnFullPur = (LinearLayout) findViewById(R.id.layfullpur);
		 
		btnResPur = (LinearLayout) findViewById(R.id.layrespur);
		
		btnCntUs.setOnClickListener(this);
		btnTellFrnd.setOnClickListener(this);
		btnRemoveAdd.setOnClickListener(this);
		btnFullPur.setOnClickListener(this);
		btnResPur.setOnClickListener(this);
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// compute your public key and store it in base64EncodedPublicKey
		bp = new BillingProcessor(this,base64EncodedPublicKey,  new BillingProcessor.IBillingHandler() {
		    @Override
		    public void onProductPurchased(String productId) {
				Toast.makeText(Setting.this, "Purchased Successfull", Toast.LENGTH_SHORT).show();
				// Recording the product through Constants lets other screens check what has been
				// bought.
				Constants.savePurchasedItem(Setting.this,productId);
		    }	


		    @Override
		    public void onPurchaseHistoryRestored() {
		    }
		    @Override
		    public void onBillingError(int errorCode,Throwable error) 
		    {
		    	if(errorCode==102)
		    	{
		    		Log.e("OnBillingError", "102");
		    		bp.purchase(ITEM_TO_PURCHASE);
		    	}
		    }
		    @Override
		    public void onBillingInitialized() {
		    }
		});

	}

	@Override
	public void onClick(View v) {
		// Rows are matched by identity against the stored fields, so a click on any other view
		// falls through with no effect.
		if(v==btnCntUs)
		{
			Intent intent = new Intent(Setting.this,ContactUs.class);
			startActivity(intent);
		}
		else if(v==btnTellFrnd)
		{
		     Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		     sharingIntent.setType("text/plain");
		     // The shared text is a store page URL built from this app's package name.
		     String shareBody="https://play.google.com/store/apps/details?id="+getPackageName();
		     sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
		     sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		     startActivity(Intent.createChooser(sharingIntent, "Share via"));
		}
		else if(v==btnResPur)
		{
			restorePurchase();
		}
		
	}
	void restorePurchase()
	{
		ProgressDialog progressDialog=ProgressDialog.show(this, "", "Restoring, Please wait...");
		// Every product id in the processor's owned list is saved; the dialog is shown and
		// dismissed within this one call on the UI thread.
		for(String productId : bp.listOwnedProducts())
		{
			Log.d( "Already Purchased:", "Owned Managed Product: " + productId );
			Constants.savePurchasedItem(Setting.this,productId);
		}
		if(progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		// The toast appears only when at least one product is owned; with none, the dialog just
		// closes.
		if(bp.listOwnedProducts().size()>0)
		{
			Toast.makeText(Setting.this, "Restore Successfull.", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The billing processor gets the first claim on each result; only results it does not
	    // handle reach super.
	    if (!bp.handleActivityResult(requestCode, resultCode, data))
	        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
	    // The billing connection is released before super.onDestroy; the null check covers a
	    // processor that was never created.
	    if (bp != null) 
	        bp.release();

	    super.onDestroy();
	}
}
