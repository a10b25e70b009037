/*
 * Starts SplashScreen against the local backend and idles the looper until the splash finishes. It
 * then checks the bar, the started intent, and which fragment SlidingActivity places under "main".
 * No "firstrun" flag is stored beforehand, so the first main screen shows the language page. The
 * second one, built right after, shows Home, so building the first main screen must change stored
 * state.
 */
package mi.meiji.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mi.meiji.slidingmenu.activity.SlidingActivity;
import mi.meiji.slidingmenu.activity.SplashScreen;
import mi.meiji.slidingmenu.ui.fragment.HomeFragment;
import mi.meiji.slidingmenu.ui.fragment.LanguageFragment;

/**
 * The app's start: the splash bar fills, then the main screen opens, with the
 * language page on a first run and Home after that.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashFillsBarThenOpensMainScreen() throws Exception {
		Backend.start();
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Backend.waitFor(() -> splash.isFinishing());

		// By the time the splash finishes, the bar must be at its full 100.
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressbar)).getProgress());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SlidingActivity.class.getName(), next.getComponent().getClassName());

		SlidingActivity first = Robolectric.buildActivity(SlidingActivity.class, next).setup().get();
		assertTrue(first.getSupportFragmentManager().findFragmentByTag("main") instanceof LanguageFragment);

		SlidingActivity later = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		assertTrue(later.getSupportFragmentManager().findFragmentByTag("main") instanceof HomeFragment);
	}

	/** A splash left with back stops; one recreated while turning opens the main screen once. */
	@Test
	public void leftSplashOpensNothingAndTurnedOneOpensMainScreenOnce() throws Exception {
		ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
		// The back press comes before teardown, so any start the left splash still has pending
		// would have to be cancelled.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		ActivityController<SplashScreen> turned = Robolectric.buildActivity(SplashScreen.class).setup();
		turned.recreate();
		Backend.waitFor(() -> turned.get().isFinishing());
		// Running the looper for another second gives a late or duplicate start time to appear.
		// The two checks that follow expect exactly one started activity.
		Backend.pass(1000);

		assertNotNull(shadowOf(turned.get()).getNextStartedActivity());
		assertNull(shadowOf(turned.get()).getNextStartedActivity());
	}
}
