/*
 * Adds no behaviour to ProgressBar; only the inflation constructor exists, and it passes layout
 * attributes straight through.
 */
package com.talsazo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading spinner of the picture grids; the default ProgressBar is a circular indeterminate one.
 */
public class ProgressBarCircularIndeterminate extends ProgressBar {

	public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
