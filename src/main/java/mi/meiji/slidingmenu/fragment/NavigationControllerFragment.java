package mi.meiji.slidingmenu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mi.meiji.slidingmenu.R;

/**
 * Hosts a stack of pages in its child fragment manager: the first page, then each pushed page on
 * the child back stack, which popOne steps back through.
 */
public class NavigationControllerFragment extends BaseFragment {
	private Fragment mChildFragment;

	/**
	 * The first page; it is shown when this fragment is first created.
	 */
	public void setChildFragment(Fragment fragment) {
		mChildFragment = fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_navigation, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState == null && mChildFragment != null) {
			getChildFragmentManager().beginTransaction().replace(R.id.nav_frame, mChildFragment).commit();
		}
	}

	public void pushFragment(Fragment fragment) {
		getChildFragmentManager().beginTransaction()
				.replace(R.id.nav_frame, fragment)
				.addToBackStack(null)
				.commit();
	}

	public void popOne() {
		getChildFragmentManager().popBackStack();
	}
}
