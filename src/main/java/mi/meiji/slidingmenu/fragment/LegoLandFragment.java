/*
 * Shows a landing layout whose rel10 area and start button both go, through the host
 * SlidingActivity, to the "lego-particular" page.
 */
package mi.meiji.slidingmenu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.activity.SlidingActivity;

public class LegoLandFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lego_landing, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		View.OnClickListener l = new MyOnClickListener();
		view.findViewById(R.id.rel10).setOnClickListener(l);
		view.findViewById(R.id.btn_start).setOnClickListener(l);
	}

	/**
	 * Both ids share one case; the cast requires the host activity to be a SlidingActivity.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rel10:
			case R.id.btn_start:
				((SlidingActivity) LegoLandFragment.this.getActivity()).navToPage1("lego-particular");
				break;
			}
		}
	}

}
