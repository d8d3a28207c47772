/*
 * Shared helpers for null-safe emptiness checks, for building a styled SpannableString from
 * parallel arrays, and for parsing and formatting dates. The date methods share one
 * SimpleDateFormat and change its pattern on each call. They are static synchronized, so their
 * pattern switches and parses do not interleave.
 */
package com.zenvilix.utils;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

public final class Utils {

	public static boolean isEmpty(String str) {
		// Only null or zero length counts as empty, so a whitespace string such as " " does not.
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(Collection<?> t) {
		if (t == null || t.size() < 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null if any array is null or empty, or if the lengths differ. For strs {"12","元"}
	 * with fonts {20,14}, the text "12元" gets color and size spans at 0..2 and 2..3. The true flag
	 * makes AbsoluteSizeSpan read sizes as dp.
	 */
	public static SpannableString textSpan(String[] strs, int[] colors,
			int[] fonts) {
		if (strs == null || strs.length == 0) {
			return null;
		}
		if (colors == null || colors.length == 0) {
			return null;
		}
		if (fonts == null || fonts.length == 0) {
			return null;
		}
		if (strs.length != colors.length) {
			return null;
		}
		if (strs.length != fonts.length) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String s : strs)
			sb.append(s);

		SpannableString ss = new SpannableString(sb);
		int size = strs.length;
		int end = 0;
		for (int i = 0; i < size; i++) {
			String str = strs[i];
			int color = colors[i];
			int font = fonts[i];
			// Each piece starts where the previous one ended, so a repeated piece, e.g.
			// {"1","1"}, gets its own span.
			int start = end;
			end = start + str.length();
			ss.setSpan(new ForegroundColorSpan(color), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(font, true), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	/**
	 * One instance is reused across calls and is only touched inside the synchronized methods.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sdf = new SimpleDateFormat();

	/**
	 * Parses strDate with beforelate and reformats it with afterlate. On any failure the stack
	 * trace is printed and the input string is returned unchanged.
	 */
	public final synchronized static String formatDate(String beforelate,
			String afterlate, String strDate) {
		try {
			sdf.applyPattern(beforelate);
			Date date = sdf.parse(strDate);
			sdf.applyPattern(afterlate);
			strDate = sdf.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strDate;
	}

	public final synchronized static Date parse(String template, String string) {
		// A null string or a parse failure returns the current time instead of null.
		sdf.applyPattern(template);
		if (string != null) {
			try {
				return sdf.parse(string);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return new Date();
	}

	public final synchronized static String formatDate(String template,
			Date date) {
		sdf.applyPattern(template);
		return sdf.format(date);
	}

	public final synchronized static String formatDate(String template) {
		return formatDate(template, new Date());
	}
}
