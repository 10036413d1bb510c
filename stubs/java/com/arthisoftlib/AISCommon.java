package com.arthisoftlib;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the helper library that ListSortAdapter asks for the screen size.
 */
public class AISCommon {

	Context context;

	public AISCommon(Context context) {
		this.context = context;
	}

	/** The real display's {width, height} in pixels. */
	public int[] getScreenSizeInPixels() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
