/*
 * Drives the whole app under Robolectric. Each test starts J2MESampleActivity afresh, with
 * GloftCAOF.game cleared and every media source given a 500 ms duration, and @After exits the VM.
 * The tests read the game's static GameCanvas and GloftCAOF state to check three things: Android
 * key events land in keyCounts, saved records outlive a VM exit and restart, and the MIDlet sees
 * the app properties the activity supplied.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.selnorex.vm.J2meTestRunner;
import com.selnorex.vm.VM;

import j2me.sample.J2MESampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The runtime as the app joins it: J2MESampleActivity started, GloftCAOF's GameScreen current. */
@RunWith(J2meTestRunner.class)
public class GameRuntimeTest {

	private J2MESampleActivity app;

	@Before
	public void startApp() {
		// Every data source reports a 500 ms duration, so players created during startup get media
		// info from the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The field is static, so it is cleared before each start; otherwise a test could begin
		// with a game left by an earlier one.
		GloftCAOF.game = null;
		app = Robolectric.buildActivity(J2MESampleActivity.class).setup().get();
	}

	@After
	public void endApp() {
		VM.exit();
	}

	@Test
	public void androidKeysReachTheGameAsKeyIndices() {
		// Each pair is an Android key code and the keyCounts index it must reach. Digit keys and
		// the D-pad share indices, so KEYCODE_2 and DPAD_UP both reach 1.
		int[][] keyToIndex = {{KeyEvent.KEYCODE_2, 1}, {KeyEvent.KEYCODE_9, 15}, {KeyEvent.KEYCODE_DPAD_UP, 1},
				{KeyEvent.KEYCODE_DPAD_CENTER, 5}, {KeyEvent.KEYCODE_STAR, 16}, {KeyEvent.KEYCODE_POUND, 17},
				{KeyEvent.KEYCODE_L, 18}, {KeyEvent.KEYCODE_R, 19}};
		for (int[] k : keyToIndex) {
			// keyCounts is static, so it is reset before each pair; after that a press reads 1 and
			// a release reads -1.
			GameCanvas.resetKeys();
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k[0]));
			assertEquals("press " + k[0], 1, GameCanvas.keyCounts[k[1]]);
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k[0]));
			assertEquals("release " + k[0], -1, GameCanvas.keyCounts[k[1]]);
		}
	}

	@Test
	public void savedRecordsSurviveARestart() {
		GameCanvas.saveRecord("progress", new byte[] {1, 2});
		GameCanvas.saveRecord("progress", new byte[] {3});
		// The VM is exited and the app started again by hand, so the record must come back from
		// storage. The second save to the same name replaces the first, which is why only {3} is
		// expected.
		VM.exit();
		startApp();
		assertArrayEquals(new byte[] {3}, GameCanvas.loadRecord("progress"));
	}

	@Test
	public void theMidletReadsThePropertiesTheActivitySet() {
		assertEquals("1.1.0", GloftCAOF.instance.getAppProperty("MIDlet-Version"));
		// A property the activity did not set reads as null.
		assertEquals(null, GloftCAOF.instance.getAppProperty("MIDlet-Name"));
	}
}
