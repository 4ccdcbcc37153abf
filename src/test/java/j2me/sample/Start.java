/*
 * Runs one Robolectric test from the command line: main hands the class to JUnitCore, which
 * honours @RunWith, and turns the outcome into the exit status. run builds the activity, then
 * alternates key events with pass, which moves real time and the main looper's clock forward
 * together. The screenshot is taken only after the last key and its 200 ms wait.
 */
package j2me.sample;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import com.selnorex.vm.J2meTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README): the host's part. It starts J2MESampleActivity in Robolectric, lets
 * it run start.millis ms, sends start.keys one after another (Android key names without KEYCODE_,
 * or numbers, each NAME or NAME:holdMillis), then writes the window to the PNG start.png.
 */
@RunWith(J2meTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		// Any failure prints its trace and gives exit status 1, which a calling script can test.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Robolectric's MediaPlayer plays nothing until it is told each source's length
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		J2MESampleActivity activity = Robolectric.buildActivity(J2MESampleActivity.class).setup().get();
		pass(Long.getLong("start.millis", 12000));
		// With the property unset, the default "" splits into one empty string, which the check
		// below skips; "DPAD_CENTER:500,23" gives two presses.
		for (String key : System.getProperty("start.keys", "").split(",")) {
			if (key.isEmpty()) {
				continue;
			}
			String[] parts = key.split(":");
			// A number is used as the key code unchanged; a name is read by reflection as the
			// static KEYCODE_ field, and an unknown name throws NoSuchFieldException, which fails
			// the test.
			int code = parts[0].matches("\\d+") ? Integer.parseInt(parts[0])
					: KeyEvent.class.getField("KEYCODE_" + parts[0]).getInt(null);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			pass(parts.length > 1 ? Long.parseLong(parts[1]) : 100);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			pass(200);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The game runs on its own looper in real time; the main looper's clock keeps pace with it. */
	private static void pass(long millis) throws InterruptedException {
		// Time moves in whole 20 ms steps, so a request is rounded up: pass(130) runs seven steps,
		// 140 ms.
		for (long t = 0; t < millis; t += 20) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}
}
