/*
 * Starts the launcher activity under Robolectric against a shared stub server and backend, then
 * compares the screen with the backend's data: the logged-in user's name, the share keys copied
 * into Constants, the tag list and the start stats sent for that user. Other tests click through
 * the tabs and side menu, rebuild the activity to see that restored tabs keep their game, and
 * start a device with no id to see the login refused and nothing asked after it. Each test calls
 * freshDevice before starting the screen, and tests that read the server log start from a saved
 * index.
 */
package com.galvito.video;

import static com.galvito.video.ShellTestSupport.GAME_ID;
import static com.galvito.video.ShellTestSupport.PACKAGE;
import static com.galvito.video.ShellTestSupport.backend;
import static com.galvito.video.ShellTestSupport.freshDevice;
import static com.galvito.video.ShellTestSupport.idleFor;
import static com.galvito.video.ShellTestSupport.idleUntil;
import static com.galvito.video.ShellTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.galrotro.model.VideoTagModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StubServer;
import stubs.server.VideoBackend;

/** The launcher logs the device in and fills its menu, settings, keys and tags; tabs and menu work. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	/** Also the README's start: server, device id, launcher, screenshot, what the server received. */
	@Test
	public void startLogsInAndFillsTheScreen() throws Exception {
		StubServer server = StubServer.shared();
		final VideoBackend backend = backend();
		// The server log is shared, so only the lines after this index belong to this test.
		int before = server.received.size();
		freshDevice("860000000000006");
		// A leftover tag added before start must be gone afterwards; the later equality with the
		// served list fails if the launcher appends to the list instead of replacing it.
		Constants.VIDE_TAG_MODELS.add(new VideoTagModel(-5, "stale"));
		final YxtlMainActivity main = startMain().get();
		final TextView slideName = (TextView) main.findViewById(R.id.tv_slide_name);
		// The requests finish asynchronously, so the test idles until all four results are in; the
		// stats lookup needs the user id, which exists only after login.
		idleUntil("login, share key, tags and start stats", new Callable<Boolean>() {
			public Boolean call() {
				return slideName.getText().length() > 0 && !Constants.WX_KEY.isEmpty()
						&& Constants.VIDE_TAG_MODELS.size() == backend.tags(GAME_ID).size()
						&& startStats(backend, main.app.getUserDao().getUserId()) != null;
			}
		});

		String session = main.app.getSessionDao().getSessionId();
		VideoBackend.User user = backend.user(session);
		assertEquals(user.name, slideName.getText().toString());
		assertEquals(user.name, text(main, R.id.tv_settings_name));
		assertEquals(backend.shareKey(GAME_ID, PACKAGE), Constants.WX_KEY);
		assertEquals(backend.shareKey(GAME_ID, PACKAGE), Constants.SINA_KEY);
		List<String> tags = new ArrayList<String>();
		for (VideoTagModel tag : Constants.VIDE_TAG_MODELS) {
			tags.add(tag.getTagId() + ":" + tag.getTagName());
		}
		List<String> served = new ArrayList<String>();
		for (VideoBackend.Tag tag : backend.tags(GAME_ID)) {
			served.add(tag.id + ":" + tag.name);
		}
		assertEquals(served, tags);
		Map<String, Object> stats = startStats(backend, user.id);
		// The device hash is Utils.md5 of the id's UTF-8 text, so the id given to freshDevice must
		// give the same hash here.
		assertEquals(Utils.getInstance().md5("860000000000006"), stats.get("device_hash"));
		assertEquals((long) GAME_ID, stats.get("game_id"));
		// the user's database is the app's own, not a file on the shared card
		assertTrue(main.getDatabasePath("galrotro").isFile());
		assertFalse(new File(Constants.ROOTPATH, "galrotro").exists());

		// The screenshot and the printed request lines are output for a reader; the only check on
		// them is that the image file is not empty.
		File png = ShellTestSupport.screenshot(main.getWindow().getDecorView(), "main-screen.png");
		System.out.println("screenshot: " + png);
		System.out.println("server received:");
		for (String line : new ArrayList<String>(server.received).subList(before, server.received.size())) {
			System.out.println("  " + line);
		}
		assertTrue(png.length() > 0);
	}

	@Test
	public void tabsAndMenuSwitchPages() throws Exception {
		freshDevice("860000000000016");
		YxtlMainActivity main = startMain().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		int[] tabs = {R.id.tv_new_video, R.id.tv_rank_video, R.id.tv_raiders_video, R.id.tv_my_video};
		int selected = main.getResources().getColor(R.color.font_color);
		int plain = main.getResources().getColor(R.color.tab_title);
		// Tabs are clicked out of order so the pager also jumps over pages and back; after each
		// click only that tab may have the selected colour and every other tab the plain one.
		for (int index : new int[] {1, 3, 2, 0}) {
			main.findViewById(tabs[index]).performClick();
			idleFor(50);
			assertEquals(index, pager.getCurrentItem());
			for (int i = 0; i < tabs.length; i++) {
				assertEquals("tab " + i + " after " + index, i == index ? selected : plain,
						((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
			}
		}
		assertEquals("Popular", pager.getAdapter().getPageTitle(1).toString());

		// Settings hides the main content and the back-to-game button and shows the settings
		// title; home brings back the main content and title, and back finishes the activity.
		main.findViewById(R.id.ll_slide_settings).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.settings_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ignored_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_setting_title).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_back_game).getVisibility());
		main.findViewById(R.id.ll_slide_home).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.settings_layout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ignored_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_title).getVisibility());
		assertFalse(main.isFinishing());
		main.findViewById(R.id.ll_slide_back).performClick();
		assertTrue(main.isFinishing());
	}

	/** A screen the system rebuilds (a turn) gets its tabs back with their game: pages and video folder; the old tab's late scan is dropped. */
	@Test
	public void rebuiltScreenKeepsTheGameInItsTabs() throws Exception {
		freshDevice("860000000000026");
		// The same recording goes into this game's folder and into a sibling folder of another
		// game, so a count of 1 shows that the list was taken from this game's folder only.
		File dir = MyVideoTestSupport.videoDir();
		MyVideoTestSupport.copyVideo("rec_4s", dir, "mine.mp4");
		MyVideoTestSupport.copyVideo("rec_4s", new File(dir.getParentFile(), "other.game"), "theirs.mp4");
		List<Runnable> scans = new ArrayList<Runnable>();
		// Scans started before the rebuild are queued here instead of run, so the old screen's
		// work can be run only after recreate; switching to Runnable::run makes later tasks run at
		// once.
		ShadowPausedAsyncTask.overrideExecutor(scans::add);
		ActivityController<YxtlMainActivity> screen = startMain();
		screen.get().findViewById(R.id.tv_my_video).performClick();
		idleFor(50);
		YxtlMainActivity main = screen.recreate().get();
		// the first screen's scan ends after the turn
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Runnable scan : scans) {
			scan.run();
		}
		final MyVideoFragment videos = restored(main, MyVideoFragment.class);
		idleUntil("the video list", () -> videos.getListAdapter() != null);
		// One entry shows that the late result of the first screen's scan was dropped and the
		// rebuilt tab listed its own folder.
		assertEquals(1, videos.getListAdapter().getCount());
		// The guide tab has loaded its page with the game id after the restore; the new and
		// popular tabs are checked after a click, and by prefix only.
		assertEquals("http://m.gamevideo.example/games/tags/?game_id=" + GAME_ID, lastUrl(restored(main, VideoRaidersFragment.class)));
		main.findViewById(R.id.tv_new_video).performClick();
		idleFor(50);
		assertTrue(lastUrl(restored(main, NewVideoFragment.class)).startsWith("https://m.videosite.example/videos/new/?game_id=" + GAME_ID));
		assertTrue(lastUrl(restored(main, RankFragment.class)).startsWith("https://m.videosite.example/videos/popular/?game_id=" + GAME_ID));
	}

	/** The tab of this type that the rebuilt screen's fragment manager restored. */
	private static <T extends Fragment> T restored(YxtlMainActivity main, Class<T> type) {
		// The tab is found by type in the fragment manager's list, where the restored instances
		// live; if no fragment of that type is there, the test fails.
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(tab)) {
				return type.cast(tab);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String lastUrl(Fragment tab) {
		// The last URL the tab's web view was asked to load, read through its Robolectric shadow.
		return shadowOf(WebPagesTest.webView(tab)).getLastLoadedUrl();
	}

	/** A phone without a device id gets no account: nothing is asked after the refused login. */
	@Test
	public void withoutDeviceIdNoUserIsShown() throws Exception {
		StubServer server = StubServer.shared();
		int before = server.received.size();
		// With no device id, login is sent once and answered with 400; no session is stored and no
		// share or tag request follows, which the loop over the server log checks.
		freshDevice(null);
		YxtlMainActivity main = startMain().get();
		// A fixed idle of 1.5 s is used because the test waits for requests that must not happen.
		idleFor(1500);
		assertEquals("", text(main, R.id.tv_slide_name));
		assertNull(main.app.getSessionDao());
		assertTrue(Constants.VIDE_TAG_MODELS.isEmpty());
		int logins = 0;
		for (String line : new ArrayList<String>(server.received).subList(before, server.received.size())) {
			if (line.startsWith("POST /users/device/login/")) {
				assertTrue(line, line.startsWith("POST /users/device/login/ -> 400"));
				logins++;
			}
			assertFalse(line, line.startsWith("POST /configuration/share/") || line.startsWith("POST /games/tags/"));
		}
		assertEquals(1, logins);
	}

	/**
	 * Returns the first SdkStart entry for this user, or null if none has arrived. It iterates
	 * over a copy of the stats list, and the user id is compared as a Long.
	 */
	private static Map<String, Object> startStats(VideoBackend backend, int userId) {
		for (Map<String, Object> stats : new ArrayList<Map<String, Object>>(backend.stats)) {
			if ("SdkStart".equals(stats.get("msg_type")) && Long.valueOf(userId).equals(stats.get("user_id"))) {
				return stats;
			}
		}
		return null;
	}

	private static String text(YxtlMainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
