package com.torladex.xndy.util;

import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * String checks used by the input forms, and the PHP-compatible MD5 used for passwords and API
 * signatures.
 */
public class StringUtils {

	/** 11 digits starting with 1, for example 13800138000. */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * True when the view's text, trimmed, is empty. A null view or null text also counts as empty.
	 */
	public static boolean isNull(TextView view) {
		if (view == null || view.getText() == null) {
			return true;
		}
		return view.getText().toString().trim().length() == 0;
	}

	/**
	 * True for null or "". Whitespace is not trimmed, so " " is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True for an 11-digit Chinese mobile number starting with 1. The string is not trimmed.
	 */
	public static boolean isMobile(String str) {
		if (str == null) {
			return false;
		}
		return MOBILE_PATTERN.matcher(str).matches();
	}

	/**
	 * Display length: a CJK character (Han ideographs, kana, Hangul, CJK punctuation and
	 * full-width forms) counts as 2, any other character as 1. "abcd" and "张三" both give 4.
	 * A null string gives 0.
	 */
	public static int length(String str) {
		if (str == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < str.length();) {
			int codePoint = str.codePointAt(i);
			length += isCjk(codePoint) ? 2 : 1;
			i += Character.charCount(codePoint);
		}
		return length;
	}

	private static boolean isCjk(int codePoint) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| block == Character.UnicodeBlock.HIRAGANA
				|| block == Character.UnicodeBlock.KATAKANA
				|| block == Character.UnicodeBlock.HANGUL_SYLLABLES;
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes, the same 32 characters PHP's md5() gives. null is
	 * hashed as "", like md5(null) in PHP.
	 */
	public static String md5MatchToPHP(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			char[] hex = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
				hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
			}
			return new String(hex);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform is required to support UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
