/*
 * Runs the holiday campaign inside a NavigationControllerFragment tagged "main". Its child manager
 * holds the current page in nav_frame, and the helpers find views on that page after idling the
 * looper. The tests cover prefilling from saved credentials, saving and clearing, the result
 * picture for each type, and the form run directly without an activity.
 */
package mi.meiji.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mi.meiji.slidingmenu.activity.SlidingActivity;
import mi.meiji.slidingmenu.fragment.HolidayDoneFragment;
import mi.meiji.slidingmenu.fragment.HolidayLandingFragment;
import mi.meiji.slidingmenu.fragment.HolidayRegisterFragment;
import mi.meiji.slidingmenu.fragment.NavigationControllerFragment;

/**
 * The holiday campaign and the form's rules: NRIC check, age clamp, order of checks.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayTest {
	private SlidingActivity a;

	private void start() throws Exception {
		Backend.start();
		// Storing "firstrun" as false lets navToPage1 start from the regular main screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("meiji", 0).edit().putBoolean("firstrun", false).commit();
		a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		a.navToPage1("HOLIDAY");
	}

	private NavigationControllerFragment nav() {
		// Idling first commits any pending fragment transactions before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return (NavigationControllerFragment) a.getSupportFragmentManager().findFragmentByTag("main");
	}

	private Fragment page() {
		return nav().getChildFragmentManager().findFragmentById(R.id.nav_frame);
	}

	@SuppressWarnings("unchecked")
	private <T> T v(int id) {
		return (T) page().getView().findViewById(id);
	}

	private String text(int id) {
		return this.<EditText>v(id).getText().toString();
	}

	private void click(int id) {
		this.<View>v(id).performClick();
	}

	@Test
	public void landingFormAndResultPages() throws Exception {
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("holiday-credential", 0);
		saved.edit().putString("name", "Ann").putString("ic", "S1234567D").putString("contact", "91234567")
				.putString("email", "ann@mail.com").putString("gender", "Female").putString("age", "30").commit();
		start();
		// The landing page loads the text_html string resource into its WebView.
		assertEquals(a.getString(R.string.text_html), shadowOf(this.<WebView>v(R.id.webView)).getLastLoadData().data);
		click(R.id.btn_start);
		assertEquals("Ann S1234567D 91234567 ann@mail.com 30", text(R.id.submit_name) + " " + text(R.id.submit_ic) + " "
				+ text(R.id.submit_contact) + " " + text(R.id.submit_email) + " " + text(R.id.submit_age));
		// Saved gender "Female" selects spinner position 1.
		assertEquals(1, this.<Spinner>v(R.id.submit_gender).getSelectedItemPosition());
		this.<EditText>v(R.id.submit_name).setText("Bo");
		this.<CheckBox>v(R.id.btn_tnc).setChecked(true);
		click(R.id.btn_scan);
		// Submitting with the terms checked saves the edited name.
		assertEquals("Bo", saved.getString("name", ""));
		click(R.id.btn_clear);
		// Clear empties the fields and removes every saved entry.
		assertEquals("", text(R.id.submit_name) + text(R.id.submit_ic) + text(R.id.submit_age));
		assertTrue(saved.getAll().isEmpty());
		click(R.id.btn_cancel);
		assertTrue(page() instanceof HolidayLandingFragment);

		int[] pictures = { R.drawable.contest_win_luggage, R.drawable.contest_win_backpack, R.drawable.contest_no_win };
		// pictures[type - 2] maps types 2 to 4 onto the three images, so type 3 expects the
		// backpack picture.
		for (int type = 2; type <= 4; type++) {
			nav().pushFragment(HolidayDoneFragment.create(type));
			assertEquals(pictures[type - 2], shadowOf(this.<ImageView>v(R.id.rel10).getDrawable()).getCreatedFromResId());
		}
		NavigationControllerFragment done = nav();
		// Start on the done page replaces the whole controller, so nav() returns a new instance
		// that opens on the landing page.
		click(R.id.btn_start);
		assertNotSame(done, nav());
		assertTrue(page() instanceof HolidayLandingFragment);
	}

	@Test
	public void formChecksInOrderAndClampsAge() throws Exception {
		start();
		nav();
		click(R.id.btn_start);
		nav();
		this.<EditText>v(R.id.submit_name).setText("Bo");
		this.<EditText>v(R.id.submit_email).setText("bo");
		// The arrays line up by step, and each step types one field and expects the next error.
		// The order is age, NRIC, blank fields, phone, email, then terms. Contact is typed twice
		// because seven digits fail and eight pass, and step 0 types nothing.
		int[] fields = { 0, R.id.submit_age, R.id.submit_ic, R.id.submit_contact, R.id.submit_contact, R.id.submit_email };
		String[] typed = { null, "30", "S1234567D", "1234567", "12345678", "bo@mail.com" };
		String[] toasts = { "Invalid age", "Invalid NRIC", "Please fill in all fields", "Invalid phone number",
				"Invalid email", "Please agree to the Terms and Conditions first" };
		for (int i = 0; i < toasts.length; i++) {
			if (i > 0) {
				this.<EditText>v(fields[i]).setText(typed[i]);
			}
			click(R.id.btn_scan);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// Age is clamped as it is typed: appending "1" to "15" gives 151, which becomes 150 with
		// the invalid-age toast. Appending "a" to "007" leaves 7, with the leading zeros and the
		// letter dropped.
		EditText age = v(R.id.submit_age);
		age.setText("15");
		age.append("1");
		assertEquals("150", age.getText().toString());
		assertEquals("Invalid age", ShadowToast.getTextOfLatestToast());
		age.setText("007");
		age.append("a");
		assertEquals("7", age.getText().toString());
	}

	@Test
	public void nricRule() {
		// onValidate is called on a fragment that is never attached.
		HolidayRegisterFragment form = new HolidayRegisterFragment();
		for (String good : new String[] { "S1234567D", "T1234567J", "F1234567N", "G1234567X" }) {
			assertTrue(good, form.onValidate(good));
		}
		// The rejected cases cover a wrong final letter for the same digits, a final letter valid
		// only for another prefix, six or eight digits, and an unlisted first letter.
		for (String bad : new String[] { "S1234567A", "T1234567D", "G1234567N", "S123456D", "S12345678D", "A1234567D" }) {
			assertFalse(bad, form.onValidate(bad));
		}
	}
}
