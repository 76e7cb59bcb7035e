package com.torladex.xndy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for birthdays and the "time ago" labels in the message and visitor lists. Not to be
 * confused with android.text.TextUtils.
 */
public class TextUtils {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/** A month is counted as 30 days and a year as 365 days. */
	private static final long MONTH = 30 * DAY;
	private static final long YEAR = 365 * DAY;

	/**
	 * Age in whole years as of today for a birthday given as year, 1-based month and day. The
	 * year is not yet complete until the birthday itself, so born 2000-06-15 is 17 on 2018-06-14
	 * and 18 on 2018-06-15.
	 */
	public static int getAge(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH) + 1;
		int nowDay = now.get(Calendar.DAY_OF_MONTH);

		int age = nowYear - year;
		if (nowMonth < month || (nowMonth == month && nowDay < day)) {
			age--;
		}
		return age;
	}

	/**
	 * Parses a server time. All digits are PHP epoch seconds ("1500000000"); anything else must be
	 * "yyyy-MM-dd HH:mm:ss". Returns null for null, empty or unparsable text.
	 */
	public static Date stringToDate(String str) {
		if (str == null) {
			return null;
		}
		String text = str.trim();
		if (text.length() == 0) {
			return null;
		}
		if (text.matches("\\d+")) {
			try {
				return new Date(Long.parseLong(text) * 1000L);
			} catch (NumberFormatException e) {
				// Too many digits for a long.
				return null;
			}
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * "Time ago" text for start as seen at now: under a minute (or start after now) gives 刚刚,
	 * then N分钟前, N小时前, N天前, N个月前 (30-day months) and N年前 (365-day years), each N
	 * rounded down. A null date gives "".
	 */
	public static String twoDateDistance(Date startDate, Date nowDate) {
		if (startDate == null || nowDate == null) {
			return "";
		}
		long distance = nowDate.getTime() - startDate.getTime();
		if (distance < MINUTE) {
			return "刚刚";
		} else if (distance < HOUR) {
			return distance / MINUTE + "分钟前";
		} else if (distance < DAY) {
			return distance / HOUR + "小时前";
		} else if (distance < MONTH) {
			return distance / DAY + "天前";
		} else if (distance < YEAR) {
			return distance / MONTH + "个月前";
		} else {
			return distance / YEAR + "年前";
		}
	}
}
