/*
 * Fetches news items from the news API in the background, shows them in a list whose rows each
 * load a thumbnail lazily, and opens a detail fragment when a row is tapped. onStart either starts
 * the fetch or, when mData was restored in onCreate from the state written by onSaveInstanceState,
 * binds the adapter straight away. The fetched NewsData is shared by the fragment and its
 * NewsAdapter. The adapter keeps up to ten thumbnails in an LRU cache keyed by image URL and uses
 * each item's loading flag so that only one request per item is pending. Image callbacks refresh
 * the list only when the affected row is on screen.
 */
package mi.meiji.slidingmenu.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.StringReader;

import mi.StyledTextView;
import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.activity.AlertDialogManager;
import mi.meiji.slidingmenu.activity.ConnectionDetector;
import mi.meiji.slidingmenu.data.NewsData;
import mi.meiji.slidingmenu.fragment.BaseFragment;
import mi.meiji.slidingmenu.fragment.CustomHttpClient;
import mi.meiji.slidingmenu.util.PrefUtils;

public class NewsListFragment extends BaseFragment {
	
	AlertDialogManager alert;
	StyledTextView header;
	int language;
	
	/**
	 * Set from saved state in onCreate or by the fetch in onPostExecute; while it is null, each
	 * onStart starts a new fetch.
	 */
	NewsData mData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState!=null)
			mData = (NewsData) savedInstanceState.getSerializable("data");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_news, null);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Check for Internet Connection
		alert = new AlertDialogManager();
		// Only warns; the fetch in onStart still runs.
		if (ConnectionDetector.isNotConnected(getActivity())) {
			alert.showAlertDialog(getActivity(), "Internet Connection Error",
					"No internet connection, please try again.", false);
		} 
		
		// Set up listviews
		ListView list = (ListView) view.findViewById(R.id.newslistView);
		
		// Set on item click listener
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsData.NewsItem item = (NewsData.NewsItem) parent.getAdapter().getItem(position);
				
				// Load the detail fragment
	        	Bundle arguments = new Bundle();
	        	// The tapped item is handed to NewsDetailFragment as its "data" argument, so the
	        	// item must stay Serializable.
	        	arguments.putSerializable("data", item);
	        	NewsDetailFragment fragment = new NewsDetailFragment();
	        	fragment.setArguments(arguments);
	        	FragmentActivity activity = getActivity();
	            FragmentManager manager = activity.getSupportFragmentManager();
	            FragmentTransaction transaction = manager.beginTransaction();
	            // Adding the transaction to the back stack lets Back pop the detail and bring this
	            // list back into center_frame.
	            transaction.addToBackStack("list");
	            transaction.replace(R.id.center_frame, fragment, "main");
	            transaction.commit();
			}
		});

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A non-null mData means the data survived a restore or an earlier fetch, so the network
		// is skipped.
		if (mData == null) {
			// Get Language
			if (PrefUtils.getLanguagePreference(getActivity(), "en").equals("en")) {
				language = 1;
			} else {
				language = 2;
			}

			// Show progress dialog
			final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
					"Loading. Please wait...", true);
			
			// Perform work on background
			AsyncTask<Void, Void, NewsData> task = new AsyncTask<Void, Void, NewsData>() {
				@Override
				protected NewsData doInBackground(Void... arg0) {
					NewsData data = null;
					try {
						String api = MeijiApplication.MEIJI_NEWS;
						// Any exception from the request or from NewsData parsing is caught below
						// and leaves data null, which onPostExecute reports with a toast.
						String result = CustomHttpClient.executeHttpGet(api, language);
						
						StringReader stringReader = new StringReader(result);
						JsonReader reader = new JsonReader(stringReader);
						
						data = new NewsData(reader);
					} catch (Exception e) {
					}
					return data;
				}
				
				@Override
				protected void onPostExecute(NewsData data) {
					super.onPostExecute(data);

					// Dismiss the dialog when work is completed
					NewsListFragment.this.mData = data;
					
					if (!mayContinue()) {
						return;
					}
					// The dialog is dismissed only after mayContinue() passes.
					dialog.dismiss();
					
					if (mData != null) {
						ListView list = (ListView) getView().findViewById(R.id.newslistView);
						NewsAdapter adapter = new NewsAdapter(list, data, getActivity()
								.getLayoutInflater());
						list.setAdapter(adapter);
					} else {
						Toast.makeText(getActivity(), "Network failed to get latest news, please try again", Toast.LENGTH_SHORT).show();
					}
				}
			};
			
			task.execute();
		
		}
		else
		{
			// Rebinding builds a fresh adapter whose constructor clears every item's loading flag,
			// so thumbnails missing from its new, empty cache are requested again.
			ListView list = (ListView) getView().findViewById(R.id.newslistView);
			NewsAdapter adapter = new NewsAdapter(list, mData, getActivity()
					.getLayoutInflater());
			list.setAdapter(adapter);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((MeijiApplication) getActivity().getApplication()).sendTracking("/news");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the list lets onCreate restore it, so a recreated fragment shows the same items
		// without fetching them again.
		outState.putSerializable("data", mData);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Binds NewsData items to cell_news rows; getView and the lazy listeners share mCache and each
	 * item's loading flag.
	 */
	public class NewsAdapter extends BaseAdapter {
		ListView mList;
		NewsData mData;
		LayoutInflater mInflater;
		LruCache<String, Drawable> mCache;

		public NewsAdapter(ListView list, NewsData data, LayoutInflater inflater) {
			mList = list;
			mData = data;
			mInflater = inflater;
			// LruCache counts each entry as 1 by default, so at most ten thumbnails are held and
			// an eleventh put evicts the least recently used one.
			mCache = new LruCache<String, Drawable>(10);
			
			// Clears flags that may still be true from an earlier adapter or from restored state;
			// a flag left true would stop that row's image from ever being requested.
			for (NewsData.NewsItem item : mData.news) {
				item.loading = false;
			}
		}

		@Override
		public int getCount() {
			return mData.news.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.news.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions; rows have no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row gets its ViewHolder once, and recycled rows reuse the holder kept in their
			// tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_news, null);
				convertView.setTag(new ViewHolder(convertView));
			}

			NewsData.NewsItem bean = (NewsData.NewsItem) getItem(position);

			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.setTitle(bean.getHtmlTitle(), bean.data, bean.createdText);

			// load the image
			ImageView v = (ImageView) convertView.findViewById(R.id.image);
			// On a cache miss a load starts only if none is pending for this item, and
			// head_default shows meanwhile. For example, three quick getView calls for the same
			// uncached row start one request and show the default image three times.
			Drawable d = mCache.get(bean.imageUrl);
			if (d == null) {
				if (!bean.loading) {
					bean.loading = true;
					
					ImageSize size = new ImageSize(v.getWidth(), v.getHeight());
					
					ImageLoader.getInstance().loadImage(bean.imageUrl,size,
							new LazyImageLoadingListener(position));
				}

				v.setImageResource(R.drawable.head_default);
			} else {
				v.setImageDrawable(d);
			}

			return convertView;
		}

		/**
		 * Carries the row position so the callback can clear that item's loading flag and decide
		 * whether a refresh is needed.
		 */
		private class LazyImageLoadingListener implements ImageLoadingListener {

			private final int mPosition;

			public LazyImageLoadingListener(int position) {
				mPosition = position;
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if (!mayContinue()) {
					return;
				}

				// Caching the default image under the URL means later getView calls show it
				// instead of the placeholder. The item's loading flag is cleared, so a new request
				// starts only once the entry has left the cache.
				mCache.put(
						imageUri,
						getResources()
								.getDrawable(R.drawable.head_default));
				((NewsData.NewsItem) getItem(mPosition)).loading = false;

				// Only a visible row needs a redraw; an off-screen row picks up the cached
				// drawable the next time getView builds it.
				if (mList.getFirstVisiblePosition() <= mPosition
						&& mPosition <= mList.getLastVisiblePosition()) {

					notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Returns early when mayContinue() is false, which leaves the item's loading flag
				// set until a new adapter clears it.
				if (!mayContinue()) {
					return;
				}
				
				// Wrapping the bitmap with getResources() gives the drawable the density of the
				// app's resources.
				mCache.put(
						imageUri,
						new BitmapDrawable(getResources(), loadedImage));
				((NewsData.NewsItem) getItem(mPosition)).loading = false;

				if (mList.getFirstVisiblePosition() <= mPosition
						&& mPosition <= mList.getLastVisiblePosition()) {

					notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};

		class ViewHolder {
			private final TextView mTitle;
			private final TextView mContent;
			private final TextView mDate;

			ViewHolder(View layout) {
				mTitle = (TextView) layout.findViewById(R.id.title);
				mContent = (TextView) layout.findViewById(R.id.content);
				mDate = (TextView) layout.findViewById(R.id.date);
			}

			void setTitle(CharSequence title, String html, CharSequence time) {
				// The body in bean.data is HTML and is shown as plain text with its tags dropped,
				// while the title and date are set as given.
				String plain = Html.fromHtml(html).toString();
				mTitle.setText(title);
				mContent.setText(plain);
				mDate.setText(time);
			}
		}
	}
}
