/*
 * Hands the user to whatever app handles a mailto: send intent with the subject pre-filled, then
 * finishes at once so this activity never shows a screen of its own.
 */
package com.example.talsazo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zennofen.other.R;

/**
 * Opens the device's mail composer with the app's name as subject, then closes.
 */
public class ContactUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		startActivity(mailIntent);
		finish();
	}
}
