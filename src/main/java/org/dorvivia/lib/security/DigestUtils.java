package org.dorvivia.lib.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class DigestUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Reads the stream to its end (it is not closed) and returns its md5 as 32 lower-case hex
	 * digits.
	 */
	public static String md5ToHex(InputStream in) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Reported as IOException, so callers handle a single checked exception.
			throw new IOException("MD5 is not available", e);
		}
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			md.update(buffer, 0, read);
		}
		byte[] digest = md.digest();
		// MD5 gives 16 bytes, so the result has 32 characters.
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// Bytes are signed: 0xAB is -85, and -85 >> 4 is -6; & 0x0f turns that into 0x0A,
			// which gives 'a'.
			out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(out);
	}
}
