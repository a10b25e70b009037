/*
 * Shows the cover screen of the interactive golden panda feature. A tap on its row or start button
 * logs "/goldenpanda/cover" to tracking. It then pops this screen off the back stack and starts
 * the activity that answers the UNITY_INTERACTIVE action inside this app.
 */
package mi.meiji.slidingmenu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bugsense.trace.BugSenseHandler;

import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.fragment.BaseFragment;

public class GoldenPandaInteractiveFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_goldenpanda_interactive,
				null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MyOnClickListener l = new MyOnClickListener();
		view.findViewById(R.id.rel10).setOnClickListener(l);
		view.findViewById(R.id.btn_start).setOnClickListener(l);
	}

	
	
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rel10:
			case R.id.btn_start:
				MeijiApplication application = ((MeijiApplication) getActivity().getApplication());
				application.sendTracking("/goldenpanda/cover");
				// Popping first takes this cover off the back stack before the new activity opens.
				// If popping fails, the error goes to BugSense and the launch below still happens.
				try {
					FragmentActivity activity = getActivity();
					FragmentManager fm = activity.getSupportFragmentManager();
					fm.popBackStack();
				} catch (Exception e) {
					BugSenseHandler.sendExceptionMessage("Fragment", "popBackStack", e);
				}
				Intent intent = new Intent("mi.meiji.slidingmenu.UNITY_INTERACTIVE");
				// Setting the package limits the implicit intent to activities in this app's own
				// package.
				intent.setPackage(getActivity().getPackageName());
				getActivity().startActivity(intent);
				break;
			}
		}
	}

}
