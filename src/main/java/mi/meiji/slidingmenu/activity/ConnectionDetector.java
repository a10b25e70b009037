package mi.meiji.slidingmenu.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

	/**
	 * True when there is no active network, or the active one is not connected.
	 */
	public static boolean isNotConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info == null || !info.isConnected();
	}
}
