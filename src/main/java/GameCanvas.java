/*
 * Runs a MIDP game frame loop on the Nokia full-screen canvas, tracks key presses, draws through a
 * shared Graphics, and loads data from chunked resource files and RMS. start() allocates key
 * arrays and seeds the random generator, then run() reschedules itself through
 * Display.callSerially; each pass repaints, so paint() reaches paintFrame, which updates keys and
 * frame timing before calling the subclass's renderFrame(). Nearly all state is static and shared,
 * and a negative state ends the loop, releases buffers and destroys the MIDlet. Data reads go
 * openData, then seekChunk or readObject, over a single stream whose byte position is tracked by
 * hand so seeks can skip forward or reopen to go back. Fixed-point maths uses 256 as one and 4096
 * angle units per turn, with sine and scale tables loaded from data.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.selnorex.vm.VM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Set through hideNotify and pauseGame; while true, paintFrame draws nothing and run only
	 * sleeps 1 ms before rescheduling.
	 */
	static boolean paused;
	/**
	 * Set by resumeGame before its repaint and cleared at the end of each drawn frame.
	 */
	static boolean repaintPending;

	// Singleton for quick access
	static GameCanvas instance;

	/*CLDC-style resource loading*/
	private static InputStream dataStream;
	/**
	 * Name of the open data file; openData rereads the header only for a different name, and
	 * seekChunk sets this to null to force a reread of segment 0.
	 */
	private static String dataName;

	/* key codes are mapped to key indices in these hashtables */
	private static Hashtable keyMap;

	/*generic random number generator*/
	static Random random;

	/* Display and Midlet references*/
	static Display display;
	static MIDlet midlet;

	/*RMS Support*/
	private static RecordStore recordStore;

	/*state machine*/
	static int state;

	/**
	 * Milliseconds since the previous drawn frame, clamped to 0..1000; totalTime and frameCount
	 * accumulate over drawn frames only.
	 */
	static int frameTime;
	static int totalTime;
	static int frameCount;

	/**
	 * Set by updateKeys to the index whose count was exactly 1 this frame, or -1; the scan runs
	 * upward, so the highest such index wins.
	 */
	static int pressedIndex;	//key index that was just pressed
	
	/**
	 * Time of the last drawn frame; resumeGame resets it so time spent paused is not counted.
	 */
	private static long lastTime;
	private static Hashtable altKeyMap;	//special key codes are mapped to key indices via this Hashtable

	/**
	 * Number of files the data set is split into; offsets holds the first chunk index of each.
	 */
	private static short segmentCount;

	private static boolean dirty;

	/**
	 * Read by loadTables; fastSine indexes it with values 0..255, so it needs 256 entries.
	 */
	private static int[] scaleTable;

	/*tracing*/

	private static long[] stampsEnd;

	/**
	 * Per-entry trace record written by pushTrace: names holds the name, indexes the nesting
	 * depth, and stamps and stampsEnd the start and end times.
	 */
	private static String[] names;
	private static short[] indexes;

	static int unusedA;
	static int unusedB;

	/*first byte of the last chunk read*/
	static int extraByte;

	/*hit point left by the last segment test that hit*/
	static int intersectX;
	static int intersectY;

	/*script event that every 0x800 script entry waits to differ from*/
	static int activeEvent;
	
	static int entryCount;
	
	private static boolean tracing;

	static public Graphics graphics = null;		//Graphics context for this frame
	private static Graphics paintGraphics = null;//paint graphics supplied to paint()
	static public DirectGraphics directGraphics = null;
	private static Graphics lastGraphics = null;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Target frame period in ms, about 30 frames per second; run sleeps for whatever is left of it
	 * after each frame.
	 */
	private static int frameDelay = 33;  // time to wait between frames 
	private Image buffer = null;
	private Graphics bufferGraphics = null;
	private long lastRun;
	static int sentinel = -9999;
	/**
	 * Built once on the first atan2Fixed call from the sine table loaded at that moment; entry i
	 * is the angle whose tangent is i/256, covering 0 to 45 degrees.
	 */
	private static int[] angleTable;
	/**
	 * Stack of open trace entry numbers, traceDepth deep; popTrace stamps the top one.
	 */
	private static short[] traceStack;

		/**
		 * Start position of each chunk in the current segment plus one end entry, read by
		 * buildOffsets; positions count bytes from the start of that segment's file.
		 */
		private static int[] offsetTable;

		/**
		 * Bytes consumed from dataStream since it was opened; every reader adds to it so seekTo
		 * can compute skips, and closeStream resets it to 0.
		 */
		private static int position;

		/**
		 * Entry i of the string table spans dataBuffer from stringOffsets[i] up to stringOffsets[i
		 * + 1]; element 0 stays 0.
		 */
		private static int[] stringOffsets;
		/**
		 * Segment that dataStream reads: 0 is the base file holding the header, n above 0 is the
		 * file named base + "." + n.
		 */
		private static int segment;

		/**
		 * Start time of the current frame, set in paintFrame after updateKeys has run.
		 */
		static long now;

		/**
		 * Value of now when a key was last seen newly pressed; updateKeys runs before paintFrame
		 * refreshes now, so this holds the previous frame's time.
		 */
		static long keyTime;
		private static long[] stamps;
		/**
		 * Quarter-wave table indexed 0..quarterTurn, so 1025 entries; sine reflects the other
		 * quadrants onto it.
		 */
		private static int[] sineTable;
		private static int bytesRead = 0;
		private static int traceCount;
		private static int traceDepth;
		// represents the keys at the start and end of each frame
		static byte[] keyState;
		// keeps track of constantly updated keyPress counts
		static byte[] keyCounts;

	/**
	 * Raw bytes of the string table read by readTable; buildStrings frees them once they are
	 * decoded.
	 */
	private static byte[] dataBuffer;

		static final int unitScale = 256; //internal representation of the value 1
		static final int trigRange = (unitScale << 4);// 256*16
		/**
		 * With 4096 units per turn, quarterTurn is 1024, halfTurn 2048, threeQuarterTurn 3072 and
		 * fullTurn 4096.
		 */
		static final int quarterTurn = degreesToAngle(90);
		static final int halfTurn = degreesToAngle(180);
		static final int threeQuarterTurn = degreesToAngle(270);
		static final int fullTurn = degreesToAngle(360);
		static final int circleSpan = fullTurn;
		/**
		 * A slide direction along a segment angle is turned by altOffset (half a turn) when it
		 * points the other way: left-pointing angles lie between altStart and altEnd.
		 */
		static final int altStart = quarterTurn;
		static final int altEnd = threeQuarterTurn;
		static final int altOffset = halfTurn;
		static final int baseIndex = 0;
		static final int threshold = 804;
		/**
		 * divRound(4096, 360) gives 2913, about 11.38 in 8.8 fixed point: angle units per degree,
		 * used by unitScaled.
		 */
		private static final int unitAngle = divRound(trigRange, 360);

		private static short[] offsets;

		/**
		 * Decoded table installed by buildStrings; while it is set, stringAt reads from it instead
		 * of dataBuffer.
		 */
		private static String[] strings;

		/**
		 * Guards paintFrame: it starts true so nothing is drawn before run first clears it, and
		 * stays true while a frame renders so a nested paint call does nothing.
		 */
		private static boolean painting = true;

		/**
		 * Raw UTF-8 strings from loadTexts, decoded on each textAt call.
		 */
		static byte[][] texts;

		/**
		 * "UTF-8" sends stringAt through decodeUtf8; any other name goes to the String
		 * constructor.
		 */
		static String encoding = "UTF-8";

		/**
		 * Total chunk count across all segments, from the header; buildOffsets uses it to size the
		 * last segment.
		 */
		private static short chunkCount;

	// Localisation support

	private static String localeEn = "EN";
	private static String localeDe = "DE";
	private static String localeFr = "FR";
	private static String localeIt = "IT";
	private static String localeEs = "ES";
	private static String localeBr = "BR";
	private static String localePt = "PT";
	private static String localeJp = "JP";
	private static String localeCn = "CN";
	private static String localeKr = "KR";
	private static String localeRu = "RU";
	private static String localeTr = "TR";
	private static String localePl = "PL";
	private static String localeCz = "CZ";

	public GameCanvas(Object midletObject, Object displayObject) {
		super();
		// Static code reaches the canvas through instance. State -1 lets start() initialise. The
		// key maps are built here, but keyState and keyCounts are allocated only in start().
		GameCanvas.instance = this;
		GameCanvas.state = -1;
		GameCanvas.painting = true;
		midlet = (MIDlet) midletObject;
		display = (Display) displayObject;
		makeCurrent();
		initKeyMaps();
		lastTime = System.currentTimeMillis();
		lastRun = lastTime;
	}

	private static byte mapKey(int keyCode) {
		Integer key = new Integer(keyCode);
		Integer mapping;

		// keyMap is consulted before altKeyMap; an unmapped code returns 0, so every unmapped key
		// lands on index 0.
		mapping = (Integer) keyMap.get(key);
		if (mapping != null)
			return mapping.byteValue();

		mapping = (Integer) altKeyMap.get(key);
		if (mapping != null)
			return mapping.byteValue();

		return 0;
	}

	static byte byteAt(byte[] array, int index) {
		return array[index];
	}

	/* <int> : index of the first key pressed in this frame, or -1 */
	public static int findPressedKey() {
		// The scan runs upward, so the lowest newly pressed index wins when several keys go down
		// in one frame.
		for (int i = 0; i < 20; i++)
			if (keyState[i] == 1)return i;
		return -1;
	}

	/* only 0x0002 flag gets converted to 0x0040  */
	private static final int applyFlagMask(int flags) {
		// Graphics.drawString rejects VCENTER (0x0002), so it is swapped for BASELINE (0x0040) and
		// the other anchor bits are kept; 0x0003 becomes 0x0041.
		if ((flags & 0x0002) != 0) {
			flags = (flags & ~0x0002) | 0x0040;
		}
		return flags;
	}

	static int randomRange(int lo, int hi) {
		// When hi exceeds lo the result lies in [lo, hi): lo 3 and hi 7 give 3 + |r| % 4, so 3..6.
		// Equal bounds return lo without drawing a number.
		if (hi != lo) {
			int r = random.nextInt();
			hi = lo + (r < 0 ? (r * -1) : r) % (hi - lo);
		}
		return hi;
	}

	/* linear search for the angle in [x, y) whose tangent range contains z; tan i = cot(quarterTurn - i) */
	private static int findSegment(int x, int y, int z) {
		// Since cot(quarterTurn - i) equals tan(i), the test finds the angle whose fixed-point
		// tangent is at or below z while the next angle's is above it. With no match, a bound
		// equal to quarterTurn and then threeQuarterTurn is returned, otherwise 0.
		int a = quarterTurn;
		for (int i = x; i < y; i++) {
			if (cotangent(quarterTurn - i) <= z && z < cotangent(quarterTurn - i - 1)) {
				return i;
			}
		}
		if (x == a || y == a) {
			return a;
		}
		else {
			return threeQuarterTurn == x || threeQuarterTurn == y ? threeQuarterTurn : 0;
		}
	}

	/* integer square root, one result bit per step */
	static int log2Fixed(long value) {
		// Returns floor(sqrt(value)): bit is 2^shift, so trial is (acc + bit)^2 - acc^2, and value
		// holds what is left after subtracting acc^2. For example, 100 gives 10. The result cannot
		// exceed 65535, so values of 2^32 or more return 65535.
		long bit = 32768;
		long shift = 15;
		long acc = 0;
		while (true) {
			long trial = acc << 1;
			trial += bit;
			trial <<= (int) shift;
			if (value >= trial) {
				acc += bit;
				value -= trial;
			}
			bit >>= 1;
			if (bit <= 0L)return (int) acc;
			shift--;
		}
	}

	static int readUnsignedByte(InputStream is) throws IOException {
		// At end of stream this returns -1 without counting it; bytesRead counts only real bytes,
		// and readObject adds that count to position.
		int num = is.read();
		if (num >= 0)++bytesRead;
		return num;
	}

	static int readFully(InputStream is, byte[] array, int index, int length) {
		// An exception stops the loop early, but bytesRead still grows by the full length and
		// length is returned.
		int remaining = length;
		while (remaining > 0) {
			try {
				int read = is.read(array, index, remaining);
				remaining -= read;
				index += read;
			} catch (Exception e) {
				break;
			}
		}
		bytesRead += length;
		return length;
	}

	static int readIntLE(byte[] array, int index) {
		// Little-endian: bytes 04 03 02 01 at index give 0x01020304.
		return (array[index++] & 0xFF) | (array[index++] & 0xFF) << 8 | (array[index++] & 0xFF) << 16 | (array[index++] & 0xFF) << 24;
	}

	static int writeByte(byte[] array, int index, byte value) {
		array[index++] = value;
		return index;
	}

	static int readBytes(byte[] array, int index, int length) {
		// Same loop as readFully but on dataStream; position grows by the requested length so
		// later seekTo calls stay in step.
		int remaining = length;
		while (remaining > 0) {
			try {
				int read = dataStream.read(array, index, remaining);
				remaining -= read;
				index += read;
			} catch (Exception e) {
				break;
			}
		}
		position += length;
		return length;
	}

	static int writeShort(byte[] array, int index, short value) {
		// Low byte first; returns index + 2, the next write position, so writes can be chained.
		array[index++] = (byte) (value & 0xff);
		array[index++] = (byte) (value >>> 8 & 0xff);
		return index;
	}

	static final long nowMillis() {
		return System.currentTimeMillis();
	}

	/** Generates an inputStream from the given resource*/
	public static InputStream openResource(String name) {
		return VM.getResourceAsStream("".getClass(), name);
	}

	/* Fetches and returns an object from the specified chunk of the open data file */
	static Object readObject(int offset) {
		// The argument goes to seekChunk as a chunk index, and seekChunk has already taken the
		// chunk's first byte into extraByte. readValue counts its bytes in bytesRead rather than
		// position, so that count is added back afterwards to keep seekTo correct.
		seekChunk(offset);
		bytesRead = 0;
		Object obj = readValue(dataStream);

		position += bytesRead;
		return obj;
	}

	static Object readValue(InputStream stream) {
		Object data = null;
		try {
			// Flag layout: the high nibble is the element width (0 byte, 1 short, other int), or
			// for object arrays 2 for a 2-D array and other values for a 3-D one; the low three
			// bits pick the array kind; bit 3 marks a 16-bit length. For example, 0x1A is an int[]
			// of sign-extended 16-bit values whose length takes two bytes.
			int flags = readUnsignedByte(stream);
			int type = flags >> 4;
			int refType = flags & 0x07;
			int length;
			if ((flags & 0x08) != 0) {
				length = readUnsignedShort(stream);
			} else {
				length = readUnsignedByte(stream);
			}

			switch (refType) {
			case 0: {
				// bytes
				byte[] array = new byte[length];
				data = array;
				// Byte arrays ignore the width nibble.
				for (int i = 0; i < length; i++) {
					array[i] = (byte) readUnsignedByte(stream);
				}
				break;
			}
			case 1: {
				// shorts
				short[] array = new short[length];
				data = array;
				if (type == 0) {
					for (int i = 0; i < length; i++) {
						// Width 0 stores each byte sign-extended, so 0xFF becomes -1.
						array[i] = (byte) readUnsignedByte(stream);
					}
				} else {
					for (int i = 0; i < length; i++) {
						array[i] = (short) readUnsignedShort(stream);
					}
				}
				break;
			}
			case 2: {
				// ints
				int[] array = new int[length];
				data = array;
				if (type == 0) {
					for (int i = 0; i < length; i++) {
						array[i] = (byte) readUnsignedByte(stream);
					}
				} else if (type == 1) {
					for (int i = 0; i < length; i++) {
						array[i] = (short) readUnsignedShort(stream);
					}
				} else {
					for (int i = 0; i < length; i++) {
						array[i] = readInt32(stream);
					}
				}
				break;
			}
			default: {
				// objects
				Object[] array;
				// refType 3 to 7 build object arrays: refType & 3 picks the leaf type (0 byte, 1
				// short, 2 or 3 int), and each element is read recursively.
				switch (refType & 0x03) {
				case 0: {
					// byte[]
					if (type == 2) {
						array = new byte[length][];
						data = array;
					} else {
						array = new byte[length][][];
						data = array;
					}
					break;
				}
				case 1: {
					// short[]
					if (type == 2) {
						array = new short[length][];
						data = array;
					} else {
						array = new short[length][][];
						data = array;
					}
					break;
				}
				default: {
					// int[]
					if (type == 2) {
						array = new int[length][];
						data = array;
					} else {
						array = new int[length][][];
						data = array;
					}
					break;
				}
				}
				for (int i = 0; i < length; i++) {
					array[i] = readValue(stream);
				}
				break;
			}
			}
		} catch (Exception e) {
			// Any exception yields null; in a nested read only that element becomes null, and the
			// outer loop goes on reading.
			data = null;
		}
		return data;
	}

	static String textAt(int index) {
		String value;
		// An index past the end gives an empty string, as does a decoding failure; texts must
		// already be loaded by loadTexts.
		if (index >= texts.length) {
			value = "";
		} else {
			value = "";
			try {
				value = new String(texts[index], "UTF-8");
			} catch (Exception e) {
			}
		}
		return value;
	}

	static String decodeUtf8(byte[] buf, int offset, int len) {
		// Decodes one-, two- and three-byte sequences; a bad lead or continuation byte, or a
		// sequence cut off by the end of the range, makes the whole result empty. For example, C3
		// A9 gives (0x03 << 6) | 0x29, which is 0xE9.
		char[] chars = new char[len];
		int charLen = 0;
		int bufPos = offset;

		while (bufPos < offset + len) {
			if ((buf[bufPos] & 0x80) == 0) {
				// 0000 - 007F
				chars[charLen++] = (char) buf[bufPos++];
			} else if ((buf[bufPos] & 0xE0) == 0xC0
					&& bufPos + 1 < offset + len
					&& (buf[bufPos + 1] & 0xc0) == 0x80) {
				// 0080 - 07FF
				chars[charLen++] = (char) (((buf[bufPos] & 0x1f) << 6) |
						(buf[bufPos + 1] & 0x3f));
				bufPos += 2;
			} else if ((buf[bufPos] & 0xE0) == 0xE0
					&& bufPos + 2 < offset + len
					&& (buf[bufPos + 1] & 0xc0) == 0x80
					&& (buf[bufPos + 2] & 0xc0) == 0x80) {
				// 0800 - D7FF, E000 - FFFF
				chars[charLen++] = (char) (((buf[bufPos] & 0x0f) << 12) |
						((buf[bufPos + 1] & 0x3f) << 6) |
						(buf[bufPos + 2] & 0x3f));
				bufPos += 3;
			} else {
				// Invalid utf-8
				return "";
			}
		}

		return new String(chars, 0, charLen);
	}

	static short readShortLE(byte[] array, int index) {
		// The high byte carries the sign: FF 7F gives 32767 and 00 80 gives -32768.
		return (short) ((array[index++] & 0xFF) | (array[index++] & 0xFF) << 8);
	}

	/* sets the current clipping rectangle*/
	static final void setClipRect(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	/*random numbers*/
	static final void seedRandom(long seed) {
		// Creates the shared generator on first use and reseeds it afterwards, so the same seed
		// replays the same sequence.
		if (random == null) {
			random = new Random(seed);
		} else {
			random.setSeed(seed);
		}
	}

	/*opens a chunked data file*/
	static void openData(String filename) {
		// Nothing happens when the name matches the file already recorded, even after closeStream
		// has closed it; seekChunk reopens in that case. Header: chunk count, segment count, then
		// each segment's first chunk index, all 16-bit little-endian, followed by segment 0's
		// offset table.
		if (dataName == null || filename.compareTo(dataName) != 0) {
			closeStream();

			dataName = filename;
			dataStream = openStream(filename);
			chunkCount = (short) readStreamShort();
			segmentCount = (short) readStreamShort();
			offsets = new short[segmentCount];
			for (int i = 0; i < segmentCount; i++) {
				offsets[i] = (short) readStreamShort();
			}
			segment = 0;
			buildOffsets();
		}
	}

	static void loadSection(String fileName, int chunkIndex) {
		// Replaces the string table with the one stored in chunkIndex; the chunk's first byte goes
		// to extraByte before readTable starts.
		clearStrings();
		openData(fileName);
		seekChunk(chunkIndex);
		readTable(dataStream);
		closeStream();
		buildStrings();
	}

	static void loadTables(String fileName, int sineOffset, int scaleOffset) {
		openData(fileName);
		// A negative argument clears that table. Each argument is a chunk index passed to
		// readObject, and the chunk must decode to an int[] for the cast.
		if (sineOffset >= 0) {
			sineTable = (int[]) readObject(sineOffset);
		} else {
			sineTable = null;
		}
		if (scaleOffset >= 0) {
			scaleTable = (int[]) readObject(scaleOffset);
		} else {
			scaleTable = null;
		}
		closeStream();
	}

	static final void drawText(String string, int x, int y, int options) {
		options = applyFlagMask(options);
		try {
			graphics.drawString(string, x, y, options);
		} catch (Exception e) {
		}
	}

	/* Saves the specified array of bytes to the specified RMS file */
	static void saveRecord(String Filename, byte[] data) {
		try {
			// The store is created if missing. Data lives in record 1, overwritten when any record
			// exists and otherwise added. Errors are ignored, and the store is closed either way.
			openRecordStore(Filename);
			if(recordStore.getNumRecords()>0) {
			recordStore.setRecord(1, data, 0, data.length);
		  }
			else{
			recordStore.addRecord(data, 0, data.length);
			}
		}
		catch (RecordStoreException e) {
		}

		closeRecordStore();
	}

	private void paintFrame(Graphics paintGraphics) {
		// Order matters: keys update first, then timing, then this paint's Graphics is published
		// to graphics and directGraphics before renderFrame draws.
		if (!paused && !painting) {
			painting = true;
			/*do default frame updating*/
			updateKeys();

			GameCanvas.now = System.currentTimeMillis();
			// lastTime 1000 and now 1040 give 40; a two-second stall is clamped to 1000.
			frameTime = (int) (GameCanvas.now - lastTime);
			if (frameTime < 0) {
				frameTime = 0;
			}
			if (frameTime > 1000) {
				frameTime = 1000;
			}
			lastTime = now;

			totalTime += frameTime;
			frameCount++;


			/* ready for rendering */
			try {
				GameCanvas.paintGraphics = paintGraphics;
				GameCanvas.graphics = paintGraphics;
				// DirectGraphics is fetched again only when the platform supplies a different
				// Graphics object.
				if (GameCanvas.directGraphics == null || lastGraphics !=
						GameCanvas.graphics) {
					GameCanvas.directGraphics = DirectUtils.getDirectGraphics(
							GameCanvas.graphics);
					lastGraphics = GameCanvas.graphics;
				}
				renderFrame();

			} catch (Exception e) {
				// An exception in renderFrame sets state to -1, so the next run() pass ends the
				// MIDlet.
				GameCanvas.state = -1;
			}
			repaintPending = false;

			painting = false;
		}
	}

	static final void drawPixels(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		try {
			graphics.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
		} catch (Exception e) {
		}
	}

	public static boolean isHeld(int num) {
		// True while the key is down, including the frame in which it was pressed.
		return keyState[num] > 0;
	}
	
	static boolean sameSign(int x,int y) {
		// The XOR's sign bit is clear exactly when both sign bits match; zero counts as positive,
		// so (0, 5) gives true and (0, -5) false.
		return (x ^ y) >= 0;
	}

	/* Returns a copy of the data chunk found at chunkIndex */
	static byte[] readChunk(int chunkIndex) {
		// seekChunk returns the size left after taking the first byte into extraByte, so the array
		// holds the rest of the chunk.
		byte[] data = new byte[seekChunk(chunkIndex)];
		readBytes(data, 0, data.length);
		return data;
	}

	/* Extract the byte array from the specified RMS file */
	static byte[] loadRecord(String Filename) {
		byte[] data = null;
		// Returns record 1, or null when the store is empty or an RMS call fails.
		try {
			openRecordStore(Filename);
			if(recordStore.getNumRecords()>0) {
				data = recordStore.getRecord(1);
			}
		}
		catch (RecordStoreException e) {
		}

		closeRecordStore();
		return data;
	}

	/* <int> : index of the first key released in this frame, or -1 */
	public static int findReleasedKey() {
		for (int i = 0; i < 20; i++) {
			// The lowest index released this frame wins.
			if (keyState[i] < 0) {
				return i;
			}		
		}
		return -1;
	}

	static int angleOf(int x, int y) {
		// The signs choose the quadrant to search for the tangent 256*y/x; points on an axis get
		// exact angles, and (0, 0) gives 0. (256, 256) gives ratio 256, a tangent of 1, so about
		// 512. Every call is a linear search.
		int a;
		if (x > 0) {
			if (y > 0) {
				a = findSegment(0, quarterTurn, unitScale * y / x);
			} else if (y == 0) {
				a = 0;
			} else {
				a = findSegment(threeQuarterTurn, fullTurn, unitScale * y / x);
			}
		} else if (x == 0) {
			if (y > 0) {
				a = quarterTurn;
			} else if (y == 0) {
				a = 0;
			} else {
				a = threeQuarterTurn;
			}
		} else {
			if (y > 0) {
				a = findSegment(quarterTurn, halfTurn, unitScale * y / x);
			} else if (y == 0) {
				a = halfTurn;
			} else {
				a = findSegment(halfTurn, threeQuarterTurn, unitScale * y / x);
			}
		}
		return a;
	}

	static int readUnsignedShort(InputStream is) throws IOException {
		// At end of stream each -1 masks to 0xFF, so the result is 0xFFFF rather than -1.
		return (readUnsignedByte(is) & 0xff) | ((readUnsignedByte(is) & 0xff) << 8);
	}

	static int writeInt(byte[] array, int index, int value) {
		// 0x01020304 at index 4 writes 04 03 02 01 to bytes 4..7 and returns 8.
		array[index++] = (byte) (value & 0xff);
		array[index++] = (byte) (value >>> 8 & 0xff);
		array[index++] = (byte) (value >>> 16 & 0xff);
		array[index++] = (byte) (value >>> 24 & 0xff);
		return index;
	}

	static final long getNow() {
		return now;
	}

	private static InputStream openStream(String name) {
		return openResource(name);
	}

	static String stringAt(int index) {
		String value = null;
		if (strings != null) {
			// Empty entries and decoding errors both give null.
			value = strings[index];
		} else {
			try {
				int len = stringOffsets[index + 1] - stringOffsets[index];
				if (len != 0) {
					value = encoding.equals("UTF-8")
							?  decodeUtf8(dataBuffer, stringOffsets[index], len)
						: new String(dataBuffer, stringOffsets[index], len, encoding);
				}
			} catch (Exception e) {
			}
		}
		return value;
	}

	/* draws a line between the provided set of points */
	static final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	/* loads strings from the specified data file */
	static void loadTexts(String fileName) {
		// Runs only while texts is null. Layout: a count byte, then for each string a length byte
		// and its bytes. The current data stream and position are saved and restored, so this can
		// run between chunk reads.
		if (texts == null) 
		{
			InputStream prev = dataStream;
			int prevPosition = position;
			dataStream = openStream(fileName);
			int count = readStreamByte();

			texts = new byte[count][];

			for (int i = 0; i < count; i++) 
			{
				int len = readStreamByte();
				texts[i] = new byte[len];
				readBytes(texts[i], 0, len);
			}
			
			try
			{
				dataStream.close();
			}
			catch(Exception e)
			{			
			}

			dataStream = prev;
			position = prevPosition;
		}
	}

	public static boolean isPressed(int num)  {
		// True only in the first frame of a press, because updateKeys moves the count past 1
		// afterwards.
		return keyState[num] == 1;
	}

	/*get the next number from the random sequence*/
	static final int nextRandom() {
		return random.nextInt();
	}

	static int toFixed(int value) {
		// Whole number to 8.8 fixed point: 3 becomes 768.
		return value << 8;
	}

	/*fixed trig approximations*/
	static int atan2Fixed(int x, int y) {
		int resultAngle = 0;
		// The cache needs sineTable, since angleOf reaches sine through cotangent.
		if (angleTable == null) {
			angleTable = new int[unitScale + 1];
			for (int i = 0; i < unitScale + 1; i++) {
				angleTable[i] = angleOf(unitScale, i);
			}
		}

		// Each branch divides the smaller magnitude by the larger so the index stays in 0..256,
		// then moves the 0..45 degree result into its octant. (100, 50) uses index 128 and returns
		// angleTable[128]; (50, 100) returns quarterTurn minus that; (0, 0) returns 0.
		if (x == 0) {
			if (y > 0) {
				resultAngle = quarterTurn;
			} else if (y != 0) {
				resultAngle = threeQuarterTurn;
			}
		} else if (x > 0) {
			if (y >= 0) {
				if (x >= y) {
					int index = unitScale * y / x;
					resultAngle = angleTable[index];
				} else {
					int index = unitScale * x / y;
					resultAngle = quarterTurn - angleTable[index];
				}
			} else {
				// Below the x axis angles count back from a full turn: (100, -50) gives fullTurn -
				// angleTable[128].
				int negY = y * -1;
				if (x >= negY) {
					int index = negY * unitScale / x;
					resultAngle = fullTurn - angleTable[index];
				} else {
					int index = unitScale * x / negY;
					resultAngle = threeQuarterTurn + angleTable[index];
				}
			}
		} else {
			int negX = x * -1;
			if (y >= 0) {
				if (negX >= y) {
					int index = unitScale * y / negX;
					resultAngle = halfTurn - angleTable[index];
				} else {
					int index = negX * unitScale / y;
					resultAngle = quarterTurn + angleTable[index];
				}
			} else {
				int negY = y * -1;
				if (negX >= negY) {
					int index = negY * unitScale / negX;
					resultAngle = halfTurn + angleTable[index];
				} else {
					int index = negX * unitScale / negY;
					resultAngle = threeQuarterTurn - angleTable[index];
				}
			}
		}
		return resultAngle;
	}

	static int readInt32(InputStream is) throws IOException {
		return (readUnsignedByte(is) & 0xff) |
				((readUnsignedByte(is) & 0xff) << 8) |
				((readUnsignedByte(is) & 0xff) << 16) |
				((readUnsignedByte(is) & 0xff) << 24);
	}

	/* draws a filled rectangle between the provided set of points*/
	static final void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	/*Sets the default character encoding*/
	static final void setEncoding(String en) {
		encoding = en;
	}

	public static boolean isReleased(int num) {
		return keyState[num] < 0;
	}

	static int readStreamByte() {
		int num = 0;
		try {
			num =  dataStream.read();
		} catch (Exception e) {
		}
		// position grows even when the read fails. A failed read returns 0, and end of stream
		// returns -1.
		++position;
		return num;
	}

	/* Rounds a fixed-point value to the nearest integer */
	static int roundShift(int x) {
		// Adds a half and drops 8 bits: 384 (1.5) gives 2, 383 gives 1.
		return ((unitScale >> 1) + x) >> 8;
	}

	static int scaleRound(int x, int y) {
		// 8.8 multiply in 64 bits, rounded: 512 (2.0) times 384 (1.5) is 196608; adding 128 and
		// shifting by 8 gives 768 (3.0).
		return (int) ((((unitScale >> 1) + (long) x * y) >> 8) + 0) - 0;
	}

	private static int readTable(InputStream stream) {
		try {
			// Layout: entry count, then one end offset per entry, all 32-bit little-endian. The
			// return value is 4 * (entryCount + 1) plus the text bytes; entries ending at 2, 7 and
			// 7 give 7 + 16 = 23.
			entryCount = readInt32(stream);
			stringOffsets = new int[entryCount + 1];
			for (int i = 1; i < entryCount + 1; i++)stringOffsets[i] = readInt32(
					stream);
			int len = stringOffsets[entryCount];
			dataBuffer = new byte[len];
			readFully(stream, dataBuffer, 0, dataBuffer.length);
		} catch (Exception e) {
		}
		return dataBuffer.length + ((entryCount + 1) << 2);
	}

	/* Begins a trace section */
	static void pushTrace(String traceName) {
		// Records only when tracing is on; the new slot's number is pushed so popTrace can stamp
		// its end time.
		if (tracing) {
			names[traceCount] = traceName;
			stamps[traceCount] = nowMillis();
			indexes[traceCount] = (short) traceDepth;
			traceStack[traceDepth] = (short) traceCount;
			++traceCount;
			++traceDepth;
		}
	}

	static int readStreamShort() {
		return (readStreamByte() & 0xff) |
				((readStreamByte() & 0xff) << 8);
	}

	static int degreesToAngle(int degrees) {
		// Truncates: 90 gives 1024, 1 gives 11.
		return (trigRange * degrees) / 360;
	}

	static int divRound(int x, int y) {
		// Rounded 8.8 quotient: x*256 is doubled, divided, incremented and halved. divRound(4096,
		// 360) is 2097152 / 360 = 5825, plus 1 is 5826, halved 2913.
		return (int) ((((long) x << 8) << 1) / y + ((0 + 1))) >> 1;
	}

	/*Clears the state of one key*/
	public static void clearKey(int keyNum) {
		// Clearing the pending count too means a held key registers again only after another
		// press.
		keyState[keyNum] = 0;
		keyCounts[keyNum] = 0;
	}

	private static void openRecordStore(String fileName) throws RecordStoreException {
		recordStore = RecordStore.openRecordStore(fileName, true);
	}

	static int readStreamInt() {
		return (readStreamByte() & 0xff) |
				((readStreamByte() & 0xff) << 8) |
				((readStreamByte() & 0xff) << 16) |
				((readStreamByte() & 0xff) << 24);
	}

	static int cosine(int angle) {
		// cos a = sin(quarterTurn - a); sine's mask handles the negative angle this can produce.
		return sine(quarterTurn - angle);
	}

	static void seekTo(int pos) {
		// Streams only move forward: a backward seek closes and reopens the current segment's file
		// and skips from its start, while a forward seek skips only the difference. Position 100
		// to 40 reopens and skips 40; 100 to 160 skips 60.
		if (position == pos)return;

		if (position > pos) {
			closeStream();
			if (segment == 0) {
				dataStream = openStream(dataName);
			} else {
				dataStream = openStream(dataName + "." + segment);
			}
		} else {
			pos -= position;
		}

		skipBytes(pos);
	}

	static final int screenWidth() {
		return screenWidth;
	}

	static int sine(int angle) {
		// The mask wraps any angle into 0..4095, then each quadrant is reflected onto the quarter
		// table: 1500 reads sineTable[548], and 2500 reads -sineTable[452].
		int a = fullTurn - 1 & angle;
		if (a <= quarterTurn) {
			return sineTable[a];
		} else if (a < halfTurn) {
			int c = halfTurn - a;
			return sineTable[c];
		} else if (a <= threeQuarterTurn) {
			int d = a - halfTurn;
			return -sineTable[d];
		} else {
			int e = fullTurn - a;
			return -sineTable[e];
		}
	}

	/** Maps device key codes to key indices */
	protected static void initKeyMaps() {
		// Digit keys (codes 48 to 57), '#' (35) and '*' (42) get fixed indices; -6 and -7 map to
		// 18 and 19, which updateKeys releases automatically.
		initTables();
		keyMap.put(new Integer(48), new Integer(6));
		keyMap.put(new Integer(49), new Integer(7));
		keyMap.put(new Integer(50), new Integer(1));
		keyMap.put(new Integer(51), new Integer(9));
		keyMap.put(new Integer(52), new Integer(3));
		keyMap.put(new Integer(53), new Integer(5));
		keyMap.put(new Integer(54), new Integer(4));
		keyMap.put(new Integer(55), new Integer(13));
		keyMap.put(new Integer(56), new Integer(2));
		keyMap.put(new Integer(57), new Integer(15));
		keyMap.put(new Integer(35), new Integer(17));
		keyMap.put(new Integer(42), new Integer(16));
		keyMap.put(new Integer(-6), new Integer(18));
		keyMap.put(new Integer(-7), new Integer(19));

		// Codes -1 to -5 share indices with digits 2, 8, 4, 6 and 5, so either key set triggers
		// the same index.
		altKeyMap.put(new Integer(-5), new Integer(5));
		altKeyMap.put(new Integer(-1), new Integer(1));
		altKeyMap.put(new Integer(-2), new Integer(2));
		altKeyMap.put(new Integer(-3), new Integer(3));
		altKeyMap.put(new Integer(-4), new Integer(4));
	}

	static void skipBytes(int amount) {
		// position grows by the full amount up front; the loop repeats because skip may move fewer
		// bytes than asked, and an exception stops it.
		if (amount != 0) {
			position += amount;
			while (amount > 0) {
				long a = amount;
				try {
					amount = (int) (a - dataStream.skip(amount));
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	static final int screenHeight() {
		return screenHeight;
	}

	static int cotangent(int x) {
		// 8.8 result of cos/sin; a zero sine returns Integer.MAX_VALUE instead of dividing.
		int y = sine(x);
		return y == 0
				? Integer.MAX_VALUE
						: toFixed(cosine(x)) / y;
	}

	protected static void resetState() {
		// With state -1 the next run() pass releases buffers and destroys the MIDlet, and start()
		// can initialise again.
		state = -1;
	}

	static final void setColor(int color) {
		graphics.setColor(color);
	}

	/**Fetches the current colour*/
	static final int getColor() {
		return graphics.getColor();
	}

	/* table lookup with a precision chosen by the magnitude of x */
	static int fastSine(int x) {
		// Keeps the table index in a 0..255 band: larger x is shifted right by an even count 2n
		// while the entry moves left by n relative to the 2^14..2^16 band, so the result scales as
		// sqrt(x) would. 1000000 reads scaleTable[244] << 2; a negative x gives 0.
		return x >= unitScale * unitScale
				? (x >= 16777216
				? (x >= 268435456
				? (x >= 1073741824
				? scaleTable[x >> 24] << 8
						: scaleTable[x >> 22] << 7)
						: (x >= 67108864
						? scaleTable[x >> 20] << 6
								: scaleTable[x >> 18] << 5))
								: (x >= 1048576
								? (x >= 4194304
								? scaleTable[x >> 16] << 4
										: scaleTable[x >> 14] << 3)
										: (x >= 262144
										? scaleTable[x >> 12] << 2
												: scaleTable[x >> 10] << 1)))
												: (x >= unitScale
												? (x >= unitScale << 4
												? (x >= unitScale << 6
												? scaleTable[x >> 8]
														: scaleTable[x >> 6] >> 1)
														: (x >= unitScale << 2
														? scaleTable[x >> 4] >> 2
																: scaleTable[x >> 2] >> 3))
																: x >= 0
																? scaleTable[x] >> 4
																		: 0);
	}

	/** Creates the key code tables */	
	public static void initTables() {
		altKeyMap = new Hashtable();
		keyMap = new Hashtable();
	}

	static final int clipWidth() {
		return graphics.getClipWidth();

	}

	static int unitScaled(int x) {
		// Whole degrees to angle units: 90 * 2913 + 128, shifted by 8, gives 1024.
		return scaleRound(x, unitAngle);
	}

	public static void resetKeys() {
		// Does nothing before start() has allocated the key arrays.
		if (keyState != null && keyCounts != null) {
			for (int i = 0; i < 20; i++) {
				keyState[i] = 0;
				keyCounts[i] = 0;
			}
		}
	}

	static final int clipHeight() {
		return graphics.getClipHeight();
	}

	/*Straight forward implementation of Math.abs()*/
	static final int absValue(int x) {
		return Math.abs(x);
	}

	/*streaming support for CLDC*/
	static void closeStream() {
		// position is reset even when no stream was open; dataName is kept, so openData with the
		// same name will not reopen.
		if (dataStream != null) {
			try {
				dataStream.close();
			} catch (Exception e) {
			}
			dataStream = null;
		}
		position = 0;
		System.gc();
	}

	/* detects the current locale and returns the constant value associated with it */
	static int detectLocale() {
		// The first code found anywhere in the uppercased locale wins, in the order listed, so
		// "pt-BR" matches BR and gives 5 before PT is tried. PL (12) is checked before TR (11). A
		// missing or unknown locale gives 0.
		int langID = 0;
		try{
			String sysStr = System.getProperty("microedition.locale");
			if (sysStr != null) {
				sysStr = sysStr.toUpperCase();
				if (sysStr.indexOf(localeEn) >= 0) langID = 0;
				else if (sysStr.indexOf(localeDe) >= 0) langID = 1;
				else if (sysStr.indexOf(localeFr) >= 0) langID = 2;
				else if (sysStr.indexOf(localeIt) >= 0) langID = 3;
				else if (sysStr.indexOf(localeEs) >= 0) langID = 4;
				else if (sysStr.indexOf(localeBr) >= 0) langID = 5;
				else if (sysStr.indexOf(localePt) >= 0) langID = 6;
				else if (sysStr.indexOf("JA") >= 0) langID = 7;
				else if (sysStr.indexOf(localeJp) >= 0) langID = 7;
				else if (sysStr.indexOf("ZH") >= 0) langID = 8;
				else if (sysStr.indexOf(localeCn) >= 0) langID = 8;
				else if (sysStr.indexOf("KO") >= 0) langID = 9;
				else if (sysStr.indexOf("KP") >= 0) langID = 9;
				else if (sysStr.indexOf(localeKr) >= 0) langID = 9;
				else if (sysStr.indexOf(localeRu) >= 0) langID = 10;
				else if (sysStr.indexOf(localePl) >= 0) langID = 12;
				else if (sysStr.indexOf(localeTr) >= 0) langID = 11;
				else if (sysStr.indexOf(localeCz) >= 0) langID = 13;
			}
		}
		catch(Exception e){}
		return langID;
	}

	static int seekChunk(int chunkIndex) {
		// Scans down for the last segment whose first chunk index is at most chunkIndex: with
		// segment starts {0, 10}, chunk 12 falls in segment 1 at local index 2.
		int i = segmentCount - 1;
		for (; i >= 0 && offsets[i] > chunkIndex; --i);
		// Segment 0 is reopened through openData with dataName cleared, so its header and offset
		// table are read again; any other segment opens its own file, which begins with its offset
		// table.
		if (segment != i) {
			segment = i;
			closeStream();
			if (segment == 0) {
				String name = dataName;
				dataName = null;
				openData(name);
			} else {
				dataStream = openStream(dataName + "." + segment);
				buildOffsets();
			}
		} else if (dataStream == null) {
			if (segment == 0) {
				String name = dataName;
				dataName = null;
				openData(name);
			} else {
				dataStream = openStream(dataName + "." + segment);
			}
		}
		// Chunk size is the gap to the next offset: offsets 40 and 60 give 20, and after the first
		// byte goes to extraByte, 19 is returned for the caller to read.
		int index = chunkIndex - offsets[segment];
		int offset = offsetTable[index];
		int size = offsetTable[index + 1] - offsetTable[index];
		seekTo(offset);
		dirty = false;
		if (size > 0) {
			extraByte = readStreamByte() & 0xff;
			--size;
		}
		return size;
	}

	static final void collectGarbage() {
		System.gc();
	}

	static void buildStrings() {
		// Decodes every entry while stringOffsets and dataBuffer still exist, then drops both raw
		// buffers.
		String[] array = new String[entryCount];
		for (int i = 0; i < entryCount; i++) {
			array[i] = stringAt(i);
		}
		strings = array;
		stringOffsets = null;
		dataBuffer = null;
		System.gc();
	}

	static void clearStrings() {
		if(strings!=null) {
		for (int i = 0; i < entryCount; i++) {
			strings[i] = null;
		}
		strings = null;
	}
		stringOffsets = null;
		dataBuffer = null;
		entryCount = 0;
	}

	static void popTrace() {
		if (tracing) {
			// Stamps the end time of the innermost open entry.
			--traceDepth;
			stampsEnd[traceStack[traceDepth]] = nowMillis();
		}
	}

	/** Copies the pending key counts into keyState and advances them */
	private static void updateKeys() {
		// Called once per drawn frame. A press at index 5 sets its count to 1; the next frame
		// shows 1 and the count becomes 2, the one after shows 2. A release then makes the count
		// -3, the following frame shows -3, and the count resets to 0.
		pressedIndex = -1;
		for (int idx = 0; idx < 20; idx++) {
			keyState[idx] = keyCounts[idx];
			if (keyCounts[idx] != 0) {
				// a negative count marks a released key
				if (keyCounts[idx] < 0) {
					keyCounts[idx] = 0;
				}
				else if (keyCounts[idx] < 126) {
					// Counts stop at 126 so the byte cannot overflow.
					if (keyCounts[idx] == 1) {
						// prepare key index for public access
						pressedIndex = idx;
						keyTime = now;
					}
					// increment the keypress count
					keyCounts[idx]++;
					// the last two keys are released right after being pressed
					if (idx >= 18) { 
						// Indices 18 and 19 are negated straight after counting, so they read as
						// released in the frame after the press, whether or not the key is still
						// down.
						keyCounts[idx] *= -1;
					} 
				}
			}
		}
	}

	private static void buildOffsets() {
		int count;
		// Reads count + 1 positions, where count is the next segment's first chunk index minus
		// this one's, or chunkCount minus it for the last segment; the extra entry marks the last
		// chunk's end.
		if (segment == segmentCount - 1) {
			count = chunkCount - offsets[segment];
		} else {
			count = offsets[segment + 1] - offsets[segment];
		}
		offsetTable = new int[count + 1];
		for (int i = 0; i < count + 1; i++) {
			offsetTable[i] = readStreamInt();
		}
	}

	/* close the specified record store, if open */
	private static void closeRecordStore() {
		if (recordStore != null) {
			try { recordStore.closeRecordStore(); }
			catch (RecordStoreException e) {}
			recordStore = null;
		}
	}

	// Midlet Events

	//Sets the canvas as the display object's current screen object
	protected final void makeCurrent() {
		if (display != null) display.setCurrent(this);
	}

	/*called when the canvas is hidden*/
	public final void hideNotify() {
		pauseGame();
	}

	/**Called to pause the rendering loop*/
	protected void pauseGame() {
		paused = true;
	}

	/**Called to resume the rendering loop*/
	protected void resumeGame() {
		if (paused) {
			// Acts only if paused. Timing is reset so the first frame after resuming does not
			// include the hidden period, and keys are cleared.
			GameCanvas.now = System.currentTimeMillis();
			lastTime = GameCanvas.now;
			lastRun = GameCanvas.now;
			paused = false;
			makeCurrent();
			GameCanvas.repaintPending = true;
			repaint();
			GameCanvas.resetKeys();
		}
	}

	/* Draws one frame; implemented by sub-classes */
	abstract void renderFrame();

	/*Nullifies buffers/references to temporary objects and runs Garbage Collection*/
	protected void releaseBuffers() {
		// Called when run() ends the loop.
		keyState = null;
		keyCounts = null;
		texts = null;
		System.gc();
	}

	/** Starts the frame loop if it is not already running */
	protected final void start() {
		// Does nothing while state is 0 or more. The size stays 640x360 until sizeChanged reports
		// the real one, and callSerially starts the loop.
		if (GameCanvas.state < 0) {
			GameCanvas.screenWidth = 640;
			GameCanvas.screenHeight = 360;

			GameCanvas.keyState = new byte[20];
			GameCanvas.keyCounts = new byte[20];

			GameCanvas.seedRandom(System.currentTimeMillis());

			GameCanvas.state = 0;
			display.callSerially(this);
		}
	}

	// Canvas Events

	/** counts a press of the mapped key */
	protected final void keyPressed(int keyCode) {
		byte keyIndex = mapKey(keyCode);
		// Only a key not already down is counted: a negative count from a release updateKeys has
		// not seen is reset and becomes 1, so a release and press within one frame read as a fresh
		// press.
		if (GameCanvas.keyCounts[keyIndex] <= 0) {
			if (GameCanvas.keyCounts[keyIndex] < 0) {
				GameCanvas.keyCounts[keyIndex] = 0;
			}
			if (GameCanvas.keyCounts[keyIndex] < 126) {
				GameCanvas.keyCounts[keyIndex]++;
			}
		}
	}

	/** marks the mapped key as released */
	protected final void keyReleased(int keyCode) {
		byte keyIndex = mapKey(keyCode);
		// Negating keeps the held count, so the release frame shows how long the key was down; a
		// release with no positive count changes nothing.
		if (GameCanvas.keyCounts[keyIndex] > 0) {
			GameCanvas.keyCounts[keyIndex] *= -1;
		}
	}

	/** Called when the canvas is to be rendered on screen */
	public final void paint(Graphics g) {
		paintFrame(g);
	}

	/** continuously called rendering loop*/
	public final void run() {
		try {
			// Clearing painting lets this pass's repaint draw; serviceRepaints waits until that
			// paint is done.
			painting = false;
			if (GameCanvas.state >= 0) {
				if (!GameCanvas.paused) {
					repaint();
					serviceRepaints();
					// Delay between last run and next frame
					long current = System.currentTimeMillis();
					// The minimum keeps the elapsed time from going negative if the clock moves
					// back. 20 ms since the last pass sleeps 13 ms; 50 ms sleeps the 1 ms floor.
					lastRun = Math.min(lastRun, current);
					try {
						Thread.sleep(Math.max(1, 
								(GameCanvas.frameDelay - (current - lastRun))));
					} catch (Exception e) {}
					lastRun = System.currentTimeMillis();
				} else {
					// While paused no repaint happens, but the loop keeps polling so resumeGame
					// takes effect on the next pass.
					lastRun = Math.min(lastRun, System.currentTimeMillis());
					try {
						Thread.sleep(1);
					} catch (Exception e) {
					}
				}
				display.callSerially(this);
				return;
			}
		} catch (Exception e) {
			GameCanvas.state = -1;
		}
		// Reached when state is negative or the pass threw.
		releaseBuffers();
		midlet.notifyDestroyed();
	}

	/** called when the canvas is shown */
	public final void showNotify() {
		resumeGame();
	}

	/**Records the new screen size*/
	public final void sizeChanged(int nWidth, int nHeight) {
		GameCanvas.screenWidth = nWidth;
		GameCanvas.screenHeight = nHeight;
	}
}
