package com.example.talsazo;

import android.app.Activity;
import android.os.Bundle;

public class ContactUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
