/*
 * Writes a string to a file as UTF-8, replacing any earlier content. Failures are logged and not
 * thrown, so a caller cannot tell whether the write happened.
 */
package com.galvito.video;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/** Replaces the file's content with the message (UTF-8), creating its folders first. */
	public static void writeFileData(String fileName, String message) {
		FileOutputStream fout = null;
		try {
			File file = new File(fileName);
			File dir = file.getParentFile();
			// The result of mkdirs is not checked; if the folder cannot be made, opening the
			// stream fails and is logged.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			fout = new FileOutputStream(file, false);
			fout.write(message.getBytes("utf-8"));
			fout.flush();
		} catch (IOException e) {
			Log.d(TAG, "write " + fileName + " failed: " + e.getMessage());
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
