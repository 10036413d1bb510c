/*
 * A movable, resizable, rotatable image box that is added to a RelativeLayout parent and
 * positioned through its leftMargin and topMargin. Touches on the image drag the box, the zoom
 * handle resizes it around its centre, the rotate handle turns it about its centre, and the close
 * button removes it. Changes are reported to outside listeners through performLongClick on the
 * box, and a touch down is reported through performClick. The freeze flag blocks these gestures.
 * The basex and basey fields are scratch state shared by the drag, scale and rotate handlers.
 */
package com.talsazo.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennofen.other.R;

@SuppressLint("InlinedApi")
public class ClipArt extends RelativeLayout {

	private DoubleTapListener doubleTaplistener;
	RelativeLayout layGroup;
	RelativeLayout layBg;
	ImageView image;
	Button btndel, btnrot, btnscl, imgring;
	int basex, basey, basew, baseh, margl, margt, pivx, pivy;
	float startDegree;
	public LayoutInflater mInflater;
	Context cntx;
	boolean freeze = false;
 	float opacity = 1f;
	Bitmap originalBitmap;
	Bitmap shadowBitmap;
	boolean isShadow;
	private boolean isPreColored;

	public interface DoubleTapListener {
		public void onDoubleTap();
	}

	@SuppressLint("ClickableViewAccessibility")
	public ClipArt(Context context,boolean isPreColored) {
		super(context);
		this.isPreColored=isPreColored;
		cntx = context;
		layGroup = this;
		basex = 0;
		basey = 0;
		pivx = 0;
		pivy = 0;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.clipart, this, true);

