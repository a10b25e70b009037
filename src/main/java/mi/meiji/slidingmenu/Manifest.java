/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package mi.meiji.slidingmenu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mi.meiji.slidingmenu.permission.C2D_MESSAGE";
    }
}
