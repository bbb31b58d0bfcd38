/*
 * Robolectric tests drive the tag screen and the share screen against the stub server's upload
 * backend. setUp resets the device statics and turns wifi on. Each test makes its own file with
 * video(), and random padding gives each file its own MD5. uploadOf, refusals and storedState find
 * the server's copy, its refusals and the phone's upload record by that MD5. waitDone idles until
 * the upload button is hidden and records the ring's progress on the way. Several tests swap the
 * shared server's /upload/video/ route to lose or hold chunks, and they put the original route
 * back in a finally block.
 */
package com.galvito.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import cn.galrotro.model.VideoTagModel;
import cn.galrotro.ui.CheckWifiDialog;
import cn.galrotro.ui.ChooseVideoTagDialog;
import cn.galrotro.ui.RoundProgressBar;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import stubs.server.UploadBackend;
import stubs.server.VideoBackend;

/** Tag a video, upload it in chunks to the server replacement, share it. */
@RunWith(RobolectricTestRunner.class)
public class TagUploadTest {
	/**
	 * Game id handed to the screens; missingTagIsRefused uses GAME + 1 as a game of its own.
	 */
	private static final int GAME = 61;
	/**
	 * 2500 × 1024 = 2,560,000 bytes, big enough that progress between 0 and 100 is seen and a
	 * pause can land mid-upload; the reopen test doubles it.
	 */
	private static final int BIG = 2500 * 1024;
	private UploadBackend uploads;
	/**
	 * Appended by waitDone on every poll and never cleared; only the first test reads it.
	 */
	private final ArrayList<Integer> progress = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		uploads = UploadBackend.of(StubServer.shared());
		ShellTestSupport.freshDevice("356938035643809");
		// Wifi is on by default so uploads start without asking; the tests about the wifi dialog
		// switch it off.
		wifi(true);
	}

	@Test
	public void tagThenUploadInChunksThenShare() throws Exception {
		File file = video(BIG);
		Intent start = new Intent().putExtra("gameId", GAME).putExtra("gameName", "Demo game")
				.putExtra("video_path", file.getPath());
		final VideoTagActivity tag = Robolectric.buildActivity(VideoTagActivity.class, start).setup().get();
		final ExpandableListView tags = (ExpandableListView) tag.findViewById(R.id.tag_spinner);
		// The tag list gets its adapter only after login and the game's tags have arrived, so the
		// adapter marks both.
		ShellTestSupport.idleUntil("the login and the game's tags", () -> tags.getExpandableListAdapter() != null);
		assertTrue(app().getUserDao() != null);
		// Group 0 holds the 3 tags the backend serves for GAME.
		assertEquals(3, tags.getExpandableListAdapter().getChildrenCount(0));
		VideoTagModel chosen = Constants.VIDE_TAG_MODELS.get(1);
		tags.expandGroup(0);
		// In the expanded list position 0 is the group row and 1 is the first child, so position 2
		// is the second child, index 1 of VIDE_TAG_MODELS; that tag then becomes the group's shown
		// value.
		tags.performItemClick(null, 2, 0);
		assertEquals(chosen, tags.getExpandableListAdapter().getGroup(0));

		EditText title = (EditText) tag.findViewById(R.id.et_share_title);
		// Both a 1-character and a 21-character title are refused; the toast is reset each round
		// so the toast checked comes from this click.
		for (String refused : new String[] {"a", "123456789012345678901"}) {
			title.setText(refused);
			ShadowToast.reset();
			tag.findViewById(R.id.btn_complete).performClick();
			assertEquals(string(R.string.tag_input_title), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(tag).getNextStartedActivity());
		}
		title.setText("My best round");
		tag.findViewById(R.id.btn_complete).performClick();
		// Complete hands the title and the tag id to TlShareActivity and finishes the tag screen.
		Intent next = shadowOf(tag).getNextStartedActivity();
		assertEquals(TlShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("My best round", next.getStringExtra("update_title"));
		assertEquals(chosen.getTagId(), next.getIntExtra("update_tag", 0));
		assertTrue(tag.isFinishing());

		TlShareActivity share = Robolectric.buildActivity(TlShareActivity.class, next).setup().get();
		// While the upload runs, share item 2 answers with share_refuse; after it ends, the item
		// shows the QQ icon and no longer refuses.
		assertEquals(string(R.string.share_refuse), shareItem(share, 2));
		waitDone(share);
		UploadBackend.Video video = uploadOf(file);
		// The server's copy must match the file byte for byte, however it was split into chunks.
		assertArrayEquals(Files.readAllBytes(file.toPath()), video.bytes());
		// Title and tag are joined so that one assertion shows both on failure.
		assertEquals("My best round " + chosen.getTagId(), video.title + " " + video.tag);
		assertTrue("progress between 0 and 100 shown: " + progress, progress.stream().anyMatch(p -> p > 0 && p < 100));
		// 1 is the state stored after a finished upload; the pause test sees 2 while paused.
		assertEquals(1, storedState(file));
		// The VideoUpload stat is posted after the upload ends, so it is waited for on its own.
		ShellTestSupport.idleUntil("the VideoUpload stat", () -> "VideoUpload".equals(lastStat().get("msg_type")));
		Map<String, Object> stat = lastStat();
		assertEquals("VideoUpload " + video.id + " true", stat.get("msg_type") + " " + stat.get("video_id") + " " + stat.get("is_sucess"));
		assertEquals(R.drawable.ic_share_item_qq, ((Map<?, ?>) grid(share).getAdapter().getItem(2)).get("ItemImage"));
		assertFalse(string(R.string.share_refuse).equals(shareItem(share, 2)));
		// The newest Tencent share request targets the uploaded video's URL.
		assertEquals(video.url(), Tencent.requests.get(Tencent.requests.size() - 1).getString("targetUrl"));
	}

	@Test
	public void missingTagIsRefused() throws Exception {
		// Only the game id is passed to setTags, and the tag list then holds a single no_data
		// child.
		ShellTestSupport.backend().setTags(GAME + 1);
		Intent start = new Intent().putExtra("gameId", GAME + 1).putExtra("video_path", "/none.mp4");
		final VideoTagActivity tag = Robolectric.buildActivity(VideoTagActivity.class, start).setup().get();
		final ExpandableListView tags = (ExpandableListView) tag.findViewById(R.id.tag_spinner);
		ShellTestSupport.idleUntil("the game's tags", () -> tags.getExpandableListAdapter() != null);
		assertEquals(string(R.string.no_data), ((VideoTagModel) tags.getExpandableListAdapter().getChild(0, 0)).getTagName());
		((EditText) tag.findViewById(R.id.et_share_title)).setText("Good title");
		tag.findViewById(R.id.btn_complete).performClick();
		// With only the placeholder tag, Complete shows tag_failed and starts no next screen.
		assertEquals(string(R.string.tag_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tag).getNextStartedActivity());
	}

	@Test
	public void withoutWifiTheDialogAsksFirst() throws Exception {
		wifi(false);
		File file = video(100 * 1024);
		TlShareActivity share = share(file, 0).get();
		// With wifi down the share screen asks through CheckWifiDialog before any upload.
		ShellTestSupport.idleUntil("the wifi question", () -> ShadowDialog.getLatestDialog() instanceof CheckWifiDialog);
		assertEquals(string(R.string.share_refuse), shareItem(share, 0));
		// 200 ms of idling with the question still open shows that nothing reaches the server
		// until OK is pressed.
		ShellTestSupport.idleFor(200);
		assertNull(uploadOf(file));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitDone(share);
		assertArrayEquals(Files.readAllBytes(file.toPath()), uploadOf(file).bytes());
	}

	@Test
	public void pauseStoresTheStateAndContinueGoesOnFromTheServersOffset() throws Exception {
		File file = video(BIG);
		TlShareActivity share = share(file, 0).get();
		final RoundProgressBar ring = (RoundProgressBar) share.findViewById(R.id.rpb_progressBar);
		// Waits for a first chunk so the pause lands in the middle of the upload.
		ShellTestSupport.idleUntil("a first chunk", () -> ring.getProgress() > 0);
		Button button = (Button) share.findViewById(R.id.btn_share_upload);
		// Pausing turns the button text to share_continue and stores state 2.
		button.performClick();
		assertEquals(string(R.string.share_continue), button.getText().toString());
		assertEquals(2, storedState(file));
		// The first 300 ms lets a chunk already in flight land; after that the ring must stay
		// still for another 300 ms while the server holds less than the whole file.
		ShellTestSupport.idleFor(300);
		int shown = ring.getProgress();
		assertTrue(uploadOf(file).bytes().length < file.length());
		ShellTestSupport.idleFor(300);
		assertEquals(shown, ring.getProgress());

		// Continue goes on from the offset the server holds; the bytes match in the end and no
		// chunk was refused ("[]").
		button.performClick();
		assertEquals(string(R.string.share_pause), button.getText().toString());
		waitDone(share);
		assertArrayEquals(Files.readAllBytes(file.toPath()), uploadOf(file).bytes());
		assertEquals("[]", refusals(file));
	}

	/** Paused, reopened and continued, then reopened again: only the last screen uploads. */
	@Test
	public void reopenedScreenResumesFromTheStoredRecord() throws Exception {
		final File file = video(2 * BIG);
		ActivityController<TlShareActivity> first = share(file, 0);
		final RoundProgressBar ring = (RoundProgressBar) first.get().findViewById(R.id.rpb_progressBar);
		ShellTestSupport.idleUntil("a first chunk", () -> ring.getProgress() > 0);
		first.get().findViewById(R.id.btn_share_upload).performClick();
		first.pause().stop().destroy();
		// The count of video-insert posts so far; the check at the end shows that no later screen
		// created a new server video.
		int inserts = requests("/videos/insert/");

		ActivityController<TlShareActivity> second = share(file, 0);
		// held is the server's byte count when the second screen continues; a larger count shows
		// that screen is sending.
		final int held = uploadOf(file).bytes().length;
		second.get().findViewById(R.id.btn_share_upload).performClick();
		ShellTestSupport.idleUntil("a chunk more", () -> uploadOf(file).bytes().length > held);
		// the server holds the closed screen's next chunk until the reopened screen has sent the file
		StubServer server = StubServer.shared();
		final StubServer.Route upload = server.route("/upload/video/");
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicInteger chunks = new AtomicInteger();
		// chunks counts the calls to the replaced route; only call 0 waits on the latch, and every
		// later call goes straight to the original route.
		server.route("/upload/video/", request -> {
			if (chunks.getAndIncrement() == 0) {
				done.await();
			}
			return upload.handle(request);
		});
		try {
			ShellTestSupport.idleUntil("a held chunk", () -> chunks.get() > 0);
			second.pause().stop().destroy();
			waitDone(share(file, 0).get());
		} finally {
			// Runs in finally so the held request is released and the route restored even when a
			// wait fails.
			done.countDown();
			server.route("/upload/video/", upload);
		}
		// 500 ms after the release lets the held chunk finish, so any extra insert or stat it
		// caused would show up in the counts below.
		ShellTestSupport.idleFor(500);
		assertEquals(inserts, requests("/videos/insert/"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), uploadOf(file).bytes());
		assertEquals(1, storedState(file));
		int stats = 0;
		for (Map<String, Object> stat : ShellTestSupport.backend().stats) {
			// The video id is compared as a long, and exactly one VideoUpload stat for it means
			// the released chunk did not report a second completion.
			stats += "VideoUpload".equals(stat.get("msg_type")) && stat.get("video_id").equals((long) uploadOf(file).id) ? 1 : 0;
		}
		assertEquals(1, stats);
	}

	/** A chunk lost on the way (answered neither 400 nor 500) is retried 10 s later by one chain alone. */
	@Test
	public void lostChunkIsRetriedOnce() throws Exception {
		File file = video(300 * 1024);
		StubServer server = StubServer.shared();
		final StubServer.Route upload = server.route("/upload/video/");
		final AtomicInteger chunks = new AtomicInteger();
		// The first chunk gets a null answer, which the server logs as 404; every later chunk goes
		// to the original route.
		server.route("/upload/video/", request -> chunks.getAndIncrement() == 0 ? null : upload.handle(request));
		try {
			TlShareActivity share = share(file, 0).get();
			ShellTestSupport.idleUntil("the lost chunk",
					() -> new ArrayList<String>(server.received).stream().anyMatch(r -> r.startsWith("POST /upload/video/ -> 404")));
			ShellTestSupport.idleFor(500);
			int queries = requests("/upload/process/");
			// Moving the looper clock 10 s ahead fires the delayed retry; exactly one more
			// /upload/process/ post after that shows that only one chain retried.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			waitDone(share);
			ShellTestSupport.idleFor(500);
			assertEquals(queries + 1, requests("/upload/process/"));
		} finally {
			server.route("/upload/video/", upload);
		}
		assertArrayEquals(Files.readAllBytes(file.toPath()), uploadOf(file).bytes());
	}

	@Test
	public void fileTheServerHoldsIsDoneAtOnce() throws Exception {
		File file = video(100 * 1024);
		waitDone(share(file, 0).get());
		// Clearing the phone's records leaves only the server knowing the file; the second screen
		// then sends no chunk, hides the ring and stores state 1 again.
		app().getDaoSession().getUploadVideoInfoDao().deleteAll();
		int chunks = requests("/upload/video/");

		TlShareActivity again = share(file, 0).get();
		waitDone(again);
		assertEquals(chunks, requests("/upload/video/"));
		assertEquals(View.GONE, again.findViewById(R.id.rpb_progressBar).getVisibility());
		assertEquals(1, storedState(file));
	}

	@Test
	public void damagedChunkIsAnsweredWithTheHeldOffsetAndSentAgain() throws Exception {
		File file = video(300 * 1024);
		// With damageNext(1) set, the upload still ends, this video's refusals include "chunk md5
		// mismatch", and the server's bytes still match the file.
		uploads.damageNext(1);
		waitDone(share(file, 0).get());
		assertTrue(refusals(file), refusals(file).contains("chunk md5 mismatch"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), uploadOf(file).bytes());
	}

	@Test
	public void chooseVideoTagDialogHandsTheChoiceToTheShareScreen() throws Exception {
		wifi(false);
		File file = video(100 * 1024);
		TlShareActivity share = share(file, 0).get();
		ShellTestSupport.idleUntil("the wifi question", () -> ShadowDialog.getLatestDialog() instanceof CheckWifiDialog);
		// Cancelling the wifi question leaves the screen waiting, so the upload starts from the
		// dialog's choice once wifi is back on.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		ArrayList<VideoTagModel> list = new ArrayList<VideoTagModel>(Constants.VIDE_TAG_MODELS);

		ChooseVideoTagDialog dialog = new ChooseVideoTagDialog(share, list, share);
		dialog.show();
		dialog.findViewById(R.id.dialog_ok).performClick();
		// OK with nothing chosen shows a toast and keeps the dialog open.
		assertEquals("请最少选择一个标签!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((ListView) dialog.findViewById(R.id.lv_choose_video_tag_tagList)).performItemClick(null, 2, 2);
		wifi(true);
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertFalse(dialog.isShowing());
		waitDone(share);
		assertEquals(String.valueOf(list.get(2).getTagId()), uploadOf(file).tag);
	}

	/** A recorded test video made unique and size bytes long by a trailing mp4 'free' box. */
	private static File video(int size) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "galrotro.tv/upload");
		dir.mkdirs();
		// nanoTime keeps file names distinct within a run.
		File file = new File(dir, "v" + System.nanoTime() + ".mp4");
		InputStream in = TagUploadTest.class.getResourceAsStream("/myvideo/rec_4s.mp4");
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		int total = 0;
		// total counts the recording's bytes so that the padding brings the file to exactly size;
		// size must be at least total + 8, or the array is negative or too short for the box
		// header.
		for (int n; (n = in.read(buf)) > 0; total += n) {
			out.write(buf, 0, n);
		}
		in.close();
		byte[] free = new byte[size - total];
		// Random bytes give every file a different MD5, so records and server copies from earlier
		// tests are never matched.
		new Random().nextBytes(free);
		// The first four bytes hold the box length big-endian, counting the whole padding with its
		// 8-byte header; for size 102400 and a recording of n bytes the box is 102400 − n bytes
		// long.
		free[0] = (byte) (free.length >>> 24);
		free[1] = (byte) (free.length >>> 16);
		free[2] = (byte) (free.length >>> 8);
		free[3] = (byte) free.length;
		System.arraycopy("free".getBytes("ISO-8859-1"), 0, free, 4, 4);
		out.write(free);
		out.close();
		return file;
	}

	/** The share screen for the file as VideoTagActivity opens it (tag 0: the game's first tag). */
	private static ActivityController<TlShareActivity> share(File file, int tag) throws Exception {
		// Builds the intent VideoTagActivity would send: a title from the file name and the id of
		// the backend's tag at index tag for GAME.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TlShareActivity.class)
				.putExtra("gameId", GAME).putExtra("gameName", "Demo game").putExtra("video_path", file.getPath())
				.putExtra("update_title", "Round " + file.getName())
				.putExtra("update_tag", ShellTestSupport.backend().tags(GAME).get(tag).id);
		return Robolectric.buildActivity(TlShareActivity.class, intent).setup();
	}

	/** Runs until the upload button goes (upload ended), noting the ring's progress on the way. */
	private void waitDone(TlShareActivity share) throws Exception {
		final RoundProgressBar ring = (RoundProgressBar) share.findViewById(R.id.rpb_progressBar);
		final View button = share.findViewById(R.id.btn_share_upload);
		// The ring is sampled on every poll before the check, so progress gathers values from the
		// whole wait.
		ShellTestSupport.idleUntil("the upload to end", () -> {
			progress.add(ring.getProgress());
			return button.getVisibility() == View.GONE;
		});
	}

	private static GridView grid(TlShareActivity share) {
		return (GridView) share.findViewById(R.id.gv_share_view);
	}

	/** Taps a share item and returns the toast it showed, or null. */
	private static String shareItem(TlShareActivity share, int position) {
		// Resetting first means a null result shows this tap raised no toast.
		ShadowToast.reset();
		grid(share).performItemClick(null, position, position);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the wifi entry is set, and on decides both its detailed and its plain state.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private static TuoluoAplication app() {
		return TuoluoAplication.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The upload state stored in the phone's database for the file, -9 when there is no record. */
	private static int storedState(File file) {
		// The record is found by the file's MD5, the same key uploadOf uses on the server; the
		// cursor is closed in finally.
		Cursor c = app().getDb().rawQuery("SELECT STATE FROM UPLOAD_VIDEO_INFO WHERE MD5=?",
				new String[] {Utils.calculateMD5(file)});
		try {
			return c.moveToFirst() ? c.getInt(0) : -9;
		} finally {
			c.close();
		}
	}

	private UploadBackend.Video uploadOf(File file) {
		return uploads.videoByMd5(Utils.calculateMD5(file));
	}

	private String refusals(File file) {
		ArrayList<String> mine = new ArrayList<String>();
		// The list is copied before the loop, since server threads may still be adding to it; a
		// refusal belongs to this file when it starts with the video id and a space.
		for (String r : new ArrayList<String>(uploads.refused)) {
			if (r.startsWith(uploadOf(file).id + " ")) {
				mine.add(r);
			}
		}
		return mine.toString();
	}

	private static int requests(String path) throws Exception {
		int n = 0;
		for (String r : new ArrayList<String>(StubServer.shared().received)) {
			// The trailing space in the match keeps a path from also counting longer paths that
			// begin with it.
			n += r.startsWith("POST " + path + " ") ? 1 : 0;
		}
		return n;
	}

	private static Map<String, Object> lastStat() throws Exception {
		VideoBackend backend = ShellTestSupport.backend();
		// Returns the backend's newest stat.
		return backend.stats.get(backend.stats.size() - 1);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