		// Every box starts at 400 by 400 pixels, the size setLocation relies on.
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, 400);
		layGroup.setLayoutParams(layoutParams);

		image = (ImageView) findViewById(R.id.image);
		// The tag holds the tint color. Starting at 0 means setImage applies a tint with no
		// offset, which gives plain grayscale unless the image is precolored.
		image.setTag(0);
		btndel = (Button) findViewById(R.id.close);
		btnrot = (Button) findViewById(R.id.rotate);
		btnscl = (Button) findViewById(R.id.zoom);
		imgring = (Button) findViewById(R.id.outring);

		image.setOnTouchListener(new OnTouchListener() {

			final GestureDetector gestureDetector = new GestureDetector(cntx, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// A listener must be set through setOnDoubleTapListener before the first
					// double tap, or this call throws a NullPointerException.
					doubleTaplistener.onDoubleTap();
					return false;
				}
			});

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!freeze) {
					int x_cord, y_cord;

					LayoutParams layoutParams = (LayoutParams) layGroup.getLayoutParams();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						layGroup.performClick();
						btndel.setVisibility(View.VISIBLE);
						btnrot.setVisibility(View.VISIBLE);
						btnscl.setVisibility(View.VISIBLE);
						imgring.setVisibility(View.VISIBLE);

						// Stores the finger's offset from the box's top-left corner, so moves keep
						// the grabbed point under the finger.
						basex = (int) (event.getRawX() - layoutParams.leftMargin);
						basey = (int) (event.getRawY() - layoutParams.topMargin);

						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_UP:

						break;

					case MotionEvent.ACTION_MOVE:

						x_cord = (int) event.getRawX();
						y_cord = (int) event.getRawY();
						layBg = (RelativeLayout) getParent();
						// keep at least a third of the clip art inside the parent
						if (x_cord - basex > -(layGroup.getWidth() * 2 / 3) && (x_cord - basex) < (layBg.getWidth() - (layGroup.getWidth() / 3)))
							layoutParams.leftMargin = x_cord - basex;

						if (y_cord - basey > -(layGroup.getHeight() * 2 / 3) && (y_cord - basey) < (layBg.getHeight() - (layGroup.getHeight() / 3)))
							layoutParams.topMargin = y_cord - basey;

						// The large negative right and bottom margins widen the space
						// RelativeLayout allows the box, so it keeps its size when dragged past
						// the right or bottom edge.
						layoutParams.rightMargin = -1000;
						layoutParams.bottomMargin = -1000;
						layGroup.setLayoutParams(layoutParams);

						break;
					}
					layGroup.invalidate();
					// The detector sees every event, including those of a drag, so two quick taps
					// anywhere on the image fire the double-tap callback.
					gestureDetector.onTouchEvent(event);

					return true;
				} else
					return freeze;
			}
		});

		btnscl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!freeze) {
					int x_cord = (int) event.getRawX();
					int y_cord = (int) event.getRawY();
					LayoutParams layoutParams = (LayoutParams) layGroup.getLayoutParams();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						basex = x_cord;
						basey = y_cord;

						basew = layGroup.getWidth();
						baseh = layGroup.getHeight();

						margl = layoutParams.leftMargin;
						margt = layoutParams.topMargin;

						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_POINTER_UP:

						layGroup.performLongClick();

						break;

					case MotionEvent.ACTION_MOVE:

						float angle = (float) Math.toDegrees(Math.atan2(y_cord - basey, x_cord - basex));
						if (angle < 0) {
							angle += 360;
						}

						int changesW = x_cord - basex;
						int changesH = y_cord - basey;

						// project the drag onto the rotated axes of the clip art
						double dragLength = Math.sqrt((changesW * changesW) + (changesH * changesH));
						changesW = (int) (dragLength * (Math.cos(Math.toRadians(angle - layGroup.getRotation()))));
						changesH = (int) (dragLength * (Math.sin(Math.toRadians(angle - layGroup.getRotation()))));

						// Both sides grow by the projected drag, and the margin moves back by the
						// same amount, which keeps the centre fixed. For example, with no
						// rotation, a base width of 400 and a 50-pixel drag to the right give
						// width 500 and leftMargin margl - 50.
						int width = (basew + changesW * 2);
						int height = (baseh + changesH * 2);

						// At 150 pixels or below, that axis is left as it was, which sets the
						// minimum box size.
						if (width > 150) {
							layoutParams.width = width;
							layoutParams.leftMargin = margl - changesW;
						}
						if (height > 150) {
							layoutParams.height = height;
							layoutParams.topMargin = margt - changesH;
						}

						layGroup.setLayoutParams(layoutParams);

						break;
					}
					layGroup.invalidate();
					return true;
				} else
					return freeze;
			}
		});

		btnrot.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!freeze) {
					LayoutParams layoutParams = (LayoutParams) layGroup.getLayoutParams();
					layBg = (RelativeLayout) getParent();

					int[] location = new int[2];
					layBg.getLocationOnScreen(location);

					int x_cord = (int) event.getRawX() - location[0];
					int y_cord = (int) event.getRawY() - location[1];

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startDegree = layGroup.getRotation();
						// The pivot is the box centre in parent coordinates. The y axis is flipped
						// below so that atan2 measures angles counterclockwise.
						pivx = ((layoutParams.leftMargin) + (getWidth() / 2));
						pivy = ((layoutParams.topMargin) + (getHeight() / 2));

						basex = (x_cord - pivx);
						basey = (pivy - y_cord);

						break;
					case MotionEvent.ACTION_MOVE:

						int currx = x_cord - pivx;
						int curry = pivy - y_cord;

						// Subtracting the current angle from the start angle turns clockwise
						// finger motion into positive View rotation. For example, a finger moving
						// from right of the pivot (0 degrees) to below it (-90 degrees) gives 90.
						int angle = (int) (Math.toDegrees(Math.atan2(basey, basex)) - Math.toDegrees(Math.atan2(curry, currx)));

						if (angle < 0) {
							angle += 360;
						}

						layGroup.setRotation((startDegree + angle) % 360);

						// falls through: moves also notify via long click
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						layGroup.performLongClick();
						break;
					}
					layGroup.invalidate();
					return true;
				} else
					return freeze;
			}
		});

		btndel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!freeze) {
					layBg = (RelativeLayout) getParent();
					layBg.performClick();

					layBg.removeView(layGroup);
				}
			}
		});

	}

	public void setLocation() {
		layBg = (RelativeLayout) getParent();
		Log.e("size", "h" + layBg.getHeight() + " w" + layBg.getWidth());

		LayoutParams layoutParams = (LayoutParams) layGroup.getLayoutParams();
		// Random margins keep the 400-pixel box inside the parent. This needs the box already
		// added to a RelativeLayout, and a parent smaller than 400 pixels gives negative margins.
		layoutParams.topMargin = (int) (Math.random() * ((layBg.getHeight()) - 400));
		layoutParams.leftMargin = (int) (Math.random() * ((layBg.getWidth()) - 400));
		layGroup.setLayoutParams(layoutParams);
	}

	public void setImageId() {
		// The offset id lets ListSortAdapter find this image from the box id.
		image.setId(layGroup.getId() + 10000);
	}

	public void disableAll() {
		btndel.setVisibility(View.INVISIBLE);
		btnrot.setVisibility(View.INVISIBLE);
		btnscl.setVisibility(View.INVISIBLE);
		imgring.setVisibility(View.INVISIBLE);
	}

	public void setColor(int color) {
		if (!isPreColored) {
				image.getDrawable().setColorFilter(null);
				// Each channel becomes the average of the source's red, green and blue plus that
				// channel of the chosen color, with alpha unchanged. For example, a gray 100 pixel
				// tinted with red 200 gives 255 (clamped), 99, 99.
				float[] colorMatrix = { 0.33f, 0.33f, 0.33f, 0, Color.red(color), // Red Color
						0.33f, 0.33f, 0.33f, 0, Color.green(color),// Green Color
						0.33f, 0.33f, 0.33f, 0, Color.blue(color), // Blue Color
						0, 0, 0, 1f, 0 };
				ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
				image.getDrawable().setColorFilter(colorFilter);
				image.setTag(color);
				layGroup.performLongClick();
		}
	}

	public void setImage(Bitmap bm, boolean isPrecolored) {
		isPreColored=isPrecolored;
		// Only the first bitmap is kept, so later calls ignore bm until resetImage clears it. The
		// shadow is built once from that first bitmap.
		if (originalBitmap == null) {
			this.originalBitmap = bm;
			this.shadowBitmap = shadowImage(originalBitmap);
			Log.e("originalBitmap", "null");

		}
		if (isShadow) {
			image.setImageBitmap(originalBitmap);
			BitmapDrawable ob = new BitmapDrawable(getResources(), shadowBitmap);
			image.setBackgroundDrawable(ob);
		} else {
			image.setImageBitmap(originalBitmap);
			image.setBackgroundResource(0);
		}
		image.setAlpha(opacity);
		// Reapplying the stored tint keeps the color after the image, shadow or opacity changes.
		setColor((Integer) image.getTag());
		layGroup.performLongClick();
	}

	public void setFreeze(boolean b) {
		freeze = b;
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

		// Converts using the screen's horizontal dpi over 160; for example, 10 dp at an xdpi of
		// 320 gives 20 pixels.
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public void showShadow(boolean isShadow) {
		this.isShadow = isShadow;
		setImage(originalBitmap,isPreColored);
		layGroup.performLongClick();
	}

	public Bitmap shadowImage(Bitmap src) { // Output Bitmap is 32bit ARGB
		Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOut);

		Paint ptBlur = new Paint();

		int[] offsetXY = new int[2];
		// The alpha mask carries only the source's coverage. Painting it with the opaque gray
		// color turns every covered pixel gray, at the offset extractAlpha reports.
		Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
		Paint ptAlphaColor = new Paint();
		ptAlphaColor.setColor(0xFF555555);
		
		canvas.drawBitmap(Bitmap.createScaledBitmap(bmAlpha, bmAlpha.getWidth(), bmAlpha.getHeight(), false), offsetXY[0], offsetXY[1], ptAlphaColor);

		bmAlpha.recycle();
		return bmOut;
	}

	public void adjustOpacity(float opacity) {
		this.opacity = opacity;
		setImage(originalBitmap,isPreColored);
	}

	public void resetImage() {
		originalBitmap = null;
		layGroup.performLongClick();
	}

	public void setOnDoubleTapListener(DoubleTapListener doubleTapListener) {
		doubleTaplistener = doubleTapListener;
	}
}
