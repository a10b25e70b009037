/*
 * Shows the home screen as a looping slideshow of published images. onCreate takes HomeData from
 * saved state under "data", or from JSON cached in the ".cache" preferences while that cache has
 * not expired. onResume downloads fresh JSON through GetHomeImagesTask when nothing was loaded,
 * otherwise it passes the data straight to GetBitmapsTask, which turns the images into frames on
 * the rotating ImageView. onStart sets the language number sent with the download. Each resume
 * also posts the stored device token to the device-info endpoint until one request succeeds.
 */
package mi.meiji.slidingmenu.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.data.HomeData;
import mi.meiji.slidingmenu.fragment.CustomHttpClient;
import mi.meiji.slidingmenu.util.PrefUtils;

public class HomeFragment extends Fragment {

	AnimationDrawable mAnimationDrawable;
	HomeData mData;
	int language;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mData = (HomeData) savedInstanceState.getSerializable("data");
		} else {
			SharedPreferences s = this.getActivity().getSharedPreferences(
					".cache", Context.MODE_PRIVATE);
			// home_time holds an expiry moment, not a save time. With no stored value the default
			// is "now", and the later clock read on the next line is never smaller, so the cache
			// is skipped. Example: JSON saved at 10,000 ms expires at 15,000; a create at 12,000
			// uses it, one at 16,000 does not.
			long time = s.getLong("home_time", System.currentTimeMillis());
			if (System.currentTimeMillis() < time) {
				String json = s.getString("home_json", "[]");
				// "[]" is also the default when no JSON is stored, so this test means a cached
				// body exists.
				if (!"[]".equals(json)) {
					HomeData data = new HomeData(json);
					data.text = json;
					mData = data;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// An "en" preference (also the default when none is set) maps to 1; any other code maps to
		// 2.
		String langCode = PrefUtils.getLanguagePreference(getActivity(), "en");
		if (langCode.equals("en")) {
			language = 1;
		} else {
			language = 2;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MeijiApplication application = ((MeijiApplication) getActivity()
				.getApplication());
		application.sendTracking("/home");

		// mData is null when neither saved state nor a fresh cache supplied data, so a download is
		// needed.
		if (mData == null) {
			GetHomeImagesTask task = new GetHomeImagesTask();
			task.execute();
		} else {
			GetBitmapsTask task = new GetBitmapsTask();
			task.execute(mData);
		}

		///////////////// GCM Starts
		final SharedPreferences pref = getActivity().getSharedPreferences(
				getString(R.string.gcmpreference), Context.MODE_PRIVATE);
		final String token = pref.getString("device_token", "");
		boolean registered = pref.getBoolean("registered", false);
		// Registration is retried on every resume until a success sets "registered"; onFailure
		// only logs, so the flag stays false.
		if (!registered) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams p = new RequestParams();
			p.put("device_token", token);
			p.put("device", "android");
			client.post(MeijiApplication.MEIJI_DEVICE_INFO, p,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							pref.edit().putBoolean("registered", true).apply();
							Log.i("MeijiApplication", "Device token registered");
							
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Log.i("MeijiApplication", "Failure: ");
							
						}

					});
		}
		////////////// GCM Ends
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the field is cleared here; the drawable already set on the ImageView is left in
		// place, and the next GetBitmapsTask builds a new one.
		mAnimationDrawable = null;
	}

	private class GetHomeImagesTask extends AsyncTask<Void, Void, HomeData> {

		@Override
		protected HomeData doInBackground(Void... params) {
			HomeData data = null;
			try {
				// Any exception from the request or from parsing leaves data null, and
				// onPostExecute then does nothing.
				String text = CustomHttpClient.executeHttpGet(
						MeijiApplication.MEIJI_HOME, language);
				data = new HomeData(text);
				data.text = text;
				Log.i("HomeImage", "data.text = " + data.text);
			} catch (Exception e) {
				data = null;
			}
			return data;
		}

		@Override
		protected void onPostExecute(HomeData data) {
			super.onPostExecute(data);
			if (data != null) {
				// Data is cached and shown only when it has at least one item and the fragment is
				// still attached to a live activity, since the task can finish after the user has
				// left.
				if (data.items != null && data.items.length > 0) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						SharedPreferences s = getActivity()
								.getSharedPreferences(".cache",
										Context.MODE_PRIVATE);
						s.edit()
								.putString("home_json", data.text)
								.putLong("home_time",
										System.currentTimeMillis() + 5000)
								.apply();
						mData = data;
						Log.i("HomeImage", "Download completed");
						GetBitmapsTask task = new GetBitmapsTask();
						task.execute(mData);
					}
				}
			}
		}
	}

	private class GetBitmapsTask extends
			AsyncTask<HomeData, Void, ArrayList<Bitmap>> {
		@Override
		protected ArrayList<Bitmap> doInBackground(HomeData... params) {
			HomeData homeData = params[0];
			Log.i("HomeImage", "mData: " + homeData.text);
			ArrayList<Bitmap> drawables = new ArrayList<Bitmap>();
			// Only items whose publish flag is "1" are loaded. loadImageSync blocks, which is why
			// it runs in doInBackground, and any null result is skipped when frames are built.
			for (int i = 0; i < homeData.items.length; i++) {
				if (homeData.items[i].publish.equals("1")) {
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
							homeData.items[i].imageUrl);
					drawables.add(bitmap);
				}
			}
			return drawables;
		}

		@Override
		protected void onPostExecute(ArrayList<Bitmap> result) {

			if (getActivity() != null && !getActivity().isFinishing() && getView() != null) {
				// Each non-null bitmap becomes a 3000 ms frame. For example, four published images
				// give a 12-second cycle, which repeats because the drawable is not one-shot. The
				// view check guards against a task that finishes after the view is gone.
				mAnimationDrawable = new AnimationDrawable();
				for (Bitmap bitmap : result) {
					if (bitmap != null) {
						mAnimationDrawable.addFrame(new BitmapDrawable(
								getResources(), bitmap), 3000);
					}
				}
				ImageView rotating = (ImageView) getView().findViewById(
						R.id.rotating);
				rotating.setImageDrawable(mAnimationDrawable);
				mAnimationDrawable.start();
				Log.i("HomeImage", " Bitmp task Animation started");
			}

		}
	}

}
