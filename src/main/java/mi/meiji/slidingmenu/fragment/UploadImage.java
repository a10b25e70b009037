/*
 * Keeps one image File in a public static field that any class can read or replace.
 */
package mi.meiji.slidingmenu.fragment;

import java.io.File;

public class UploadImage {
	public static File mFileTemp;
}
