/*
 * Stand-in for the crash-reporting service (not served here): sessions and reports are only
 * logged under the tag "BugSense".
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i("BugSense", "session started");
	}

	public static void sendExceptionMessage(String key, String value, Exception exception) {
		Log.w("BugSense", key + " " + value, exception);
	}
}
