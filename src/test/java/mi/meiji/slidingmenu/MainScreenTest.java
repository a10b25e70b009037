/*
 * Drives SlidingActivity through Robolectric against the backend server that Backend starts,
 * checking screen state through the fragments in R.id.center_frame and R.id.right_frame. The
 * helpers build an activity, optionally skip the first-run language screen, flush the main looper
 * so pending fragment transactions land, and press keys and buttons. Each test chains several
 * steps, so a later assertion depends on the state left by the earlier ones. Any activity that
 * finishes and starts another is followed by opening a new activity from the started intent.
 */
package mi.meiji.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.example.slidingmenu.view.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mi.meiji.slidingmenu.activity.SlidingActivity;
import mi.meiji.slidingmenu.fragment.HolidayLandingFragment;
import mi.meiji.slidingmenu.fragment.LegoLandFragment;
import mi.meiji.slidingmenu.fragment.LegoLandRegisterFragment;
import mi.meiji.slidingmenu.fragment.NavigationControllerFragment;
import mi.meiji.slidingmenu.ui.fragment.AboutFragment;
import mi.meiji.slidingmenu.ui.fragment.GoldenPandaInteractiveFragment;
import mi.meiji.slidingmenu.ui.fragment.HomeFragment;
import mi.meiji.slidingmenu.ui.fragment.LanguageFragment;
import mi.meiji.slidingmenu.ui.fragment.NewsDetailFragment;
import mi.meiji.slidingmenu.ui.fragment.NewsListFragment;
import mi.meiji.slidingmenu.ui.fragment.VideoListFragment;
import mi.meiji.slidingmenu.util.PrefUtils;

