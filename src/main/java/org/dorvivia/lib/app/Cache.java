package org.dorvivia.lib.app;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存: one shared instance bound to the application's cache directory.
 */
public class Cache {
	private static Cache instance;
	/**
	 * May be null; then nothing is created.
	 */
	private final File cacheDir;

	private Cache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (cacheDir != null && !cacheDir.exists()) {
			// The result of mkdirs is not checked, so the directory can still be missing
			// afterwards.
			cacheDir.mkdirs();
		}
	}

	/**
	 * Returns the shared cache, created on the first call from the application context's cache
	 * directory; later calls return the same instance whatever context they pass.
	 */
	public static synchronized Cache get(Context context) {
		if (instance == null) {
			// Holds the application context's directory, so the singleton keeps no activity alive.
			Context app = context.getApplicationContext();
			instance = new Cache((app == null ? context : app).getCacheDir());
		}
		return instance;
	}
}
