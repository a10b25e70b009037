package mi.meiji.slidingmenu.fragment;

import android.support.v4.app.Fragment;

/**
 * The left pane, which the app keeps shut, so it shows nothing.
 */
public class LeftFragment extends Fragment {
}
