package mi.meiji.slidingmenu.fragment;

import android.content.Intent;

/**
 * Implemented by a parent fragment to receive results from child dialogs; requestCode is the code
 * passed to the child when it was created.
 */
public interface DialogResult {
    void onDialogResult(int requestCode, Intent intent);
}
