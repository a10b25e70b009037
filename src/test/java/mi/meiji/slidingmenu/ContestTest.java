/*
 * Drives the contest screens under Robolectric against the local backend server. Results are
 * checked through views, started intents, toasts and dialogs, and through log lines under the
 * UnityPlayer tag, which are read as the messages sent to the AR player. Activities are built from
 * intents only after confirming that the manifest resolves the intent to the expected class. Each
 * click idles the main looper so that posted work settles before the assertions run. Results
 * between activities are passed back by hand with receiveResult.
 */
package mi.meiji.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvenia.android.cropimage.CropImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import mi.meiji.slidingmenu.activity.ParticularsActivity;
import mi.meiji.slidingmenu.activity.ShareActivity;
import mi.meiji.slidingmenu.activity.SlidingActivity;
import mi.meiji.slidingmenu.activity.TestActivity;
import mi.meiji.slidingmenu.activity.UnityActivity;
import mi.meiji.slidingmenu.data.ParticularsData;
import mi.meiji.slidingmenu.service.ScannerService;
import mi.meiji.slidingmenu.ui.fragment.GoldenPandaFragment;

/**
 * The AR screen, the contest particulars, the prize scanner, the photo share with its crop and
 * media scan, and the test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {
	private static final String PKG = "mi.meiji.slidingmenu";

	/**
	 * Starts the backend, then stores the "firstrun" flag as false and the language in the "meiji"
	 * preferences before building the main activity, so it opens past the first-run page in that
	 * language.
	 */
	private static SlidingActivity home(String language) throws Exception {
		Backend.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("meiji", 0).edit().putBoolean("firstrun", false)
				.putString("language", language).commit();
		return Robolectric.buildActivity(SlidingActivity.class).setup().get();
	}

	/** Builds the activity the manifest resolves the intent to, checking it is c. */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// If no manifest entry matches, resolveActivity yields null and this line throws, so the
		// test fails here instead of building an activity the app could never reach.
		assertEquals(c.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> sent() {
		// Returns the messages in log order. last takes the newest one and throws on an empty log.
		return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private static String last() {
		List<String> s = sent();
		return s.get(s.size() - 1);
	}

	private static String submit(Activity p) {
		// Counts toasts before and after the click, so a toast left over from an earlier submit is
		// not mistaken for a new one. Null means the click showed no toast.
		int n = ShadowToast.shownToastCount();
		click(p, R.id.btn_scan);
		return ShadowToast.shownToastCount() > n ? ShadowToast.getTextOfLatestToast() : null;
	}

	private static UnityActivity scanner() {
		// Particulars with a name and an email but no code, as the scanner receives them once the
		// form is done.
		ParticularsData d = new ParticularsData();
		d.name = "Ann";
		d.email = "ann@mail.com";
		return open(UnityActivity.class, new Intent(PKG + ".UNITY_SCANNER").setPackage(PKG).putExtra("data", d));
	}

	@Test
	public void funPandaStartsArWithoutReticleInChosenLanguage() throws Exception {
		// The fun-panda path opens the AR screen with the reticle hidden and the ar_text label.
		// With "zh_CH" it sends the LanguageSelector message, and with "en" the same intent sends
		// none.
		SlidingActivity s = home("zh_CH");
		s.navToPage1("MEIJI");
		shadowOf(Looper.getMainLooper()).idle();
		click(s, R.id.btn_start);
		Intent ar = shadowOf(s).getNextStartedActivity();
		UnityActivity u = open(UnityActivity.class, ar);
		assertEquals(View.GONE, shown(u, R.id.reticle));
		assertEquals(u.getString(R.string.ar_text), text(u, R.id.scanning_panda));
		assertTrue(sent().contains("LanguageSelector ChangeInteractive ARPanda_MAND"));
		// Clearing the log leaves only the messages from the second UnityActivity to be checked.
		ShadowLog.reset();
		home("en");
		open(UnityActivity.class, ar);
		assertFalse(sent().contains("LanguageSelector ChangeInteractive ARPanda_MAND"));
	}

	@Test
	public void particularsNeedEveryFieldValidEmailAndTermsThenOpenScanner() throws Exception {
		String[] v = { "Ann", "S123", "91234567", "ann@mail.com" };
		int[] ids = { R.id.submit_name, R.id.submit_ic, R.id.submit_contact, R.id.submit_email };
		// Saved credentials prefill the form, and the loop below checks each field against them.
		RuntimeEnvironment.getApplication().getSharedPreferences("credential", 0).edit().putString("name", v[0])
				.putString("ic", v[1]).putString("contact", v[2]).putString("email", v[3]).commit();
		SlidingActivity s = home("en");
		// Places GoldenPandaFragment directly under the "main" tag instead of navigating to it.
		s.getSupportFragmentManager().beginTransaction().replace(R.id.center_frame, new GoldenPandaFragment(), "main").commit();
		shadowOf(Looper.getMainLooper()).idle();
		click(s, R.id.btn_scanner);
		click(s, R.id.btn_start);
		ParticularsActivity p = open(ParticularsActivity.class, shadowOf(s).getNextStartedActivity());
		shadowOf(s).clearNextStartedActivities();
		// Each pass blanks one field, expects the completeness toast, then restores the field. The
		// email is restored as "ann@mail", which has no dot after the @, so once the loop ends
		// only the email check fails.
		for (int i = 0; i < 4; i++) {
			TextView f = p.findViewById(ids[i]);
			assertEquals(v[i], f.getText().toString());
			f.setText("");
			assertEquals("Please completes all the particular information", submit(p));
			f.setText(i < 3 ? v[i] : "ann@mail");
		}
		// Checks run in a fixed order: completeness, then email, then terms. Only when all three
		// pass does submit show no toast and finish the activity.
		assertEquals("Please enter a valid email", submit(p));
		((TextView) p.findViewById(R.id.submit_email)).setText("bea@mail.com");
		assertEquals("You need to agree to the terms and conditions", submit(p));
		assertFalse(p.isFinishing());
		((CheckBox) p.findViewById(R.id.btn_tnc)).setChecked(true);
		assertNull(submit(p));
		assertTrue(p.isFinishing());
		// The edited email has replaced the saved credential.
		assertEquals("bea@mail.com", p.getSharedPreferences("credential", 0).getString("email", ""));
		ParticularsData d = (ParticularsData) open(UnityActivity.class, shadowOf(p).getNextStartedActivity()).getIntent()
				.getSerializableExtra("data");
		assertEquals("Ann bea@mail.com", d.name + " " + d.email);

		// Opened with REDO_PARTICULARS, the form returns the edited data as an OK result and
		// starts nothing.
		d.name = "Cy";
		ParticularsActivity r = open(ParticularsActivity.class,
				new Intent(PKG + ".REDO_PARTICULARS").setPackage(PKG).putExtra("data", d));
		assertEquals("Cy", text(r, R.id.submit_name));
		((CheckBox) r.findViewById(R.id.btn_tnc)).setChecked(true);
		assertNull(submit(r));
		assertNull(shadowOf(r).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertEquals("Cy", ((ParticularsData) shadowOf(r).getResultIntent().getSerializableExtra("data")).name);

		// Cancel and the menu trigger both finish the screen and kill the process. The killed list
		// is cleared on each pass so the second check cannot pass on the first one's record.
		for (int id : new int[] { R.id.btn_cancel, R.id.menu_trigger }) {
			ShadowProcess.clearKilledProcesses();
			ParticularsActivity c = open(ParticularsActivity.class, new Intent(PKG + ".PARTICULARS").setPackage(PKG));
			click(c, id);
			assertTrue(c.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
		}
	}

	@Test
	public void scannerChecksCodeRedoesParticularsForAnotherAndShowsTicket() throws Exception {
		UnityActivity u = scanner();
		assertEquals("Searching...", text(u, R.id.scanning_panda));
		assertEquals(View.VISIBLE, shown(u, R.id.reticle));
		// Opening the scanner with particulars sends the start message, shows the reticle and
		// shows the "Searching..." text.
		assertTrue(sent().contains("Selector StartPrizeScanner B"));
		u.requestForParticulars("A");
		String check = "PrizeScanner CheckWinner ";
		// The CheckWinner message carries the particulars as JSON, with the scanned code added.
		ParticularsData d = new Gson().fromJson(last().substring(check.length()), ParticularsData.class);
		assertEquals("Ann ann@mail.com A", d.name + " " + d.email + " " + d.code);
		u.onTicketDetermined("{\"message\":\"You won\",\"animation\":\"1\"}");
		assertEquals(View.GONE, shown(u, R.id.scanning_panda));
		// Once a ticket is shown, a second code sends nothing to the player. Instead it asks for
		// particulars again, through an activity started for a result.
		int n = sent().size();
		u.requestForParticulars("B");
		assertEquals(n, sent().size());
		Intent redo = shadowOf(u).getNextStartedActivityForResult().intent;
		assertEquals("Ann", ((ParticularsData) open(ParticularsActivity.class, new Intent(redo)).getIntent().getSerializableExtra("data")).name);
		// An OK result resets the earlier code A and shows the searching text again, and only then
		// does code B reach CheckWinner.
		shadowOf(u).receiveResult(redo, Activity.RESULT_OK, null);
		assertEquals("PrizeScanner ResetQRCode A", last());
		assertEquals(View.VISIBLE, shown(u, R.id.scanning_panda));
		u.requestForParticulars("B");
		assertTrue(last().startsWith(check) && last().contains("\"code\":\"B\""));

		// The scan-again button follows the avatar flag. After onReset, both buttons stay hidden
		// until the clap starts, and the clap also shows the ticket's message in a dialog.
		u.onAvatarDisplayed("YES");
		assertEquals(View.VISIBLE, shown(u, R.id.btn_scan_again));
		u.onAvatarDisplayed("NO");
		assertEquals(View.GONE, shown(u, R.id.btn_scan_again));
		u.onReset("");
		u.onAvatarDisplayed("YES");
		// With VISIBLE as 0 and GONE as 8, the OR is 0 only when both buttons are visible. It is 8
		// when at least one is gone and neither is invisible.
		assertEquals(View.GONE, shown(u, R.id.btn_share) | shown(u, R.id.btn_scan_again));
		u.onClapStart("");
		assertEquals(View.VISIBLE, shown(u, R.id.btn_share) | shown(u, R.id.btn_scan_again));
		assertEquals("You won", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Scan again stops the player and opens the redo form for a result. Until that result
		// comes back, a new code sends no CheckWinner.
		click(u, R.id.btn_scan_again);
		assertEquals("PrizeScanner StopAll ", last());
		assertEquals(PKG + ".REDO_PARTICULARS", shadowOf(u).getNextStartedActivityForResult().intent.getAction());
		u.requestForParticulars("C");
		assertFalse(last().startsWith(check));
	}

	@Test
	public void screenshotIsCroppedSavedScannedAndSharedWithPrizeText() throws Exception {
		UnityActivity u = scanner();
		u.onTicketDetermined("{\"message\":\"m\",\"animation\":\"2\"}");
		click(u, R.id.btn_share);
		// The screenshot name is eight digits, a dash, six digits and ".png".
		String name = last().substring("PrizeScanner TakeScreenShot ".length());
		assertTrue(name.matches("\\d{8}-\\d{6}\\.png"));
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wait.isShowing());
		// The test writes a PNG under that name at the app's external files path. onPhotoAcquired
		// then closes the wait dialog and starts the share screen.
		File shot = new File(Environment.getExternalStorageDirectory(), "Android/data/" + PKG + "/files/" + name);
		shot.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", shot);
		u.onPhotoAcquired("");
		assertFalse(wait.isShowing());

		Intent share = shadowOf(u).getNextStartedActivity();
		ShareActivity a = open(ShareActivity.class, share);
		// The share screen first asks for a crop of the image. The test runs CropImage itself and
		// hands its result back.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("image/*", crop.getType());
		CropImage c = open(CropImage.class, new Intent(crop));
		click(c, R.id.btn_crop_save);
		Intent cropped = shadowOf(c).getResultIntent();
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), cropped);
		// The share goes out through a chooser. The wrapped ACTION_SEND carries the prize text for
		// animation "2" and the image stream.
		Intent send = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Silver Panda"));
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Sharing also starts ScannerService with the saved file's path. Running the service by
		// hand should register that path with the media scanner.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ScannerService.class.getName(), a.getPackageManager().resolveService(scan, 0).serviceInfo.name);
		String path = scan.getStringExtra("file");
		assertTrue(new File(path).length() > 0);
		Robolectric.buildIntentService(ScannerService.class, scan).create().handleIntent();
		Backend.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(path));

		// Each case pairs an animation value with text the share must contain. The last case turns
		// prizeMode off, so "1" then gives text that is not about a prize.
		String[][] cases = { { "1", "$4,000" }, { "3", "Bronze" }, { "", "hunt for" }, { "1", "Hello Panda" } };
		for (int i = 0; i < 4; i++) {
			ShareActivity b = Robolectric.buildActivity(ShareActivity.class, new Intent(share).putExtra("prizeMode", i < 3)
					.putExtra("message", "{\"animation\":\"" + cases[i][0] + "\"}")).setup().get();
			shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, Activity.RESULT_OK, cropped);
			send = shadowOf(b).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(cases[i][1]));
		}
		// Cancelling the crop finishes the share screen.
		shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());

		// With the screenshot deleted, onPhotoAcquired starts nothing.
		shadowOf(u).clearNextStartedActivities();
		shot.delete();
		click(u, R.id.btn_share);
		u.onPhotoAcquired("");
		assertNull(shadowOf(u).getNextStartedActivity());
	}

	@Test
	public void testScreenShowsArLayout() {
		// TestActivity must contain each of the AR screen's view ids.
		TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
		for (int id : new int[] { R.id.unityPlayer, R.id.reticle, R.id.scanning_panda, R.id.btn_share, R.id.btn_scan_again }) {
			assertNotNull(t.findViewById(id));
		}
	}
}
