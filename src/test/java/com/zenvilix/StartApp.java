package com.zenvilix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilix.viewController.main.MainAct;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as the launcher would: the stand-in server runs
 * in-process, MainAct opens, its first requests come back, then the screen's visible text is
 * printed and a picture of it is saved as target/start.png. Named so the normal test run skips
 * it; run it with the README's start command.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The port is fixed; the finally block stops the server even when a step fails, so the
		// port is free for the next run.
		ApiServer server = ApiServer.start(8765);
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			MainAct act = Robolectric.buildActivity(MainAct.class, launch).setup().get();
			// Replies arrive on other threads and post their callbacks back, so the main looper is
			// idled repeatedly for three seconds; one idle would miss the later ones.
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			View root = act.getWindow().getDecorView();
			StringBuilder text = new StringBuilder();
			collect(root, text);
			System.out.println("==== screen text ====\n" + text + "=====================");
			// Views must be measured and laid out before drawing, or they draw at zero size. A
			// fixed 480x800 gives the picture a known size.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			// The target directory must already exist, or opening the file throws.
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void collect(View v, StringBuilder text) {
		// Hidden views and everything under them are skipped, so only text a user could see is
		// printed.
		if (!v.isShown()) {
			return;
		}
		// Empty texts are skipped so the printout has no blank lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			text.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
