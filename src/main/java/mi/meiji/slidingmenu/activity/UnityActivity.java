/*
 * Hosts the Unity player view inside this screen and switches between a prize-scanning mode and a
 * plain AR mode, chosen by the launching intent's action. Touches and focus go to the player. The
 * public one-String methods under the "Unity Interface" marker are callbacks from the Unity side.
 * They drive the UI and share state through mLastCode/mPreviousCode (which QR code is current),
 * mMessage (the latest winner JSON), mName (the screenshot file name) and mDialog (the loading
 * dialog). Results from the particulars form and the image crop come back through
 * onActivityResult.
 */
package mi.meiji.slidingmenu.activity;

import static com.obvenia.android.util.ViewUtils.vuSetOnClickListener;
import static com.obvenia.android.util.ViewUtils.vuSetText;
import static com.obvenia.android.util.ViewUtils.vuSetVisibility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualcomm.QCARUnityPlayer.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mi.StyledTextView;
import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.data.ParticularsData;
import mi.meiji.slidingmenu.data.WinnerData;
import mi.meiji.slidingmenu.util.PrefUtils;

public class UnityActivity extends UnityPlayerActivity {
	/**
	 * Handles the close, scan-again and share buttons, all registered in onCreate.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_trigger:

				// Finishing is followed by killing the whole process, so the Unity runtime in it
				// ends too, not just this screen.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());

				break;
			case R.id.btn_scan_again:

				UnityPlayer.UnitySendMessage("PrizeScanner", "StopAll", "");

				// mPreviousCode becomes the current code again when the particulars form returns
				// (REQUEST_PARTICULARS). The marker makes requestForParticulars skip the check for
				// the next report.
				mPreviousCode = mLastCode;
				mLastCode = "UnitySendMessage";

				Intent intent = new Intent("mi.meiji.slidingmenu.REDO_PARTICULARS");
				intent.putExtra("data", mData);
				intent.setPackage(getPackageName());
				startActivityForResult(intent, REQUEST_PARTICULARS);

				break;
			case R.id.btn_share:

				// The name is day-month-year and hour-minute-second, so two presses within one
				// second produce the same name.
				mName = df.format(new Date()) + ".png";
				// Unity writes the screenshot under this name, and onPhotoAcquired looks for it by
				// the same mName.
				UnityPlayer.UnitySendMessage("PrizeScanner", "TakeScreenShot", mName);

				AlertDialog.Builder adb = new AlertDialog.Builder(UnityActivity.this);
				adb.setView(getLayoutInflater().inflate(R.layout.fragment_loading, null));
				// The dialog stays in mDialog until onPhotoAcquired dismisses it and clears the
				// field.
				mDialog = adb.create();
				mDialog.show();

				break;
			}
		}
	}

	private static final int REQUEST_CODE_CROP_IMAGE = 10;
	private static final int REQUEST_PARTICULARS = 11;
	/**
	 * Set at the start of onCreate and cleared in onDestroy.
	 */
	static UnityActivity sActivity;
	StyledTextView header;
	private ParticularsData mData;
	private AlertDialog mDialog;
	private String mName;
	private String mPreviousCode;
	/**
	 * Makes the body of onStart run once per instance, even though onStart runs again after
	 * returning from the form.
	 */
	boolean mStarted;

	/**
	 * Set only in scanner mode. It selects the share text and lets onAvatarDisplayed control the
	 * scan-again button.
	 */
	boolean prizeMode;
	/**
	 * True from onReset until onTicketDetermined. While it is true, onAvatarDisplayed does
	 * nothing.
	 */
	boolean reset;

	/**
	 * Set by onReset and cleared by onClapStart, so the winner dialog shows at most once per
	 * reset.
	 */
	boolean showToast;

	Gson gson = new GsonBuilder().create();
	/**
	 * Only the first particulars result makes the scanning text visible again.
	 */
	boolean mScanningFirst = true;
	/**
	 * "" means no code seen yet. The literal "UnitySendMessage" is a marker, not a real code.
	 */
	String mLastCode = "";
	/**
	 * "{}" means no ticket result yet, and onClapStart stops early while it holds.
	 */
	String mMessage = "{}";

	SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy-HHmmss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unity);

		// mUnityPlayer comes from the superclass. Adding it to the frame puts the Unity view
		// inside this layout.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.unityPlayer);
		frameLayout.addView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		View.OnClickListener onClickListener = new MyOnClickListener();
		vuSetOnClickListener(this, onClickListener, R.id.btn_share);
		// Scan-again starts hidden. onClapStart or onAvatarDisplayed reveals it later.
		vuSetOnClickListener(this, onClickListener, R.id.btn_scan_again).setVisibility(View.GONE);
		vuSetOnClickListener(this, onClickListener, R.id.menu_trigger);

		String action = getIntent().getAction();
		if ("mi.meiji.slidingmenu.UNITY_SCANNER".equals(action)) {

			// mData is filled only in scanner mode. createRequest and the REDO_PARTICULARS intents
			// depend on it.
			mData = (ParticularsData) getIntent().getSerializableExtra("data");

			vuSetVisibility(this, View.VISIBLE, R.id.scanning_panda);
			vuSetVisibility(this, View.VISIBLE, R.id.reticle);
			vuSetText(this, "Searching...", R.id.scanning_panda);
		} else {
			vuSetVisibility(this, View.GONE, R.id.reticle);
			vuSetText(this, getString(R.string.ar_text), R.id.scanning_panda);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mStarted)
			return;

		mStarted = true;

		String action = getIntent().getAction();
		if ("mi.meiji.slidingmenu.UNITY_SCANNER".equals(action)) {
			UnityPlayer.UnitySendMessage("Selector", "StartPrizeScanner", "B");
			prizeMode = true;
		} else {
			// Without a stored preference "en" is used, and only "zh_CH" switches the interactive
			// content.
			if (PrefUtils.getLanguagePreference(this, "en").equals("zh_CH")) {
				UnityPlayer.UnitySendMessage("LanguageSelector", "ChangeInteractive", "ARPanda_MAND");
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to Unity first. The return value is the normal view-hierarchy result.
		mUnityPlayer.getView().requestFocus();
		mUnityPlayer.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UnityPlayer.UnitySendMessage("ARCamera", "AdjustFocus", "YES");
		mUnityPlayer.getView().requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sActivity = null;
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private String createRequest(String code) {
		mData.code = code;
		mData.url = "https://service.example/api/contest";
		return gson.toJson(mData);
	}

	// Unity Interface
	public void requestForParticulars(String qrcode) {
		Log.d("UnityMeiji", "requestForParticulars " + qrcode);
		// Trace from "": report "A" sends CheckWinner and stores "A"; "A" again checks again.
		// Report "B" stores "B" as mPreviousCode, sets the marker and opens the form; its result
		// makes "B" current. While the marker is set, a report sends nothing.
		if ("UnitySendMessage".equals(mLastCode)) {
			mLastCode = "UnitySendMessage";
		} else if (mLastCode.equals("") || mLastCode.equals(qrcode)) {
			String json = createRequest(qrcode);
			mUnityPlayer.resume();
			UnityPlayer.UnitySendMessage("PrizeScanner", "CheckWinner", json);
			mUnityPlayer.getView().requestFocus();
		} else {
			if (!mLastCode.equals(qrcode)) {
				// The form's result copies this into mLastCode, so the new code is checked on its
				// next report.
				mPreviousCode = qrcode;
				mLastCode = "UnitySendMessage";

				Intent intent = new Intent("mi.meiji.slidingmenu.REDO_PARTICULARS");
				intent.putExtra("data", mData);
				intent.setPackage(getPackageName());
				startActivityForResult(intent, REQUEST_PARTICULARS);
				// The marker is kept, so the next report, such as a repeat of the new code, is
				// only recorded.
				return;
			}
		}

		// This runs on every other path, so the marker set by the scan-again button suppresses
		// exactly one call.
		mLastCode = qrcode;
	}

	// message is the JSON result, parsed later as WinnerData
	public void onTicketDetermined(String message) {
		// Clears reset so avatar events count again.
		reset = false;
		Log.d("ARGoldenPanda", "onTicketDetermined " + message);
		vuSetVisibility(this, View.GONE, R.id.scanning_panda);
		// Kept raw. onClapStart, the crop result and the share activity each parse or forward it.
		mMessage = message;
	}

	public void onClapStart(String dummy) {
		Log.d("ARGoldenPanda", "onClapStart");
		vuSetVisibility(this, View.VISIBLE, R.id.btn_share);
		vuSetVisibility(this, View.VISIBLE, R.id.btn_scan_again);

		if ("{}".equals(mMessage))
			return;

		if (showToast) {
			showToast = false;
			// The dialog shows only the message field of the parsed result.
			WinnerData data = gson.fromJson(mMessage, WinnerData.class);
			new AlertDialog.Builder(this).setMessage(data.message).setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}
	}

	public void onReset(String dummy) {
		showToast = true;
		Log.d("ARGoldenPanda", "onReset");
		reset = true;
		vuSetVisibility(this, View.GONE, R.id.btn_share);
		vuSetVisibility(this, View.GONE, R.id.btn_scan_again);
	}

	public void onAvatarDisplayed(String result) {
		// Avatar reports between onReset and the next ticket result are ignored.
		if (reset == false) {
			Log.d("ARGoldenPanda", "onAvatarDisplayed = " + result);

			if (prizeMode) {
				// Only the exact string "YES" shows the button. Any other value hides it.
				vuSetVisibility(this, "YES".equals(result) ? View.VISIBLE : View.GONE, R.id.btn_scan_again);
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		((MeijiApplication) getApplication()).sendTracking("/goldenpanda/contest/game");
	}

	public void onPhotoAcquired(String result) {
		// Expects the dialog created by the share button, so this callback relies on that press
		// having happened first.
		mDialog.dismiss();
		mDialog = null;
		File sdCardDirectory = Environment.getExternalStorageDirectory();
		// Path is external storage, then Android/data/<package>/files/, then mName. If the file is
		// absent, nothing is shared.
		File image = new File(sdCardDirectory, "/Android/data/" + getPackageName() + "/files/" + mName);
		if (image.exists()) {

			Intent intent = new Intent("mi.meiji.slidingmenu.SHARE_ACTIVITY");
			intent.putExtra("data", image.getAbsolutePath());
			intent.putExtra("message", mMessage);
			// The share screen gets the image path, the raw winner JSON and the mode.
			intent.putExtra("prizeMode", prizeMode);
			intent.setPackage(getPackageName());
			startActivity(intent);

		}
	}

	public void onSendEscape(String dummy) {

		finish();
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_CROP_IMAGE:

			if (resultCode == RESULT_OK) {
				if (data != null) {
					String path = data.getStringExtra("image-path");
					// Starts as a file Uri. It is replaced by the gallery Uri when insertion
					// succeeds, and stays a file Uri on FileNotFoundException.
					Uri uri = Uri.fromFile(new File(path));

					try {
						String galleryPath = MediaStore.Images.Media.insertImage(getContentResolver(), path, Uri.parse(path).getLastPathSegment(),
								"");
						uri = Uri.parse(galleryPath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					Intent intent = new Intent("mi.meiji.slidingmenu.FILE_SCANNER");
					intent.putExtra("file", path);
					startService(intent);

					// With mMessage still "{}", animation is null, so prize mode falls through to
					// the general invitation text.
					WinnerData winnerData = gson.fromJson(mMessage, WinnerData.class);

					String shareText;

					if (prizeMode) {
						// Only "1", "2" and "3" select a prize text. Any other value, including
						// null, uses the general one.
						if ("1".equals(winnerData.animation)) {
							shareText = "OMG I just found the Golden Panda & won $4,000! Want to get lucky like me?\n\nVisit promo.example to find out more! #meiji40";
						} else if ("2".equals(winnerData.animation)) {
							shareText = "Wow I just won $1,000 by finding the Silver Panda. You could be a winner like me too.\n\nVisit promo.example to find out more! #meiji40";
						} else if ("3".equals(winnerData.animation)) {
							shareText = "Cool! I got the Bronze Panda & won $200. Join me in the hunt.\n\nVisit promo.example to find out more! #meiji40";
						} else {
							shareText = "Join me in the hunt for the Golden Panda, and stand a chance to win CASH prizes. \n\nVisit promo.example to find out more! #meiji40";
						}
					} else {
						shareText = "Look at this cute Hello Panda! Visit promo.example to find out how you can play with him!\n\n#meiji40";
					}

					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.putExtra(Intent.EXTRA_TEXT, shareText);
					share.setType("image/jpeg");
					startActivity(Intent.createChooser(share, "Send to"));
				}
			}
			break;

		case REQUEST_PARTICULARS:

			// Restores the code chosen before the form opened: the previous last code after
			// scan-again, or the new code from requestForParticulars.
			mLastCode = mPreviousCode;
			
			if (mScanningFirst) {
				mScanningFirst = false;
				vuSetVisibility(this, View.VISIBLE, R.id.scanning_panda);
			}
			vuSetVisibility(this, View.VISIBLE, R.id.reticle);

			mUnityPlayer.resume();
			// Tells the scanner to reset its QR state after the form, while focus returns to the
			// player view.
			UnityPlayer.UnitySendMessage("PrizeScanner", "ResetQRCode", "A");
			mUnityPlayer.getView().requestFocus();

			break;
		}
	}
}
