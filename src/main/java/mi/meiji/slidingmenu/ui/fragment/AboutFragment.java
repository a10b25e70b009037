/*
 * Fetches the about page's HTML each time the fragment starts and shows it in the layout's
 * WebView, or shows a short toast when the request fails. The request runs in a background
 * AsyncTask. The result is applied on the main thread only while mayContinue allows it, so a reply
 * that arrives after the user has left is dropped.
 */
package mi.meiji.slidingmenu.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.fragment.BaseFragment;
import mi.meiji.slidingmenu.fragment.CustomHttpClient;
import mi.meiji.slidingmenu.util.PrefUtils;

/**
 * Shows the about page fetched from the server in the chosen language.
 */
public class AboutFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The stored tag becomes a number for the server: "en", and a missing preference (which
		// defaults to "en"), give 1; any other tag, such as "zh_CH", gives 2.
		final int language = PrefUtils.getLanguagePreference(getActivity(), "en").equals("en") ? 1 : 2;

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return CustomHttpClient.executeHttpGet(MeijiApplication.MEIJI_ABOUT, language);
				} catch (Exception e) {
					// Any exception becomes null, which onPostExecute reports with the
					// network-failure toast.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String html) {
				if (!mayContinue()) {
					return;
				}
				if (html != null) {
					WebView webView = (WebView) getView().findViewById(R.id.webView);
					webView.loadData(html, "text/html; charset=UTF-8", null);
				} else {
					Toast.makeText(getActivity(), "Network failed to get the about page, please try again", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MeijiApplication) getActivity().getApplication()).sendTracking("/about");
	}
}
