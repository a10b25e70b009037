/*
 * Both buttons share one listener, which picks the tag and the locale by view id and hands them to
 * choose. choose saves the tag, swaps the locale in the fragment's resources and restarts the main
 * activity, in that order. Because the preference is written first, later reads see the new tag,
 * such as AboutFragment's language number when it next starts.
 */
package mi.meiji.slidingmenu.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.activity.SlidingActivity;
import mi.meiji.slidingmenu.fragment.BaseFragment;
import mi.meiji.slidingmenu.util.PrefUtils;

/**
 * English or Chinese. The choice is stored as "en" or "zh_CH", its locale is applied, and the main
 * screen is opened again so that it shows in that language.
 */
public class LanguageFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_language, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MyOnClickListener l = new MyOnClickListener();
		view.findViewById(R.id.btn_english).setOnClickListener(l);
		view.findViewById(R.id.btn_chinese).setOnClickListener(l);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MeijiApplication) getActivity().getApplication()).sendTracking("/language");
	}

	/**
	 * Applies a fresh Configuration that carries only the new locale, then updates the resources
	 * in place before the main activity is restarted.
	 */
	private void choose(String language, Locale locale) {
		PrefUtils.setLanguagePreference(getActivity(), language);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		Intent intent = new Intent(getActivity(), SlidingActivity.class);
		// CLEAR_TOP removes any activities above an existing SlidingActivity in the task.
		// Finishing this activity afterwards keeps the old screen from staying behind the new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ids other than the two buttons fall through and do nothing.
			switch (v.getId()) {
			case R.id.btn_english:
				choose("en", Locale.ENGLISH);
				break;
			case R.id.btn_chinese:
				choose("zh_CH", Locale.SIMPLIFIED_CHINESE);
				break;
			}
		}
	}
}
