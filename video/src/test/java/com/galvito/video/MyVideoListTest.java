/*
 * Robolectric tests drive the launcher's "my videos" tab against test videos copied onto the
 * emulated card. Each test first places its files, and in two tests an in-memory media table, and
 * only then calls openTab. openTab resets the device statics, starts the launcher, taps the tab
 * and waits until the fragment has a list adapter. openTab also sets the fragment and screen
 * fields that later helpers read, so it must run before them. Rows are found by the text in their
 * tv_video_date view. Play, rename and delete go through row buttons, and their results are
 * checked through the last plug-in start intent, toasts, the file system and the media table.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galrotro.ui.CustomDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The "my videos" tab lists the package's videos, opens them, renames and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoListTest {
	/**
	 * Set by openTab; renameDialog reads its fragment manager, so it is null until the tab is
	 * open.
	 */
	private MyVideoFragment fragment;
	/**
	 * Kept so a test can drive the launcher's lifecycle; the rescan test pauses and resumes it to
	 * queue a rescan.
	 */
	private ActivityController<YxtlMainActivity> screen;

	/** Starts the launcher, opens the "my videos" tab and waits for its list. */
	private ListView openTab() throws Exception {
		StubServer.shared();
		// Clears the application instance, keys and tag list the plug-in keeps in statics, so
		// nothing from an earlier test carries over into this launcher.
		ShellTestSupport.freshDevice("860000000000009");
		screen = ShellTestSupport.startMain();
		YxtlMainActivity main = screen.get();
		main.findViewById(R.id.tv_my_video).performClick();
		fragment = main.myVideoFragment;
		// The list is filled after the tab opens, so both the view and the adapter are polled;
		// idleUntil runs the main looper between checks and fails after 15 s.
		idleUntil("the video list", () -> fragment.getView() != null && fragment.getListAdapter() != null);
		return fragment.getListView();
	}

	/** The row the list makes for the video with this title, null when there is none. */
	private static View row(ListView list, String title) {
		// Each row is built anew from the adapter with no recycled view, so its title is what the
		// adapter holds now; the first matching position wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The test titles are the file names without .mp4, so long.mp4 is found as "long".
			if (title.equals(text(row, R.id.tv_video_date))) {
				return row;
			}
		}
		// Null lets a test assert that a row is gone, as after "long" is renamed.
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the rename dialog of the row with this title. */
	private CustomDialogFragment renameDialog(ListView list, String title) {
		row(list, title).findViewById(R.id.btn_video_rename).performClick();
		// The dialog fragment is added through a fragment transaction, so the looper is idled
		// before it is looked up by the tag "rename".
		idle();
		return (CustomDialogFragment) fragment.getFragmentManager().findFragmentByTag("rename");
	}

	private static void confirmName(CustomDialogFragment dialog, String name) {
		((EditText) dialog.getView().findViewById(R.id.dialog_custom_content)).setText(name);
		// Idling after the confirm lets the rename and its toast run before the caller checks
		// them.
		dialog.getView().findViewById(R.id.dialog_custom_confirm).performClick();
		idle();
	}

	private static void delete(ListView list, String title) {
		row(list, title).findViewById(R.id.btn_video_delete).performClick();
		// There is no idle here, so the checks after delete rely on the deletion being done within
		// the click.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void listsOpensRenamesAndDeletesVideos() throws Exception {
		File dir = videoDir();
		File longVideo = copyVideo("rec_12s", dir, "long.mp4");
		// A video in a subfolder of the package folder is still listed; it is one of the 2 rows
		// counted below.
		File shortVideo = copyVideo("rec_4s", new File(dir, "day2"), "short.mp4");
		// other.game sits beside the package folder, not in it, so elsewhere.mp4 must stay out of
		// the list.
		copyVideo("rec_4s", new File(dir.getParentFile(), "other.game"), "elsewhere.mp4");
		// notes.mp4 holds text rather than video, so it must be left out despite its extension.
		FileOutputStream notVideo = new FileOutputStream(new File(dir, "notes.mp4"));
		notVideo.write("not a video".getBytes());
		notVideo.close();
		MyVideoTestSupport.MediaTable media = MyVideoTestSupport.mediaStore(longVideo, shortVideo);
		ListView list = openTab();

		// 2 and not 4: the video in the foreign folder and the text file are both excluded.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("00:12", text(row(list, "long"), R.id.tv_video_time));
		assertEquals("00:04", text(row(list, "short"), R.id.tv_video_time));

		// The 4 s video goes to the player with its path in the extra "path"; the player shows
		// 00:04 and a seek bar maximum of 4000, the duration in milliseconds.
		row(list, "short").findViewById(R.id.iv_play_video).performClick();
		Intent play = lastStart();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(shortVideo.getPath(), play.getStringExtra("path"));
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		assertEquals("00:04", text(player.getWindow().getDecorView(), R.id.tv_video_time));
		assertEquals(4000, ((SeekBar) player.findViewById(R.id.sb_progress)).getMax());

		// The 12 s video opens VideoCropActivity instead of the player.
		row(list, "long").findViewById(R.id.iv_play_video).performClick();
		assertEquals(VideoCropActivity.class.getName(), lastStart().getComponent().getClassName());
		assertEquals(longVideo.getPath(), lastStart().getStringExtra("path"));

		// "best round" becomes dir/best round.mp4: the old file is gone, the row takes the new
		// title and the media table's title follows.
		confirmName(renameDialog(list, "long"), "best round");
		assertEquals(string(R.string.rename_success), toast());
		File renamed = new File(dir, "best round.mp4");
		assertTrue(renamed.isFile() && !longVideo.exists());
		assertNull(row(list, "long"));
		assertEquals("best round", media.row(renamed.getPath()).getAsString("title"));
		row(list, "best round").findViewById(R.id.iv_play_video).performClick();
		assertEquals(renamed.getPath(), lastStart().getStringExtra("path"));

		delete(list, "short");
		assertEquals(string(R.string.del_success), toast());
		assertFalse(shortVideo.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertNull(media.row(shortVideo.getPath()));

		// the player, handed the deleted file, says so and closes
		VideoPlayerActivity gone = Robolectric.buildActivity(VideoPlayerActivity.class, play).create().get();
		assertEquals(string(R.string.video_path_error), toast());
		assertTrue(gone.isFinishing());
	}

	/** Up to exactly 10 s a video plays; the duration comes from the file's own header. */
	@Test
	public void aVideoOfTenSecondsPlays() throws Exception {
		copyVideo("rec_10s", videoDir(), "ten.mp4");
		ListView list = openTab();
		assertEquals("00:10", text(row(list, "ten"), R.id.tv_video_time));
		row(list, "ten").findViewById(R.id.iv_play_video).performClick();
		// Together with the 12 s case above, this puts the player's limit at 10 s inclusive.
		assertEquals(VideoPlayerActivity.class.getName(), lastStart().getComponent().getClassName());
	}

	/** Back from cropping, the rows shown stay as they are until the rescan hands over the new list. */
	@Test
	public void rescanAfterCroppingReplacesTheListWhenDone() throws Exception {
		File dir = videoDir();
		copyVideo("rec_12s", dir, "long.mp4");
		ListView list = openTab();
		row(list, "long").findViewById(R.id.iv_play_video).performClick();
		copyVideo("rec_4s", dir, "long_cut.mp4");
		List<Runnable> rescans = new ArrayList<Runnable>();
		// AsyncTask work is collected into a list, so the rescan's background part runs only when
		// the test calls it.
		ShadowPausedAsyncTask.overrideExecutor(rescans::add);
		screen.pause().resume();
		// The pause and resume queue exactly one rescan.
		assertEquals(1, rescans.size());
		rescans.get(0).run();
		// After the background part has run, the adapter still shows the old single row; the new
		// list is handed over on the main looper, so the count becomes 2 only after idle().
		assertEquals(1, list.getAdapter().getCount());
		idle();
		assertEquals(2, list.getAdapter().getCount());
	}

	/** Empty names, path characters and taken names are refused; a file already gone still leaves the list. */
	@Test
	public void renameRefusesBadNamesAndDeleteOfAGoneFileSaysSo() throws Exception {
		File dir = videoDir();
		File first = copyVideo("rec_4s", dir, "first.mp4");
		File second = copyVideo("rec_4s", dir, "second.mp4");
		// An empty media table is put in place, so the renames and the delete here find no indexed
		// row.
		MyVideoTestSupport.mediaStore();
		ListView list = openTab();

		CustomDialogFragment dialog = renameDialog(list, "first");
		// A blank name and a name with a slash both get rename_file_notice; the name of an
		// existing file gets rename_file_refuse.
		confirmName(dialog, " ");
		assertEquals(string(R.string.rename_file_notice), toast());
		confirmName(dialog, "a/b");
		assertEquals(string(R.string.rename_file_notice), toast());
		confirmName(dialog, "second");
		assertEquals(string(R.string.rename_file_refuse), toast());
		// The dialog stays added after each refusal, which is why one dialog serves all three
		// attempts, and neither file is touched.
		assertTrue(dialog.isAdded());
		assertTrue(first.isFile() && second.isFile());
		assertEquals(2, list.getAdapter().getCount());

		// The file is removed behind the list's back: delete then reports del_failed but still
		// drops the row, leaving 1.
		assertTrue(second.delete());
		delete(list, "second");
		assertEquals(string(R.string.del_failed), toast());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(first.isFile());
	}
}
