/*
 * Declares a class with no members, extending only Object.
 */
package mi.meiji.slidingmenu.activity;

public class LegolandActivity {
}
