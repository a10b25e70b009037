package mi.meiji.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mi.meiji.slidingmenu.activity.SlidingActivity;
import mi.meiji.slidingmenu.activity.SplashScreen;
import mi.meiji.slidingmenu.ui.fragment.HomeFragment;
import mi.meiji.slidingmenu.ui.fragment.LanguageFragment;

/**
 * Job 1, and the app's start: the splash bar fills, then the main screen opens, with the
 * language page on a first run and Home after that.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashFillsBarThenOpensMainScreen() throws Exception {
		Backend.start();
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Backend.waitFor(() -> splash.isFinishing());

		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressbar)).getProgress());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SlidingActivity.class.getName(), next.getComponent().getClassName());

		SlidingActivity first = Robolectric.buildActivity(SlidingActivity.class, next).setup().get();
		assertTrue(first.getSupportFragmentManager().findFragmentByTag("main") instanceof LanguageFragment);

		SlidingActivity later = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		assertTrue(later.getSupportFragmentManager().findFragmentByTag("main") instanceof HomeFragment);
	}
}
