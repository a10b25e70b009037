/*
 * Stand-in for the push service's instance id (not served here). The token is made once per
 * install and kept in this app's preferences, so later calls give the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mPreferences;

	private InstanceID(Context context) {
		mPreferences = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
		String key = authorizedEntity + ":" + scope;
		String token = mPreferences.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			mPreferences.edit().putString(key, token).commit();
		}
		return token;
	}
}
