package com.zenvilix;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.zenvilix.viewController.more.LoginAct;

import java.util.function.BooleanSupplier;

import org.dorvivia.lib.observer.Observable;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in server on the host setting's port for each test, and
 * a wait that lets background replies reach the main looper.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// The observer hub is a process-wide singleton; screens of earlier tests must not answer.
		Observable.getInstance().unregisterAllObserver();
		// Started before each test on a fixed port, so the @After stop must free it for the next
		// test.
		server = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		// Runs after failed tests too, so a failure does not leave the port taken.
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Checked before each wait, so a condition that already holds costs no idle at all.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle(10);
		}
	}

	protected static void idle(long millis) {
		// Posted work runs first, the sleep lets background replies arrive, and the second idle
		// runs the callbacks they posted.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it.
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through LoginAct as the user would. */
	protected static void login(String phone, String password) {
		ActivityController<LoginAct> login = Robolectric.buildActivity(LoginAct.class).setup();
		Activity act = login.get();
		((EditText) act.findViewById(com.pribenix.ZenviLix.R.id.evPhone)).setText(phone);
		((EditText) act.findViewById(com.pribenix.ZenviLix.R.id.evPws)).setText(password);
		act.findViewById(com.pribenix.ZenviLix.R.id.loginBtn).performClick();
		// The screen is destroyed only after login is seen, so its reply callbacks still have a
		// live activity.
		await("login", () -> FQApp.getInstance().isLogin());
		login.destroy();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
