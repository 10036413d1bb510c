/*
 * The picture editor. onCreate loads the chosen picture into the background image and then wires
 * three groups of controls. The layers list puts swipe-to-undo and drag-and-drop over
 * ListSortAdapter. The options panel acts on selectedClipArt, which a double tap sets. The font
 * and gradient lists act on lastText. A hierarchy listener on the canvas keeps the layers list in
 * step with the clip arts on it, so every way of removing a clip art also drops its row.
 */
package com.example.talsazo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsazo.adapters.FontsAdapter;
import com.talsazo.adapters.GradientAdapter;
import com.talsazo.adapters.ListSortAdapter;
import com.talsazo.customview.ClipArt;
import com.zennofen.other.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The editor: the picture picked in the grid ("uri" extra) fills the canvas, clip arts and texts
 * go on top of it. The layers list holds a row per clip art, newest on top, in stacking order.
 */
public class MainActivity extends Activity {

	/**
	 * Determines which image each new clip art gets, in turn.
	 */
	static final int[] CLIP_ARTS = { R.drawable.pack_elements1, R.drawable.pack_elements2,
			R.drawable.pack_elements3, R.drawable.pack_elements4 };
	/**
	 * Colour resource ids; onCreate resolves them to ARGB ints once for the colour list.
	 */
	static final int[] CLIP_ART_COLORS = { R.color.red, R.color.orange, R.color.yellow, R.color.green,
			R.color.blue, R.color.purple, R.color.white, R.color.black };

	RelativeLayout mainLayout;
	ImageView tempImage;
	DynamicListView listsort;
	ListSortAdapter listSortAdapter;
	/**
	 * The options panel; a double tap on a clip art shows it and its done button hides it.
	 */
	View clipArtOptions;
	/**
	 * Set only by a double tap, and null until the first one.
	 */
	ClipArt selectedClipArt;
	/**
	 * The text added most recently; font and gradient picks apply only to it and do nothing while
	 * it is null.
	 */
	TextView lastText;
	/** Clip art ids count up from 1, clear of the 10000 offset that their images' ids carry. */
	int lastClipArtId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		tempImage = (ImageView) findViewById(R.id.temp_image);
		// The image loader fetches the uri asynchronously, so the canvas can be used before the
		// picture arrives.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("uri"), tempImage);

