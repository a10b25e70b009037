/*
 * Reads and writes the language tag under one key, in a private preferences file whose name comes
 * from a string resource, so the getter and the setter use the same file.
 */
package mi.meiji.slidingmenu.util;

import android.content.Context;
import android.content.SharedPreferences;

import mi.meiji.slidingmenu.R;

/**
 * The chosen language ("en" or "zh_CH") kept in the app's preferences.
 */
public class PrefUtils {
	private static final String KEY_LANGUAGE = "language";

	public static String getLanguagePreference(Context context, String defaultValue) {
		return preferences(context).getString(KEY_LANGUAGE, defaultValue);
	}

	public static void setLanguagePreference(Context context, String language) {
		// commit writes synchronously, so a read made right after this call sees the new tag.
		preferences(context).edit().putString(KEY_LANGUAGE, language).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(context.getString(R.string.meijipreference), Context.MODE_PRIVATE);
	}
}
