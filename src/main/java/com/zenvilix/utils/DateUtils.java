/*
 * Small date helpers over Calendar and SimpleDateFormat, using the device's default time zone and
 * locale. Parsing returns null instead of throwing, and compare_date builds on that, so unreadable
 * input compares as equal. daysBetween cuts both dates to local midnight before it counts. The two
 * formatDate overloads only pass through to Utils.
 */
package com.zenvilix.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	/**
	 * 日期字符串从一种格式转为另一种；无法解析时原样返回
	 */
	public static String formatDate(String beforelate, String afterlate, String strDate) {
		return Utils.formatDate(beforelate, afterlate, strDate);
	}

	/**
	 * 按格式输出日期
	 */
	public static String formatDate(String template, Date date) {
		return Utils.formatDate(template, date);
	}

	/**
	 * 字符串转日期；为空或无法解析时返回 null
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date strToDate(String strDate, String template) {
		if (strDate == null || template == null) {
			return null;
		}
		try {
			// A new SimpleDateFormat is made on each call because the class is not thread-safe.
			// Parsing is lenient, so month 13, for example, rolls into the next year instead of
			// failing.
			return new SimpleDateFormat(template).parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 从 startDate 到 endDate 相差的天数（按日历日计算）；endDate 早于 startDate 时为负数
	 */
	public static int daysBetween(Date startDate, Date endDate) {
		// Example: 10 March 23:50 to 11 March 00:10 gives 1, because both times are cut to
		// midnight first. Across a daylight-saving change the span is 23 or 25 hours, and rounding
		// still makes it one day.
		long start = startOfDay(startDate).getTimeInMillis();
		long end = startOfDay(endDate).getTimeInMillis();
		// 四舍五入，避免夏令时造成的一小时误差
		return (int) Math.round((end - start) / (double) ONE_DAY);
	}

	/**
	 * 加减月份，months 为负数时往前
	 */
	public static Date nextMouth(Date date, int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar clamps to the last day of the month, so 31 January plus 1 gives 28 or 29
		// February.
		calendar.add(Calendar.MONTH, months);
		return calendar.getTime();
	}

	/**
	 * 比较两个日期字符串：date1 晚于 date2 返回 1，早于返回 -1，相等或无法解析返回 0
	 */
	public static int compare_date(String date1, String date2, String template) {
		Date d1 = strToDate(date1, template);
		Date d2 = strToDate(date2, template);
		if (d1 == null || d2 == null) {
			return 0;
		}
		return d1.compareTo(d2);
	}

	private static Calendar startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
