/*
 * Unit tests of the game's static helpers in GameScreen and GameCanvas, called directly without
 * starting the app. Coordinates are fixed point with 256 units to a pixel, so 1280 is 5 px;
 * intersectSegments returns 1 or 0 and leaves the hit point in GameCanvas.intersectX and
 * intersectY. The trigonometry tests first install a sine table by reflection, because sine,
 * cosine and the angle functions read the private static sineTable. The item tests replace the
 * static itemIds, enemyTypes and flags arrays through items.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.selnorex.vm.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class GameScreenTest {

	@Test
	public void crossingSegmentsHitAndLeaveTheHitPoint() {
		// a floor from x 0 to 10 px at y 5 px, crossed by a fall from y 0 to 10 px at x 4 px
		assertEquals(1, GameScreen.intersectSegments(0, 1280, 2560, 1280, 1024, 0, 1024, 2560));
		assertEquals(1024, GameCanvas.intersectX);
		assertEquals(1280, GameCanvas.intersectY);
	}

	@Test
	public void segmentsThatStopShortMiss() {
		// The fall ends at y 1024, which is 4 px and above the floor at 5 px, so there is no hit.
		assertEquals(0, GameScreen.intersectSegments(0, 1280, 2560, 1280, 1024, 0, 1024, 1024));
	}

	@Test
	public void parallelSegmentsMiss() {
		// Both segments lie on the same line and overlap, yet the result is still a miss.
		assertEquals(0, GameScreen.intersectSegments(0, 0, 2560, 0, 0, 0, 2560, 0));
	}

	/** The quarter turn's sine table, as tools/DataGen.java writes it. */
	private static void sineTable() throws Exception {
		// Entries run from 0 to quarterTurn inclusive, each 256 times the sine. The last entry is
		// 256, and the one half way along is round(256 × sin 45°) = 181.
		int[] sine = new int[GameCanvas.quarterTurn + 1];
		for (int i = 0; i < sine.length; i++) {
			sine[i] = (int) Math.round(256 * Math.sin(Math.PI / 2 * i / GameCanvas.quarterTurn));
		}
		// The field is private, so it is set by reflection; it is static, hence the null target.
		Field table = GameCanvas.class.getDeclaredField("sineTable");
		table.setAccessible(true);
		table.set(null, sine);
	}

	@Test
	public void quarterTurnRotatesTheImageAndItsBox() throws Exception {
		sineTable();
		int[] meta = new int[4];
		// a 2x1 image turned a quarter turn clockwise about its top-left corner stands 1x2 left of it
		int[] rotated = GameScreen.rotateImage(new int[] {0xFFFF0000, 0xFF00FF00}, 2, 1, 0, 0, GameCanvas.quarterTurn, meta);
		// meta is expected to read -1, 0, 1, 2: a box one pixel left of the pivot, one pixel wide
		// and two tall.
		assertArrayEquals(new int[] {-1, 0, 1, 2}, meta);
		// With one pixel per row the turned pixels keep their order, red then green.
		assertArrayEquals(new int[] {0xFFFF0000, 0xFF00FF00}, rotated);
	}

	@Test
	public void sineCosineAndAnglesHaveTheirSignsInEveryQuadrant() throws Exception {
		sineTable();
		int q = GameCanvas.quarterTurn;
		// -q is a quarter turn backwards, so its sine is -256, and two quarters give a cosine of
		// -256. One and a half quarters and three and a half quarters reach +181 and -181, the
		// table's value at half a quarter.
		assertEquals(-256, GameCanvas.sine(-q));
		assertEquals(-256, GameCanvas.cosine(2 * q));
		assertEquals(181, GameCanvas.sine(q + q / 2));
		assertEquals(-181, GameCanvas.sine(4 * q - q / 2));
		// 45 and 225 degrees, found to within one step of the table
		assertEquals(q / 2 + 1, GameCanvas.angleOf(100, 100));
		assertEquals(2 * q + q / 2 + 1, GameCanvas.atan2Fixed(-100, -100));
	}

	@Test
	public void textDecodesTwoAndThreeByteCharacters() {
		// Offset 1 skips the leading '-', leaving one one-byte, one two-byte and one three-byte
		// character. The length is counted in bytes, text.length - 1.
		byte[] text = "-a\u00e9\u4e2d".getBytes(StandardCharsets.UTF_8);
		assertEquals("a\u00e9\u4e2d", GameCanvas.decodeUtf8(text, 1, text.length - 1));
	}

	private static void items(int... flags) {
		// Item 0 has record id 30 and enemy type -1, and item 1 has id 31 and type 2; flags sets
		// their starting state per test.
		GameScreen.itemIds = new short[] {30, 31};
		GameScreen.enemyTypes = new int[] {-1, 2};
		GameScreen.flags = flags;
	}

	@Test
	public void itemsAreFoundByRecordId() {
		items(0, 0);
		assertEquals(1, GameScreen.indexOfItem(31));
		// An id that is not in itemIds gives -1.
		assertEquals(-1, GameScreen.indexOfItem(32));
	}

	@Test
	public void aTriggerTurnsActiveOnlyWhileEnabled() {
		items(0, 0);
		// With flag 0, activation changes nothing. enableTrigger takes a record id (30), while
		// activateTrigger takes an index (0); after enabling, the same activation sets flag 3.
		GameScreen.activateTrigger(0);
		assertEquals(0, GameScreen.flags[0]);
		GameScreen.enableTrigger(30);
		GameScreen.activateTrigger(0);
		assertEquals(3, GameScreen.flags[0]);
	}

	@Test
	public void disablingATriggerEndsItsActivity() {
		items(3, 0);
		// The item starts active (3), and disabling it by id clears the flag to 0.
		GameScreen.disableTrigger(30);
		assertEquals(0, GameScreen.flags[0]);
	}

	@Test
	public void collectingCountsAndMarksTheItem() {
		items(0, 0);
		int before = GameScreen.collectedCount;
		// Collecting id 31 marks item index 1 with flag 4 and adds one to the static
		// collectedCount. The count is read first because earlier tests may have changed it.
		GameScreen.collectItem(31);
		assertEquals(4, GameScreen.flags[1]);
		assertEquals(before + 1, GameScreen.collectedCount);
	}
}
