/*
 * Opens each menu page of SlidingActivity and checks what it shows against the files the backend
 * serves from stubs/backend. Images are compared by the colour of pixel (1, 1): file() reads it
 * from the served PNG and pixel() from a shown drawable, with 0 for anything that is not a
 * BitmapDrawable. Backend.waitFor loops the main looper while image loading, downloads and HTTP
 * fetches finish on other threads. Tests that need failing requests swap the default ProxySelector
 * through refuse() and put it back in a finally block; tests that hold images back pause the
 * shared ImageLoader, and resumeImages undoes that after each test.
 */
package mi.meiji.slidingmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;
import mi.meiji.slidingmenu.activity.SlidingActivity;
import mi.meiji.slidingmenu.data.VideoData;
import mi.meiji.slidingmenu.fragment.FileDownloader;
import mi.meiji.slidingmenu.ui.fragment.AboutFragment;
import mi.meiji.slidingmenu.util.PrefUtils;

/**
 * The pages reached from the menu (Home with its banners and device registration,
 * News and its detail, Videos, About), each against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * ImageLoader is a process-wide singleton, so a test that fails while loading is paused would
	 * otherwise leave later tests without images.
	 */
	@After
	public void resumeImages() {
		ImageLoader.getInstance().resume();
	}

	@Test
	public void homeTurnsPublishedBannersInSortOrderAndCachesThem() throws Exception {
		long before = System.currentTimeMillis();
		SlidingActivity a = launch();
		assertFrames(a, "banner1", "banner2");
		SharedPreferences cache = a.getSharedPreferences(".cache", Context.MODE_PRIVATE);
		// The cached JSON holds banner3.png while only banner1 and banner2 are shown, so the cache
		// keeps the raw response and filtering and sorting happen on display.
		assertTrue(cache.getString("home_json", "").contains("banner3.png"));
		long time = cache.getLong("home_time", 0);
		// home_time is stored about 5000 ms after the fetch, so it is an expiry time; the upper
		// bound adds 5000 to now for the same reason.
		assertTrue(time >= before + 5000 && time <= System.currentTimeMillis() + 5000);
	}

	@Test
	public void homeUsesACacheYoungerThanFiveSecondsElseFetchesInTheLanguage() throws Exception {
		SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences(".cache", Context.MODE_PRIVATE);
		cache.edit().putString("home_json", "[{\"image_url\":\"" + MeijiApplication.PROD_URL
				+ "files/banner3.png\",\"sort_order\":1,\"publish\":\"1\"}]")
				.putLong("home_time", System.currentTimeMillis() + 5000).commit();
		// An expiry 5 s ahead is still valid, so the cached single banner3 entry is shown without
		// a fetch.
		assertFrames(launch(), "banner3");

		// An expiry equal to now counts as stale; the refetch in Chinese returns a different set,
		// banner2 then banner3, which proves the language reached the request.
		cache.edit().putLong("home_time", System.currentTimeMillis()).commit();
		PrefUtils.setLanguagePreference(RuntimeEnvironment.getApplication(), "zh_CH");
		assertFrames(launch(), "banner2", "banner3");
	}

	@Test
	public void storedTokenReachesDeviceInfoOnce() throws Exception {
		BackendServer server = Backend.start();
		SlidingActivity a = launch();
		Intent service = shadowOf(a.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
		// The registration service is run by hand here since Robolectric only records the start.
		Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
		SharedPreferences gcm = a.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		String token = gcm.getString("device_token", "");
		assertEquals("subscribe /topics/global " + token, ShadowLog.getLogsForTag("GcmPubSub").get(0).msg);
		Intent sent = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
		assertEquals("MY_ACTION", sent.getAction());
		assertEquals(token, sent.getStringExtra("token"));

		// The second launch starts no service because a token is already stored, but it still
		// sends the token to the server, which sets "registered"; the third launch must then send
		// nothing more, so the server holds the token exactly once.
		launch();
		assertNull(shadowOf(a.getApplication()).getNextStartedService());
		Backend.waitFor(() -> gcm.getBoolean("registered", false));
		launch();
		// Waits a second so any late request from the third launch would have arrived before
		// counting.
		Backend.pass(1000);
		assertEquals(1, Collections.frequency(server.deviceTokens(), token));
	}

	@Test
	public void newsListsNewestFirstAndLoadsImagesOverAPlaceholder() throws Exception {
		SlidingActivity a = launch();
		assertFrames(a, "banner1", "banner2");
		ImageLoader.getInstance().clearMemoryCache();
		// Clearing the memory cache and pausing the loader keeps every row on its placeholder, so
		// the placeholder check cannot race a finished load.
		ImageLoader.getInstance().pause();
		open(a, "News");
		ListView list = rows(a, R.id.newslistView);
		String[] titles = { "New Biscuit Flavours", "Panda Spring Treats & More", "Factory Open Day" };
		String[] dates = { "2015-06-15", "2015-03-02", "2014-11-20" };
		int placeholder = pixel(a.getResources().getDrawable(R.drawable.head_default));
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], text(list.getChildAt(i), R.id.title));
			assertEquals(dates[i], text(list.getChildAt(i), R.id.date));
			assertEquals(placeholder, image(list, i));
		}
		assertEquals("Two new biscuit flavours arrive in stores this summer.\n\nLook for the panda on the box.\n\n",
				text(list.getChildAt(0), R.id.content));
		ImageLoader.getInstance().resume();
		// Rows are newest first while their images are news2, news1 and news3, so the image files
		// do not follow the list order.
		Backend.waitFor(() -> image(list, 0) == file("news2") && image(list, 1) == file("news1")
				&& image(list, 2) == file("news3"));
	}

	@Test
	public void newsWarnsWithoutConnectionAndToastsAFailedFetch() throws Exception {
		SlidingActivity a = launch();
		// With no active network ConnectionDetector.isNotConnected returns true, which triggers
		// the connection-error dialog; the refused proxy also makes the fetch itself fail, which
		// triggers the toast.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ProxySelector proxy = refuse();
		try {
			open(a, "News");
			Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			// Restored in finally so a failure here cannot leave later tests unable to reach the
			// server.
			ProxySelector.setDefault(proxy);
		}
		assertEquals("Network failed to get latest news, please try again", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& "Internet Connection Error".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
	}

	@Test
	public void newsTapOpensDetailWithMenuAndBackReturnsToList() throws Exception {
		SlidingActivity a = launch();
		open(a, "News");
		ListView list = rows(a, R.id.newslistView);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Backend.waitFor(() -> a.findViewById(R.id.photo) != null);
		assertEquals("Panda Spring Treats & More", text(a.findViewById(R.id.center_frame), R.id.title));
		TextView content = a.findViewById(R.id.content);
		assertTrue(content.getText().toString().startsWith("The panda is back with new snacks for spring & a colouring contest."));
		// The detail body is Spanned text with an inline ImageSpan; its drawable swaps to the
		// loaded image later, so getCurrent() is read inside the wait.
		Drawable body = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0].getDrawable();
		int want = file("news1");
		Backend.waitFor(() -> pixel(body.getCurrent()) == file("banner2")
				&& pixel(((ImageView) a.findViewById(R.id.photo)).getDrawable()) == want);

		View menu = a.findViewById(R.id.right_frame);
		// The menu pane stays hidden on the detail page until imageView1 is tapped.
		assertEquals(View.INVISIBLE, menu.getVisibility());
		a.findViewById(R.id.imageView1).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());

		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("New Biscuit Flavours", text(rows(a, R.id.newslistView).getChildAt(0), R.id.title));
	}

	/** A row whose image dropped out of the list's small cache asks for it again. */
	@Test
	public void listImagesEvictedFromTheirCacheLoadAgain() throws Exception {
		SlidingActivity a = launch();
		String[][] pages = { { "News", "news2" }, { "Videos", "thumb2" } };
		for (String[] page : pages) {
			open(a, page[0]);
			ListView list = rows(a, page[0].equals("News") ? R.id.newslistView : R.id.videolistView);
			int want = file(page[1]);
			Backend.waitFor(() -> image(list, 0) == want);
			BaseAdapter adapter = (BaseAdapter) list.getAdapter();
			// The adapter's private mCache LruCache is reached by reflection and emptied, and
			// ImageLoader's memory cache is cleared too, so the next row view must fetch again.
			Field cache = adapter.getClass().getDeclaredField("mCache");
			cache.setAccessible(true);
			((LruCache<?, ?>) cache.get(adapter)).evictAll();
			ImageLoader.getInstance().clearMemoryCache();
			// getView with a null convertView builds a fresh row on every poll, so the loop
			// succeeds only when a new row gets the image back.
			Backend.waitFor(() -> pixel(((ImageView) adapter.getView(0, null, list).findViewById(R.id.image))
					.getDrawable()) == want);
		}
	}

	/** Images that arrive, or fail, after their news page was left are dropped without a crash. */
	@Test
	public void newsImagesEndingAfterThePageWasLeftAreDropped() throws Exception {
		SlidingActivity a = launch();
		assertFrames(a, "banner1", "banner2");
		ImageLoader loader = ImageLoader.getInstance();
		loader.clearMemoryCache();
		loader.clearDiscCache();
		// Pausing holds the news and detail images pending, so they finish only after the page has
		// been swapped for About.
		loader.pause();
		open(a, "News");
		ListView list = rows(a, R.id.newslistView);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Backend.waitFor(() -> a.findViewById(R.id.photo) != null);
		open(a, "About");
		loader.resume();
		Backend.pass(1500);

		loader.clearMemoryCache();
		loader.clearDiscCache();
		loader.pause();
		open(a, "News");
		rows(a, R.id.newslistView);
		open(a, "About");
		// The second round refuses every request, so the pending loads end in failure after the
		// page was left.
		ProxySelector proxy = refuse();
		try {
			loader.resume();
			Backend.pass(1500);
		} finally {
			ProxySelector.setDefault(proxy);
		}
		// Reaching this line without a crash and still on About is the whole check for both
		// rounds.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("main") instanceof AboutFragment);
	}

	@Test
	public void videoTapDownloadsIntoMeijiThenOpensFromThereAndShares() throws Exception {
		SlidingActivity a = launch();
		open(a, "Videos");
		ListView list = rows(a, R.id.videolistView);
		String[] titles = { "Baking with the Panda", "Panda Dance", "Meiji Factory Tour" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((VideoData.VideoItem) list.getItemAtPosition(i)).title);
		}
		assertEquals(titles[0], text(list.getChildAt(0), R.id.title));
		list.getChildAt(0).findViewById(R.id.image).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Downloading file...", shadowOf(progress).getTitle());
		// The download lands in the public Pictures directory under Meiji, named after the served
		// file.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Meiji/video2.mp4");
		// A one-element array lets the lambda store the intent it found, since captured locals
		// must be effectively final.
		Intent[] next = new Intent[1];
		Backend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertFalse(progress.isShowing());
		assertView(next[0], file);
		// The saved bytes must equal the served file, so the download is complete and unaltered.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/video2.mp4")), Files.readAllBytes(file.toPath()));

		list.getChildAt(0).findViewById(R.id.image).performClick();
		assertView(shadowOf(a).getNextStartedActivity(), file);
		// The second tap finds the file already there and opens it at once: no new progress
		// dialog, the latest dialog is still the first one.
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());

		list.getChildAt(0).findViewById(R.id.btn_share).performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("Baking with the Panda"));
		assertTrue(text.contains(Backend.start().baseUrl() + "files/video2.mp4"));
	}

	@Test
	public void videoShareBeforeDownloadDownloadsAndCancelStopsIt() throws Exception {
		SlidingActivity a = launch();
		open(a, "Videos");
		ListView list = rows(a, R.id.videolistView);
		PausedExecutorService background = new PausedExecutorService();
		// The paused executor holds the download task, so the cancel below is pressed before any
		// transfer begins; runAll then lets the task see the cancel.
		ShadowPausedAsyncTask.overrideExecutor(background);
		list.getChildAt(1).findViewById(R.id.btn_share).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Downloading file...", shadowOf(progress).getTitle());
		progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		background.runAll();
		Backend.waitFor(() -> ShadowLog.getLogsForTag(FileDownloader.class.getName()).stream()
				.anyMatch(l -> l.msg.equals("Cancelled")));
		assertFalse(progress.isShowing());
		// After a cancel neither the viewer nor the share chooser may be started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheServersPage() throws Exception {
		SlidingActivity a = launch();
		open(a, "About");
		ShadowWebView.LoadData[] page = new ShadowWebView.LoadData[1];
		Backend.waitFor(() -> a.findViewById(R.id.webView) != null
				&& (page[0] = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadData()) != null);
		String html = new String(Files.readAllBytes(Paths.get("stubs/backend/1/about.html")), "UTF-8");
		// The page is loaded as data, with {server} in the stored HTML replaced by the server's
		// base URL.
		assertEquals(html.replace("{server}", Backend.start().baseUrl()), page[0].data);
		assertEquals("text/html; charset=UTF-8", page[0].mimeType);
	}

	private static SlidingActivity launch() throws Exception {
		Backend.start();
		// Granting storage up front avoids the permission dialog that MainScreenTest covers.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		RuntimeEnvironment.getApplication().getSharedPreferences("meiji", Context.MODE_PRIVATE).edit()
				.putBoolean("firstrun", false).commit();
		return Robolectric.buildActivity(SlidingActivity.class).setup().get();
	}

	/** Opens the menu and taps the page's label in it. */
	private static void open(SlidingActivity a, String label) {
		a.findViewById(R.id.menu_trigger).performClick();
		// The menu ListView is the first child of the right pane.
		ListView menu = (ListView) ((ViewGroup) a.findViewById(R.id.right_frame)).getChildAt(0);
		// Every position whose item equals the label is tapped, not only the first.
		for (int i = 0; i < menu.getCount(); i++) {
			if (label.equals(menu.getItemAtPosition(i))) {
				menu.performItemClick(null, i, i);
			}
		}
	}

	private static ListView rows(SlidingActivity a, int id) throws Exception {
		// Waits until the list exists and has laid out at least one row, which needs the fetch to
		// have returned.
		Backend.waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getChildCount() > 0);
		return a.findViewById(id);
	}

	private static void assertFrames(SlidingActivity a, String... banners) throws Exception {
		ImageView rotating = a.findViewById(R.id.rotating);
		// The banner view shows an AnimationDrawable only once all banners have loaded; frames are
		// then checked in order against the named files.
		Backend.waitFor(() -> rotating.getDrawable() instanceof AnimationDrawable);
		AnimationDrawable frames = (AnimationDrawable) rotating.getDrawable();
		assertEquals(banners.length, frames.getNumberOfFrames());
		for (int i = 0; i < banners.length; i++) {
			assertEquals(file(banners[i]), pixel(frames.getFrame(i)));
		}
	}

	private static void assertView(Intent chooser, File file) {
		// The started intent is a chooser, so the real view intent sits in its EXTRA_INTENT.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("video/mp4", view.getType());
	}

	/** Sends requests through a proxy that refuses them, as with the server down; returns the old selector. */
	private static ProxySelector refuse() throws Exception {
		ProxySelector proxy = ProxySelector.getDefault();
		// Binding port 0 picks a free port, and closing the socket at the end of the try leaves
		// that port refusing connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
		}
		return proxy;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int image(ListView list, int row) {
		return pixel(((ImageView) list.getChildAt(row).findViewById(R.id.image)).getDrawable());
	}

	private static int pixel(Drawable d) {
		// (1, 1) is a fixed sample point; any drawable that is not a bitmap returns 0, which no
		// served image is expected to produce there.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
	}

	private static int file(String name) {
		return BitmapFactory.decodeFile("stubs/backend/files/" + name + ".png").getPixel(1, 1);
	}
}
