// Stand-in for the LitePal ORM's entry point (LitePal is served by no reachable registry): it
// only keeps the application context the database is opened with.
package org.litepal;

import android.content.Context;

import org.litepal.exceptions.DataSupportException;

public class LitePal {

	private static Context context;

	private LitePal() {
	}

	/** Called from the Application's onCreate; the database opens lazily on first use. */
	public static void initialize(Context c) {
		Context app = c.getApplicationContext();
		context = app != null ? app : c;
	}

	public static Context getContext() {
		if (context == null) {
			throw new DataSupportException("LitePal.initialize(Context) has not been called");
		}
		return context;
	}
}
