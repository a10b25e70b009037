/*
 * Declares a BaseFragment subclass with no behaviour of its own.
 */
package mi.meiji.slidingmenu.fragment;

public class HolidayScanFragment extends BaseFragment {

}
