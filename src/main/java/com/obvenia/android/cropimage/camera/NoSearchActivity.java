package com.obvenia.android.cropimage.camera;

import android.app.Activity;

/**
 * Activity to block onSearchRequested.
 */
public class NoSearchActivity extends Activity {
	/**
	 * Returning false tells Android that no search was started here.
	 */
	@Override
	public boolean onSearchRequested() {
		// Do not allow search in this Activity.
		return false;
	}
}
