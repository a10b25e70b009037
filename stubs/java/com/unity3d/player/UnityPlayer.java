/*
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here). It shows an empty
 * frame, and each message the app sends to the scene is written to the log under the tag
 * "UnityPlayer" as "object method argument". The scene's calls back into the app are not made.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
	}

	public static void UnitySendMessage(String object, String method, String argument) {
		Log.i("UnityPlayer", object + " " + method + " " + argument);
	}

	public void resume() {
		Log.i("UnityPlayer", "resume");
	}

	public View getView() {
		return this;
	}
}
