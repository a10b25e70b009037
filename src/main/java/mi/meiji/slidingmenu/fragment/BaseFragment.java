/*
 * Base fragment that can make its transition animations instant and can report whether it still
 * has a running activity and a view.
 */
package mi.meiji.slidingmenu.fragment;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;

public class BaseFragment extends Fragment {
    private boolean mDisableAnimation;

    public void disableAnimation() {
        this.mDisableAnimation = true;
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        // Only an animation built by the superclass is shortened; null means there is none.
        if (this.mDisableAnimation && animation != null) {
            animation.setDuration(0);
        }
        return animation;
    }

    public boolean mayContinue() {
        return !(getActivity() == null || getActivity().isFinishing() || getView() == null);
    }
}
