/*
 * Unit tests of Actor's static passes over a small level built by hand. level() resets Actor's and
 * GameScreen's statics before each test and puts five kind-0 records into GameScreen.entities, so
 * no test depends on another. Each test runs the same statics the game loop uses and checks the
 * result through findItem, the two linked lists and the public fields.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class ActorTest {

	// kind 0 record: kind, id, x, y, flags, status, subtype, sprite (-1 none), cols, rows, xstep, ystep, depth
	static short[] record(int id, int x, int flags, int depth) {
		// Sixteen shorts, the thirteen named above plus three zeros; only id, x, flags and depth
		// vary.
		return new short[] {0, (short) id, (short) x, 100, (short) flags, 0, 0, -1, 1, 1, 24, 24, (short) depth, 0, 0, 0};
	}

	@Before
	public void level() {
		Actor.releaseAll();
		Actor.defaultSprite = null;
		Actor.base = null;
		Actor.player = null;
		Actor.leadSprite = null;
		Actor.originX = 0;
		Actor.baseY = 0;
		GameScreen.mapWidth = 40;
		GameScreen.mapHeight = 20;
		// The default camera takes this id, which is why 1000 ends both lists below.
		GameScreen.nextRecordId = 1000;
		GameScreen.cacheTable = new Hashtable();
		GameScreen.entryCache = new Hashtable();
		GameScreen.kindSprites = new byte[200];
		java.util.Arrays.fill(GameScreen.kindSprites, (byte) -1);
		GameScreen.tileMap = new int[3][];
		GameScreen.entities = new short[8][];
		GameScreen.entities[0] = record(5, 100, 0, 30);
		GameScreen.entities[1] = record(9, 200, 0, 10);
		GameScreen.entities[2] = record(7, 300, 0, 10);
		GameScreen.entities[3] = record(11, 5000, 0, 10);	// far out of view
		GameScreen.entities[4] = record(12, 120, 0x2000, 10);	// held back by flag 0x2000
		GameScreen.entityCount = 5;
	}

	/** A bare player and no keys held, so that updateLogic can run. */
	static void playerAndNoKeys() {
		Actor.player = new Actor();
		Actor.player.data = record(2, 100, 0, 0);
		MediaMixer.initArrays();
		GameCanvas.keyState = new byte[20];
	}

	@Test
	public void spawnPassBuildsEachVisibleRecordOnce() {
		// A second pass must leave the same table as one pass: a record already built is not built
		// again.
		Actor.updateSpawns();
		Actor.updateSpawns();
		assertEquals(4, GameScreen.cacheTable.size());	// three records and the default camera
		Actor a = Actor.findItem(9, false);
		// Positions are fixed point with 8 fraction bits: x 200 becomes 51200.
		assertEquals(200 << 8, a.posX);
		assertSame(GameScreen.entities[1], a.data);
		assertNull(Actor.findItem(11, false));
		assertNull(Actor.findItem(12, false));
		// The camera's slot 6 equals mapWidth times 24, here 960.
		assertEquals(3, Actor.base.kind);
		assertEquals(40 * 24, Actor.base.data[6]);
	}

	@Test
	public void bothListsKeepTheirOrderAndUnlinkReinserts() {
		Actor.updateSpawns();
		// list 1 by depth2 then id: kind 0 at 50, the camera at 90
		String one = "";
		for (Actor a = Actor.activeHead; a != null; a = a.nextActive) {
			one += a.id + " ";
			assertTrue(a.nextActive == null || a.nextActive.prev == a);
		}
		assertEquals("5 7 9 1000 ", one);
		// 7 and 9, both at depth 10, come before 5 at 30; 7 leads although 9 comes first in
		// entities.
		assertEquals("7 9 5 1000 ", drawList());
		Actor five = Actor.findItem(5, false);
		five.depth = 0;
		// With its depth now 0, unlink puts 5 back in the draw list ahead of 7 and 9.
		Actor.unlink(five);
		assertEquals("5 7 9 1000 ", drawList());
	}

	static String drawList() {
		String s = "";
		Actor last = null;
		for (Actor a = Actor.activeHead2; a != null; a = a.nextActor) {
			assertSame(last, a.link);
			last = a;
			s += a.id + " ";
		}
		return s;
	}

	@Test
	public void setStateTakesTheMatchingEntryOfTheStateTable() {
		Actor a = new Actor();
		a.kind = 99;
		a.data = record(3, 0, 0, 0);
		// entries of 7 ints: key|sub, next, frame, delay, x speed, y speed, flags
		a.attributes = new int[] {
				0x10000 | 2, 0x10003, -86065491, 400, 5000, -86065491, 0,
				0x20000 | 4, 0x10002, -86065491, 700, 9000, -2048, 0};
		a.setFlag(1);
		assertTrue(a.setState(0x20000, 4, 0));
		assertEquals(0x20000, a.stateFlags);
		assertEquals(4, a.state);
		// The match is the second 7-int entry, so baseIndex is 7; its first int, 0x20000 | 4, is
		// the pair asked for.
		assertEquals(7, a.baseIndex);
		assertEquals(0x10002, a.nextState);
		assertEquals(700, a.delayTimer);
		assertEquals(-9000, a.velX);	// mirrored by flag 1
		assertEquals(-2048, a.velY);
		assertFalse(a.setState(0x30000, 1, 0));	// no entry: the pair is kept, the links reset
		assertEquals(0x30000, a.stateFlags);
		assertEquals(-1, a.nextState);
		assertEquals(-1, a.baseIndex);
	}

	@Test
	public void logicPassReadsKeysAndSwapsThemUpsideDown() {
		playerAndNoKeys();
		GameCanvas.keyState[7] = 1;	// key 1: up-left
		Actor.updateLogic();
		assertTrue(Actor.keyDown && Actor.canDuck);
		assertFalse(Actor.keyB);
		// Flag 2048 flips the reading, so the same held key gives keyB and canTurn instead of
		// keyDown.
		Actor.player.setFlag(2048);
		Actor.updateLogic();
		assertTrue(Actor.keyB && Actor.canTurn);
		assertFalse(Actor.keyDown);
		GameCanvas.keyState = null;
	}

	@Test
	public void theCameraSpeedsUpTowardAFarTarget() {
		playerAndNoKeys();
		GameScreen.frameRate = 8;
		Actor.updateLogic();	// the default camera, at the left edge
		Actor.player.posX = GameCanvas.toFixed(700);
		Actor.base.velX = 30000;	// times the distance to the target, past the int range
		Actor.updateLogic();
		// velX must still be above 30000 after the pass, which it would not be if the product had
		// wrapped to a negative int.
		assertTrue(Actor.base.velX > 30000);
		GameCanvas.keyState = null;
	}
}
