/*
 * Stand-in for the crash-reporting start call (not served here): it only logs the kits given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static void with(Context context, Object... kits) {
		Log.i("Fabric", "with " + kits.length + " kit(s)");
	}
}
