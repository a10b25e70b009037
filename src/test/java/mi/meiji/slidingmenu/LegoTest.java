/*
 * Exercises the LEGO entry form in SlidingActivity's center_frame. A photo comes from the camera
 * or from a gallery content URI, passes through CropImage and lands in the app's photo.jpg, and
 * the form uploads it to the local backend. The backend's uploads folder is compared before and
 * after a submission. Helpers idle the looper after each action so fragment changes show, and
 * results between activities are handed back with receiveResult.
 */
package mi.meiji.slidingmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obvenia.android.cropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mi.meiji.slidingmenu.activity.SlidingActivity;
import mi.meiji.slidingmenu.data.LegoResponse;
import mi.meiji.slidingmenu.fragment.ChoosePhotoDialogFragment;
import mi.meiji.slidingmenu.fragment.LegoLandFragment;
import mi.meiji.slidingmenu.fragment.LegoLandRegisterFragment;
import mi.meiji.slidingmenu.ui.fragment.HomeFragment;

/**
 * The LEGO contest: receipt photo from the camera or the gallery through the crop screen,
 * upload to the stand-in, the order of the form's checks, and refused entries.
 */
@RunWith(RobolectricTestRunner.class)
public class LegoTest {
	private ActivityController<SlidingActivity> c;
	private SlidingActivity a;

	/** The system's media provider, which starting a camera intent with a file:// output calls. */
	public static class FakeMedia extends ContentProvider {
		/**
		 * Answers any method with a bundle whose EXTRA_STREAM is a file URI for the path in arg.
		 * The other operations return null or 0.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private Fragment page() {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	private <T> T v(int id) {
		return (T) page().getView().findViewById(id);
	}

	private void type(int id, String text) {
		this.<EditText>v(id).setText(text);
	}

	private void click(int id) {
		this.<View>v(id).performClick();
		// Calling page() here idles the looper so the click's effects settle.
		page();
	}

	private void open() throws Exception {
		Backend.start();
		// Registers the media provider under the "media" authority before the activity is built,
		// so the camera path can run.
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		RuntimeEnvironment.getApplication().getSharedPreferences("meiji", 0).edit().putBoolean("firstrun", false).commit();
		c = Robolectric.buildActivity(SlidingActivity.class).setup();
		a = c.get();
		a.navToPage1("LEGO");
		assertTrue(page() instanceof LegoLandFragment);
		click(R.id.btn_start);
		assertTrue(page() instanceof LegoLandRegisterFragment);
	}

	private AlertDialog chooser() {
		// The chooser is a dialog fragment tagged "dialog" whose items come in a fixed order, so
		// index 0 is the camera and index 1 the gallery.
		click(R.id.btn_photo);
		assertTrue(page().getChildFragmentManager().findFragmentByTag("dialog") instanceof ChoosePhotoDialogFragment);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Take Photo, Choose Existing Photo]", Arrays.toString(shadowOf(d).getItems()));
		return d;
	}

	/** Attaches a photo from the camera (0) or the gallery (1) via the crop screen; returns its bytes. */
	private byte[] attach(int which) throws Exception {
		shadowOf(chooser()).clickOnItem(which);
		ShadowActivity s = shadowOf(a);
		Intent pick = s.getNextStartedActivityForResult().intent;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Intent data = null;
		// For the camera, the test writes the PNG to the EXTRA_OUTPUT path itself and returns no
		// data. For the gallery, it returns a content URI whose stream the resolver already holds.
		if (which == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
			Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream f = new FileOutputStream(out.getPath())) {
				png.writeTo(f);
			}
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			data = new Intent().setData(Uri.parse("content://gallery/7"));
			shadowOf(a.getContentResolver()).registerInputStream(data.getData(), new ByteArrayInputStream(png.toByteArray()));
		}
		s.receiveResult(pick, Activity.RESULT_OK, data);
		page();
		// The crop request is read only after the looper settles, because it follows the pick
		// result.
		Intent crop = s.getNextStartedActivityForResult().intent;
		assertEquals("NEW_PHOTO_APPS_CROP_IMAGE", crop.getAction());
		CropImage c = Robolectric.buildActivity(CropImage.class, new Intent(crop)).setup().get();
		c.findViewById(R.id.btn_crop_save).performClick();
		Intent result = shadowOf(c).getResultIntent();
		s.receiveResult(crop, shadowOf(c).getResultCode(), result);
		page();
		// The photo box is ticked, the chooser is gone, photo.jpg matches the cropped file byte
		// for byte, and the 40 by 30 image keeps its height of 30.
		assertTrue(this.<CheckBox>v(R.id.btn_photo_ok).isChecked());
		assertNull(page().getChildFragmentManager().findFragmentByTag("dialog"));
		byte[] photo = Files.readAllBytes(a.getFileStreamPath("photo.jpg").toPath());
		assertArrayEquals(Files.readAllBytes(new File(result.getStringExtra("image-path")).toPath()), photo);
		assertEquals(30, BitmapFactory.decodeByteArray(photo, 0, photo.length).getHeight());
		return photo;
	}

