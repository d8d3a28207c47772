/*
 * Computes MD5 digests as lowercase hexadecimal text, falling back to returning the input itself
 * when hashing is unavailable or fails.
 */
package org.dorvivia.lib.security;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {
	
	private final static String TAG = "EncryptUtil";
	
	public static String md5Hex(String message) {
		// String.getBytes() without a charset encodes with the platform default, so the same text
		// can hash differently across devices.
		return EncryptUtil.md5Hex(message.getBytes());
	}

	public static String md5Hex(byte[] bytes) {
		String digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bs = md.digest(bytes);
			// BigInteger drops leading zero digits, so a digest whose first byte is 0x0a prints as
			// 31 characters starting "a", and the loop pads it back to 32 as "0a...".
			digest = new BigInteger(1, bs).toString(16);
			while (digest.length()<32) {
				digest = "0" + digest;
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "md5Hex is fail", e);
			digest = new String(bytes);
		}
		return digest;
	}

	public static String md5HexForAutoLogin(String s){
	    String md5_str=s;
	    try {
	        // Hashes the GBK-encoded bytes rather than the default charset, and any exception
	        // leaves the input string returned unchanged.
	        md5_str=DigestUtils.md5ToHex(new ByteArrayInputStream(s.getBytes("GBK")));
	    } catch (Exception e) {
	        Log.e(TAG, "md5HexForAutoLogin is fail", e);
	    }
	    return md5_str;
	}
}
