package com.torladex.xndy.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * Small helpers used around the push setup: empty checks, alias validation, network state and
 * the app version.
 */
public class ExampleUtil {

	/** Returned by GetVersion when the package cannot be looked up. */
	public static final String UNKNOWN_VERSION = "Unknown";

	/**
	 * Letters, digits, the symbols _ @ ! # $ & * + = . | and CJK ideographs; at least one
	 * character.
	 */
	private static final Pattern TAG_ALIAS_PATTERN =
			Pattern.compile("^[\\u4E00-\\u9FA5\\u3400-\\u4DBF0-9a-zA-Z_@!#$&*+=.|]+$");

	/**
	 * True for null, "" or text that is only whitespace.
	 */
	public static boolean isEmpty(String s) {
		if (s == null) {
			return true;
		}
		return s.trim().length() == 0;
	}

	/**
	 * True when every character of s is allowed in a push tag or alias, and s is not empty.
	 */
	public static boolean isValidTagAndAlias(String s) {
		if (s == null) {
			return false;
		}
		return TAG_ALIAS_PATTERN.matcher(s).matches();
	}

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean isConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return false;
		}
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The app's versionName, or UNKNOWN_VERSION when it cannot be read.
	 */
	public static String GetVersion(Context context) {
		try {
			String versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? UNKNOWN_VERSION : versionName;
		} catch (NameNotFoundException e) {
			return UNKNOWN_VERSION;
		}
	}
}
