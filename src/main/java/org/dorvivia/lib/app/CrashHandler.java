package org.dorvivia.lib.app;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 全局未捕获异常处理: logs the crash, then hands it on to the handler that was set before.
 */
public class CrashHandler implements UncaughtExceptionHandler {
	private static CrashHandler instance;
	/**
	 * The default handler found by init; null when there was none.
	 */
	private UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler as the default one. Calling it again (one call per Application
	 * onCreate) keeps the first previous handler, so the handler never hands on to itself.
	 */
	public synchronized void init() {
		UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second init would store this handler as defaultHandler, and it
		// would hand crashes to itself forever.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Logged before handing on, so the trace reaches the log even if the earlier handler ends
		// the process.
		LogCat.e("Uncaught exception in thread " + (thread == null ? "null" : thread.getName()), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else if (ex != null) {
			// No earlier handler: the thread ends as it would without one, after the trace is
			// printed.
			ex.printStackTrace();
		}
	}
}
