package com.obratro.sl.fsn;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with PKCS5 padding. The key is the first 16 bytes of SHA-256 of the seed; the text
 * is UTF-8. encrypt gives lowercase hex of a random 16-byte IV followed by the cipher text;
 * decrypt gives null when the text cannot be decrypted with that seed.
 */
public class AESUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String seed, String clearText) {
		if (seed == null || clearText == null) {
			return null;
		}
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, seed, iv).doFinal(clearText.getBytes(UTF8));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return toHex(out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String seed, String encrypted) {
		if (seed == null || encrypted == null || encrypted.length() < 64 || encrypted.length() % 32 != 0) {
			return null;
		}
		try {
			byte[] in = new byte[encrypted.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
			}
			byte[] iv = new byte[16];
			System.arraycopy(in, 0, iv, 0, 16);
			byte[] clear = cipher(Cipher.DECRYPT_MODE, seed, iv).doFinal(in, 16, in.length - 16);
			return new String(clear, UTF8);
		} catch (Exception e) {
			// Wrong seed (bad padding) or text that is not ours.
			return null;
		}
	}

	private static Cipher cipher(int mode, String seed, byte[] iv) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder b = new StringBuilder();
		for (byte x : bytes) {
			b.append(String.format("%02x", x & 0xff));
		}
		return b.toString();
	}
}
