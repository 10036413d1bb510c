/*
 * Shows two paged image grids, one for every picture and one for keyword search results, with a
 * toggle that switches which one is visible. Each page is fetched by an AsyncTask that posts
 * PictureName and PictureID (the last loaded ID, used as a cursor) to the web service and parses
 * the reply with Gson off the UI thread. On the UI thread, the first page becomes the adapter's
 * backing response and later pages are appended to it. Scroll listeners start the next page near
 * the end of a grid, guarded by the running flags. Tapping a cell opens MainActivity with that
 * picture's URL.
 */
package com.example.talsazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.InterstitialAd;
import com.zennofen.other.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.talsazo.customview.GridViewItem;
import com.talsazo.customview.ProgressBarCircularIndeterminate;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ImageGridActivity extends Activity  {

	/**
	 * Set when the all-grid receives an empty page; after that its scroll listener never starts
	 * another load.
	 */
	private boolean isAllLastResponse;
	private boolean isSearchedLastResponse;
	/**
	 * Cursors holding the ID of the last picture loaded, sent as PictureID; 0 means no page is
	 * held yet, which makes onPostExecute replace rather than append.
	 */
	private int lastSearchedImageId = 0;
	private int lastAllImageId = 0;
	private GridView allGridView;
	/**
	 * Accumulated reply backing allImageadapter: the first page object becomes it, and later pages
	 * are added to its result list.
	 */
	public GetPictureResponse getAllImageResponse;
	EditText searchEdittext;
	public ImgAdapter allImageadapter;
	public ImgAdapter searchImageadapter;
	private GetAllImageTask getAllImageTask;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so repeated onScroll callbacks cannot
	 * start a second overlapping load.
	 */
	public boolean isAllRunning;
	public boolean isSearchRunning;
	ToggleButton searchToggle;
	public GetPictureResponse getSearchedImageResponse;
	private GridView searchGridview;
	private GetSearchImageTask getSearchImageTask;
	String searchKeyword;
	ProgressBarCircularIndeterminate progressBar;
	Activity context;
	private InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
	    context=this;
		interstitialAd = new InterstitialAd(this);
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration
		ImageLoader.getInstance().init(config);
		// imageLoader and options are set here, before any adapter exists, since adapters are
		// attached only in onPostExecute and ImgAdapter.getView reads both.
		imageLoader = ImageLoader.getInstance();

		// Cells cache in memory and on disk, honour EXIF orientation, and show placeholder
		// drawables while loading, for an empty URL, or on failure.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		searchEdittext = (EditText) findViewById(R.id.search_edittext);

		searchToggle = (ToggleButton) findViewById(R.id.searchToggle);
		searchToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.hideKeyboard(context);

				// The toggle has already flipped when onClick runs, so checked means the user just
				// switched search on.
				if (searchToggle.isChecked()) {
					// While a search page is loading, a click that checks the toggle starts
					// nothing new.
					if (!isSearchRunning) {
						// A blank or whitespace-only keyword unchecks the toggle again, so the
						// all-images grid stays shown.
						if (searchEdittext.getText().toString().trim().length() != 0) {
							searchKeyword = searchEdittext.getText().toString()
									.trim();
							searchGridview.setVisibility(View.VISIBLE);
							allGridView.setVisibility(View.INVISIBLE);
							// Resetting the cursor and end flag makes the task fetch page one and
							// replace the previous search's adapter.
							lastSearchedImageId = 0;
							isSearchedLastResponse = false;
							getSearchImageTask = new GetSearchImageTask();
							getSearchImageTask.execute(searchKeyword);
						} else {
							searchToggle.setChecked(false);
						}
					}
				} else {
					searchEdittext.setText("");
					// A search still loading is dropped, so its page cannot fill the grid after
					// search is off, and the next search starts at once.
					if (isSearchRunning) {
						// cancel(false) lets doInBackground finish, but AsyncTask then calls
						// onCancelled instead of onPostExecute, so the flags and progress bar are
						// reset here instead.
						getSearchImageTask.cancel(false);
						isSearchRunning = false;
						progressBar.setVisibility(View.GONE);
					}
					searchKeyword = null;
					lastSearchedImageId = 0;
					isSearchedLastResponse = false;
					// Emptying the list and notifying leaves the hidden search grid with no stale
					// cells; the null checks cover a search that never completed.
					if(getSearchedImageResponse!=null && getSearchedImageResponse.response!=null && getSearchedImageResponse.response.result!=null)
					getSearchedImageResponse.response.result.clear();
					if (searchImageadapter != null)
						searchImageadapter.notifyDataSetChanged();
					searchGridview.setVisibility(View.INVISIBLE);
					allGridView.setVisibility(View.VISIBLE);
				}

			}
		});
		progressBar = (ProgressBarCircularIndeterminate)findViewById(R.id.circular_progress);
		allGridView = (GridView) findViewById(R.id.allGridview);
		// False on a fresh instance, so the first page of all pictures is requested at once.
		if (!isAllLastResponse) {
			getAllImageTask = new GetAllImageTask();
			getAllImageTask.execute();
		}
		allGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads when the last visible cell is within 5 of the end: with 40 items, once
				// position 35 shows. A grid still empty is at its end too, so a failed first
				// page is asked for again.
				int threshold = 5;
				if (!isAllLastResponse) {
					int count = allGridView.getCount();
					// onScroll fires many times per gesture; the isAllRunning check lets only one
					// task run at a time.
					if (allGridView.getLastVisiblePosition() >= count
							- threshold && !isAllRunning) {
						getAllImageTask = new GetAllImageTask();
						getAllImageTask.execute();
					}
				}
			}
		});
		searchGridview = (GridView) findViewById(R.id.searchGridview);
		searchGridview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Uses the same five-cell threshold; the keyword check stops loads before any
				// search starts and after search is switched off.
				int threshold = 5;
				if (!isSearchedLastResponse) {
					if (searchKeyword != null && !searchKeyword.isEmpty()) {
						int count = searchGridview.getCount();
						if (searchGridview.getLastVisiblePosition() >= count
								- threshold && !isSearchRunning) {
							getSearchImageTask = new GetSearchImageTask();
							getSearchImageTask.execute(searchKeyword);
						}
					}
				}
			}
		});

		allGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.e("Image position", position + "");

				Intent mainIntent = new Intent(ImageGridActivity.this,MainActivity.class);
				// The position indexes the accumulated result list directly, because the adapter's
				// count and cells come from that same list.
				mainIntent.putExtra("uri", getAllImageResponse.response.result.get(position).URL);
				startActivity(mainIntent);
			}
		});

		searchGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.e("Image position", position + "");

				Intent mainIntent = new Intent(ImageGridActivity.this,MainActivity.class);
				// The URL comes from the searched list, which backs searchImageadapter.
				mainIntent.putExtra("uri", getSearchedImageResponse.response.result.get(position).URL);
				startActivity(mainIntent);

			}
		});

	}


	private ImageLoader imageLoader;

	public void onError(Ad ad, AdError error) {
	}

	/**
	 * Shows the interstitial as soon as it reports loaded.
	 */
	public void onAdLoaded(Ad ad) {
		interstitialAd.show();
	}

	DisplayImageOptions options;

	/**
	 * Fetches one page of all pictures. doInBackground only stores the parsed page, and
	 * onPostExecute merges it into the grid on the UI thread.
	 */
	private class GetAllImageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			isAllRunning = true;
			progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Stays null when the call returns null, which onPostExecute treats as a failed page.
		 */
		public GetPictureResponse currentPageResponse;

		@Override
		protected Void doInBackground(Void... params) {

			Log.e(getClass().getSimpleName(), "into background");

			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("PictureName", ""));
			// The cursor goes out as a decimal string: 0 for page one, otherwise the last loaded
			// ID.
			nameValuePairs.add(new BasicNameValuePair("PictureID", String
					.valueOf(lastAllImageId)));

			String response = Constants.makeWebServiceCall(context, nameValuePairs);

			if (response != null) {
				Log.e(getClass().getSimpleName() + "Response", response
						+ " asdasd");
			} else {
				// A null reply leaves currentPageResponse null, so onPostExecute only hides the
				// progress bar and clears the flag, and a later scroll retries.
				return null;
			}

			currentPageResponse = (GetPictureResponse) Constants
					.getGSONFromResponse(context, response,
							GetPictureResponse.class);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// A page is used only when the status attributes carry error 0; otherwise nothing is
			// merged.
			if (currentPageResponse!=null
					&& currentPageResponse.response != null
					&& currentPageResponse.response.attributes.error == 0) {
				// An empty page marks the end, so the scroll listener stops asking.
				if (currentPageResponse.response.result.size() == 0) {
					isAllLastResponse = true;
				} else {

					// to check whether earlier pages were already parsed
					if (lastAllImageId != 0) {
						// Entries are appended to the list the existing adapter reads, and
						// notifyDataSetChanged adds the cells without resetting the grid.
						for (int i = 0; i < currentPageResponse.response.result
								.size(); i++) {
							getAllImageResponse.response.result
									.add(currentPageResponse.response.result
											.get(i));

						}
						allImageadapter.notifyDataSetChanged();
					} else {
						// On page one, the page object itself becomes the backing response and
						// gets a new adapter.
						getAllImageResponse = currentPageResponse;
						allImageadapter = new ImgAdapter(context,getAllImageResponse);
						allGridView.setAdapter(allImageadapter);
					}

					// The next cursor is the ID of the last entry in the whole list: if it is
					// "57", the next request sends PictureID 57. IDs must parse as int, or
					// Integer.parseInt throws.
					lastAllImageId = Integer
							.parseInt(getAllImageResponse.response.result
									.get(getAllImageResponse.response.result
											.size() - 1).ID);
				}
			}
			// Cleared on every outcome, failures included, so scrolling can retry.
			isAllRunning = false;
		}

	}

	/**
	 * Same paging as GetAllImageTask, but it sends the keyword passed to execute and keeps its own
	 * cursor, end flag and response.
	 */
	private class GetSearchImageTask extends
			AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			isSearchRunning = true;
			progressBar.setVisibility(View.VISIBLE);

		}

		public GetPictureResponse currentPageResponse;

		@Override
		protected Void doInBackground(String... keywords) {

			Log.e(getClass().getSimpleName(), "into background");

			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

			// keywords[0] holds the search keyword; the cursor comes from lastSearchedImageId.
			nameValuePairs.add(new BasicNameValuePair("PictureName",
					keywords[0]));
			nameValuePairs.add(new BasicNameValuePair("PictureID", String
					.valueOf(lastSearchedImageId)));
			String response = Constants.makeWebServiceCall(context, nameValuePairs);

			if (response != null) {
				Log.e(getClass().getSimpleName() + "Response", response
						+ " asdasd");
			} else {
				return null;
			}

			currentPageResponse = (GetPictureResponse) Constants
					.getGSONFromResponse(context, response,
							GetPictureResponse.class);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			if (currentPageResponse!=null
					&& currentPageResponse.response != null
					&& currentPageResponse.response.attributes.error == 0) {
				if (currentPageResponse.response.result.size() == 0) {
					// An empty page ends paging for this keyword until the toggle resets the flag.
					isSearchedLastResponse = true;
				} else {

					// to check whether earlier pages were already parsed
					if (lastSearchedImageId != 0) {
						for (int i = 0; i < currentPageResponse.response.result
								.size(); i++) {
							getSearchedImageResponse.response.result
									.add(currentPageResponse.response.result
											.get(i));
						}

						if (currentPageResponse.response.result.size() > 0)
					
						searchImageadapter.notifyDataSetChanged();
					} else {
						// Page one of a search replaces any earlier search's response and adapter.
						getSearchedImageResponse = currentPageResponse;
						searchImageadapter = new ImgAdapter(context,getSearchedImageResponse);
							searchGridview.setAdapter(searchImageadapter);
					}
					// The search cursor follows the same last-ID rule as the all-pictures task.
					lastSearchedImageId = Integer
							.parseInt(getSearchedImageResponse.response.result
									.get(getSearchedImageResponse.response.result
											.size() - 1).ID);
				}
			} 
			// Always cleared so the next scroll or toggle can start a load.
			isSearchRunning = false;
		}

	}

	/**
	 * Reads the result list of the wrapped response live, so appended pages show up after
	 * notifyDataSetChanged without a new adapter.
	 */
	public class ImgAdapter extends BaseAdapter {

		GetPictureResponse getImageResponse;

		public ImgAdapter(Activity context,
				GetPictureResponse response) {
			getImageResponse = response;
		}

		@Override
		public int getCount() {
			return getImageResponse.response.result.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Callers never use getItem; the click handlers read the response lists by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			View view = convertView;
			final ViewHolder holder;
			// New cells are inflated and tagged with a holder; recycled cells reuse the holder
			// from their tag, so findViewById runs once per view.
			if (convertView == null) {

				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.item_grid_image,
						parent, false);
				holder.imageView = (GridViewItem) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// ImageLoader loads asynchronously and rebinds a recycled view to the new URL, so a
			// stale image does not stay in a reused cell.
			imageLoader.displayImage(
					getImageResponse.response.result.get(position).URL,
					holder.imageView, options);
			return view;
		}
	}

	private static class ViewHolder {
		GridViewItem imageView;
	}
}
