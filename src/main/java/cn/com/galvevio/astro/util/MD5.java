/*
 * Hashes the string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits.
 */
package cn.com.galvevio.astro.util;

import java.security.MessageDigest;

/**
 * MD5摘要,以十六进制字符串返回
 */
public class MD5 {

	public static String EncoderByMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuffer buffer = new StringBuffer();
			for (byte b : digest) {
				// Masking with 0xff turns a byte such as -1 into 255, which prints as "ff"; %02x
				// pads 10 to "0a".
				buffer.append(String.format("%02x", b & 0xff));
			}
			return buffer.toString();
		} catch (Exception e) {
			// Rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
