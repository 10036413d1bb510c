/*
 * Only the timeout in waitFor can make this run fail, since it asserts nothing. What it gives is
 * console output and an image. NATIVE graphics mode makes drawing the window produce real pixels
 * rather than blank bitmaps.
 */
package com.example.talsazo;

import static com.example.talsazo.PictureServiceRule.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.zennofen.other.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part. Resolves the manifest's launcher, starts it beside the stubs/
 * picture service, lets the first page load, prints what the grid shows and saves the screen as
 * target/screen.png. Run by the README's start command; left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Rule
	public PictureServiceRule pictures = new PictureServiceRule();

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// The package manager answers with the activity the manifest marks MAIN and LAUNCHER, or
		// null when there is none.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		GridView grid = (GridView) activity.findViewById(R.id.allGridview);
		// The grid fills only after the page answer reaches the main thread, so waitFor idles the
		// looper. A count above zero means at least one picture came back.
		waitFor(() -> grid.getCount() > 0);
		// Only the children already laid out go through shownColor, which can be fewer than the
		// adapter's getCount().
		for (int i = 0; i < grid.getChildCount(); i++)
			ImageGridActivityTest.shownColor((android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.image));
		System.out.println("Started " + launcher.getName() + "; the all-pictures grid shows " + grid.getCount() + " pictures:");
		for (int i = 0; i < grid.getCount(); i++)
			System.out.println("  " + ((ImageGridActivity.ImgAdapter) grid.getAdapter()).getImageResponse.response.result.get(i).URL);

		View screen = activity.getWindow().getDecorView();
		// createBitmap needs both sizes above zero, and the layout pass done by setup() supplies
		// them.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative, so a target folder must exist under the working directory, or the
		// stream constructor throws.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// The quality value of 100 has no effect for lossless PNG.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as target/screen.png");
	}
}
