package mi.meiji.slidingmenu;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * IntentService runs each intent in turn on a worker thread, so the blocking network call in
 * getToken is allowed here.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "ReIntentService";
	private static final String[] TOPICS = { "global" };
	public static final String MY_ACTION = "MY_ACTION";

	private String token;

	public RegistrationIntentService() {
		super("ReIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.gcmpreference), Context.MODE_PRIVATE);
		try {
			// Initially this call goes out to the network to retrieve the
			// token, subsequent calls
			// are local.
			InstanceID instanceID = InstanceID.getInstance(this);
			token = instanceID.getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

			// Subscription runs before the token is saved or broadcast. If it throws, the
			// catch only logs, and the token is neither stored nor announced.
			subscribeTopics(token);

			Log.i(TAG, "Token received");
			String key = this.getString(R.string.preference_gcm_token);
			sharedPreferences.edit().putString(key, token).apply();

			// Listeners filter on MY_ACTION and read the token from the "token" extra.
			Intent resultIntent = new Intent();
			resultIntent.setAction(MY_ACTION);
			resultIntent.putExtra("token", token);
			this.sendBroadcast(resultIntent);
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			e.printStackTrace();
		}
	}

	/**
	 * Subscribe to any GCM topics of interest, as defined by the TOPICS
	 * constant.
	 * 
	 * @param token
	 *            GCM token
	 * @throws IOException
	 *             if unable to reach the GCM PubSub service
	 */
	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			// Topic names get the "/topics/" prefix, so "global" becomes "/topics/global".
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}
}
