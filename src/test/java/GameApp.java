/*
 * Base of the app-level tests: each one builds J2MESampleActivity under Robolectric with stubbed
 * media, lets real time pass while the game's thread loads the first level, and exits the VM
 * afterwards.
 */
import android.view.KeyEvent;

import com.selnorex.vm.J2meTestRunner;
import com.selnorex.vm.VM;

import j2me.sample.J2MESampleActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game's tests start the app as its user does: J2MESampleActivity starts GloftCAOF, which creates GameScreen. */
@RunWith(J2meTestRunner.class)
public abstract class GameApp {

	J2MESampleActivity app;

	@Before
	public void startApp() throws InterruptedException {
		// a game ended by an earlier test stops on its loop's next pass
		pass(200);
		// Every sound the shadow player opens reports a 500 ms length, so playback needs no real
		// media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		GloftCAOF.game = null;
		app = Robolectric.buildActivity(J2MESampleActivity.class).setup().get();
		pass(1500);
	}

	@After
	public void endApp() {
		VM.exit();
	}

	/** The game runs on its own looper in real time; the main looper's clock keeps pace. */
	static void pass(long millis) throws InterruptedException {
		// Steps of 20 ms: the sleep lets the game's thread run while idleMainLooper moves the main
		// clock by the same amount; millis 50 gives three steps, 60 ms.
		for (long t = 0; t < millis; t += 20) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Holds a key for millis, then lets 100 ms pass. */
	void key(int code, long millis) throws InterruptedException {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		pass(millis);
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		pass(100);
	}
}
