/*
 * Runs the app's main screen: a SlidingMenu with left, right and center frames, where the center
 * frame holds one fragment tagged "main" that menu navigation and the back key swap out. onCreate
 * starts push-token registration when no token is stored, picks a temp photo file, applies a
 * Simplified Chinese locale for the saved "zh_CH" language, and sets the layout. It then asks for
 * storage permissions through SlidingActivityPermissionsDispatcher, and init builds the menu and
 * the first center fragment. Gallery and camera results arrive in onActivityResult, which copies
 * gallery content into the temp file. The static fields back, width and file live on the class,
 * not on each instance.
 */
package mi.meiji.slidingmenu.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import com.bugsense.trace.BugSenseHandler;
import com.example.slidingmenu.view.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.RegistrationIntentService;
import mi.meiji.slidingmenu.fragment.BaseFragment;
import mi.meiji.slidingmenu.fragment.HolidayLandingFragment;
import mi.meiji.slidingmenu.fragment.LeftFragment;
import mi.meiji.slidingmenu.fragment.LegoLandFragment;
import mi.meiji.slidingmenu.fragment.LegoLandRegisterFragment;
import mi.meiji.slidingmenu.fragment.NavigationControllerFragment;
import mi.meiji.slidingmenu.fragment.RightFragment;
import mi.meiji.slidingmenu.fragment.UploadImage;
import mi.meiji.slidingmenu.ui.fragment.AboutFragment;
import mi.meiji.slidingmenu.ui.fragment.GoldenPandaInteractiveFragment;
import mi.meiji.slidingmenu.ui.fragment.HomeFragment;
import mi.meiji.slidingmenu.ui.fragment.LanguageFragment;
import mi.meiji.slidingmenu.ui.fragment.NewsDetailFragment;
import mi.meiji.slidingmenu.ui.fragment.NewsListFragment;
import mi.meiji.slidingmenu.ui.fragment.VideoListFragment;
import mi.meiji.slidingmenu.util.PrefUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission annotations below pair with SlidingActivityPermissionsDispatcher, which calls
 * RequestPermission on grant and onDeny on refusal; both stay package-private so that class can
 * reach them.
 */
@RuntimePermissions
public class SlidingActivity extends BaseActivity {


	/**
	 * Request codes that onActivityResult switches on; the gallery and camera codes lead to
	 * startCropImage, while the crop code leads to nothing further.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	public static final String TAG = "MainActivity";
	/**
	 * Name of the temp picture, placed in external storage when it is mounted and in the app's
	 * files directory otherwise.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Reset to empty on every onCreate.
	 */
	public static String back = "";
	/**
	 * Screen width in pixels, written in onCreate from the default display.
	 */
	public static int width=0;
	/**
	 * Set only when getPath resolves a gallery pick to a media store path.
	 */
	public static File file = null;

	public String filePath = "";
	public String check = "";
	public String message = "";
	public String selectedImagePath ="";
	public byte[] byteArray = null;

