/*
 * Fetches a list of videos from the video API in the background and shows each one with a title
 * and a lazily loaded thumbnail. Tapping the thumbnail plays the video, and the share button
 * shares it. Playback goes through viewVideo, which looks for a file named after the URL's last
 * segment in a Meiji folder under the public Pictures directory. It opens that file at once, or
 * downloads it first through FileDownloader. The fetched VideoData is kept in mData, saved in
 * onSaveInstanceState and restored in onCreate so that onStart can skip the fetch. VideoAdapter
 * caches up to ten thumbnails by URL and uses each item's loading flag to keep one request per
 * item pending.
 */
package mi.meiji.slidingmenu.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.io.StringReader;

import mi.StyledTextView;
import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.activity.AlertDialogManager;
import mi.meiji.slidingmenu.activity.ConnectionDetector;
import mi.meiji.slidingmenu.data.VideoData;
import mi.meiji.slidingmenu.fragment.BaseFragment;
import mi.meiji.slidingmenu.fragment.CustomHttpClient;
import mi.meiji.slidingmenu.fragment.FileDownloader;
import mi.meiji.slidingmenu.util.PrefUtils;

public class VideoListFragment extends BaseFragment{
	
	AlertDialogManager alert;
	StyledTextView header;
	int language;
	/**
	 * Null until a fetch completes or saved state restores it; onStart fetches while it is null.
	 */
	VideoData mData;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState!=null)
			mData = (VideoData) savedInstanceState.getSerializable("data");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle inState) {
		
		View v = inflater.inflate(R.layout.fragment_videos, null);	
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Check for Internet Connection
		if (ConnectionDetector.isNotConnected(getActivity())) {
			alert = new AlertDialogManager();
			alert.showAlertDialog(getActivity(), "Internet Connection Error", "No internet connection, please try again.", false);
		} 
		
		// Set up listviews
		ListView videoList = (ListView) view.findViewById(R.id.videolistView);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Get Language
		if (PrefUtils.getLanguagePreference(getActivity(),"en").equals("en")) {
			language = 1;
		} else {
			language = 2;
		}
		
		
		if (mData==null)
		{
			// Show progress dialog
			final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
					"Loading. Please wait...", true);
			
			// Perform work on background
			AsyncTask<Void, Void, VideoData> task = new AsyncTask<Void, Void, VideoData>() {
				@Override
				protected VideoData doInBackground(Void... arg0) {
					VideoData data = null;
					try {
						String api = MeijiApplication.MEIJI_VIDEO;
						// A failing request or parse throws into the catch below and returns null,
						// which onPostExecute reports with a toast.
						String result = CustomHttpClient.executeHttpGet(api, language);
						
						StringReader stringReader = new StringReader(result);
						JsonReader reader = new JsonReader(stringReader);
						
						data = new VideoData(reader);
					} catch (Exception e) {
					}
					return data;
				}
				
				@Override
				protected void onPostExecute(VideoData data) {
					super.onPostExecute(data);

					// Dismiss the dialog when work is completed
					dialog.dismiss();
					
					VideoListFragment.this.mData = data;
					
					if (!mayContinue()) {
						return;
					}
					
					if (mData != null) {
						ListView list = (ListView) getView().findViewById(R.id.videolistView);
						VideoAdapter adapter = new VideoAdapter(list, data,getActivity().getLayoutInflater());
						list.setAdapter(adapter);
					} else {
						Toast.makeText(getActivity(), "Network failed to get latest videos, please try again", Toast.LENGTH_SHORT).show();
					}
				}
			};
			
			task.execute();
		}
		else
		{
			// Restored data is bound straight away; the new adapter clears all loading flags, so
			// thumbnails are requested again into its empty cache.
			ListView list = (ListView) getView().findViewById(R.id.videolistView);
			VideoAdapter adapter = new VideoAdapter(list, mData, getActivity()
					.getLayoutInflater());
			list.setAdapter(adapter);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((MeijiApplication) getActivity().getApplication()).sendTracking("/videos");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving mData lets a recreated fragment show the same videos without fetching them again.
		outState.putSerializable("data", mData);
		super.onSaveInstanceState(outState);
	}
	
	public String getFileName(String url) {
		// For a URL ending in "/videos/clip.mp4" this returns "clip.mp4"; with no slash,
		// lastIndexOf gives -1 and the whole string is returned.
		int start = url.lastIndexOf('/');
		return url.substring(start+1);
	}
	
	public void viewVideo(String title, final String url) {
		MeijiApplication application = (MeijiApplication) getActivity().getApplication();
		// Each play request is tracked under "/video/" plus the title, whether or not a download
		// follows.
		application.sendTracking("/video/"+title);
		
    	File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Downloaded files go to the Meiji folder under the public Pictures directory, named by
		// the last segment of their URL. This same path decides whether a download is needed.
		File file = new File(dir, "Meiji");
		// mkdirs creates the folder if it is missing and has no effect when it already exists.
		file.mkdirs();
		file = new File(file, getFileName(url));
		
		if (!file.exists()) {
			FileDownloader downloader = new FileDownloader(getActivity());
			// Only a missing file is downloaded; both callbacks return early when mayContinue() is
			// false, so nothing is shown for a result that arrives after that.
			downloader.download(url, getFileName(url), new FileDownloader.FileDownloaderListener() {
				
				@Override
				public void downloadError(String error) {
					if (!mayContinue()) {
						return;
					}
					Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void downloadCompleted(String path, String contentType) {
					if (!mayContinue()) {
						return;
					}
					// The downloader supplies the saved path and the content type used to pick a
					// viewer.
					Uri fileUri = Uri.fromFile(new File(path));
		     		Intent intent = new Intent(Intent.ACTION_VIEW);
		     		intent.setDataAndType(fileUri, contentType);
		     		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     		getActivity().startActivity(Intent.createChooser(intent, "Choose application:"));	
				}
			});
		}
		else{
			// An existing file is opened directly and always typed as "video/mp4", without
			// checking its content.
			Uri fileUri = Uri.fromFile(file);
     		Intent intent = new Intent(Intent.ACTION_VIEW);
     		intent.setDataAndType(fileUri, "video/mp4");
     		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     		getActivity().startActivity(Intent.createChooser(intent, "Choose application:"));	
		}		
	}
	
	/**
	 * Binds VideoItem rows and handles clicks on both the thumbnail and the share button through
	 * its own onClick.
	 */
	public class VideoAdapter extends BaseAdapter implements View.OnClickListener{
		
		ListView mList;
		VideoData mData;
		LayoutInflater mInflater;
		
		LruCache<String,Drawable> mCache;
		
		
		public VideoAdapter(ListView listView, VideoData data, LayoutInflater inflater) {
			mList = listView;
			mData = data;
			mInflater = inflater;
			// Default LruCache sizing counts entries, so at most ten thumbnails are held and the
			// least recently used one is evicted first.
			mCache = new LruCache<String, Drawable>(10);
			// Clears loading flags left over from restored or earlier data so every uncached
			// thumbnail can be requested again.
			for (VideoData.VideoItem item : mData.videos) {
				item.loading = false;
			}
		}

		@Override
		public int getCount() {
			return mData.videos.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_video, null);
				// Listeners are attached once per inflated row; the item they act on comes from
				// the tag refreshed on each bind, so a recycled row acts on its current item.
				convertView.findViewById(R.id.image).setOnClickListener(this);
				convertView.findViewById(R.id.btn_share).setOnClickListener(this);
			}

			VideoData.VideoItem bean = (VideoData.VideoItem) getItem(position);
			
			// set tag to view
			convertView.findViewById(R.id.image).setTag(bean);
			convertView.findViewById(R.id.btn_share).setTag(bean);
			
			// load the title
			TextView text = (TextView) convertView.findViewById(R.id.title);
			text.setText(bean.title);
			
			// load the image
			ImageView v = (ImageView) convertView.findViewById(R.id.image);
			Drawable d = mCache.get(bean.imageUrl);
			// A cache miss starts at most one load per item while its flag is set, and
			// placeholder_video shows until the callback caches the image and refreshes the
			// visible row.
			if (d == null) {
				if (!bean.loading) {
					bean.loading = true;
					
					// request the image at the view's current size
					ImageSize size = new ImageSize(v.getWidth(), v.getHeight());
					
					ImageLoader.getInstance().loadImage(bean.imageUrl,size,
							new LazyImageLoadingListener(position));
				}

				v.setImageResource(R.drawable.placeholder_video);
			} else {
				v.setImageDrawable(d);
			}

			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			// getView set this tag on both clickable views, so it is the item currently bound to
			// the row.
			VideoData.VideoItem bean = (VideoData.VideoItem) v.getTag();
			
			switch(v.getId())
			{
			case R.id.image:
				viewVideo(bean.title, bean.contentUrl);
				break;
				
			case R.id.btn_share:
				File dir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				File file = new File(dir, "Meiji");
				file.mkdirs();
				file = new File(file, getFileName(bean.contentUrl));
				// Sharing needs the video on disk; otherwise the tap falls back to viewVideo,
				// which downloads and opens it. The share intent carries only text, not the file.
				// For the title "Intro" the text reads "Check out this interesting video", then
				// "Intro", then " at", then the content URL, one per line.
				if (file.exists()) {
					Uri fileUri = Uri.fromFile(file);
		     		Intent intent = new Intent(Intent.ACTION_SEND);
		     		
		     		String text = "Check out this interesting video\n";
		     		text += bean.title + "\n at\n";
		     		text += bean.contentUrl;
		     		intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.setType("text/plain");
		     		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     		getActivity().startActivity(Intent.createChooser(intent, "Choose application:"));	
				} else {
					viewVideo(bean.title,bean.contentUrl);
				}
				break;
			}
		}

		// lazy loading
		private class LazyImageLoadingListener implements ImageLoadingListener {
			
			/**
			 * The row position whose item's loading flag the callback clears and whose visibility
			 * decides a refresh.
			 */
			private final int mPosition;

			public LazyImageLoadingListener(int position) {
				mPosition = position;
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed image caches head_default, not the video placeholder, so the row shows
				// that while the entry stays cached.
				if (!mayContinue()) {
					return;
				}
				
				mCache.put(
						imageUri,
						getResources()
								.getDrawable(R.drawable.head_default));
				((VideoData.VideoItem) getItem(mPosition)).loading = false;

				if (mList.getFirstVisiblePosition() <= mPosition
						&& mPosition <= mList.getLastVisiblePosition()) {

					notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Returns early when mayContinue() is false, which leaves the item's loading flag
				// set until a new adapter clears it.
				if (!mayContinue()) {
					return;
				}
				
				mCache.put(
						imageUri,
						new BitmapDrawable(getResources(), loadedImage));
				((VideoData.VideoItem) getItem(mPosition)).loading = false;

				// Only visible rows are redrawn; off-screen rows get the cached drawable when
				// getView next binds them.
				if (mList.getFirstVisiblePosition() <= mPosition
						&& mPosition <= mList.getLastVisiblePosition()) {

					notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};
	}
	
}