/**
 * Language choice, menu and routes, back key, storage permission and
 * screen tracking on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * setup() takes the activity through create, start and resume; a null intent gives a plain
	 * launch. The server is started first so network calls made during launch have something to
	 * reach.
	 */
	private static SlidingActivity open(Intent intent) throws Exception {
		Backend.start();
		return Robolectric.buildActivity(SlidingActivity.class, intent).setup().get();
	}

	/**
	 * Clearing "firstrun" skips the language screen, so the center frame opens on Home; open(null)
	 * without this shows the language buttons instead.
	 */
	private static SlidingActivity home() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("meiji", 0).edit().putBoolean("firstrun", false).commit();
		return open(null);
	}

	/**
	 * Idling first runs any queued fragment transaction, so the fragment returned is the one the
	 * last action asked for.
	 */
	private static Fragment main(SlidingActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	private static ListView menu(SlidingActivity a) {
		return (ListView) a.getSupportFragmentManager().findFragmentById(R.id.right_frame).getView();
	}

	/**
	 * The result is whether the activity consumed the key: true means it handled back itself,
	 * false lets the exit prompt or the default path run.
	 */
	private static boolean back(SlidingActivity a) {
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void click(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunChoosesLanguageForStringsAndMenu() throws Exception {
		SlidingActivity a = open(null);
		click(main(a), R.id.btn_chinese);
		assertEquals("zh_CH", PrefUtils.getLanguagePreference(a, ""));
		assertTrue(a.isFinishing());
		// The language click finishes this activity and starts a new one; replaying that intent
		// yields the relaunched screen in the chosen language.
		SlidingActivity zh = open(shadowOf(a).getNextStartedActivity());
		assertTrue(main(zh) instanceof HomeFragment);
		assertEquals("请选择语言", zh.getString(R.string.language_title));
		assertEquals("首页", menu(zh).getItemAtPosition(0));
		zh.findViewById(R.id.menu_trigger).performClick();
		// Menu position 5 is the language page, as the pages array in the next test also shows.
		menu(zh).performItemClick(null, 5, 5);
		click(main(zh), R.id.btn_english);
		// Read through the first, finished activity, which shows the preference is stored app-wide
		// rather than per activity.
		assertEquals("en", PrefUtils.getLanguagePreference(a, ""));
		SlidingActivity en = open(shadowOf(zh).getNextStartedActivity());
		assertEquals("Home", menu(en).getItemAtPosition(0));
		assertEquals("Choose your language", en.getString(R.string.language_title));
	}

	@Test
	public void menuShowsEachPageAndNavToPage1Routes() throws Exception {
		SlidingActivity a = home();
		SlidingMenu m = a.findViewById(R.id.slidingMenu);
		// navToPage with "About" leaves Home in place; only navToPage1 routes by name below.
		a.navToPage("About");
		assertTrue(main(a) instanceof HomeFragment);
		Class<?>[] pages = { HomeFragment.class, AboutFragment.class, NewsListFragment.class, VideoListFragment.class,
				GoldenPandaInteractiveFragment.class, LanguageFragment.class };
		// i % 6 maps i = 6 to position 0, so positions 1 to 5 are tapped first and the loop ends
		// back on Home; each tap must also shut the menu.
		for (int i = 1; i <= 6; i++) {
			a.findViewById(R.id.menu_trigger).performClick();
			assertTrue(m.isOpen());
			menu(a).performItemClick(null, i % 6, i % 6);
			assertFalse(m.isOpen());
			assertEquals(pages[i % 6], main(a).getClass());
		}
		// routes and routed pair up by index; the route name is passed as the assertion message so
		// a failing entry is named.
		String[] routes = { "About", "News", "Video", "MEIJI", "LEGO", "HOLIDAY", "lego-particular", "Home" };
		Class<?>[] routed = { AboutFragment.class, NewsListFragment.class, VideoListFragment.class,
				GoldenPandaInteractiveFragment.class, LegoLandFragment.class, NavigationControllerFragment.class,
				LegoLandRegisterFragment.class, HomeFragment.class };
		for (int i = 0; i < routes.length; i++) {
			a.navToPage1(routes[i]);
			assertEquals(routes[i], routed[i], main(a).getClass());
		}
	}

	@Test
	public void backPopsHolidayPageAsksExitAndGoesToListOrHome() throws Exception {
		SlidingActivity a = home();
		a.navToPage1("HOLIDAY");
		Fragment nav = main(a);
		// btn_start on the holiday landing page pushes a second page onto the navigation
		// fragment's child back stack.
		click(nav.getChildFragmentManager().findFragmentById(R.id.nav_frame), R.id.btn_start);
		assertTrue(back(a));
		assertTrue(main(a) == nav && nav.getChildFragmentManager().getBackStackEntryCount() == 0);
		assertTrue(nav.getChildFragmentManager().findFragmentById(R.id.nav_frame) instanceof HolidayLandingFragment);
		// With nothing left to pop, back is not consumed and the exit prompt appears; the dialog
		// is kept and confirmed only at the end, after other pages were visited.
		assertFalse(back(a));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Really Exit?", shadowOf(exit).getTitle());

		a.navToPage1("News");
		ListView list = main(a).getView().findViewById(R.id.newslistView);
		Backend.waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		assertTrue(main(a) instanceof NewsDetailFragment);
		assertTrue(back(a));
		assertTrue(main(a) instanceof NewsListFragment);
		a.navToPage1("About");
		main(a);
		assertTrue(back(a));
		assertTrue(main(a) instanceof HomeFragment);

		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		main(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusedStorageExplainsAndOpensAppSettings() throws Exception {
		SlidingActivity a = home();
		// The activity asks for both storage permissions on launch, in this order.
		String[] p = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		assertEquals("android.permission.WRITE_EXTERNAL_STORAGE,android.permission.READ_EXTERNAL_STORAGE",
				String.join(",", p));
		// 0 is a grant and -1 a denial; both granted shows nothing, while one denial is enough for
		// the explanation dialog.
		a.onRequestPermissionsResult(0, p, new int[] { 0, 0 });
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a.onRequestPermissionsResult(0, p, new int[] { 0, -1 });
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Enable Permission", shadowOf(d).getTitle());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		main(a);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:mi.meiji.slidingmenu", settings.getDataString());
		shadowOf(a.getApplication()).grantPermissions(p);
		// Once both are granted, a fresh launch requests nothing.
		assertNull(shadowOf(open(null)).getLastRequestedPermission());
	}

	@Test
	public void screensReportTheirNames() throws Exception {
		SlidingActivity a = open(null);
		main(a);
		MeijiApplication app = (MeijiApplication) a.getApplication();
		assertEquals("/language", app.analyticsTracker.get("&cd"));
		click(main(a), R.id.btn_english);
		SlidingActivity b = open(shadowOf(a).getNextStartedActivity());
		assertEquals("/home", app.analyticsTracker.get("&cd"));
		b.navToPage1("News");
		ListView list = main(b).getView().findViewById(R.id.newslistView);
		// "/news" is checked before the list adapter exists, so the name is set when the page
		// opens, not when its data arrives.
		assertEquals("/news", app.analyticsTracker.get("&cd"));
		Backend.waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 1, 1);
		main(b);
		assertEquals("/news/Panda Spring Treats & More", app.analyticsTracker.get("&cd"));
		b.navToPage1("About");
		main(b);
		assertEquals("/about", app.analyticsTracker.get("&cd"));
	}
}