	SlidingMenu mSlidingMenu;
	AlertDialogManager alert;
	ConnectionDetector cd;
	boolean firstrun;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment main = fm.findFragmentByTag("main");
			if (main instanceof NavigationControllerFragment) {
				NavigationControllerFragment ncf = (NavigationControllerFragment) main;
				FragmentManager manager = ncf.getChildFragmentManager();
				if (manager.getBackStackEntryCount() > 0) {
					ncf.popOne();
					return true;
				}
				else {

					// The activity finishes only through the dialog's yes button; no just closes
					// the dialog.
					new AlertDialog.Builder(this)
							.setTitle("Really Exit?")
							.setMessage("Are you sure you want to exit?")
							.setNegativeButton(android.R.string.no, null)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {
									SlidingActivity.this.finish();
								}
							}).create().show();
					return false;
				}
			}
			else if(main instanceof  NewsDetailFragment){

				// The replace is not added to a back stack, so the detail fragment is dropped
				// rather than kept.
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.center_frame, new NewsListFragment(), "main");
				ft.commit();

				return true;


			}
			else if (!(main instanceof HomeFragment)) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.center_frame, new HomeFragment(), "main");
				ft.commit();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty or absent "device_token" in the gcm preference file starts
		// RegistrationIntentService; a non-empty one skips it.
		SharedPreferences pref = getSharedPreferences(getString(R.string.gcmpreference), Context.MODE_PRIVATE);
		String deviceToken = pref.getString("device_token", "");
		if (TextUtils.isEmpty(deviceToken)) {
			registerGCM();
		}
		back = "";
		Display display = getWindowManager().getDefaultDisplay();
		Point size = getDisplaySize(display);
		width=display.getWidth();
		int height=display.getHeight();

		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x=Math.pow(width/dm.xdpi,2);
		double y=Math.pow(height/dm.ydpi,2);
		width=size.x;
		// Where mFileTemp lives decides where gallery copies are written later in
		// onActivityResult.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		// The language defaults to "en"; only "zh_CH" changes the locale, and doing it before
		// setContentView makes the layout inflate with Chinese resources.
		String lang = PrefUtils.getLanguagePreference(this, "en");
		SharedPreferences settings = getSharedPreferences(getString(R.string.meijipreference),
				Context.MODE_PRIVATE);
		// firstrun defaults to true on a fresh install; init clears it after choosing the first
		// fragment.
		firstrun = settings.getBoolean("firstrun",true);
		if(lang.equals("zh_CH")){
			Configuration config = new Configuration();
			config.locale = Locale.SIMPLIFIED_CHINESE;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}
		setContentView(R.layout.activity_main);
		// If both storage permissions are already held, RequestPermission runs at once; otherwise
		// the answer comes back later through onRequestPermissionsResult.
		SlidingActivityPermissionsDispatcher.RequestPermissionWithCheck(SlidingActivity.this);
		// init looks up views, so it has to run after setContentView.
		init(savedInstanceState);

	}


	private void registerGCM() {
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}

	private void init(Bundle savedInstanceState) {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
		// menu_trigger is looked up under the SlidingMenu, after the three frame views have been
		// set on it.
		mSlidingMenu.findViewById(R.id.menu_trigger).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRight();
			}
		});
		mSlidingMenu.setCanSliding(false, true);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The flag is saved as false before the first screen even shows, so only the very first
		// launch opens LanguageFragment and every later one opens HomeFragment.
		if (firstrun){
			SharedPreferences settings = getSharedPreferences(getString(R.string.meijipreference),
					Context.MODE_PRIVATE);
			settings.edit().putBoolean("firstrun",false).apply();
			ft.replace(R.id.center_frame, new LanguageFragment(), "main");
		}
		else{
			ft.replace(R.id.center_frame, new HomeFragment(), "main");
		}

		// Only the center fragment carries the "main" tag, which is what onKeyDown looks up.
		ft.replace(R.id.left_frame, new LeftFragment());
		ft.replace(R.id.right_frame, new RightFragment());

		ft.commit();
	}

	public void showLeft() {
		mSlidingMenu.showLeftView();

	}

	public void showRight() {
		mSlidingMenu.showRightView();
	}

	/**
	 * Acts only while the menu is open: animations on every BaseFragment are turned off, the back
	 * stack is popped up to and including the "list" entry, and the center fragment is replaced by
	 * the one matching the English or Chinese label. A failed pop is reported to BugSense and
	 * navigation still goes on. An unknown label leaves the center unchanged, and the begun
	 * transaction is never committed.
	 */
	public void navToPage(String path) {
		if(mSlidingMenu.isOpen()){
			FragmentManager fm = getSupportFragmentManager();
			try {
				List<Fragment> list = fm.getFragments();
				for (Fragment f : list) {
					if(f instanceof BaseFragment){
						BaseFragment bf = (BaseFragment)f;
						bf.disableAnimation();
					}
				}
				fm.popBackStackImmediate("list",FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (Exception e) {
				BugSenseHandler.sendExceptionMessage("Fragment", "popBackStack", e);
			}

			FragmentTransaction t = fm.beginTransaction();
			// equalsIgnoreCase lets "home" or "HOME" match; for example "新闻" takes the News branch
			// and shows NewsListFragment.
			if (path.equalsIgnoreCase("Home") ||path.equalsIgnoreCase("首页")) {
				HomeFragment hf = new HomeFragment();
				t.replace(R.id.center_frame, hf, "main");
				t.commit();

			} else if (path.equalsIgnoreCase("About")||path.equalsIgnoreCase("关于")) {
				AboutFragment af = new AboutFragment();
				t.replace(R.id.center_frame, af, "main");
				t.commit();
			} else if (path.equalsIgnoreCase("News")||path.equalsIgnoreCase("新闻")) {
				NewsListFragment nf = new NewsListFragment();
				t.replace(R.id.center_frame, nf, "main");
				t.commit();
			} else if (path.equalsIgnoreCase("Videos")||path.equalsIgnoreCase("视频")) {
				VideoListFragment vf = new VideoListFragment();
				t.replace(R.id.center_frame, vf, "main");
				t.commit();
			} else if (path.equalsIgnoreCase("Fun Panda")||path.equalsIgnoreCase("开心熊猫")) {
				GoldenPandaInteractiveFragment pf = new GoldenPandaInteractiveFragment();
				t.replace(R.id.center_frame, pf, "main");
				t.commit();
			}else if (path.equalsIgnoreCase("Language")||path.equalsIgnoreCase("语言")) {
				LanguageFragment lf = new LanguageFragment();
				t.replace(R.id.center_frame, lf, "main");
				t.commit();
			}
			// Runs for every label, matched or not.
			mSlidingMenu.showRightView();
		}
	}

	/**
	 * Unlike navToPage, this needs no open menu, pops nothing and takes only English keys, with
	 * "Video" in the singular.
	 */
	public void navToPage1(String path) {
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		if (path.equalsIgnoreCase("Home")) {
			HomeFragment hf = new HomeFragment();
			t.replace(R.id.center_frame, hf, "main");
			t.commit();
		} else if (path.equalsIgnoreCase("About")) {
			AboutFragment af = new AboutFragment();
			t.replace(R.id.center_frame, af, "main");
			t.commit();
		} else if (path.equalsIgnoreCase("News")) {
			NewsListFragment nf = new NewsListFragment();
			t.replace(R.id.center_frame, nf, "main");
			t.commit();
		} else if (path.equalsIgnoreCase("Video")) {
			VideoListFragment vf = new VideoListFragment();
			// Replaced without the "main" tag; with no "main" fragment found, back then takes the
			// last branch of onKeyDown and shows HomeFragment.
			t.replace(R.id.center_frame, vf);
			t.commit();
		} else if (path.equalsIgnoreCase("MEIJI")) {
			GoldenPandaInteractiveFragment pf = new GoldenPandaInteractiveFragment();
			t.replace(R.id.center_frame, pf, "main");
			t.commit();
		} else if (path.equalsIgnoreCase("LEGO")) {
			LegoLandFragment pf = new LegoLandFragment();
			t.replace(R.id.center_frame, pf, "main");
			t.commit();
		} else if (path.equalsIgnoreCase("HOLIDAY")) {
			Fragment pf = new HolidayLandingFragment();
			// Wrapping the landing page in a NavigationControllerFragment lets back pop its child
			// stack one entry at a time, as onKeyDown does.
			NavigationControllerFragment ncf = new NavigationControllerFragment();
			ncf.setChildFragment(pf);
			t.replace(R.id.center_frame, ncf, "main");
			t.commit();
		} else if (path.equalsIgnoreCase("lego-particular")) {
			LegoLandRegisterFragment pf = new LegoLandRegisterFragment();
			t.replace(R.id.center_frame, pf, "main");
			t.commit();
		}
	}

	/**
	 * Chosen in onCreate and replaced with UploadImage.mFileTemp after a camera result, so later
	 * gallery copies go to whichever file was set last.
	 */
	private File mFileTemp;
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {

			case REQUEST_CODE_GALLERY:

				try {

					Uri selectedImageUri = data.getData();
					try {
						selectedImagePath = getPath(selectedImageUri);
						file = new File(selectedImagePath);
					} catch (Exception e) {
						// A document URI may have no media store path; the copy below still works.
						Log.w(TAG, "No file path for " + selectedImageUri, e);
					}

					// The URI is opened again for the copy; the output stream is closed before the
					// input stream, even when the copy fails, and any exception here is logged and
					// skips the crop step.
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					try {
						copyStream(inputStream, fileOutputStream);
					} finally {
						fileOutputStream.close();
						inputStream.close();
					}
					startCropImage();
				} catch (Exception e) {
					Log.e(TAG, "Error while creating temp file", e);
				}

				break;
			case REQUEST_CODE_TAKE_PICTURE:
				// The camera picture is written by UploadImage to its own file, which this
				// activity adopts.
				mFileTemp = UploadImage.mFileTemp;
				startCropImage();
				break;
			case REQUEST_CODE_CROP_IMAGE:

				break;
		}
	}

	/**
	 * Queries the media store DATA column and returns the first row's value; a missing column,
	 * null cursor or empty result throws, and the gallery branch catches that.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void startCropImage() {

	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, for example 2500 bytes as 1024, 1024 and
	 * 452; neither stream is closed here, so the caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		point.x = display.getWidth();
		point.y = display.getHeight();
		return point;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the Chinese locale on each resume so resources loaded afterwards use it; a
		// saved "en" does not reset a locale set earlier.
		String lang = PrefUtils.getLanguagePreference(this, "en");
		if(lang.equals("zh_CH")){
			Configuration config = new Configuration();
			config.locale = Locale.SIMPLIFIED_CHINESE;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}
		Log.i("SlidingActivity", "OnResume called");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The dispatcher handles only request code 0 and ignores other codes.
		SlidingActivityPermissionsDispatcher.onRequestPermissionsResult(SlidingActivity.this,requestCode,grantResults);
	}

	@NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
	void RequestPermission() {

	}
	@OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
	void onDeny() {
		new AlertDialog.Builder(this)
				.setTitle("Please Enable Permission")
				.setMessage("Storage access is important for the "+getString(R.string.app_name)+ " app to function properly.")
				.setNegativeButton(android.R.string.no,new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				})
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				})
				.create().show();
	}


}
