/*
 * Tests the J2ME runtime layer under Robolectric. init starts a plain Activity, runs VM.init at
 * 640x360 scaled by 2, makes Screen current and loads an empty MIDlet; end unloads it. Touches and
 * repaints go through VM's view, and drawing tests read pixels back at the shown 1280x720 size.
 * Media tests run MidiPlayer over Robolectric's MediaPlayer shadow with a temporary cache folder,
 * and record store and resource tests point VM at temporary paths. Screen records its callbacks as
 * text in events, which the assertions compare.
 */
package com.selnorex.vm.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.selnorex.vm.J2meTestRunner;
import com.selnorex.vm.VM;

import j2me.sample.J2MESampleActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The runtime on VM.init with a plain activity, shown at twice the 640x360 source size. */
@RunWith(J2meTestRunner.class)
public class RuntimeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	/**
	 * A fresh Screen per test, so events always starts empty.
	 */
	private Screen screen = new Screen();

	/** A Canvas that records what reaches it and paints what a test gives it. */
	static class Screen extends Canvas {
		/**
		 * Callbacks append here in order; pointer events are written as P or R followed by x,y.
		 */
		String events = "";
		Consumer<Graphics> painter = g -> {};

		protected void paint(Graphics g) { painter.accept(g); }
		protected void pointerPressed(int x, int y) { events += "P" + x + "," + y; }
		protected void pointerReleased(int x, int y) { events += "R" + x + "," + y; }
		protected void showNotify() { events += "show;"; }
		protected void hideNotify() { events += "hide;"; }
	}

	static class App extends MIDlet {
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
	}

	@Before
	public void init() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The sample activity's static context is pointed at this plain activity.
		J2MESampleActivity.mContext = activity;
		// 640x360 source pixels are scaled by 2 in each direction, so view pixels are twice source
		// pixels: a touch at 300,150 reaches the canvas as 150,75.
		VM.init(activity, 640, 360, 2f, 2f);
		VM.getDisplay().setCurrent(screen);
		VM.loadApp(new App());
	}

	@After
	public void end() {
		// Loading null unloads the test's MIDlet.
		VM.loadApp((MIDlet) null);
	}

	@Test
	public void touchesReachThePointerHandlersInSourcePixels() {
		VM.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 150, 0));
		VM.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 302, 160, 0));
		// Coordinates are halved on the way in, so 302,160 becomes 151,80.
		assertEquals("P150,75R151,80", screen.events);
	}

	private Bitmap frame() {
		// The view is drawn into a bitmap at the scaled size, 1280x720, so source pixel x appears
		// at about 2x.
		Bitmap shown = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		VM.getView().draw(new android.graphics.Canvas(shown));
		return shown;
	}

	@Test
	public void graphicsDrawOnTheSourceBitmapShownScaled() throws Exception {
		// a 4x2 image, red left of green, turned a quarter clockwise (transform 5) stands red above green
		int r = 0xFFFF0000, gr = 0xFF00FF00;
		// Each row is red, red, green, green. Drawn at 10,10 with transform 5, the result is 2
		// wide and 4 tall: red at source y 10 to 11, green at 12 to 13. On screen that is red at
		// 20 to 23 and green at 24 to 27, with x 20 to 23.
		Image img = Image.createRGBImage(new int[] {r, r, gr, gr, r, r, gr, gr}, 4, 2, false);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 2x2 PNG is extended by withCrc with four bytes so that its CRC-32 equals
		// 0xd68442d6, the name of an asset. The test expects what is shown at 100,100 to match
		// that asset's pixels.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] listedPng = withCrc(0xd68442d6, png.toByteArray());
		Image listed = Image.createImage(listedPng, 0, listedPng.length);
		// An offscreen image is filled yellow through its own Graphics, drawn at 200,200 and
		// checked at shown pixel 403,403.
		Image offscreen = Image.createImage(4, 4);
		Graphics og = offscreen.getGraphics();
		og.setColor(0xFFFF00);
		og.fillRect(0, 0, 4, 4);
		screen.painter = g -> {
			g.setColor(0x0000FF);
			g.fillRect(0, 0, 640, 360);
			g.drawRegion(img, 0, 0, 4, 2, 5, 10, 10, Graphics.TOP | Graphics.LEFT);
			g.drawImage(listed, 100, 100, 0);
			g.drawImage(offscreen, 200, 200, 0);
		};
		Bitmap shown = frame();
		// Shown pixel 4,4 is source pixel 2,2, covered only by the blue fill; shown 25,21 is
		// source 12,10, one pixel right of the turned image.
		assertEquals(0xFF0000FF, shown.getPixel(4, 4));
		assertEquals(0xFFFF0000, shown.getPixel(21, 21));
		assertEquals(0xFF00FF00, shown.getPixel(21, 25));
		assertEquals(0xFF0000FF, shown.getPixel(25, 21));
		assertEquals(0xFFFFFF00, shown.getPixel(403, 403));
		Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("d68442d6.png"));
		// Asset pixel 5,5 is compared with shown 210,210, which is source 105,105, five pixels
		// into the image drawn at 100,100.
		int a = asset.getPixel(5, 5), b = shown.getPixel(210, 210);
		for (int shift = 0; shift < 24; shift += 8) {
			// Blue, green and red bytes are compared one at a time, each allowed to differ by up
			// to 8; alpha is not compared.
			assertEquals(a >> shift & 0xFF, b >> shift & 0xFF, 8);
		}
	}

	/** The data and 4 bytes more that bring the CRC-32 of the whole to crc. */
	private static byte[] withCrc(int crc, byte[] data) {
		// CRC of the data alone; the four bytes to append are derived from it and the target.
		CRC32 c = new CRC32();
		c.update(data);
		// Builds the reflected CRC-32 table for polynomial 0xEDB88320, the one java.util.zip.CRC32
		// uses.
		int[] table = new int[256];
		for (int n = 0; n < 256; n++) {
			int r = n;
			for (int k = 0; k < 8; k++) r = (r & 1) != 0 ? 0xEDB88320 ^ (r >>> 1) : r >>> 1;
			table[n] = r;
		}
		// Runs the register backwards from the inverted target, one byte at a time. Each step
		// finds the table entry whose top byte matches, which is unique in this table, undoes that
		// byte's shift and places the entry index in the low byte.
		int r = ~crc;
		for (int k = 0; k < 4; k++) {
			int j = 0;
			while (table[j] >>> 24 != r >>> 24) j++;
			r = ((r ^ table[j]) << 8) | j;
		}
		// XOR with the register the data leaves (the inverted CRC) gives the four bytes that carry
		// it to the target.
		int patch = r ^ ~(int) c.getValue();
		byte[] all = Arrays.copyOf(data, data.length + 4);
		// The bytes are written low byte first, the order in which CRC-32 consumes them.
		for (int k = 0; k < 4; k++) all[data.length + k] = (byte) (patch >>> (8 * k));
		return all;
	}

	@Test
	public void aRegionOutsideTheClipDrawsNothing() {
		Image img = Image.createRGBImage(new int[] {0xFFFF0000}, 1, 1, false);
		screen.painter = g -> {
			g.setColor(0);
			g.fillRect(0, 0, 640, 360);
			// The clip covers source 0 to 9, so the region drawn at 20,20 falls outside it and
			// shown pixel 40,40 keeps the black fill.
			g.setClip(0, 0, 10, 10);
			g.drawRegion(img, 0, 0, 1, 1, 0, 20, 20, 0);
		};
		assertEquals(0xFF000000, frame().getPixel(40, 40));
	}

	@Test
	public void aClipSetBeforeATranslateKeepsItsPlace() {
		ImageImpl img = new ImageImpl(20, 20);
		GraphicsImpl g = img.getGraphics();
		// The clip stays in place in device space when the origin moves, so in translated
		// coordinates it starts at -5.
		g.setClip(0, 0, 10, 10);
		g.translate(5, 5);
		assertEquals(-5, g.getClipX());
		g.drawRegion(new ImageImpl(new int[] {0xFFFF0000}, 1, 1, false), 0, 0, 1, 1, 0, 0, 0, 0);
		// The fill covers translated -5 to 14, which is device 0 to 19, but the clip limits it to
		// device 0 to 9, so device 12,12 stays 0.
		g.fillRect(-5, -5, 20, 20);
		assertEquals(0, img.getBitmap().getPixel(12, 12));
	}

	@Test
	public void arcsRunCounterClockwiseWithoutRadii() {
		ImageImpl img = new ImageImpl(40, 80);
		GraphicsImpl g = img.getGraphics();
		// Angles start at 3 o'clock and run counter-clockwise, so 0 to 90 degrees is the upper
		// right quarter of the 40x40 box centred on 20,20.
		g.drawArc(0, 0, 40, 40, 0, 90);
		g.fillArc(0, 40, 40, 40, 0, 90);
		Bitmap b = img.getBitmap();
		// the drawn arc is the upper right quarter, with no line to the centre
		assertTrue(b.getPixel(34, 5) != 0 && b.getPixel(34, 34) == 0);
		// Right of the centre on its row, where the 0-degree radius would run, both pixels stay
		// empty.
		assertEquals(0, b.getPixel(30, 19) | b.getPixel(30, 20));
		// so is the filled one
		assertTrue(b.getPixel(30, 50) != 0 && b.getPixel(30, 70) == 0);
	}

	@Test
	public void drawPolygonClosesItsOutline() {
		ImageImpl img = new ImageImpl(30, 30);
		// Only three points are given. The closing edge from 5,25 back to 25,5 runs along x + y =
		// 30 and passes by 14,15.
		img.getGraphics().drawPolygon(new int[] {25, 5, 5}, 0, new int[] {5, 5, 25}, 0, 3);
		assertTrue(img.getBitmap().getPixel(14, 15) != 0);
	}

	@Test
	public void textTakesTheColorSetBeforeItsFont() {
		ImageImpl img = new ImageImpl(20, 20);
		GraphicsImpl g = img.getGraphics();
		g.setColor(0xFF0000);
		g.setFont(FontImpl.getDefaultFont());
		g.drawString("W", 0, 0, 0);
		// Finds the most opaque pixel, the glyph's core, whose RGB must be the red set before
		// setFont.
		int densest = 0;
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 20; y++) {
				int p = img.getBitmap().getPixel(x, y);
				if (p >>> 24 > densest >>> 24) densest = p;
			}
		}
		assertEquals(0xFF0000, densest & 0xFFFFFF);
	}

	@Test
	public void getColorIsRgbWithoutAlpha() {
		screen.painter = g -> {
			g.setColor(0x123456);
			// The alpha byte is absent, so the hex text has no leading ff.
			screen.events += Integer.toHexString(g.getColor());
		};
		frame();
		assertEquals("123456", screen.events);
	}

	@Test
	public void playersPlayLoopStopAndPauseWithTheApp() throws Exception {
		// Every data source reports 500 ms, so the shadow can prepare the player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		VM.setMediaCachePath(tmp.getRoot() + "/cache/");
		Player p = Manager.createPlayer(new ByteArrayInputStream(new byte[] {1, 2, 3}), "audio/x-wav");
		// MidiPlayer holds an Android MediaPlayer, whose state is read directly to see what the
		// Player calls did.
		android.media.MediaPlayer mp = ((MidiPlayer) p).mediaPlayer;
		p.realize();
		p.prefetch();
		// A loop count of -1 repeats forever, so after 1200 ms, more than two lengths, it is still
		// playing.
		p.setLoopCount(-1);
		p.start();
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		assertTrue(mp.isPlaying() && p.getState() == Player.STARTED);
		VM.onPause();
		assertFalse(mp.isPlaying());
		VM.onResume();
		assertTrue(mp.isPlaying());
		// stop returns the player to PREFETCHED, and close moves it to CLOSED.
		p.stop();
		assertEquals(Player.PREFETCHED, p.getState());
		assertFalse(mp.isPlaying());
		p.close();
		assertEquals(Player.CLOSED, p.getState());
	}

	@Test
	public void clipsOfOneLengthPlayTheirOwnDataAtTheLevelSet() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The shadow's data source is built from the cached file's contents, so players can be
		// told apart by what they play.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				return new String(Util.inputStreamToBytes(new FileInputStream(fd)));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		VM.setMediaCachePath(tmp.getRoot() + "/cache/");
		// A first clip of the same length is cached first; the second player must still get its
		// own data, xyz, rather than abc.
		Manager.createPlayer(new ByteArrayInputStream("abc".getBytes()), "audio/x-wav");
		android.media.MediaPlayer mp = ((MidiPlayer) Manager.createPlayer(new ByteArrayInputStream("xyz".getBytes()), "audio/x-wav")).mediaPlayer;
		assertEquals(DataSource.toDataSource("xyz"), shadowOf(mp).getDataSource());
		// Level 50 out of 100 gives the MediaPlayer a volume of 0.5.
		new VolumeControlImpl(mp).setLevel(50);
		assertEquals(0.5f, shadowOf(mp).getLeftVolume(), 0.01f);
	}

	@Test
	public void aPlayerThatEndsIsNoLongerStarted() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		VM.setMediaCachePath(tmp.getRoot() + "/cache/");
		Player p = Manager.createPlayer(new ByteArrayInputStream(new byte[] {4}), "audio/midi");
		// Two plays of 500 ms each: at 600 ms the second is running, and by 1100 ms both are done
		// and the player is back to PREFETCHED.
		p.setLoopCount(2);
		p.start();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(Player.STARTED, p.getState());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(Player.PREFETCHED, p.getState());
	}

	@Test
	public void recordsAreNumberedFromOneAndKeptOverAReopen() throws Exception {
		VM.setRmsPath(tmp.getRoot() + "/rms/");
		RecordStore rs = RecordStore.openRecordStore("s", true);
		// addRecord stores bytes 1 to 2 of its array, here {8, 7}, under the first id, 1.
		// setRecord then replaces record 1 with {5}.
		assertEquals(1, rs.addRecord(new byte[] {9, 8, 7}, 1, 2));
		rs.setRecord(1, new byte[] {5}, 0, 1);
		assertEquals(2, rs.addRecord(new byte[0], 0, 0));
		rs.closeRecordStore();
		// The VM is initialised again and the store reopened without create, so the records must
		// come from the files under the rms path. Ids keep counting, so the next one is 3.
		VM.init(activity, 640, 360, 2f, 2f);
		VM.setRmsPath(tmp.getRoot() + "/rms/");
		rs = RecordStore.openRecordStore("s", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] {5}, rs.getRecord(1));
		assertEquals(3, rs.addRecord(new byte[0], 0, 0));
	}

	@Test(expected = RecordStoreException.class)
	public void aMissingStoreIsNotOpenedWithoutCreate() throws Exception {
		VM.setRmsPath(tmp.getRoot() + "/rms/");
		// false means the store is not created, so opening a missing one throws
		// RecordStoreException.
		RecordStore.openRecordStore("none", false);
	}

	@Test
	public void resourcesComeFromTheZipByAbsoluteName() throws Exception {
		File z = tmp.newFile("res.z");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(z))) {
			out.putNextEntry(new ZipEntry("data"));
			// The entry is 5000 zero bytes followed by 42, so the byte read after skipping 5000
			// shows where skip left the stream.
			out.write(new byte[5000]);
			out.write(42);
		}
		VM.setResPath(z.getPath());
		// The leading slash makes the name absolute, so the entry data is looked up at the zip
		// root.
		InputStream in = VM.getResourceAsStream(String.class, "/data");
		long skipped = 0;
		while (skipped < 5000) skipped += in.skip(5000 - skipped);
		assertEquals(42, in.read());
		// A name that is not in the zip gives null rather than an exception.
		assertNull(VM.getResourceAsStream(null, "missing"));
	}

	@Test
	public void callSeriallyRunsTheTaskLaterOnItsOwnThread() throws Exception {
		CountDownLatch ran = new CountDownLatch(1);
		Thread caller = Thread.currentThread();
		// The task counts down only when it runs on a thread other than the test's; the latch
		// waits up to 2 s for it.
		VM.getDisplay().callSerially(() -> {
			if (Thread.currentThread() != caller) ran.countDown();
		});
		assertTrue(ran.await(2, TimeUnit.SECONDS));
	}

	@Test
	public void pauseHidesTheCurrentCanvasAndResumeShowsIt() {
		VM.onPause();
		VM.onResume();
		// The current canvas is hidden on pause and shown again on resume, in that order.
		assertEquals("hide;show;", screen.events);
	}
}
