import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.selnorex.vm.J2meTestRunner;
import com.selnorex.vm.VM;

import j2me.sample.J2MESampleActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** GameScreen's loop as the app runs it: J2MESampleActivity starts GloftCAOF, which creates GameScreen. */
@RunWith(J2meTestRunner.class)
public class GameLoopTest {

	private J2MESampleActivity app;

	@Before
	public void startApp() throws InterruptedException {
		// a game ended by an earlier test stops on its loop's next pass
		pass(200);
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
	private static void pass(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 20) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	private void key(int code, long millis) throws InterruptedException {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		pass(millis);
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Whether the game's view shows a colour (its bitmap is RGB 565, so near is enough). */
	private static boolean shows(int rgb) {
		View view = VM.getView();
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		for (int y = 0; y < shot.getHeight(); y += 2) {
			for (int x = 0; x < shot.getWidth(); x += 2) {
				int p = shot.getPixel(x, y);
				if (Math.abs((p >> 16 & 255) - (rgb >> 16 & 255)) < 12 && Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) < 12
						&& Math.abs((p & 255) - (rgb & 255)) < 12) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theFirstLevelLoadsAndShows() {
		assertEquals(2, GameCanvas.state);
		assertEquals(60, GameScreen.mapWidth);
		assertEquals(1, Actor.player.kind);
		assertNotEquals(-1, GameScreen.readLevelData(2));
		assertTrue("ground", shows(0x6B8E23));
		assertTrue("player", shows(0x2050E0));
		assertTrue("enemy", shows(0xD02020));
		assertTrue("item", shows(0xFFD020));
		assertTrue("HUD", shows(0x00E0E0));
	}

	@Test
	public void keysMoveThePlayerAndTheCameraFollows() throws InterruptedException {
		int x = Actor.player.posX;
		int ground = Actor.player.posY;
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 2000);
		assertTrue(Actor.player.posX > x + GameCanvas.toFixed(200));
		assertTrue(Actor.originX > 0);
		key(KeyEvent.KEYCODE_DPAD_UP, 100);
		pass(150);
		assertTrue(Actor.player.posY < ground - GameCanvas.toFixed(24));
	}

	@Test
	public void hidingPausesTheLoopAndShowingResumesWithNoTimeJump() throws InterruptedException {
		VM.onPause();
		pass(100);
		int frames = GameCanvas.frameCount;
		int time = GameCanvas.totalTime;
		pass(1500);
		assertEquals(frames, GameCanvas.frameCount);
		VM.onResume();
		pass(300);
		assertTrue(GameCanvas.frameCount > frames);
		assertTrue(GameCanvas.totalTime - time < 1000);
	}
}
