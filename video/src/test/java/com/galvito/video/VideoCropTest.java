/*
 * Robolectric tests drive the crop screen: they open it with a video path and game id, move the
 * two thumbs of its slice bar with synthetic touches, read the start and end times it shows, and
 * press confirm. The helpers share the activity kept in the crop field, so open must run before
 * text or confirm. The tests check that the cut lands beside the source and opens in the player,
 * the range limits, cancel, that each player's timer thread ends when its screen is destroyed, and
 * the failure when the source is gone.
 */
package com.galvito.video;

import static com.galvito.video.MyVideoTestSupport.copyVideo;
import static com.galvito.video.MyVideoTestSupport.idle;
import static com.galvito.video.MyVideoTestSupport.idleUntil;
import static com.galvito.video.MyVideoTestSupport.lastStart;
import static com.galvito.video.MyVideoTestSupport.string;
import static com.galvito.video.MyVideoTestSupport.toast;
import static com.galvito.video.MyVideoTestSupport.videoDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.galrotro.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The crop screen sets a range with its two thumbs and cuts it into a new file. */
@RunWith(RobolectricTestRunner.class)
public class VideoCropTest {
	/**
	 * Set by open and read by text and confirm, so a test must call open before either of them.
	 */
	private VideoCropActivity crop;

