/*
 * Takes each intent's "file" extra and asks the system media scanner to index that path as a JPEG
 * image, logging the path and content Uri the scanner reports when it finishes.
 */
package mi.meiji.slidingmenu.service;

import android.app.IntentService;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public class ScannerService extends IntentService {

	
	public ScannerService() {
		super("scanning-service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		final String file = intent.getStringExtra("file");
		// The scan request is made from a separately started thread, and any exception it throws
		// is printed rather than passed on.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					MediaScannerConnection.scanFile(getApplicationContext(),
							new String[] { file },
							new String[] { "image/jpeg" },
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
									Log.d("MEIJIGP", "scan completed = " + path
											+ " " + uri);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}
