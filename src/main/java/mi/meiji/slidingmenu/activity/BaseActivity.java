package mi.meiji.slidingmenu.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's fragment screens.
 */
public class BaseActivity extends FragmentActivity {
}
