/*
 * Robolectric tests of the editor, reached the way a user reaches it: the grid runs against the
 * local picture service, cell 7 is clicked, and the started intent builds MainActivity. Synthetic
 * touch events drive clip arts through moving, scaling, rotating and deleting. Further tests cover
 * the layers list's drag, swipe-undo and snapshot refresh, the options panel, and texts with fonts
 * and gradients. A fixed screen qualifier gives the canvas a known size, so margin bounds and
 * handle arithmetic come out the same on every run.
 */
package com.example.talsazo;

import static com.example.talsazo.PictureServiceRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.talsazo.adapters.ListSortAdapter;
import com.talsazo.customview.ClipArt;
import com.zennofen.other.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

	@Rule
	public PictureServiceRule pictures = new PictureServiceRule();

	MainActivity editor;
	RelativeLayout canvas;
	DynamicListView layers;

	@Before
	public void openAPicture() throws Exception {
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
		// The adapter exists only after page one has loaded, and cell 7 cannot be clicked before
		// then.
		waitFor(() -> grid.allImageadapter != null);
		((android.widget.GridView) grid.findViewById(R.id.allGridview)).performItemClick(null, 7, 7);
		Intent picked = shadowOf(grid).getNextStartedActivity();
		editor = Robolectric.buildActivity(MainActivity.class, picked).setup().get();
		canvas = (RelativeLayout) editor.findViewById(R.id.mainLayout);
		layers = (DynamicListView) editor.findViewById(R.id.listsort);
		// Waits until the picture is shown, so every test starts with the background in place.
		ImageGridActivityTest.shownColor(editor.tempImage);
	}

	ClipArt addClipArt() throws Exception {
		// A clip art's row appears only after its first layout, so waiting for one more row means
		// it has been placed and listed.
		final int rows = editor.listSortAdapter.getCount();
		editor.findViewById(R.id.bottom_stickers).performClick();
		waitFor(() -> editor.listSortAdapter.getCount() == rows + 1);
		// lastClipArtId is the id just given, so the new clip art is found on the canvas by it.
		return (ClipArt) canvas.findViewById(editor.lastClipArtId);
	}

	static void touch(View view, int action, float x, float y, long time) {
		// Every event has down time 0; eventTime carries the timing that drag and double-tap
		// detection read.
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	List<Bitmap> snapshots() {
		// bmlist holds the rows' snapshots and is read by reflection so the bitmaps can be
		// compared by identity.
		return ReflectionHelpers.getField(editor.listSortAdapter, "bmlist");
	}

	@Test
	public void aClipArtIsAddedAndItsHandlesMoveScaleRotateAndDeleteIt() throws Exception {
		ClipArt clipArt = addClipArt();
		// The image child's id is the clip art's id plus 10000.
		View image = clipArt.findViewById(clipArt.getId() + 10000);
		assertNotNull(image);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clipArt.getLayoutParams();
		// setLocation must keep the 400 px clip art wholly inside the canvas.
		assertTrue(params.leftMargin >= 0 && params.leftMargin <= canvas.getWidth() - 400);
		assertTrue(params.topMargin >= 0 && params.topMargin <= canvas.getHeight() - 400);

		int left = params.leftMargin, top = params.topMargin;
		// A drag of (-10, +15) on the image shifts both margins by the same amounts.
		touch(image, MotionEvent.ACTION_DOWN, 200, 200, 0);
		touch(image, MotionEvent.ACTION_MOVE, 190, 215, 10);
		assertEquals(left - 10, params.leftMargin);
		assertEquals(top + 15, params.topMargin);

		View zoom = clipArt.findViewById(R.id.zoom);
		touch(zoom, MotionEvent.ACTION_DOWN, 0, 0, 0);
		// Dragging the zoom handle by (50, 50) grows each side by 100, from 400 to 500, so each
		// pixel of drag adds two.
		touch(zoom, MotionEvent.ACTION_MOVE, 50, 50, 10);
		touch(zoom, MotionEvent.ACTION_UP, 50, 50, 20);
		assertEquals(500, params.width);
		assertEquals(500, params.height);
		// Lets the new size lay out before the rotate handle's target is computed from it.
		shadowOf(Looper.getMainLooper()).idle();

		View rotate = clipArt.findViewById(R.id.rotate);
		int[] origin = new int[2];
		canvas.getLocationOnScreen(origin);
		// The pivot is the clip art's centre on screen: canvas origin, plus margin, plus half the
		// size.
		int pivotX = origin[0] + params.leftMargin + clipArt.getWidth() / 2;
		int pivotY = origin[1] + params.topMargin + clipArt.getHeight() / 2;
		// Pressing 100 px above the pivot and moving to 100 px right of it is a quarter turn
		// clockwise, 90 degrees.
		touch(rotate, MotionEvent.ACTION_DOWN, pivotX, pivotY - 100, 0);
		touch(rotate, MotionEvent.ACTION_MOVE, pivotX + 100, pivotY, 10);
		assertEquals(90f, clipArt.getRotation(), 0.5f);

		// turned a quarter, a drag of (30, 40) runs 40 along the clip art's width and -30 along its height
		int width = clipArt.getWidth(), height = clipArt.getHeight();
		touch(zoom, MotionEvent.ACTION_DOWN, 0, 0, 0);
		touch(zoom, MotionEvent.ACTION_MOVE, 30, 40, 10);
		touch(zoom, MotionEvent.ACTION_UP, 30, 40, 20);
		// With the doubling seen earlier, 40 along the width adds 80 and -30 along the height
		// takes off 60, within 2 px of rounding.
		assertEquals(width + 80, params.width, 2);
		assertEquals(height - 60, params.height, 2);
		shadowOf(Looper.getMainLooper()).idle();

		canvas.performClick();
		// A tap on the canvas hides the close and zoom handles.
		assertEquals(View.INVISIBLE, clipArt.findViewById(R.id.close).getVisibility());
		assertEquals(View.INVISIBLE, clipArt.findViewById(R.id.zoom).getVisibility());

		// Deleting through the close handle also empties the layers list, through the canvas's
		// hierarchy listener.
		clipArt.findViewById(R.id.close).performClick();
		assertNull(clipArt.getParent());
		assertEquals(0, editor.listSortAdapter.getCount());
	}

	@Test
	public void theLayersListHasARowPerClipArtThatFollowsDragsSwipesAndChanges() throws Exception {
		ClipArt first = addClipArt();
		ClipArt second = addClipArt();
		ClipArt third = addClipArt();
		// Waits for the list's child views as well as the adapter, because the drag below needs
		// laid-out rows.
		waitFor(() -> layers.getChildCount() == 3);
		// The newest clip art is row 0.
		assertEquals(third.getId(), (int) editor.listSortAdapter.getItem(0));

		// a long press on the top row starts dragging it; the finger takes it below the next row
		View top = layers.getChildAt(0);
		long now = SystemClock.uptimeMillis();
		float y = top.getTop() + top.getHeight() / 2f;
		// The down event, the long-press call, moves in quarter-row steps, and an up 1.5 rows
		// lower together act as a finger dragging row 0 past row 1.
		touch(layers, MotionEvent.ACTION_DOWN, 20, y, now);
		// Calling the listener directly starts the drag without waiting for a long-press timeout.
		layers.getOnItemLongClickListener().onItemLongClick(layers, top, 0, third.getId());
		for (int step = 1; step <= 6; step++)
			touch(layers, MotionEvent.ACTION_MOVE, 20, y + step * top.getHeight() / 4f, now + step * 20);
		touch(layers, MotionEvent.ACTION_UP, 20, y + 1.5f * top.getHeight(), now + 200);
		waitFor(() -> editor.listSortAdapter.getItem(1) == third.getId());
		assertEquals(second.getId(), (int) editor.listSortAdapter.getItem(0));
		// row 0 is on top of the canvas, the last row lowest
		int count = canvas.getChildCount();
		// The rows map onto child order in reverse: second (row 0) is the last child, third (row
		// 1) the one before it, and first (row 2) below them.
		assertSame(second, canvas.getChildAt(count - 1));
		assertSame(third, canvas.getChildAt(count - 2));
		assertSame(first, canvas.getChildAt(count - 3));

		// a change refreshes only its own row's snapshot
		List<Bitmap> before = List.copyOf(snapshots());
		// third is now row 1, so only snapshot 1 may change.
		third.setColor(0xFF00FF00);
		waitFor(() -> snapshots().get(1) != before.get(1));
		assertSame(before.get(0), snapshots().get(0));
		assertSame(before.get(2), snapshots().get(2));

		// a swiped row shows its undo row; swiping that away too lets it go and takes its clip art
		// off the canvas; the other rows keep their snapshots
		layers.dismiss(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSame(canvas, third.getParent());
		// Dismissing the undo row confirms it. onDismiss takes third off the canvas, and the
		// hierarchy listener drops its row.
		layers.dismiss(1);
		waitFor(() -> third.getParent() == null);
		assertEquals(2, editor.listSortAdapter.getCount());
		assertEquals(second.getId(), (int) editor.listSortAdapter.getItem(0));
		assertEquals(first.getId(), (int) editor.listSortAdapter.getItem(1));
		// Snapshots move with their rows: first's snapshot shifts from index 2 to 1 unchanged.
		assertSame(before.get(0), snapshots().get(0));
		assertSame(before.get(2), snapshots().get(1));

		// an adapter handed clip arts that are already on the canvas shows a snapshot for each
		ListSortAdapter handed = new ListSortAdapter(editor, canvas, new ArrayList<Integer>(List.of(second.getId(), first.getId())));
		View row = handed.getView(1, null, layers);
		assertNotNull(((ImageView) row.findViewById(R.id.list_row_draganddrop_imageview)).getDrawable());
	}

	@Test
	public void aDoubleTapOpensTheOptionsOfThatClipArt() throws Exception {
		addClipArt();
		ClipArt clipArt = addClipArt();
		View image = clipArt.findViewById(clipArt.getId() + 10000);
		View options = editor.findViewById(R.id.clipart2);
		assertEquals(View.GONE, options.getVisibility());
		long now = SystemClock.uptimeMillis();
		// Two down/up pairs on the same point, 150 ms apart, make a double tap on the second clip
		// art.
		touch(image, MotionEvent.ACTION_DOWN, 200, 200, now);
		touch(image, MotionEvent.ACTION_UP, 200, 200, now + 50);
		touch(image, MotionEvent.ACTION_DOWN, 200, 200, now + 150);
		touch(image, MotionEvent.ACTION_UP, 200, 200, now + 200);
		assertEquals(View.VISIBLE, options.getVisibility());

		ListView colors = (ListView) editor.findViewById(R.id.color_listview_clipart2);
		waitFor(() -> colors.getChildCount() > 0);
		// Position 4 of CLIP_ART_COLORS is blue, and the chosen colour ends up as the image's tag.
		colors.performItemClick(colors.getChildAt(4), 4, 4);
		assertEquals(editor.getResources().getColor(R.color.blue), image.getTag());

		editor.findViewById(R.id.enable_shadow).performClick();
		// The shadow appears as the image's background, and disabling it removes that background.
		assertNotNull(image.getBackground());
		editor.findViewById(R.id.disable_shadow).performClick();
		assertNull(image.getBackground());

		((SeekBar) editor.findViewById(R.id.clipart_opacitybar)).setProgress(40);
		// Progress 40 of the bar's max gives alpha 0.4 on the image.
		assertEquals(0.4f, image.getAlpha(), 0.001f);

		editor.findViewById(R.id.done_clipart2).performClick();
		assertEquals(View.GONE, options.getVisibility());
	}

	TextView addText(String text) {
		editor.findViewById(R.id.add_text).performClick();
		// The latest dialog is the text prompt, and its view is the EditText that askForText
		// created.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending work so the text is in place before lastText is read; for blank input
		// lastText stays as it was.
		shadowOf(Looper.getMainLooper()).idle();
		return editor.lastText;
	}

	void pick(int list, int position) throws Exception {
		ListView fonts = (ListView) editor.findViewById(list);
		// Waits until the list has laid out enough rows for position to be a real child.
		waitFor(() -> fonts.getChildCount() > position);
		fonts.performItemClick(fonts.getChildAt(position), position, position);
	}

	@Test
	public void aTextIsAddedAndTakesTheChosenFonts() throws Exception {
		int children = canvas.getChildCount();
		TextView text = addText("Hi there");
		assertEquals(children + 1, canvas.getChildCount());
		// The text is appended as the canvas's last child.
		assertSame(text, canvas.getChildAt(children));
		assertEquals("Hi there", text.getText().toString());

		Typeface before = text.getTypeface();
		pick(R.id.eng_font_listview, 1);
		Typeface english = text.getTypeface();
		// Only typeface identity is compared, so any new Typeface per pick passes.
		assertNotSame(before, english);
		pick(R.id.arabic_font_listview, 0);
		assertNotSame(english, text.getTypeface());
	}

	@Test
	public void aGradientPicksPaintTheLastText() throws Exception {
		TextView first = addText("first");
		TextView last = addText("second");
		pick(R.id.text_gradient_listview, 2);
		assertTrue(last.getPaint().getShader() instanceof LinearGradient);
		// The earlier text has no shader, so the gradient went only on lastText.
		assertNull(first.getPaint().getShader());
	}

	@Test
	public void aBlankTextAddsNothingAndPicksWithoutATextDoNothing() throws Exception {
		int children = canvas.getChildCount();
		// In a fresh editor lastText is null, so a blank entry returns null.
		assertNull(addText("   "));
		assertEquals(children, canvas.getChildCount());
		// With no text on the canvas, picks must neither throw nor add views.
		pick(R.id.eng_font_listview, 0);
		pick(R.id.arabic_font_listview, 0);
		pick(R.id.text_gradient_listview, 0);
		assertEquals(children, canvas.getChildCount());
	}

	@Test
	public void theSettingsButtonOpensTheSettings() throws Exception {
		editor.findViewById(R.id.btnsetting).performClick();
		// Compared by class name.
		assertEquals("com.example.talsazo.Setting", shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}
}
