/*
 * Runs a share flow for a picture. onCreate at once starts an in-app crop screen on the image path
 * from the "data" extra and asks it to save into a timestamped file under the public
 * Pictures/Meiji folder. When the crop returns, the image goes into the media store, a
 * file-scanner service starts, a caption is picked from the JSON in "message", and a send chooser
 * opens. A failed crop, or a return from the chooser, finishes the activity.
 */
package mi.meiji.slidingmenu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.data.WinnerData;

public class ShareActivity extends Activity {
	private static final int REQUEST_CODE_CROP_IMAGE = 200;
	public static final int REQUEST_SHARE = 100;
	/**
	 * Day-month-year, hyphen, hour-minute-second, so file names differ per second.
	 */
	SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy-HHmmss");
	private String mMessage;
	private boolean mPrizeMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Intent intent = getIntent();
		String message = intent.getStringExtra("data");
		mMessage = intent.getStringExtra("message");
		mPrizeMode = intent.getBooleanExtra("prizeMode", false);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File tmpDir = new File(dir, "Meiji");
		// The mkdirs result is not checked; an existing folder is reused.
		tmpDir.mkdirs();

		File tmpFile = new File(tmpDir, "Meiji-" + df.format(new Date()) + ".jpg");
		Intent imageIntent = new Intent("NEW_PHOTO_APPS_CROP_IMAGE");
		imageIntent.setType("image/*");
		// Aspect 0 by 0 passes no fixed ratio; how these extras are read is up to the receiving
		// crop activity.
		imageIntent.putExtra("aspectX", 0);
		imageIntent.putExtra("aspectY", 0);
		imageIntent.putExtra("image-path", message);

		imageIntent.putExtra("image-save-path", tmpFile.getAbsolutePath());

		imageIntent.putExtra("scale", true);
		imageIntent.setPackage(getPackageName());

		startActivityForResult(imageIntent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_CROP_IMAGE:
			// A cancelled crop, or one with no result data, ends the share without showing
			// anything.
			if (resultCode != RESULT_OK || data == null) {
				finish();
			} else {
				String path = data.getStringExtra("image-path");

				// This file Uri is the fallback that gets shared if inserting into the media store
				// throws.
				Uri uri = Uri.fromFile(new File(path));
				try {

					String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), path, Uri.parse(path).getLastPathSegment(),
							"");
					uri = Uri.parse(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent scannerIntent = new Intent("mi.meiji.slidingmenu.FILE_SCANNER");

				scannerIntent.putExtra("file", path);

				scannerIntent.setPackage(getPackageName());
				startService(scannerIntent);

				Gson gson = new GsonBuilder().create();
				// In prize mode the animation field picks the caption: "1", "2" and "3" give the
				// three prize texts, and anything else gives the generic invitation.
				WinnerData winnerData = gson.fromJson(mMessage, WinnerData.class);
				String message = "";
				
				if(mPrizeMode){
				
					if ("1".equals(winnerData.animation)) {
						message = "OMG I just found the Golden Panda & won $4,000! Want to get lucky like me?\n\nVisit campaign.example to find out more! #meiji40";
					} else if ("2".equals(winnerData.animation)) {
						message = "Wow I just won $1,000 by finding the Silver Panda. You could be a winner like me too.\n\nVisit campaign.example to find out more! #meiji40";
					} else if ("3".equals(winnerData.animation)) {
						message = "Cool! I got the Bronze Panda & won $200. Join me in the hunt.\n\nVisit campaign.example to find out more! #meiji40";
					} else {
						message = "Join me in the hunt for the Golden Panda, and stand a chance to win CASH prizes. \n\nVisit campaign.example to find out more! #meiji40";
					}
				} else {
					message = "Look at this cute Hello Panda! Visit campaign.example to find out how you can play with him!\n\n#meiji40";
				}
				
				((MeijiApplication) getApplication()).sendTracking("/goldenpanda/contest/share");
				
				Intent result = new Intent();
				result.setAction(Intent.ACTION_SEND);
				result.putExtra(Intent.EXTRA_STREAM, uri);
				result.putExtra(Intent.EXTRA_TEXT, message);
				result.setType("image/jpeg");
				startActivityForResult(Intent.createChooser(result, "Send to"), ShareActivity.REQUEST_SHARE);

			}
			break;
		// The activity closes whatever the chooser returns; other request codes are ignored.
		case REQUEST_SHARE:
			finish();

		}

	}

}
