/*
 * Stand-in for the AR engine's player activity: it only creates the UnityPlayer stand-in that the
 * app's activity places in its layout.
 */
package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
	}
}
