/*
 * Starts an activity of the given class from a context using an explicit Intent, optionally with a
 * Bundle of extras copied in.
 */
package com.zenvilix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtil {
	public static void startActivity(Context ctx, Class<?> c) {
		Intent it = new Intent();
		it.setClass(ctx, c);
		ctx.startActivity(it);
	}

	public static void startActivity(Context ctx, Class<?> c, Bundle b) {
		Intent it = new Intent();
		it.setClass(ctx, c);
		it.putExtras(b);
		ctx.startActivity(it);
	}
}
