package com.galvito.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	/** Bounds of one upload piece, and the time one piece should take on the measured line. */
	private static final int MIN_CHUNK = 16 * 1024;
	private static final int FIRST_CHUNK = 64 * 1024;
	private static final int MAX_CHUNK = 1024 * 1024;
	private static final long CHUNK_MILLIS = 2000;
	/** A WeChat thumbnail must stay under 32 KB. */
	private static final double THUMB_MAX_KB = 32;

	private static Utils instance;

	public static synchronized Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	/**
	 * RC4 over the characters of data (each 0-255, the ISO-8859-1 form of the bytes). The result
	 * holds one character 0-255 per byte. An empty key mixes no key bytes into the state.
	 */
	public static String RC4(String key, String data) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		int keyLen = key == null ? 0 : key.length();
		int j = 0;
		for (int i = 0; i < 256; i++) {
			int k = keyLen == 0 ? 0 : key.charAt(i % keyLen) & 0xff;
			j = (j + s[i] + k) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		char[] out = new char[data.length()];
		int x = 0;
		int y = 0;
		for (int n = 0; n < out.length; n++) {
			x = (x + 1) & 0xff;
			y = (y + s[x]) & 0xff;
			int t = s[x];
			s[x] = s[y];
			s[y] = t;
			out[n] = (char) ((data.charAt(n) ^ s[(s[x] + s[y]) & 0xff]) & 0xff);
		}
		return new String(out);
	}

	/** The same RC4, arguments the other way round. */
	public static String HloveyRC4(String data, String key) {
		return RC4(key, data);
	}

	/** Hex md5 of the text's UTF-8 bytes (a missing text counts as empty). */
	public String md5(String text) {
		try {
			return md5((text == null ? "" : text).getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5(byte[] bytes) {
		return toHex(digest().digest(bytes));
	}

	/** Hex md5 of the file's content, null when it cannot be read. */
	public static String calculateMD5(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest md = digest();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
			return toHex(md.digest());
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] hash) {
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/** Up to len bytes of the file from offset (fewer at its end, none past it). */
	public static byte[] subBytes(String path, long offset, int len) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			long left = Math.max(0, file.length() - offset);
			byte[] bytes = new byte[(int) Math.min(len, left)];
			file.seek(offset);
			file.readFully(bytes);
			return bytes;
		} finally {
			file.close();
		}
	}

	/**
	 * Size of the next upload piece: what the last piece's speed moves in CHUNK_MILLIS, within
	 * MIN_CHUNK and MAX_CHUNK; FIRST_CHUNK while nothing has been measured.
	 */
	public int calculateNetSpeed(int lastSize, long elapsedMs) {
		if (lastSize <= 0 || elapsedMs <= 0) {
			return FIRST_CHUNK;
		}
		long next = (long) lastSize * CHUNK_MILLIS / elapsedMs;
		return (int) Math.max(MIN_CHUNK, Math.min(MAX_CHUNK, next));
	}

	public static boolean isWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/** Scales the bitmap down until it compresses to THUMB_MAX_KB or less. */
	public static Bitmap imageZoom(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		double kb = baos.size() / 1024.0;
		if (kb > THUMB_MAX_KB) {
			double scale = Math.sqrt(THUMB_MAX_KB / kb);
			Matrix matrix = new Matrix();
			matrix.postScale((float) scale, (float) scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The file's text (UTF-8); empty when there is no such file. */
	public static String readFileAsString(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("utf-8");
		} finally {
			in.close();
		}
	}
}
