/*
 * Stand-in for the push service's messaging class (not served here): only the scope name.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