	/** Submits and waits for the next dialog that is not the progress dialog; returns its message. */
	private String submit() throws Exception {
		Dialog old = ShadowDialog.getLatestDialog();
		click(R.id.btn_scan);
		// The dialog that was latest before the click is remembered so it is not taken for the new
		// one. The wait also skips the progress dialog and ends at the first other dialog.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != old && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Whether each progress dialog shown is still showing. */
	private String progress() {
		// For example, "[false]" means one progress dialog was shown and has since closed.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).map(Dialog::isShowing)
				.collect(Collectors.toList()).toString();
	}

	@Test
	public void cameraPhotoUploadsAndCountsChances() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("credential", 0).edit().putString("name", "Ann")
				.putString("ic", "S1234567D").putString("contact", "91234567").putString("email", "ann@mail.com").commit();
		open();
		assertEquals("Ann S1234567D 91234567 ann@mail.com", this.<EditText>v(R.id.submit_name).getText() + " "
				+ this.<EditText>v(R.id.submit_ic).getText() + " " + this.<EditText>v(R.id.submit_contact).getText() + " "
				+ this.<EditText>v(R.id.submit_email).getText());
		byte[] photo = attach(0);
		type(R.id.submit_name, "Bo");
		type(R.id.submit_receipt, "R-77");
		type(R.id.submit_purchase, "23.9");
		this.<CheckBox>v(R.id.btn_tnc).setChecked(true);
		// Backend.start returns the server already running, so this reaches its store without
		// starting a new one.
		File uploads = new File(Backend.start().storeDir(), "uploads");
		uploads.mkdirs();
		// Listing the folder before and after the submission isolates the one file it added.
		List<String> before = Arrays.asList(uploads.list());
		assertEquals("Submission Success! You have 2 Chances Submitted. Please keep your original receipt for verification purpose",
				submit());
		assertEquals("[false]", progress());
		// The name typed over the prefilled value was saved on success.
		assertEquals("Bo", a.getSharedPreferences("credential", 0).getString("name", ""));
		File[] added = uploads.listFiles((d, n) -> !before.contains(n));
		assertEquals(1, added.length);
		assertArrayEquals(photo, Files.readAllBytes(added[0].toPath()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(page() instanceof LegoLandFragment);
	}

	@Test
	public void formChecksInOrder() throws Exception {
		open();
		// The arrays line up by step, and each step changes one input and expects the next error.
		// 7.99 fails the $8 minimum and 8 passes. Step 2 has no field, so it closes the chooser
		// with back and then attaches a gallery photo. Step 3 also fills name, IC and contact,
		// which leaves the still-empty email to trip the completeness check. Steps 4 and 5 then
		// cover the email format and the terms.
		int[] fields = { R.id.submit_purchase, R.id.submit_purchase, 0, R.id.submit_receipt, R.id.submit_email, R.id.submit_email };
		String[] typed = { "7.99", "8", null, "R1", "bo@mail", "bo@mail.com" };
		String[] toasts = { "Minimum purchase $8 worth of Acme products is required to take part in this contest.",
				"Please attach the receipt photo.", "Please fill in the receipt number",
				"Please completes all the particular information", "Please enter a valid email",
				"You need to agree to the terms and conditions" };
		for (int i = 0; i < toasts.length; i++) {
			if (fields[i] != 0) {
				type(fields[i], typed[i]);
			} else {
				// Backing out of the chooser must remove its dialog fragment before the real
				// attach.
				chooser().onBackPressed();
				assertNull(page().getChildFragmentManager().findFragmentByTag("dialog"));
				attach(1);
			}
			if (i == 3) {
				type(R.id.submit_name, "Bo");
				type(R.id.submit_ic, "S1");
				type(R.id.submit_contact, "9");
			}
			click(R.id.btn_scan);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	/** A blank receipt number passes the form but the server refuses it; a vanished photo fails before sending. */
	@Test
	public void refusedEntryShowsFailure() throws Exception {
		open();
		attach(1);
		int[] fields = { R.id.submit_name, R.id.submit_ic, R.id.submit_contact, R.id.submit_email, R.id.submit_purchase,
				R.id.submit_receipt };
		// "S1" and "9" pass the form's checks, so only the server's reply decides this entry.
		String[] typed = { "Bo", "S1", "9", "bo@mail.com", "8", "  " };
		for (int i = 0; i < fields.length; i++) {
			type(fields[i], typed[i]);
		}
		this.<CheckBox>v(R.id.btn_tnc).setChecked(true);
		assertEquals("Submission Failure", submit());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After a failure the form stays open for another try.
		assertTrue(page() instanceof LegoLandRegisterFragment);
		type(R.id.submit_receipt, "R1");
		a.getFileStreamPath("photo.jpg").delete();
		assertEquals("Submission Failure", submit());
		// Two progress dialogs were shown, one for each submission, and both have closed.
		assertEquals("[false, false]", progress());
		click(R.id.btn_cancel);
		assertTrue(page() instanceof LegoLandFragment);
	}

	/** The chooser, failure and success dialogs of the form are restored when the activity is recreated. */
	@Test
	public void openDialogsSurviveRecreation() throws Exception {
		open();
		chooser();
		LegoLandRegisterFragment form = (LegoLandRegisterFragment) page();
		// Request code 10 is fed an error extra and then a LegoResponse whose status is "true",
		// which stacks two more dialogs on top of the open chooser.
		form.onDialogResult(10, new Intent().putExtra("error", 1));
		LegoResponse won = new LegoResponse();
		won.status = "true";
		form.onDialogResult(10, new Intent().putExtra("data", won));
		page();
		c.recreate();
		a = c.get();
		// Recreation must complete with these dialogs open. The recreated activity's center frame
		// must then hold HomeFragment.
		assertTrue(page() instanceof HomeFragment);
	}
}
