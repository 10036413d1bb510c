/*
 * Shared static helpers for the activities. makeWebServiceCall posts form pairs to the picture
 * service and returns the raw reply text, which getGSONFromResponse then parses into a class the
 * caller chooses. Both return null on any failure, so a caller needs to test only one value before
 * using the result. The keyboard helper, the purchase flag and the two paired colour arrays stand
 * apart from that path.
 */
package com.example.talsazo;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zennofen.other.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shared helpers: the picture web service call, its JSON parsing, the keyboard, purchases and the
 * text gradients (GRADIENT_COLORS1[i] on top, GRADIENT_COLORS2[i] below).
 */
public class Constants {

	/**
	 * Both arrays must keep the same length, because a gradient at index i reads one entry from
	 * each array and an index that is valid in one must be valid in the other.
	 */
	public static final String[] GRADIENT_COLORS1 = { "#FF0000", "#FFD700", "#00C853", "#2962FF", "#AA00FF", "#FF6D00" };
	public static final String[] GRADIENT_COLORS2 = { "#FFFF00", "#FF4081", "#00B8D4", "#00E5FF", "#FF80AB", "#3E2723" };

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * POSTs the pairs form-encoded to the picture service; returns the body, or null when the call
	 * fails.
	 */
	public static String makeWebServiceCall(Context context, ArrayList<BasicNameValuePair> nameValuePairs) {
		// Declared outside the try so the finally block can disconnect on every way out, including
		// the early null return on a non-200 status.
		HttpURLConnection connection = null;
		try {
			// Builds name=value pairs joined by &, each side URL-encoded as UTF-8, so pairs (page,
			// 2) and (q, a b) give page=2&q=a+b. An empty list sends an empty body.
			StringBuilder form = new StringBuilder();
			for (BasicNameValuePair pair : nameValuePairs) {
				// The separator goes before every pair except the first, so the body never starts
				// or ends with &.
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(context.getString(R.string.picture_service_url)).openConnection();
			// Limits of 10 s to connect and 20 s to read; either one expiring throws, lands in the
			// catch, and gives null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			// Enabling output makes HttpURLConnection send a body and use POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			// The body must be fully written and closed before getResponseCode, which waits for
			// the reply.
			out.close();
			// Any status other than 200, including other 2xx codes, gives null; the finally block
			// still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Copies the reply in 4 KB chunks until read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) != -1)
				body.write(buffer, 0, read);
			in.close();
			// Decodes as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("makeWebServiceCall", "" + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Returns an instance of type, which the caller casts, or null. A null response also yields
	 * null, because Gson returns null for it.
	 */
	public static Object getGSONFromResponse(Context context, String response, Class<?> type) {
		try {
			return new Gson().fromJson(response, type);
		} catch (JsonParseException e) {
			Log.e("getGSONFromResponse", "" + e);
			return null;
		}
	}

	public static void savePurchasedItem(Context context, String productId) {
		// Keys a true flag by product id in the default shared preferences. commit writes
		// synchronously, so the flag is stored when this returns, and saving the same id again
		// leaves it true.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(productId, true).commit();
	}
}
