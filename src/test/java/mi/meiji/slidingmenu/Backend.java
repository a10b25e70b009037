package mi.meiji.slidingmenu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Test support: the backend stand-in at MeijiApplication.PROD_URL, started once, and a wait that
 * runs the main looper while background work finishes.
 */
public final class Backend {
	private static BackendServer sServer;

	public static synchronized BackendServer start() throws Exception {
		if (sServer == null) {
			sServer = BackendServer.start(URI.create(MeijiApplication.PROD_URL).getPort(),
					new File("stubs/backend"), new File("target/backend-store"));
		}
		return sServer;
	}

	/**
	 * Runs the main looper until the condition holds; fails after 15 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given time while background work goes on. */
	public static void pass(long millis) throws Exception {
		long t = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() > t + millis);
	}
}
