package org.dorvivia.lib.app;

import android.util.Log;

/**
 * 日志输出，所有日志使用同一个tag
 */
public class LogCat {
	/**
	 * Every line uses this one tag, so filtering the log by it shows the whole app.
	 */
	private static final String TAG = "ZenviLix";

	private LogCat() {
	}

	/**
	 * android.util.Log rejects a null message, so null is logged as the text "null".
	 */
	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	/**
	 * Every level goes through text, so a null message never reaches Log.
	 */
	public static void d(String msg) {
		Log.d(TAG, text(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, text(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, text(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, text(msg));
	}

	/**
	 * Logs the message with the stack trace of tr; a null tr logs the message only.
	 */
	public static void e(String msg, Throwable tr) {
		Log.e(TAG, text(msg), tr);
	}
}
