package com.zenvilix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.ZenviLix.R;
import com.zenvilix.viewController.main.EditWeb;
import com.zenvilix.viewController.main.MainAct;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests that start from a logged-in home tab with seeded lender-site accounts bound through
 * EditWeb, as SelectWebAct opens it.
 */
public abstract class SyncedTestCase extends AppTestCase {

	/** Logs in and opens the app; the home tab's first sync has come back. */
	protected MainAct home() {
		// The same login LoginTest uses.
		login("13912345678", "123456");
		return openHome();
	}

	protected static MainAct openHome() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// The sync timestamp stays 0 until the first sync is stored, so a value above 0 means it
		// has come back.
		await("first sync", () -> FQApp.getInstance().getSyncTimestamp() > 0);
		return main;
	}

	/** Binds a seeded site account; returns once the home list shows the given number of rows. */
	protected static void bind(MainAct main, int companyId, String name, String password, int rows) {
		Bundle b = new Bundle();
		b.putInt("companyId", companyId);
		b.putString("companyLogo", "");
		EditWeb edit = Robolectric.buildActivity(EditWeb.class, new Intent().putExtras(b)).setup().get();
		((EditText) edit.findViewById(R.id.evName)).setText(name);
		((EditText) edit.findViewById(R.id.evPws)).setText(password);
		edit.findViewById(R.id.improtBtn).performClick();
		ListView list = homeList(main);
		// Also waits for EditWeb to finish, so the bind is done on the home screen and the editor
		// has closed.
		await("home rows", () -> list.getAdapter().getCount() == rows && edit.isFinishing());
	}

	/** Pulls the home list down: swipe_container's OnRefreshListener. */
	protected static void pullToRefresh(MainAct main) throws ReflectiveOperationException {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		// The listener is private, so it is read by reflection and called without a swipe gesture.
		// This breaks if the support library renames mListener.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	protected static ListView homeList(MainAct main) {
		return (ListView) main.findViewById(R.id.listViewMain);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The intent the activity started last. */
	protected static Intent started(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	/** The row on screen at the position, after a layout pass. */
	protected static View row(ListView list, int position) {
		// A ListView has no child rows until it is measured and laid out. The height limit of 4000
		// lets many rows be placed, and a position that still is not laid out fails the assert.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("no row " + position, v);
		return v;
	}

	/** A call to the server made elsewhere (another device of the same user). */
	protected String post(String api, String form) throws IOException {
		// Uses the logged-in app's token, so the server treats the call as coming from the same
		// user. The form must already be URL-encoded.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/" + api)
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("token=" + FQApp.getInstance().getToken() + "&" + form).getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Any reply without "code":0 fails the test, with the reply as the message.
		assertTrue(reply, reply.contains("\"code\":0"));
		return reply;
	}
}
