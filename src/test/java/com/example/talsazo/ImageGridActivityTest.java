/*
 * Robolectric tests of the picture grid screen against the local picture service that
 * PictureServiceRule runs. They cover paging of the all-pictures grid, search, retries after
 * failed pages, opening the editor, and the interstitial ad. Loads finish asynchronously, so every
 * check first polls with waitFor until the running flags drop or a grid reaches the expected
 * count. Reading state straight after an action would race those loads.
 */
package com.example.talsazo;

import static com.example.talsazo.PictureServiceRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;
import com.zennofen.other.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;

import picturestub.PictureService;

/**
 * Native graphics mode gives decoded bitmaps real pixels, which shownColor samples.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGridActivityTest {

	/**
	 * A fresh rule runs for each test; stop and start let a test take the service away mid-test
	 * and bring it back.
	 */
	@Rule
	public PictureServiceRule pictures = new PictureServiceRule();

	ImageGridActivity activity;
	GridView allGrid, searchGrid;

	void open() throws Exception {
		activity = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
		allGrid = (GridView) activity.findViewById(R.id.allGridview);
		searchGrid = (GridView) activity.findViewById(R.id.searchGridview);
		// Waits for page one so every test starts with a filled grid.
		waitFor(() -> allGrid.getCount() > 0);
	}

	/** Scrolls to the grid's last cell, as a fling would, and waits until the load it starts ends. */
	void scrollToEnd(GridView grid) throws Exception {
		int last = grid.getCount() - 1;
		grid.setSelection(last);
		// once laid out there, onScroll has started any load, which sets the running flag at once;
		// a load that ends before the first look lays out past last, so this waits for at least last
		waitFor(() -> grid.getLastVisiblePosition() >= last);
		// Both flags must be down, so a load on either grid counts as unfinished.
		waitFor(() -> !activity.isAllRunning && !activity.isSearchRunning);
	}

	String url(GridView grid, int position) {
		// Reads the URL from the adapter's parsed response, so assertions check the data and not
		// what a cell happens to show.
		return ((ImageGridActivity.ImgAdapter) grid.getAdapter()).getImageResponse.response.result.get(position).URL;
	}

	static int shownColor(ImageView view) throws Exception {
		waitFor(() -> {
			Drawable drawable = view.getDrawable();
			// the loading placeholder is 48 px wide, the pictures 96
			return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 96;
		});
		// Samples the centre pixel of the 96 px picture.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(48, 48);
	}

	@Test
	public void openingLoadsPageOneOfAllPicturesWithEachCellShowingItsPicture() throws Exception {
		open();
		assertEquals(PictureService.PAGE_SIZE, allGrid.getCount());
		assertTrue(url(allGrid, 0).endsWith("/pictures/beige.png"));
		// After page one lastAllImageId is 20; the failure test checks that a failed page leaves
		// it there.
		assertEquals(20, ReflectionHelpers.<Integer>getField(activity, "lastAllImageId").intValue());
		ImageView cell = (ImageView) allGrid.getChildAt(0).findViewById(R.id.image);
		assertEquals(Color.rgb(245, 245, 220), shownColor(cell));
	}

	@Test
	public void scrollingNearTheEndLoadsTheNextPageUntilAnEmptyPageEndsPaging() throws Exception {
		open();
		scrollToEnd(allGrid);
		// Page two adds 16 cells, giving 36. The next scroll gets an empty page, which sets
		// isAllLastResponse.
		assertEquals(36, allGrid.getCount());
		assertTrue(url(allGrid, 35).endsWith("/pictures/yellow.png"));
		scrollToEnd(allGrid);
		assertTrue(ReflectionHelpers.<Boolean>getField(activity, "isAllLastResponse"));
		// Scrolling back up and down to the end again must start no load once the last page is
		// known, so the flag stays down and the count stays 36.
		allGrid.setSelection(0);
		waitFor(() -> allGrid.getFirstVisiblePosition() == 0);
		allGrid.setSelection(35);
		waitFor(() -> allGrid.getLastVisiblePosition() == 35);
		assertFalse(activity.isAllRunning);
		assertEquals(36, allGrid.getCount());
	}

	@Test
	public void aFailedPageLeavesTheGridAsItIsAndALaterScrollRetries() throws Exception {
		open();
		// With the service stopped the connection fails, and the grid keeps its 20 cells.
		pictures.stop();
		scrollToEnd(allGrid);
		assertEquals(20, allGrid.getCount());

		// a page that is not JSON, then one with a nonzero error
		String[] answer = { "<html>busy</html>" };
		// This server takes the service's port and always answers 200, so each failure comes from
		// the body: first text that is not JSON, then JSON with a nonzero error.
		HttpServer errorService = HttpServer.create(new InetSocketAddress("127.0.0.1", PictureService.PORT), 0);
		// answer is a one-element array so the handler sees the body being replaced later.
		errorService.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		errorService.start();
		try {
			scrollToEnd(allGrid);
			assertEquals(20, allGrid.getCount());
			// The error reply still carries a result row; it must not be added, so the count and
			// lastAllImageId stay at 20.
			answer[0] = "{\"response\":{\"#attributes\":{\"error\":3},\"errors\":[{\"code\":\"3\",\"message\":\"busy\"}],\"result\":[{\"URL\":\"x\",\"ID\":\"99\"}]}}";
			scrollToEnd(allGrid);
		} finally {
			errorService.stop(0);
		}
		assertEquals(20, allGrid.getCount());
		assertEquals(20, ReflectionHelpers.<Integer>getField(activity, "lastAllImageId").intValue());

		// The same scroll now loads page two, showing that the failures left the paging state
		// intact.
		pictures.start();
		scrollToEnd(allGrid);
		assertEquals(36, allGrid.getCount());
	}

	@Test
	public void aFailedFirstPageOfEitherGridIsRequestedAgainByTheNextScroll() throws Exception {
		// Stopped before the activity opens, so both first pages fail.
		pictures.stop();
		activity = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
		allGrid = (GridView) activity.findViewById(R.id.allGridview);
		searchGrid = (GridView) activity.findViewById(R.id.searchGridview);
		// Waits on the flag only, because a failed page leaves the grid empty and a count wait
		// would never end.
		waitFor(() -> !activity.isAllRunning);
		((EditText) activity.findViewById(R.id.search_edittext)).setText("blue");
		activity.findViewById(R.id.searchToggle).performClick();
		waitFor(() -> !activity.isSearchRunning);
		assertEquals(0, allGrid.getCount());
		assertEquals(0, searchGrid.getCount());

		pictures.start();
		// Scrolls alone re-request the failed first pages: the search grid gets its 5 matches and
		// the all grid a full page.
		scrollToEnd(searchGrid);
		assertEquals(5, searchGrid.getCount());
		scrollToEnd(allGrid);
		assertEquals(PictureService.PAGE_SIZE, allGrid.getCount());
	}

	@Test
	public void searchShowsTheMatchingPicturesAndTurningItOffShowsAllAgain() throws Exception {
		open();
		EditText keyword = (EditText) activity.findViewById(R.id.search_edittext);
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.searchToggle);
		// The padded, capitalised keyword must still find the same 5 blue pictures.
		keyword.setText(" Blue ");
		toggle.performClick();
		waitFor(() -> searchGrid.getCount() > 0 && !activity.isSearchRunning);
		assertEquals(View.VISIBLE, searchGrid.getVisibility());
		assertEquals(View.INVISIBLE, allGrid.getVisibility());
		assertEquals(5, searchGrid.getCount());
		for (int i = 0; i < 5; i++)
			assertTrue(url(searchGrid, i).contains("blue"));

		// Turning search off clears the keyword and the search grid and shows the all grid again.
		toggle.performClick();
		assertEquals("", keyword.getText().toString());
		assertEquals(0, searchGrid.getCount());
		assertEquals(View.INVISIBLE, searchGrid.getVisibility());
		assertEquals(View.VISIBLE, allGrid.getVisibility());
		assertEquals(20, allGrid.getCount());
	}

	@Test
	public void aBlankKeywordFlipsTheToggleBackOff() throws Exception {
		open();
		((EditText) activity.findViewById(R.id.search_edittext)).setText("   ");
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.searchToggle);
		// A blank keyword starts no search; the toggle unchecks itself and the search grid stays
		// hidden.
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertFalse(activity.isSearchRunning);
		assertEquals(View.INVISIBLE, searchGrid.getVisibility());
	}

	@Test
	public void pickingACellOpensTheEditorShowingThatPicture() throws Exception {
		open();
		// Cell 2 of page one is the blue picture; its URL travels to the editor as the uri extra.
		allGrid.performItemClick(allGrid.getChildAt(2), 2, 2);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getStringExtra("uri").endsWith("/pictures/blue.png"));

		// Building the editor from the started intent shows that the extra alone is enough to show
		// the picture.
		MainActivity editor = Robolectric.buildActivity(MainActivity.class, started).setup().get();
		assertEquals(Color.BLUE, shownColor((ImageView) editor.findViewById(R.id.temp_image)));

		((EditText) activity.findViewById(R.id.search_edittext)).setText("red");
		activity.findViewById(R.id.searchToggle).performClick();
		waitFor(() -> searchGrid.getCount() > 0 && !activity.isSearchRunning);
		// A null view still opens the picture, so the click handler needs only the position.
		searchGrid.performItemClick(null, 1, 1);
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("uri").endsWith("/pictures/red.png"));
	}

	@Test
	public void aLoadedAdIsShown() throws Exception {
		open();
		// ShadowLog captures log output, and the single entry under the InterstitialAd tag is the
		// evidence that the ad was shown.
		activity.onAdLoaded(null);
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
