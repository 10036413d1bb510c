/*
 * An ImageView for grid cells whose measurement ignores the height it is offered.
 */
package com.talsazo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A grid cell image whose height follows its width, so cells are square.
 */
public class GridViewItem extends ImageView {

	public GridViewItem(Context context) {
		super(context);
	}

	public GridViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is measured against the width's spec, so under an exact 120 px width both
		// sides come out 120 px.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
