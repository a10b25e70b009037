/*
 * Shows the activity_unity layout on creation and adds no behavior of its own beyond the base
 * Activity.
 */
package mi.meiji.slidingmenu.activity;

import android.app.Activity;
import android.os.Bundle;

import mi.meiji.slidingmenu.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity);
    }
}
