/*
 * Thin helpers for checking a key and for reading and writing boolean flags; a missing flag reads
 * as false, and each write commits synchronously.
 */
package com.galvito.video;

import android.content.SharedPreferences;

public class PerferencesUtils {

	public static boolean isContainsKey(SharedPreferences share, String key) {
		return share.contains(key);
	}

	public static void editBoolPerferences(SharedPreferences share, String key, boolean value) {
		share.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolPerferences(SharedPreferences share, String key) {
		return share.getBoolean(key, false);
	}
}
