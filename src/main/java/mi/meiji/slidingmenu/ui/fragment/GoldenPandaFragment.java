/*
 * Shows the golden panda menu screen and reports the "/goldenpanda" page view to the application's
 * tracking each time it resumes. Two pairs of views, each a row plus its button, lead to the
 * interactive screen and the scanner screen. One click listener serves all four views and branches
 * on the view id. It replaces the content of the activity's center frame with the chosen fragment
 * and records the swap on the back stack, so Back returns to this menu.
 */
package mi.meiji.slidingmenu.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.fragment.BaseFragment;

public class GoldenPandaFragment extends BaseFragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_goldenpanda, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// One listener instance is shared by every clickable view, so adding an entry means adding
		// both a registration here and a case in onClick.
		MyOnClickListener l = new MyOnClickListener();
		view.findViewById(R.id.rel5).setOnClickListener(l);
		view.findViewById(R.id.btn_scanner).setOnClickListener(l);
		view.findViewById(R.id.rel6).setOnClickListener(l);
		view.findViewById(R.id.btn_interactive).setOnClickListener(l);
	}

	@Override
	public void onResume() {
		super.onResume();
		MeijiApplication application = ((MeijiApplication) getActivity()
				.getApplication());
		application.sendTracking("/goldenpanda");
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rel5:
			case R.id.btn_interactive:
				GoldenPandaInteractiveFragment detail = new GoldenPandaInteractiveFragment();
				FragmentActivity activity = getActivity();
				FragmentManager fm = activity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Adding the transaction to the back stack is what makes Back undo the replace and
				// show this menu again.
				ft.addToBackStack("list");
				ft.replace(R.id.center_frame, detail, "main");
				// commitAllowingStateLoss lets the swap go through even after the activity has
				// saved its state; if that state is later restored, the swap can be lost.
				ft.commitAllowingStateLoss();
				break;
			case R.id.rel6:
			case R.id.btn_scanner:
				
				GoldenPandaScannerFragment detail1 = new GoldenPandaScannerFragment();
				FragmentActivity activity1 = getActivity();
				FragmentManager fm1 = activity1.getSupportFragmentManager();
				FragmentTransaction ft1 = fm1.beginTransaction();
				ft1.addToBackStack("list");
				ft1.replace(R.id.center_frame, detail1, "main");
				ft1.commitAllowingStateLoss();
				break;
			}
		}
	}

}
