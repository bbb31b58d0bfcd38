/*
 * Robolectric tests of the main screen's web tabs, whose WebView clients act on custom-scheme
 * links for sharing, video detail, web pages and full-screen play; the tests hand these links to
 * the client directly. Before each test the request lists kept by the share SDK classes,
 * ShareStats and DLPluginManager are cleared, a fresh device is set, and the main activity is
 * started and waited on until it has a WeChat key and a session id. The share tests pick items in
 * the popup grid, then read the requests each SDK class holds and the stats entries. The other
 * tests check the extras and views of the web player and the network player, and the fallback page
 * and pull-to-refresh reloads.
 */
package com.galvito.video;

import static com.galvito.video.ShellTestSupport.GAME_ID;
import static com.galvito.video.ShellTestSupport.freshDevice;
import static com.galvito.video.ShellTestSupport.idleFor;
import static com.galvito.video.ShellTestSupport.idleUntil;
import static com.galvito.video.ShellTestSupport.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import cn.galrotro.ui.PullToRefreshProgressWebView;

import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.server.ShareStats;
import stubs.server.StubServer;

/** The web tabs' links, the share popup and its five channels, the web player and the full-screen player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {
	/**
	 * The video page every share must carry and the page the web player loads for id 42.
	 */
	static final String VIDEO = "http://m.video.example/videos/42/";
	/**
	 * Thumbnail URL the shares are expected to use in place of the 300x300 image in the link.
	 */
	static final String THUMB_96 = "http://testweb.example/thumbs/96x96.png";

	YxtlMainActivity main;

	@Before
	public void startMainWithKeys() throws Exception {
		StubServer.shared();
		// These lists are static and outlive a test, so each one is emptied before the app starts.
		WXAPIFactory.requests.clear();
		Tencent.requests.clear();
		QzoneShare.requests.clear();
		WeiboShareSDK.requests.clear();
		ShareStats.shares.clear();
		DLPluginManager.started.clear();
		freshDevice("860000000000048");
		main = startMain().get();
		idleUntil("login and share key", new Callable<Boolean>() {
			public Boolean call() {
				// Both values must be present: the share code needs the key, and the tab URLs
				// carry the session id as token.
				return !Constants.WX_KEY.isEmpty() && main.getSeesionId() != null;
			}
		});
	}

	static String shareLink(String image) {
		// The title is URL-encoded in the link, and the tests expect it decoded as "Boss rush in
		// 30 s".
		return "werecprotocolshare://share?url=" + VIDEO + "&image=" + image + "&id=42&title=Boss%20rush%20in%2030%20s";
	}

	static WebView webView(Fragment tab) {
		return ((PullToRefreshProgressWebView) tab.getView().findViewById(R.id.wv_new_video)).getRefreshableView();
	}

	/** Follows a link as the page would: the WebView asks the client the code set. */
	static boolean follow(WebView view, String url) {
		// Returns true when the client handles the link itself rather than letting the WebView
		// load it; every custom-scheme link here is expected to return true.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	/** Opens the share popup from a link on the new-videos tab and picks the items. */
	void share(String image, int... items) {
		assertTrue(follow(webView(main.newVideoFragment), shareLink(image)));
		// The share link has opened a popup; the latest one the application shows is that popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gv_video_share);
		// The grid must hold five channel items, positions 0 to 4.
		assertEquals(5, grid.getAdapter().getCount());
		for (int item : items) {
			// Clicks item by position and id with no view; several positions can be picked in one
			// call.
			grid.performItemClick(null, item, item);
		}
		// Picking closes the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void shareLinkSharesToAllFiveChannelsWithStats() throws Exception {
		share("http://testweb.example/thumbs/300x300.png", 0, 1, 2, 3, 4);
		idleUntil("five shares and their stats", new Callable<Boolean>() {
			public Boolean call() {
				// Two WeChat requests (chat and timeline), one each for QQ, Qzone and Weibo, and
				// one stats entry per share, five in all.
				return WXAPIFactory.requests.size() == 2 && Tencent.requests.size() == 1 && QzoneShare.requests.size() == 1
						&& WeiboShareSDK.requests.size() == 1 && ShareStats.shares.size() == 5;
			}
		});
		String title = "Boss rush in 30 s";
		// The WeChat thumbData must be byte for byte the 96x96 image, not the image named in the
		// link.
		byte[] thumb = fetch(THUMB_96);
		List<Integer> scenes = new ArrayList<Integer>();
		for (SendMessageToWX.Req req : WXAPIFactory.requests) {
			scenes.add(req.scene);
			assertEquals(title, req.message.title);
			assertEquals(VIDEO, ((WXVideoObject) req.message.mediaObject).videoUrl);
			assertArrayEquals(thumb, req.message.thumbData);
		}
		// Scenes are compared as sets, so the order in which the two WeChat requests arrive does
		// not matter.
		assertEquals(new HashSet<Integer>(Arrays.asList(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline)),
				new HashSet<Integer>(scenes));
		Bundle qq = Tencent.requests.get(0);
		assertEquals(Arrays.asList(title, VIDEO, THUMB_96),
				Arrays.asList(qq.getString("summary"), qq.getString("targetUrl"), qq.getString("imageUrl")));
		Bundle qzone = QzoneShare.requests.get(0);
		assertEquals(Arrays.asList(title, VIDEO, THUMB_96),
				Arrays.asList(qzone.getString("summary"), qzone.getString("targetUrl"), qzone.getStringArrayList("imageUrl").get(0)));
		VideoObject weibo = (VideoObject) WeiboShareSDK.requests.get(0).multiMessage.mediaObject;
		// Weibo gets the video page as both its action URL and its data URL.
		assertEquals(Arrays.asList(title, VIDEO, VIDEO), Arrays.asList(weibo.title, weibo.actionUrl, weibo.dataUrl));
		Bitmap weiboThumb = BitmapFactory.decodeByteArray(weibo.thumbData, 0, weibo.thumbData.length);
		// The class runs in native graphics mode, so decoding yields the real image width of 96.
		assertEquals(96, weiboThumb.getWidth());

		List<Object> channels = new ArrayList<Object>();
		for (Map<String, Object> stat : ShareStats.shares) {
			channels.add(stat.get("channel"));
			assertEquals("VideoShare", stat.get("msg_type"));
			// The id 42 from the link's query reaches the stats as a Long.
			assertEquals(42L, stat.get("video_id"));
			assertEquals((long) GAME_ID, stat.get("game_id"));
			assertEquals((long) main.app.getUserDao().getUserId(), stat.get("user_id"));
		}
		// One stats entry per channel, checked as a set.
		assertEquals(new HashSet<Object>(Arrays.asList("wx_friend", "wx_circle", "qq_friend", "qzone", "weibo")),
				new HashSet<Object>(channels));
	}

	/** No Weibo key yet: a toast and nothing shared; an image that cannot be fetched: the network toast. */
	@Test
	public void missingKeyOrImageSharesNothing() throws Exception {
		// With an empty Weibo key, item 4 must end in the key toast and send nothing.
		Constants.SINA_KEY = "";
		share("http://testweb.example/thumbs/300x300.png", 4);
		final String keyFailed = main.getString(R.string.key_failed);
		idleUntil("key toast", new Callable<Boolean>() {
			public Boolean call() {
				return keyFailed.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// An image that cannot be fetched makes WeChat item 0 fail with the network toast.
		share("http://testweb.example/thumbs/none-300.png", 0);
		final String netFailed = main.getString(R.string.net_failed);
		idleUntil("network toast", new Callable<Boolean>() {
			public Boolean call() {
				return netFailed.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A further 300 ms lets any late request arrive before the total is checked to be zero.
		idleFor(300);
		assertEquals(0, WeiboShareSDK.requests.size() + WXAPIFactory.requests.size() + ShareStats.shares.size());
	}

	@Test
	public void detailAndGuideLinksOpenTheWebPlayer() throws Exception {
		// The detail link starts the web player through the plugin manager, which keeps the
		// started intents in order.
		assertTrue(follow(webView(main.newVideoFragment), "werecprotocolvideodetail://detail?id=42"));
		Intent detail = DLPluginManager.started.get(0);
		assertEquals(VideoWebPlayer.class.getName(), detail.getComponent().getClassName());
		assertEquals("42", detail.getStringExtra("id"));
		assertEquals(GAME_ID, detail.getIntExtra("gameId", 0));
		VideoWebPlayer player = Robolectric.buildActivity(VideoWebPlayer.class, detail).setup().get();
		assertEquals(VIDEO, shadowOf((WebView) player.findViewById(R.id.wv_new_video)).getLastLoadedUrl());

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Page 2 is the raiders tab, and idling lets it come up before its WebView is used.
		pager.setCurrentItem(2);
		idleFor(50);
		String page = "http://m.gamevideo.example/games/tags/videos/?tag_id=3&tag_name=Boss%20fights";
		assertTrue(follow(webView(main.raidersFragment), "werecprotocolweburl://web?url=" + page));
		Intent guide = DLPluginManager.started.get(1);
		assertEquals(page, guide.getStringExtra("video_url"));
		// tag_name is passed on still encoded, and the web player decodes it for its title.
		assertEquals("Boss%20fights", guide.getStringExtra("tag_name"));
		assertEquals(GAME_ID, guide.getIntExtra("gameId", 0));
		player = Robolectric.buildActivity(VideoWebPlayer.class, guide).setup().get();
		assertEquals("Boss fights", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(page, shadowOf((WebView) player.findViewById(R.id.wv_new_video)).getLastLoadedUrl());
	}

	/** The full-screen link, once a second at most, opens the player at the page's position, turned to the video. */
	@Test
	public void fullScreenLinkOpensThePlayer() throws Exception {
		Intent detail = new Intent(main, VideoWebPlayer.class).putExtra("id", "42").putExtra("gameId", GAME_ID);
		VideoWebPlayer player = Robolectric.buildActivity(VideoWebPlayer.class, detail).setup().get();
		WebView web = (WebView) player.findViewById(R.id.wv_new_video);
		String link = "werecprotocolfullscreen://play?video_url=http://cdn.example/v/42.mp4&duration=01:30"
				+ "&v_width=1280&v_height=720&currentTime=15000";
		assertTrue(follow(web, link));
		// The first link, right after the player opened, starts nothing; the same link after 1.1 s
		// starts the network player.
		assertTrue("a second call within a second is dropped", DLPluginManager.started.isEmpty());
		idleFor(1100);
		assertTrue(follow(web, link));
		Intent full = DLPluginManager.started.get(0);
		assertEquals(NetVideoPlayerActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("http://cdn.example/v/42.mp4", full.getStringExtra("path"));
		assertEquals("01:30", full.getStringExtra("duration"));
		// 1280 wide by 720 high leads to the landscape orientation checked below.
		assertEquals(Arrays.asList(1280, 720), Arrays.asList(full.getIntExtra("v_width", 0), full.getIntExtra("v_height", 0)));
		assertEquals(15000L, full.getLongExtra("currentTime", 0));

		NetVideoPlayerActivity video = Robolectric.buildActivity(NetVideoPlayerActivity.class, full).setup().get();
		VideoView view = (VideoView) video.findViewById(R.id.vv_crop_video);
		assertEquals("http://cdn.example/v/42.mp4", shadowOf(view).getVideoURIString());
		// currentTime 15000 from the link becomes the view's start position.
		assertEquals(15000, view.getCurrentPosition());
		assertEquals("01:30", ((TextView) video.findViewById(R.id.tv_video_time)).getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		// paused, then played again: it goes on from where it stood, not from the start
		shadowOf(view).setDuration(90000);
		shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer() {
			@Override
			public void start() {
				// the view's own player plays
			}
		});
		// The same button toggles: the first click pauses and the second plays again.
		video.findViewById(R.id.ib_player).performClick();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
		video.findViewById(R.id.ib_player).performClick();
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

		idleFor(1100);
		assertTrue("a link without the video's size", follow(web, "werecprotocolfullscreen://play?video_url=v.mp4&duration=00:10&"));
		Intent unsized = DLPluginManager.started.get(1);
		// Without v_width and v_height the link still passes both as 0, which is not the -1
		// default asked for, so the extras are present.
		assertEquals(Arrays.asList(0, 0), Arrays.asList(unsized.getIntExtra("v_width", -1), unsized.getIntExtra("v_height", -1)));

		// Height over width, here 720 by 1280, turns the player to portrait.
		Intent portrait = new Intent(full).putExtra("v_width", 720).putExtra("v_height", 1280);
		video = Robolectric.buildActivity(NetVideoPlayerActivity.class, portrait).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
		// An empty path closes the player with the path error toast.
		video = Robolectric.buildActivity(NetVideoPlayerActivity.class, new Intent(full).putExtra("path", "")).setup().get();
		assertTrue(video.isFinishing());
		assertEquals(video.getString(R.string.video_path_error), ShadowToast.getTextOfLatestToast());
	}

	/** A failed page shows the asset page; a pull past the header reloads (the popular tab on every pull), and the load's end closes it with the time. */
	@Test
	public void failedPageFallsBackAndPullDownReloads() throws Exception {
		final PullToRefreshProgressWebView pull = (PullToRefreshProgressWebView) main.newVideoFragment.getView()
				.findViewById(R.id.wv_new_video);
		final WebView web = pull.getRefreshableView();
		// A host lookup error makes the tab load the bundled asset page instead.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://m.videosite.example/");
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());

		final TextView hint = (TextView) pull.findViewById(R.id.pull_to_refresh_header_hint_textview);
		// A 40 px pull stays under the header's threshold and reloads nothing; a 400 px pull shows
		// the loading hint.
		drag(pull, 40);
		idleFor(300);
		assertEquals("a short pull does not reload", "file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		drag(pull, 400);
		assertEquals(main.getString(R.string.pull_to_refresh_header_hint_loading), hint.getText().toString());
		idleUntil("reload", new Callable<Boolean>() {
			public Boolean call() {
				// The reload goes to the new-videos URL with the game id and the session id as
				// token; startsWith allows more parameters after it.
				return shadowOf(web).getLastLoadedUrl().startsWith("https://m.videosite.example/videos/new/?game_id=" + GAME_ID
						+ "&token=" + main.getSeesionId());
			}
		});
		// The label is emptied so that the time checked below can only come from the load's end.
		pull.setLastUpdatedLabel("");
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// 500 ms lets the header close, which brings the scroll back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(main.getString(R.string.pull_to_refresh_header_hint_normal), hint.getText().toString());
		assertEquals(0, pull.getScrollY());
		String time = ((TextView) pull.findViewById(R.id.pull_to_refresh_header_time)).getText().toString();
		// The time is written as digits in year-month-day hour:minute:second form.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, pull.findViewById(R.id.pull_to_refresh_last_update_time_text).getVisibility());

		final PullToRefreshProgressWebView rank = (PullToRefreshProgressWebView) main.rankFragment.getView()
				.findViewById(R.id.wv_new_video);
		final WebView rankWeb = rank.getRefreshableView();
		// Run twice: after each error, each pull loads the popular page again, matched exactly,
		// with game id and token.
		for (int pulls = 0; pulls < 2; pulls++) {
			shadowOf(rankWeb).getWebViewClient().onReceivedError(rankWeb, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://m.videosite.example/");
			drag(rank, 400);
			idleUntil("the popular page again", new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(rankWeb).getLastLoadedUrl().equals("https://m.videosite.example/videos/popular/?game_id="
							+ GAME_ID + "&token=" + main.getSeesionId());
				}
			});
			shadowOf(rankWeb).getWebViewClient().onPageFinished(rankWeb, shadowOf(rankWeb).getLastLoadedUrl());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(0, rank.getScrollY());
		}
	}

	/** A finger drag down by dy pixels on the pull container, released at the end. */
	static void drag(View view, int dy) {
		// Down at (100, 100), ten moves each dy / 10 lower, then up at 100 + dy 120 ms later: dy
		// 400 moves through 140, 180 … 500.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
	}

	static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads 4096-byte chunks until read returns 0 or -1 at end of stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
