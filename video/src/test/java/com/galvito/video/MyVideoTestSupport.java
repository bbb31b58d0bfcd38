package com.galvito.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the my-videos and crop tests: test videos on the card, waiting, toasts. */
final class MyVideoTestSupport {
	private MyVideoTestSupport() {
	}

	/** The folder MyVideoFragment reads for the launcher's package. */
	static File videoDir() {
		return new File(Environment.getExternalStorageDirectory(), "galrotro.tv/" + ShellTestSupport.PACKAGE);
	}

	/** Copies a test video (rec_4s, rec_10s, rec_12s: 32x24 or 24x32 H.264, one key frame a second). */
	static File copyVideo(String resource, File dir, String name) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		InputStream in = MyVideoTestSupport.class.getResourceAsStream("/myvideo/" + resource + ".mp4");
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
		return file;
	}

	/** The intent of the last DLPluginManager start, null when there was none. */
	static Intent lastStart() {
		int n = DLPluginManager.started.size();
		return n == 0 ? null : DLPluginManager.started.get(n - 1);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
		ShellTestSupport.idleUntil(what, condition);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts MediaTable in place of the device's media store and indexes the given videos in it. */
	static MediaTable mediaStore(File... videos) {
		MediaTable table = Robolectric.setupContentProvider(MediaTable.class, MediaStore.AUTHORITY);
		for (File video : videos) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Video.Media.DATA, video.getPath());
			row.put(MediaStore.Video.Media.TITLE, video.getName().replace(".mp4", ""));
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		}
		return table;
	}

	/** The media store of the tests: rows of _id, _data and title in memory, selected by "_data=?". */
	public static class MediaTable extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		/** The row of the file at path, null when it is not indexed. */
		ContentValues row(String path) {
			List<ContentValues> found = matching(new String[] { path });
			return found.isEmpty() ? null : found.get(0);
		}

		private List<ContentValues> matching(String[] args) {
			List<ContentValues> found = new ArrayList<ContentValues>();
			for (ContentValues row : rows) {
				if (args == null || args[0].equals(row.getAsString(MediaStore.Video.Media.DATA))) {
					found.add(row);
				}
			}
			return found;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			row.put(MediaStore.Video.Media._ID, rows.size() + 1L);
			rows.add(row);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : matching(args)) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < values.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			List<ContentValues> found = matching(args);
			for (ContentValues row : found) {
				row.putAll(values);
			}
			return found.size();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			List<ContentValues> found = matching(args);
			rows.removeAll(found);
			return found.size();
		}
	}
}
