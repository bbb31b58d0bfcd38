package com.bririrex.fsn;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 bytes of a text, as 32 lowercase hex digits.
 */
public class MD5 {
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder b = new StringBuilder();
			for (byte x : digest) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