		// A tap on the canvas hides the handles of every clip art.
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only ClipArt children react; texts and the background image are skipped.
				for (int i = 0; i < mainLayout.getChildCount(); i++)
					if (mainLayout.getChildAt(i) instanceof ClipArt)
						((ClipArt) mainLayout.getChildAt(i)).disableAll();
			}
		});
		// However a clip art leaves the canvas (its delete handle or a swiped row), its row goes.
		mainLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewAdded(View parent, View child) {
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				// Rows are keyed by view id, so the removed child's id finds its row; texts and
				// other children leave the list alone.
				if (child instanceof ClipArt) {
					listSortAdapter.removeItem(child.getId());
					listSortAdapter.notifyDataSetChanged();
				}
			}
		});

		listsort = (DynamicListView) findViewById(R.id.listsort);
		// Starts with no rows; each clip art is added only after its first real layout pass.
		listSortAdapter = new ListSortAdapter(this, mainLayout, new ArrayList<Integer>());
		// The wrapper sits between the list and ListSortAdapter. A first swipe only shows an undo
		// row, and onDismiss runs only when the dismissal is confirmed.
		SimpleSwipeUndoAdapter swipeUndoAdapter = new SimpleSwipeUndoAdapter(listSortAdapter, this,
				new OnDismissCallback() {

					@Override
					public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
						// Removes the clip art from the canvas only; the hierarchy listener then
						// drops the row, so the row is never removed twice. Positions arrive
						// highest first, so each removal leaves the lower positions still to be
						// handled unshifted.
						for (int position : reverseSortedPositions)
							mainLayout.removeView(mainLayout.findViewById(listSortAdapter.getItem(position)));
					}
				});
		swipeUndoAdapter.setAbsListView(listsort);
		listsort.setAdapter(swipeUndoAdapter);
		listsort.enableDragAndDrop();
		listsort.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Drag starts only here, at the pressed position; returning true consumes the long
				// press.
				listsort.startDragging(position);
				return true;
			}
		});
		listsort.enableSimpleSwipeUndo();

		findViewById(R.id.bottom_stickers).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addClipArt();
			}
		});

		clipArtOptions = findViewById(R.id.clipart2);
		ListView colorList = (ListView) findViewById(R.id.color_listview_clipart2);
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Colours are resolved once into ints, and a click hands that int straight to setColor.
		for (int color : CLIP_ART_COLORS)
			colors.add(getResources().getColor(color));
		colorList.setAdapter(new ArrayAdapter<Integer>(this, R.layout.colorbutton, colors) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled. A new row is inflated only when none is handed back, and
				// every row is given its colour again because a recycled row still shows the old
				// one.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.colorbutton, parent, false);
				convertView.findViewById(R.id.color_btn).setBackgroundColor(getItem(position));
				return convertView;
			}
		});
		colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the clip art chosen by the last double tap.
				selectedClipArt.setColor((Integer) parent.getItemAtPosition(position));
			}
		});
		findViewById(R.id.enable_shadow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedClipArt.showShadow(true);
			}
		});
		findViewById(R.id.disable_shadow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedClipArt.showShadow(false);
			}
		});
		((SeekBar) findViewById(R.id.clipart_opacitybar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is scaled against the bar's max, so 40 of 100 gives 0.4 opacity.
				// Changes are ignored until some clip art has been double-tapped.
				if (selectedClipArt != null)
					selectedClipArt.adjustOpacity(progress / (float) seekBar.getMax());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		findViewById(R.id.done_clipart2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only hides the panel; selectedClipArt stays set.
				clipArtOptions.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.add_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askForText();
			}
		});
		findViewById(R.id.btnsetting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Setting.class));
			}
		});
		// English and Arabic fonts come from separate asset folders, and the flag tells
		// FontsAdapter which kind it lists.
		showFonts(R.id.eng_font_listview, "fonts/english", true);
		showFonts(R.id.arabic_font_listview, "fonts/arabic", false);
		ListView gradientList = (ListView) findViewById(R.id.text_gradient_listview);
		gradientList.setAdapter(new GradientAdapter(this));
		gradientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gradient goes on lastText only, never on texts added before it.
				if (lastText != null)
					GradientAdapter.setGradient(lastText, position);
			}
		});
	}

	void addClipArt() {
		final ClipArt clipArt = new ClipArt(this, false);
		// The pre-increment makes ids start at 1 and never repeat within this activity, even after
		// deletions, so each row id matches exactly one clip art.
		clipArt.setId(++lastClipArtId);
		// Comes after setId because the image's id is the clip art's id plus the offset.
		clipArt.setImageId();
		clipArt.setOnDoubleTapListener(new ClipArt.DoubleTapListener() {

			@Override
			public void onDoubleTap() {
				// The double-tapped clip art becomes the panel's target and replaces any earlier
				// one.
				selectedClipArt = clipArt;
				clipArtOptions.setVisibility(View.VISIBLE);
			}
		});
		// Each change of the clip art refreshes the snapshot in its row.
		clipArt.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Records in the adapter's static updateitem which clip art changed, before the
				// refresh is requested.
				ListSortAdapter.updateitem = clipArt.getId();
				listSortAdapter.notifyDataSetChanged();
				return true;
			}
		});
		// Added before its image is set; as the newest child it is drawn above everything added
		// earlier.
		mainLayout.addView(clipArt);
		// With lastClipArtId just incremented, (id - 1) % 4 makes ids 1 to 4 use entries 0 to 3
		// and id 5 start again at entry 0.
		clipArt.setImage(BitmapFactory.decodeResource(getResources(), CLIP_ARTS[(lastClipArtId - 1) % CLIP_ARTS.length]), false);
		// Placed and listed once laid out: setLocation needs the canvas's size, the row's
		// snapshot the clip art's.
		clipArt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// A pass with zero width means the clip art is not measured yet; the listener
				// stays registered for a later pass.
				if (clipArt.getWidth() == 0)
					return;
				// Removed on the first real pass, so the clip art is placed and listed once and
				// not on every relayout.
				clipArt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				clipArt.setLocation();
				// Listing comes last, so a row always refers to a clip art that is on the canvas
				// and sized.
				listSortAdapter.addItem(clipArt.getId());
				listSortAdapter.notifyDataSetChanged();
			}
		});
	}

	void askForText() {
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle("Text").setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString();
						// Blank or whitespace-only input adds nothing and leaves lastText as it
						// was.
						if (text.trim().length() == 0)
							return;
						// Inflated against the canvas only to read its layout attributes, without
						// attaching it. addView below attaches it with centring params that
						// replace those attributes.
						TextView textView = (TextView) getLayoutInflater().inflate(R.layout.textart, mainLayout, false);
						textView.setText(text);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						mainLayout.addView(textView, params);
						// From now on this text receives font and gradient picks; earlier texts
						// keep what they had.
						lastText = textView;
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Lists the fonts of an asset folder; choosing one sets it on the text added last.
	 */
	void showFonts(int listId, final String folder, boolean isEnglish) {
		String[] files;
		try {
			files = getAssets().list(folder);
		} catch (IOException e) {
			// A folder that cannot be listed gives an empty font list instead of failing onCreate.
			files = new String[0];
		}
		// Copied to a final local so the click listener can capture it.
		final String[] fonts = files;
		ListView fontList = (ListView) findViewById(listId);
		fontList.setAdapter(new FontsAdapter(this, R.layout.text_item, fonts, isEnglish));
		fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The folder and file name form the asset path, for example fonts/english/
				// followed by the file; a Typeface is created from the asset on every pick.
				if (lastText != null)
					lastText.setTypeface(Typeface.createFromAsset(getAssets(), folder + "/" + fonts[position]));
			}
		});
	}
}
