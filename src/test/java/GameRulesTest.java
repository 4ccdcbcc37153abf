/*
 * Plays level 1 through the app with real key events and checks the outcomes in the shared
 * statics. resetGame clears the saved progress and the debug switches after each test; JUnit runs
 * it before GameApp's own exit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.selnorex.vm.VM;

import org.junit.After;
import org.junit.Test;

/** The game's rules as the app runs them, on level 1 of tools/DataGen.java (records 5 the enemy, 6 the boss). */
public class GameRulesTest extends GameApp {

	@After
	public void resetGame() {
		// the next app (ended after this by GameApp) starts on level 1 again, with the debug view and its switches off
		GameCanvas.saveRecord("progress", new byte[0]);
		System.clearProperty("game.cheats");
		Actor.cheatView = false;
		Actor.helpPage = 0;
		Actor.noHurt = false;
		Actor.noDropHp = false;
		Actor.energy = 0;
	}

	/** Walks right until the player is past x (in pixels), or a new player stands in its place. */
	private void walkPast(int x) throws InterruptedException {
		Actor player = Actor.player;
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Polls every 20 ms for up to 8 s; comparing with the saved reference also ends the walk
		// when the player is replaced, e.g. after dying.
		for (int t = 0; t < 8000 && Actor.player == player && player.posX < GameCanvas.toFixed(x); t += 20) {
			pass(20);
		}
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		// The 400 ms after release let the game settle before the test reads its state.
		pass(400);
	}

	@Test
	public void touchingEnemiesHurtsUntilThePlayerDiesAndTheLevelRestarts() throws InterruptedException {
		walkPast(620);
		// lives2 below 3 shows the walk cost at least one point.
		assertTrue(Actor.player.lives2 < 3);
		Actor before = Actor.player;
		walkPast(900);
		// A different player object, back near the start with lives2 at 3, means the level
		// restarted.
		assertTrue(Actor.player != before);
		assertTrue(Actor.player.posX < GameCanvas.toFixed(100));
		assertEquals(3, Actor.player.lives2);
	}

	@Test
	public void anAttackDefeatsAnEnemy() throws InterruptedException {
		walkPast(440);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 100);
		pass(800);
		// Record 5 is the enemy; no cacheTable entry under its id means it was removed.
		assertNull(GameScreen.cacheTable.get(new Integer(5)));
		assertEquals(3, Actor.player.lives2);
	}

	@Test
	public void itemsAreCountedAndDoorsActAndShowWhereTheyLead() throws InterruptedException {
		walkPast(300);
		assertEquals(1, GameScreen.collectedCount);
		// The counted item must also have bit 4 set in its flags entry.
		assertEquals(4, GameScreen.flags[GameScreen.indexOfItem(1)] & 4);
		walkPast(780);
		key(KeyEvent.KEYCODE_DPAD_UP, 100);
		pass(300);
		// Up at the first door moves the player to x 696.
		assertEquals(GameCanvas.toFixed(696), Actor.player.posX);
		walkPast(725);
		assertTrue(GameScreen.indicatorShown);
		assertEquals(17, GameScreen.indicator);
		// the door to level 2 opens it, and level 2 shows the hint that says so
		key(KeyEvent.KEYCODE_DPAD_UP, 100);
		pass(300);
		// mapWidth 30 is how these tests tell level 2 from level 1's 60.
		assertEquals(30, GameScreen.mapWidth);
		assertTrue(GameScreen.isHintShown);
	}

	@Test
	public void theExitEndsTheStageAndTheNextLevelIsUnlockedSavedAndLoaded() throws InterruptedException {
		// the enemy and then the boss are defeated on the way; the boss's end saves the cheat flags
		walkPast(440);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 100);
		pass(800);
		walkPast(650);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 100);
		pass(800);
		assertEquals(3, GameCanvas.loadRecord("progress")[0]);
		walkPast(1400);
		pass(300);
		assertEquals(30, GameScreen.mapWidth);
		assertEquals(1, GameScreen.unlockedFlags[1]);
		// Byte 2 + 1 + 1 of the saved record must hold the unlock that unlockedFlags[1] shows in
		// memory.
		assertEquals(1, GameCanvas.loadRecord("progress")[2 + 1 + 1]);
	}

	@Test
	public void theMusicPlaysOnItsChannelAndPausesWithTheGame() throws InterruptedException {
		assertTrue(MediaMixer.isPlaying(0));
		VM.onPause();
		pass(300);
		assertFalse(MediaMixer.isPlaying(0));
		VM.onResume();
		pass(300);
		assertTrue(MediaMixer.isPlaying(0));
	}

	@Test
	public void aCachedSoundStillPlaysAfterARequestForAnUncachedOneStoppedIt() throws InterruptedException {
		// Asking for unloaded sound 5 stops channel 0; the music, still loaded, must then play
		// there again.
		MediaMixer.unload(5);
		MediaMixer.playChannel(0, 5, 1);
		pass(200);
		MediaMixer.playChannel(0, GameScreen.MUSIC, 0);
		pass(200);
		assertTrue(MediaMixer.isPlaying(0));
	}

	@Test
	public void savedProgressIsRestoredAtTheNextStart() throws InterruptedException {
		GameScreen.cheatFlags = new byte[] {2, 4};
		GameScreen.rank = 1;
		GameScreen.unlockedFlags[1] = 1;
		// Saves, exits and clears the fields in memory, so the asserts after startApp pass only by
		// reading the saved record.
		GameScreen.saveCheats(true);
		VM.exit();
		GameScreen.cheatFlags = new byte[2];
		GameScreen.rank = 0;
		startApp();
		assertArrayEquals(new byte[] {2, 4}, GameScreen.cheatFlags);
		assertEquals(1, GameScreen.rank);
		assertEquals(30, GameScreen.mapWidth);
	}

	@Test
	public void withTheSettingOnStarOpensTheDebugViewAndItsPagesAct() throws InterruptedException {
		// With the property unset star does nothing; the app is then restarted with it set.
		key(KeyEvent.KEYCODE_STAR, 100);
		assertFalse(Actor.cheatView);
		VM.exit();
		System.setProperty("game.cheats", "true");
		startApp();
		key(KeyEvent.KEYCODE_STAR, 100);
		assertTrue(Actor.cheatView);
		// page 5 (held 5): 7 NoDropHP, 9 NoHurt, up defeats the boss, 1 passes the level
		key(KeyEvent.KEYCODE_DPAD_CENTER, 200);
		key(KeyEvent.KEYCODE_7, 100);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 200);
		key(KeyEvent.KEYCODE_9, 100);
		assertTrue(Actor.noDropHp && Actor.noHurt);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 200);
		key(KeyEvent.KEYCODE_DPAD_UP, 100);
		pass(500);
		assertNull(GameScreen.cacheTable.get(new Integer(6)));
		// page 2 (held 5, then held down): up starts power mode 1
		key(KeyEvent.KEYCODE_DPAD_CENTER, 200);
		key(KeyEvent.KEYCODE_DPAD_DOWN, 200);
		key(KeyEvent.KEYCODE_DPAD_UP, 100);
		assertTrue(Actor.energy > 90);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 200);
		key(KeyEvent.KEYCODE_1, 100);
		// 1 passes the level and star closes the view; mapWidth 30 then shows level 2 loaded.
		key(KeyEvent.KEYCODE_STAR, 100);
		pass(300);
		assertEquals(30, GameScreen.mapWidth);
	}
}
