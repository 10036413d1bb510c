/*
 * Lists one row per gradient defined in Constants, with each row's text painted top to bottom from
 * GRADIENT_COLORS1[i] to GRADIENT_COLORS2[i]. getView recycles rows through a ViewHolder tag and
 * hands the painting to the static setGradient, which other code can call for any TextView. Both
 * color arrays must be at least as long as GRADIENT_COLORS1, because getCount reads only that
 * array.
 */
package com.talsazo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.talsazo.Constants;
import com.zennofen.other.R;

public class GradientAdapter extends BaseAdapter  {

	/**
	 * This field is shared by every getView call and overwritten each time, so only its value
	 * within one call matters.
	 */
	ViewHolder holder = null;
	Context context;
	private LayoutInflater inflater;


	private static class ViewHolder {
		TextView tv;

	}

	public GradientAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return Constants.GRADIENT_COLORS1.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.gradient_item, null);

			holder = new ViewHolder();
			holder.tv = (TextView) view.findViewById(R.id.gradient_text);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		setGradient(holder.tv, position);

		return view;
	}

	/**
	 * Paints the text with gradient number position; the editor paints its texts the same way.
	 */
	public static void setGradient(TextView tv, int position) {
		int[] color = { Color.parseColor(Constants.GRADIENT_COLORS1[position]),
				Color.parseColor(Constants.GRADIENT_COLORS2[position]) };
		float[] pos = { 0f, 1f };

		tv.getPaint().setFlags(Paint.DITHER_FLAG);
		// The shader spans one line height vertically and repeats, so each line of multi-line text
		// starts the same gradient again.
		LinearGradient lin_grad = new LinearGradient(0, 0, 0, tv.getLineHeight(), color, pos, Shader.TileMode.REPEAT);

		tv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		tv.getPaint().clearShadowLayer();
		tv.getPaint().setShader(null);
		tv.getPaint().setShader(lin_grad);
		tv.invalidate();
	}
}
