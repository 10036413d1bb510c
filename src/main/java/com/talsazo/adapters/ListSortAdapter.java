/*
 * Backs a reorderable list of the clip arts placed in a RelativeLayout, with one row per view id
 * showing a bitmap snapshot of that clip art's inner image. It keeps two parallel lists, ids and
 * bitmaps, and every add, remove and swap must change both at the same index. swapItems restacks
 * the views so the first id in the list is drawn on top. The static updateitem flag decides which
 * rows getView snapshots again: -1 means all, -2 means none, and any other value means only the
 * row holding that id.
 */
package com.talsazo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.arthisoftlib.AISCommon;
import com.example.talsazo.NonNull;
import com.zennofen.other.R;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class ListSortAdapter extends ArrayAdapter<Integer> implements
		UndoAdapter, Swappable {

	Context context;
	LayoutInflater inflater;

	public static int updateitem = -1;
	public static int updateui = -1;
	int swapto, swaping;
	int[] scr = new int[2];
	List<Integer> list;
	RelativeLayout relativeLayout;
	List<Bitmap> bmlist;
	
	public ListSortAdapter(Context context, RelativeLayout relativeLayout, List<Integer> ids) {
		super(context, R.layout.text_item, ids);

		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		swapto = -1;
		swaping = -1;
		updateitem = -1;
		updateui = -1;

		AISCommon aisCommon = new AISCommon(context);
		scr = aisCommon.getScreenSizeInPixels();

		this.relativeLayout = relativeLayout;
		this.list = ids;
		bmlist=new ArrayList<Bitmap>();
		for (int id : ids)
			bmlist.add(snapView(relativeLayout.findViewById(id + 10000)));
		

	}

	public void removeItem(int id) {
		updateitem = -2;
		updateui = -1;
		// id is a view id, not a position; an unknown id gives -1 and remove(-1) throws
		// IndexOutOfBoundsException.
		int position=list.indexOf(id);
		list.remove(position);
		bmlist.remove(position);
	}
	
	public void addItem(int id) {
		updateui = -1;
		list.add(0, id);
		// the clip art's inner image view carries the id offset by 10000
		bmlist.add(0,snapView(relativeLayout.findViewById(id + 10000)));
	}

	@Override
	public long getItemId(int position) {
		// Integer.hashCode is the value itself, so the row id is the view id and stays with its
		// item across swaps, which matches hasStableIds.
		return getItem(position).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_row_dynamiclistview, parent, false);
		}

		final ImageView imageView = (ImageView) convertView.findViewById(R.id.list_row_draganddrop_imageview);
		
		
			// After a swap or remove, updateitem is -2, and indexOf(-2) is -1 unless that id
			// exists, so no row is snapshotted again and the cached bitmaps are shown.
			if(updateitem==-1||list.indexOf(updateitem)==position)
			{   
				Bitmap bm = snapView(relativeLayout.findViewById(list.get(position)+ 10000));
				boolean hasImg=false;
				// Scans every pixel, for example 160,000 getPixel calls for a 400 by 400 view. A
				// fully transparent snapshot is dropped and the earlier bitmap is kept.
				for (int i = 0; i < bm.getWidth(); i++)
	                   for (int j = 0; j < bm.getHeight(); j++) 
			                  if(Color.alpha(bm.getPixel(i, j)) != 0)
			                    hasImg=true;
				if(hasImg)
				 bmlist.set(position,bm);
				else
					Log.e("test Img", "transperent");
				
				
				System.gc();
				// A targeted refresh happens only once, because the flag then turns to -2 and
				// later binds reuse the cached bitmaps.
				if(updateitem!=-1)
					updateitem=-2;
			}
		  imageView.setImageBitmap(bmlist.get(position));
		 
		// Each thumbnail is sized from the screen; for example, a 1080 by 1920 pixel screen gives
		// 308 by 160.
		imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (scr[0] / 3.5f),(scr[1] / 12), 1f));
 
		return convertView;

	}

	@NonNull
	@Override
	public View getUndoView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.undo_row, parent, false);
		}
		return view;
	}

	@NonNull
	@Override
	public View getUndoClickView(@NonNull View view) {
		return view.findViewById(R.id.undo_row_undobutton);
	}

	@Override
	public void swapItems(int first, int second) {

		relativeLayout.performClick();

		swapto = second;
		swaping = first;
		updateitem=-2;
		updateui=-2;
		int temp = list.get(second);
		list.set(second, list.get(first));
		list.set(first, temp);

		Bitmap tempBitmap = bmlist.get(second);
		bmlist.set(second, bmlist.get(first));
		bmlist.set(first, tempBitmap);

		System.gc();
		// Walking from the last id to the first brings index 0 to the front last, so the first
		// item in the list ends up topmost. These ids belong to the clip arts themselves, not to
		// their inner images.
		for (int i = list.size() - 1; i >= 0; i--) {
			
			relativeLayout.findViewById(list.get(i)).bringToFront();
			Log.d("item bring front", String.valueOf(list.get(i)));
			}

		relativeLayout.invalidate();

	}
	
	Bitmap returnedBitmap;
	Bitmap snapView(View v) {
		Log.e("snap", "view id : " + v.getId());
		
		returnedBitmap = null;
		System.gc();
		
		// Captures the view at its current size in 16-bit ARGB_4444. Each call makes a new bitmap,
		// which the caller stores in bmlist. Bitmap.createBitmap rejects a zero width or height,
		// so the view must already be laid out.
		returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(returnedBitmap);
		v.draw(canvas);
		return returnedBitmap;
	}
	

}
