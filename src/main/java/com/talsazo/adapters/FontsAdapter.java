/*
 * Lists font files as rows that each show one sample sentence drawn in that font, so the user sees
 * fonts rather than file names. The constructor uses the language flag to pick both the sentence
 * and the asset folder. getView joins that folder with the row's array entry to load the typeface.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.talsazo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennofen.other.R;

public class FontsAdapter extends ArrayAdapter<String> {
	LayoutInflater inflater;
	Typeface typeface;
	String[] fontsFiles;
	String message;
	String path;
	Context context;
	private static class ViewHolder {
		TextView textView;
	}

	public FontsAdapter(Context context, int resourceId, String[] objects, boolean isEnglish) {
		super(context, R.layout.text_item, objects);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fontsFiles = objects;
		if (isEnglish) {
			message = context.getString(R.string.english_text);
			path = "fonts/english/";
		} else {
			message = context.getString(R.string.arabic_text);
			path = "fonts/arabic/";
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.textView.setText(message);
		// The typeface is created from assets on every bind; for example, position 2 in Arabic
		// mode loads fonts/arabic/ followed by fontsFiles[2].
		holder.textView.setTypeface(Typeface.createFromAsset(context.getAssets(), path + fontsFiles[position]));
		return convertView;

	}
}