	/** Opens the crop screen with the extras MyVideoFragment gives it. */
	private VideoSliceSeekBar open(File video) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class);
		intent.putExtra("path", video.getPath());
		intent.putExtra("game_id", ShellTestSupport.GAME_ID);
		// setup runs the activity through create, start, resume and visible, so the bar has a real
		// width for the drags to use.
		crop = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
		return (VideoSliceSeekBar) crop.findViewById(R.id.cut_progress);
	}

	/** A finger drag on the bar from one x to another. */
	private static void drag(View bar, float from, float to) {
		// All three events share the down time t and come 40 ms apart; the single move at the
		// midpoint gives the bar one position between start and end, always at y 5.
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (from + to) / 2, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, to, 5, 0));
	}

	private String text(int id) {
		return ((TextView) crop.findViewById(id)).getText().toString();
	}

	private static int seconds(String mmss) {
		// Expects two-digit minutes, a colon at index 2, then seconds: "01:05" gives 1 * 60 + 5 =
		// 65.
		return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3));
	}

	private void confirm() {
		crop.findViewById(R.id.btn_confirm_cut).performClick();
	}

	@Test
	public void cutsTheChosenRangeIntoANewFileAndPlaysIt() throws Exception {
		File source = copyVideo("rec_12s", videoDir(), "match.mp4");
		VideoSliceSeekBar bar = open(source);
		crop.findViewById(R.id.btn_cut_video).performClick();
		// idle lets the work posted by the cut button run before the confirm button's visibility
		// is read.
		idle();
		assertEquals(View.VISIBLE, crop.findViewById(R.id.btn_confirm_cut).getVisibility());
		confirm();
		// Confirming before any thumb has moved only gives the choose toast.
		assertEquals(string(R.string.video_crop_choose), toast());

		int width = bar.getWidth();
		assertTrue(width > 0);
		// Left thumb to 20% and right thumb to 80% of a 12 s video puts the ends near 2.4 s and
		// 9.6 s, hence the windows 1–3 and 9–10.
		drag(bar, 0, width * 0.2f);
		drag(bar, width, width * 0.8f);
		int from = seconds(text(R.id.tv_propress_time));
		int to = seconds(text(R.id.tv_video_time));
		assertTrue(from + "-" + to, from >= 1 && from <= 3 && to >= 9 && to <= 10);
		// The last started intent is kept so that a new start can be told apart by identity.
		Intent before = lastStart();
		confirm();
		idleUntil("the player start", () -> lastStart() != before);

		Intent play = lastStart();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		File cut = new File(play.getStringExtra("path"));
		assertNotEquals(source, cut);
		assertEquals(source.getParentFile(), cut.getParentFile());
		// whole seconds shown, and the start moves back to a key frame (one a second)
		Video video = new VideoProvider(crop).getVideoInfo(cut.getPath());
		// With from 2 and to 10, chosen is 8000 ms, and durations from 7000 to 10000 pass; the
		// wider upper side leaves room for the start moving back to a key frame.
		long chosen = (to - from) * 1000L;
		assertTrue(video.getDuration() + " for " + chosen,
				video.getDuration() >= chosen - 1000 && video.getDuration() <= chosen + 2000);
		// The source keeps its full 12000 ms, so the cut goes to a separate file.
		assertEquals(12000, new VideoProvider(crop).getVideoInfo(source.getPath()).getDuration());
		assertTrue(crop.isFinishing());
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		// The player's seek bar spans the cut's duration in milliseconds.
		assertEquals(video.getDuration(), ((android.widget.SeekBar) player.findViewById(R.id.sb_progress)).getMax());
	}

	/** The thumbs keep 6 s apart; a range under 5 s is refused; cancel selects the whole video again. */
	@Test
	public void rangeRulesAndCancel() throws Exception {
		VideoSliceSeekBar bar = open(copyVideo("rec_12s", videoDir(), "rules.mp4"));
		// Dragging the right thumb all the way left stops it 6 s after the left thumb, which gives
		// 00:00 and 00:06.
		drag(bar, bar.getWidth(), 0);
		assertEquals("00:00", text(R.id.tv_propress_time));
		assertEquals("00:06", text(R.id.tv_video_time));
		assertEquals(View.VISIBLE, crop.findViewById(R.id.btn_confirm_cut).getVisibility());

		// what the bar hands its listener when it allows less than 5 s
		crop.SeekBarValueChanged(3000, 7500);
		Intent before = lastStart();
		confirm();
		assertEquals(string(R.string.video_crop_limit), toast());

		crop.findViewById(R.id.btn_cancel_cut).performClick();
		idle();
		assertEquals(View.GONE, crop.findViewById(R.id.btn_confirm_cut).getVisibility());
		assertEquals(View.VISIBLE, crop.findViewById(R.id.btn_cut_video).getVisibility());
		// After cancel the end shows the whole 00:12 again, and confirm asks for a range as it
		// does before any drag.
		assertEquals("00:12", text(R.id.tv_video_time));
		confirm();
		assertEquals(string(R.string.video_crop_choose), toast());
		// No activity was started at any point in this test.
		assertSame(before, lastStart());
	}

	/** Each player's progress timer ends with its screen, when it is left before the video's end. */
	@Test
	public void playersStopTheirTimersWhenClosed() throws Exception {
		Intent file = new Intent().putExtra("path", copyVideo("rec_12s", videoDir(), "timer.mp4").getPath());
		timerEndsWithScreen(Robolectric.buildActivity(VideoCropActivity.class, file));
		timerEndsWithScreen(Robolectric.buildActivity(VideoPlayerActivity.class, file));
		timerEndsWithScreen(Robolectric.buildActivity(NetVideoPlayerActivity.class,
				new Intent().putExtra("path", "http://cdn.example/v/42.mp4")));
	}

	private static void timerEndsWithScreen(ActivityController<?> screen) throws Exception {
		// The thread set is taken before setup, so only threads created by this screen are
		// counted; java.util.Timer names its thread "Timer-" plus a number.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		screen.setup();
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		// Each screen must start exactly one new timer thread.
		assertEquals(1, timers.size());
		screen.pause().stop().destroy();
		// join waits at most 2 s for the thread to end after destroy.
		timers.get(0).join(2000);
		assertFalse(screen.get().getClass().getSimpleName(), timers.get(0).isAlive());
	}

	/** A file that cannot be cut any more gives the failure toast and the screen stays. */
	@Test
	public void aVanishedFileCannotBeCut() throws Exception {
		File source = copyVideo("rec_12s", videoDir(), "gone.mp4");
		VideoSliceSeekBar bar = open(source);
		drag(bar, 0, bar.getWidth() * 0.3f);
		// The file is deleted after a range is chosen, so the cut only fails once confirm runs.
		assertTrue(source.delete());
		Intent before = lastStart();
		confirm();
		// The failure toast arrives asynchronously; after it no player has started and the crop
		// screen is still open.
		idleUntil("the failure toast", () -> string(R.string.video_crop_failed).equals(toast()));
		assertSame(before, lastStart());
		assertFalse(crop.isFinishing());
	}
}
