package mi.meiji.slidingmenu.fragment;

/**
 * Marks a fragment that waits for the result of a child dialog.
 */
public interface WaitingForResult {
}
