/*
 * Starts all local servers, then follows the app from its launcher activity through each activity
 * it starts, up to 20 screens. Each screen gets about 5 s of main-looper time to start the next
 * activity. Its visible texts are printed and its decor view is drawn to a PNG in target/screens.
 */
package org.obvelia.mtsm.ui;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (README): Robolectric is the host. Starts the stand-in servers on this machine,
 * points the app's settings at them, starts the launcher activity from the manifest and follows each
 * activity that it starts, printing each screen's activity and visible texts and writing a PNG of it
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIns.start();
		File dir = new File("target/screens");
		dir.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The loop ends when a screen starts no further activity within its wait, or after screen
		// 20.
		for (int n = 1; next != null && n <= 20; n++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, next).setup();
			// next is assigned in the condition, so after at most 50 rounds of 100 ms looper time
			// plus 20 ms real sleep it holds the next intent or null.
			for (int i = 0; i < 50 && (next = shadowOf(c.get()).getNextStartedActivity()) == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(20);
			}
			View root = c.get().getWindow().getDecorView();
			List<String> texts = new ArrayList<String>();
			collect(root, texts);
			System.out.println("screen " + n + ": " + type.getName() + " " + texts);
			// Bitmap.createBitmap rejects zero sizes, so a view that was never laid out still
			// gives a 1 by 1 image.
			Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			// Files are named by screen number and activity name, so the third screen of activity
			// Foo is 3-Foo.png.
			FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + type.getSimpleName() + ".png"));
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		StandIns.stop();
	}

	/**
	 * Depth-first in child order; a view that is not VISIBLE is skipped together with all its
	 * children, and empty texts are left out.
	 */
	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
