package com.example.talsazo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennofen.other.R;

/**
 * The editor: the picture picked in the grid ("uri" extra) fills the canvas.
 */
public class MainActivity extends Activity {

	ImageView tempImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);

		tempImage = (ImageView) findViewById(R.id.temp_image);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("uri"), tempImage);
	}
}
