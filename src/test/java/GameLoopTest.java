/*
 * Each test starts from the app GameApp has launched, waits in real time while the game's thread
 * runs, then reads the game's statics or a drawn snapshot of its view.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.selnorex.vm.VM;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** GameScreen's loop as the app runs it. */
public class GameLoopTest extends GameApp {

	/** Whether the game's view shows a colour (its bitmap is RGB 565, so near is enough). */
	private static boolean shows(int rgb) {
		View view = VM.getView();
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// Only every second row and column is read, a quarter of the pixels, so a line one pixel
		// wide can be missed.
		for (int y = 0; y < shot.getHeight(); y += 2) {
			for (int x = 0; x < shot.getWidth(); x += 2) {
				int p = shot.getPixel(x, y);
				// Each channel must be within 11 of the target: 0x6B (107) matches 96 through 118.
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
	public void textsLoadedWhileTheDataFileIsOpenLeaveItsReadingPlace() {
		GameCanvas.openData(GameScreen.DATA_FILE);
		byte[] map = GameCanvas.readChunk(GameScreen.CHUNK_COUNTER_MAP);
		GameCanvas.readChunk(GameScreen.CHUNK_TILEMAP);
		// texts is cleared so that loadTexts really reads while the data file is open.
		GameCanvas.texts = null;
		GameCanvas.loadTexts(GameScreen.TEXTS_FILE);
		assertArrayEquals(map, GameCanvas.readChunk(GameScreen.CHUNK_COUNTER_MAP));
		GameCanvas.closeStream();
	}

	@Test
	public void keysMoveThePlayerAndTheCameraFollows() throws InterruptedException {
		int x = Actor.player.posX;
		int ground = Actor.player.posY;
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 2000);
		// More than 200 pixels in 2 s of holding right; an originX above 0 shows the camera left
		// its start.
		assertTrue(Actor.player.posX > x + GameCanvas.toFixed(200));
		assertTrue(Actor.originX > 0);
		key(KeyEvent.KEYCODE_DPAD_UP, 100);
		pass(50);
		// The player must be more than 24 pixels up about 260 ms after the press: 100 held, 100
		// after release, 60 more.
		assertTrue(Actor.player.posY < ground - GameCanvas.toFixed(24));
	}

	@Test
	public void contactFlagsHoldTheGroundWhileThePlayerStandsAndClearInTheAir() throws InterruptedException {
		for (int t = 0; t < 200 && (Actor.player.flagBits & 8) == 0; t += 20) {
			pass(20);
		}
		assertEquals(8, Actor.player.flagBits & 8);
		key(KeyEvent.KEYCODE_DPAD_UP, 100);
		pass(50);
		assertEquals(0, Actor.player.flagBits & 8);
	}

	@Test
	public void aShakeMovesTheViewUntilItEnds() throws InterruptedException {
		int x = Actor.originX;
		Actor.startShake(0x800);
		int least = x;
		// 250 steps of 2 ms, so the lowest originX during the shake is caught.
		for (int t = 0; t < 500; t += 2) {
			Thread.sleep(2);
			ShadowLooper.idleMainLooper(2, TimeUnit.MILLISECONDS);
			least = Math.min(least, Actor.originX);
		}
		// At its lowest the view is exactly 0x800 below the start, and it ends back at the start
		// with hitCounter 0.
		assertEquals(x - 0x800, least);
		assertEquals(x, Actor.originX);
		assertEquals(0, Actor.hitCounter);
	}

	@Test
	public void hidingPausesTheLoopAndShowingResumesWithNoTimeJump() throws InterruptedException {
		VM.onPause();
		pass(100);
		// Read after 100 ms of settling, then compared after 1500 ms more: no frame may run while
		// paused.
		int frames = GameCanvas.frameCount;
		int time = GameCanvas.totalTime;
		pass(1500);
		assertEquals(frames, GameCanvas.frameCount);
		VM.onResume();
		pass(300);
		assertTrue(GameCanvas.frameCount > frames);
		// totalTime grew by under a second over 300 ms of running, so the 1.5 s paused are not
		// counted.
		assertTrue(GameCanvas.totalTime - time < 1000);
	}
}
