import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas {

	/*frame timing*/
	static int frameRate;	//this frame's length in seconds, 8.8 fixed point
	static int frameMillis;	//this frame's milliseconds for animations and energy drain, 0 while frozen

	/*map: tile codes (255 = empty) and flip bits per 24-pixel cell, row-major*/
	static int mapWidth;
	static int mapHeight;
	static int tileStyle;	//2: tiles 0..8 are solid and breakable
	static byte[] tiles;
	static byte[] tileShapes;
	static int[] layerChunks = {-1, -1, -1, -1, -1};	//the data chunk of each map layer, -1 when unused

	/*level records: kind, id, x, y, flags, status, subtype, parameters*/
	static short[][] entities;
	static int entityCount;	//number of used entities slots
	static Hashtable entryCache;	//Integer id -> short[] record
	static Hashtable cacheTable;	//Integer id -> live Actor
	static int nextRecordId;	//next free record id
	static byte[] kindSprites;	//sprite index per kind below 200, -1 for none
	static short[] levelPairs;	//per level: a count and 3 (x, y) pairs

	/*collision shapes: points relative to their actor, one angle per segment, flags*/
	static int[][] pathPoints;
	static int[][] segmentAngles;
	static byte[] shapeFlags;
	static int nextSpawn;	//next free shape slot

	/*state tables per class and sprites*/
	static int[][] tileMap;
	static Sprite[] hudPieces;
	static Sprite[] hudIcons;
	static Sprite[] fonts;
	static Sprite counterFont;
	static int[] frameSizes;	//(w, h) per sequence of the pre-rendered frames
	static int[][] frameRgb;	//pre-rendered ARGB frames per sequence

	/*items and triggers: flags bit 1 enabled, bit 2 active, bit 4 collected*/
	static short[] itemIds;
	static int[] enemyTypes;	//below 0: a trigger, active only while enabled
	static int[] flags;
	static short[] activeIds;
	static int collectedCount;

	/*progress*/
	static int currentLevel2;
	static int levelBase;
	static int rank;
	static byte[] unlockedFlags;
	static byte[] cheatFlags = new byte[2];
	static final String recordName = "progress";

	/*state that the game's code sets and the loop reads*/
	static boolean isHintShown;
	static boolean autoScroll;
	static boolean isLooping;
	static boolean quietMode;
	static boolean alertMode;
	static boolean chainActive;
	static boolean isDirty;
	static boolean isVibrating;
	static boolean autoFace = true;
	static int viewMargin;

	/*requests that the loop acts on*/
	static boolean stageEnded;
	static boolean stageEndFlag;
	static int nextScreen = -1;
	static int moveDir;
	static int moveDirParam;
	static int scheduledEvent = -1;
	static int scheduledDelay;
	static int pendingSignal = -1;
	static int resetSlotRequest = -1;

	/*HUD*/
	static String message;
	static int messageX;
	static int messageY;
	static int messageTime;	//milliseconds left to show the message
	static int indicator = -1;
	static boolean indicatorShown;
	static boolean indicatorBlink;

	/*the data file and the texts file (made by tools/DataGen.java), and the data file's chunks*/
	static final String DATA_FILE = "/game.dat";
	static final String TEXTS_FILE = "/texts.dat";
	static final int CHUNK_SINE = 17;	//chunks 0..16 are the sound slots
	static final int MUSIC = 0;	//the sound slot each level plays on channel 0 while it runs
	static final int CHUNK_STRINGS = 18;	//+ the language detectLocale gives; an empty chunk: none
	static final int CHUNK_TILEMAP = 32;
	static final int CHUNK_KIND_SPRITES = 33;
	static final int CHUNK_HUD_ICONS = 34;
	static final int CHUNK_COUNTER_FONT = 37;
	static final int CHUNK_COUNTER_MAP = 38;
	static final int CHUNK_TILESET = 39;
	static final int CHUNK_SPRITES = 40;	//+ sprite index, 0..63
	static final int CHUNK_LEVELS = 104;	//+ level * LEVEL_CHUNKS
	static final int LEVEL_CHUNKS = 11;
	static final int LEVEL_COUNT = 2;
	static final int CHUNK_PLAYER_MAP = 126;	//the player sprite's frame map 0, worn in power mode 2

	/*spare room for the records and shapes made while playing*/
	static final int SPARE_RECORDS = 64;
	static final int SPARE_SHAPES = 16;

	static Sprite tileset;
	static int level;	//the level to load, 0 first
	static int restartTime;	//milliseconds until the level restarts, 0 for none

	GameScreen(MIDlet midlet, Display display) {
		super(midlet, display);
	}

	void renderFrame() {
		switch (state) {
		case 0:
			loadGame();
			state = 1;
			// fall through: the level loads on the same frame
		case 1:
			loadLevel(level);
			state = 2;
			// fall through: the loaded level shows at once
		case 2:
			playFrame();
			break;
		}
	}

	/* tables, texts, state tables, HUD sprites: what every level shares */
	static void loadGame() {
		loadTexts(TEXTS_FILE);
		loadTables(DATA_FILE, CHUNK_SINE, -1);
		openData(DATA_FILE);
		int language = detectLocale();
		if (readChunk(CHUNK_STRINGS + language).length == 0) {
			language = 0;
		}
		loadSection(DATA_FILE, CHUNK_STRINGS + language);
		openData(DATA_FILE);
		tileMap = (int[][]) readObject(CHUNK_TILEMAP);
		kindSprites = (byte[]) readObject(CHUNK_KIND_SPRITES);
		hudIcons = new Sprite[3];
		for (int i = 0; i < hudIcons.length; i++) {
			hudIcons[i] = loadSprite(CHUNK_HUD_ICONS + i);
		}
		counterFont = loadSprite(CHUNK_COUNTER_FONT);
		counterFont.setCharMap((short[]) readObject(CHUNK_COUNTER_MAP));
		tileset = loadSprite(CHUNK_TILESET);
		closeStream();
		frameSizes = new int[0];
		frameRgb = new int[0][];
		levelPairs = new short[7 * LEVEL_COUNT];
		MediaMixer.initArrays();
		MediaMixer.init();
		for (int slot = 0; slot < MediaMixer.slotCount; slot++) {
			try {
				MediaMixer.loadPlayer(DATA_FILE, slot);
			} catch (Exception e) {
			}
		}
		closeStream();
		isLooping = Boolean.getBoolean("game.cheats");
		// progress: the cheat flags, then rank and the unlocked levels (saveCheats writes them)
		unlockedFlags = new byte[LEVEL_COUNT];
		unlockedFlags[0] = 1;
		byte[] record = loadRecord(recordName);
		if (record != null && record.length >= cheatFlags.length + 1 + LEVEL_COUNT) {
			System.arraycopy(record, 0, cheatFlags, 0, cheatFlags.length);
			rank = record[cheatFlags.length];
			System.arraycopy(record, cheatFlags.length + 1, unlockedFlags, 0, LEVEL_COUNT);
		}
		// play starts at the last level unlocked
		for (int i = 0; i < LEVEL_COUNT; i++) {
			if (unlockedFlags[i] == 1) {
				level = i;
			}
		}
	}

	static Sprite loadSprite(int chunk) {
		Sprite sprite = new Sprite();
		sprite.load(readChunk(chunk), 0);
		return sprite;
	}

	/* the map, its layers, records, shapes and sprites; then the first actors */
	static void loadLevel(int n) {
		int chunk = CHUNK_LEVELS + n * LEVEL_CHUNKS;
		openData(DATA_FILE);
		short[] size = (short[]) readObject(chunk);
		mapWidth = size[0];
		mapHeight = size[1];
		tileStyle = size[2];
		autoFace = size[3] != 0;
		tiles = (byte[]) readObject(chunk + 1);
		tileShapes = (byte[]) readObject(chunk + 2);
		byte[] back = (byte[]) readObject(chunk + 3);
		byte[] front = (byte[]) readObject(chunk + 4);
		short[][] records = (short[][]) readObject(chunk + 5);
		int[][] points = (int[][]) readObject(chunk + 6);
		int[][] angles = (int[][]) readObject(chunk + 7);
		byte[] shapes = (byte[]) readObject(chunk + 8);
		itemIds = (short[]) readObject(chunk + 9);
		enemyTypes = (int[]) readObject(chunk + 10);
		flags = new int[itemIds.length];

		entities = new short[records.length + SPARE_RECORDS][];
		System.arraycopy(records, 0, entities, 0, records.length);
		entityCount = records.length;
		entryCache = new Hashtable();
		cacheTable = new Hashtable();
		nextRecordId = 1;
		long sprites = 0;
		for (int i = 0; i < records.length; i++) {
			entryCache.put(new Integer(records[i][1]), records[i]);
			nextRecordId = Math.max(nextRecordId, records[i][1] + 1);
			sprites |= Actor.flagsFor(Actor.resolveIndex(records[i]));
		}
		// the effects of the player's power modes (Actor.startMode and the mode changes)
		sprites |= 1L << 6 | 1L << 31;

		pathPoints = new int[points.length + SPARE_SHAPES][];
		segmentAngles = new int[points.length + SPARE_SHAPES][];
		shapeFlags = new byte[points.length + SPARE_SHAPES];
		System.arraycopy(points, 0, pathPoints, 0, points.length);
		System.arraycopy(angles, 0, segmentAngles, 0, angles.length);
		System.arraycopy(shapes, 0, shapeFlags, 0, shapes.length);
		nextSpawn = points.length;

		hudPieces = new Sprite[64];
		for (int i = 0; i < 64; i++) {
			if ((sprites & 1L << i) != 0) {
				hudPieces[i] = loadSprite(CHUNK_SPRITES + i);
			}
		}
		hudPieces[1].setFrameMap(0, readChunk(CHUNK_PLAYER_MAP));
		closeStream();

		// layer 0 behind, 2 the tiles (drawn directly, as they change), 4 in front
		byte[] meta = new byte[4];
		writeShort(meta, 0, (short) mapWidth);
		writeShort(meta, 2, (short) mapHeight);
		MediaMixer.loadLayer(0, meta, back, null, tileset, -1, 0);
		MediaMixer.loadSound(2, meta, tiles, tileShapes, tileset, 0);
		MediaMixer.loadLayer(4, meta, front, null, tileset, -1, 0);
		layerChunks = new int[] {chunk + 3, -1, chunk + 1, -1, chunk + 4};

		currentLevel2 = n;
		collectedCount = 0;
		message = null;
		messageTime = 0;
		stageEnded = false;
		scheduledEvent = -1;
		pendingSignal = -1;
		restartTime = 0;
		nextScreen = -1;
		indicator = -1;
		indicatorShown = false;
		MediaMixer.playChannel(0, MUSIC, 0);	//0: over and over
		Actor.releaseAll();
		Actor.player = null;
		Actor.anchor = null;
		Actor.defaultSprite = null;
		Actor.base = null;
		Actor.levelTable = null;
		Actor.entryCount = 0;
		Actor.buildSpawnTable();
		Actor.updateSpawns();
	}

	/* hiding the game pauses its music, and showing it resumes the music */
	protected void pauseGame() {
		super.pauseGame();
		MediaMixer.pauseAll();
	}

	protected void resumeGame() {
		super.resumeGame();
		MediaMixer.resumeAll();
	}

	/* the game's end also stops its sounds and ends the mixer's thread */
	protected void releaseBuffers() {
		super.releaseBuffers();
		MediaMixer.release();
	}

	/* one frame of play */
	static void playFrame() {
		frameRate = divRound(frameTime, 1000);
		frameMillis = autoScroll ? 0 : frameTime;
		// the logic pass (input, contacts, scripts) runs the spawn pass first
		Actor.updateLogic();
		Actor.updateAll2();
		Actor.updateEffects(-1);
		MediaMixer.render(graphics);
		drawHud();
		// the exit (or the player's exit walk ending): the next level is unlocked, saved and loads
		if (stageEnded || nextScreen >= 0) {
			stageEnded = false;
			nextScreen = -1;
			MediaMixer.flushChannels();
			if (level + 1 < LEVEL_COUNT) {
				level++;
				unlockedFlags[level] = 1;
				saveCheats(true);
			}
			state = 1;
		}
		// the player's death: the level restarts scheduledDelay tenths of a second later
		if (scheduledEvent >= 0) {
			scheduledEvent = -1;
			restartTime = scheduledDelay * 100;
		}
		if (restartTime > 0) {
			restartTime -= frameTime;
			if (restartTime <= 0) {
				state = 1;
			}
		}
	}

	/* health, energy, the item count, the hint and messages */
	static void drawHud() {
		if (Actor.player != null) {
			for (int i = 0; i < Actor.player.lives2; i++) {
				setColor(0x000000);
				fillRect(10 + i * 22, 10, 18, 18);
				setColor(0xE02020);
				fillRect(12 + i * 22, 12, 14, 14);
			}
		}
		if (Actor.energy > 0) {
			setColor(0x000000);
			fillRect(10, 32, 132, 8);
			setColor(0x20E020);
			fillRect(12, 34, Actor.energy, 4);
		}
		drawNumber(collectedCount, 630, 10, 2, 24);
		if (isHintShown) {
			drawText(stringAt(5), 320, 330, 17);
		}
		if (messageTime > 0) {
			drawText(message, messageX, messageY, 17);
			messageTime -= frameTime;
		}
		// the door indicator, blinking when asked
		if (indicatorShown && (!indicatorBlink || (frameCount >> 3 & 1) == 0)) {
			hudIcons[1].drawSequenceFrame(graphics, 0, 0, 320, 20, 0);
		}
	}

	/* 1 when segment (x1,y1)-(x2,y2) meets segment (x3,y3)-(x4,y4); the hit point goes to intersectX/Y */
	static int intersectSegments(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		long dx1 = x2 - x1;
		long dy1 = y2 - y1;
		long dx2 = x4 - x3;
		long dy2 = y4 - y3;
		long d = dx1 * dy2 - dy1 * dx2;
		// parallel or degenerate segments never hit
		if (d == 0) {
			return 0;
		}
		long t = (long) (x3 - x1) * dy2 - (long) (y3 - y1) * dx2;
		long u = (long) (x3 - x1) * dy1 - (long) (y3 - y1) * dx1;
		// t / d and u / d are the positions along each segment; both must lie in 0..1
		if (d < 0) {
			d = -d;
			t = -t;
			u = -u;
		}
		if (t < 0 || t > d || u < 0 || u > d) {
			return 0;
		}
		intersectX = x1 + (int) (dx1 * t / d);
		intersectY = y1 + (int) (dy1 * t / d);
		return 1;
	}

	/* Rotates an ARGB image about (cx, cy) by angle (4096 a turn). meta gets the rotated box's top-left in source coordinates, then its width and height */
	static int[] rotateImage(int[] argb, int w, int h, int cx, int cy, int angle, int[] meta) {
		int sin = sine(angle);
		int cos = cosine(angle);
		// the box around the four rotated corners
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (int i = 0; i < 4; i++) {
			int px = ((i & 1) == 0 ? 0 : w) - cx;
			int py = ((i & 2) == 0 ? 0 : h) - cy;
			int rx = roundShift(px * cos - py * sin) + cx;
			int ry = roundShift(px * sin + py * cos) + cy;
			minX = Math.min(minX, rx);
			minY = Math.min(minY, ry);
			maxX = Math.max(maxX, rx);
			maxY = Math.max(maxY, ry);
		}
		int rw = maxX - minX;
		int rh = maxY - minY;
		meta[0] = minX;
		meta[1] = minY;
		meta[2] = rw;
		meta[3] = rh;
		int[] out = new int[rw * rh];
		// each target pixel takes the source pixel that the reverse rotation brings its centre to
		for (int y = 0; y < rh; y++) {
			for (int x = 0; x < rw; x++) {
				int px = toFixed(minX + x - cx) + (unitScale >> 1);
				int py = toFixed(minY + y - cy) + (unitScale >> 1);
				int sx = (px * cos + py * sin >> 16) + cx;
				int sy = (py * cos - px * sin >> 16) + cy;
				if (sx >= 0 && sx < w && sy >= 0 && sy < h) {
					out[y * rw + x] = argb[sy * w + sx];
				}
			}
		}
		return out;
	}

	/* index of the item with record id, or -1 */
	static int indexOfItem(int id) {
		if (itemIds != null) {
			for (int i = 0; i < itemIds.length; i++) {
				if (itemIds[i] == id) {
					return i;
				}
			}
		}
		return -1;
	}

	/* a trigger comes into view: it turns active while it is enabled */
	static void activateTrigger(int index) {
		if ((flags[index] & 1) != 0) {
			flags[index] |= 2;
		}
	}

	static void deactivateTrigger(int index) {
		flags[index] &= ~2;
	}

	static void enableTrigger(int id) {
		int index = indexOfItem(id);
		if (index >= 0) {
			flags[index] |= 1;
		}
	}

	/* a disabled trigger is no longer active either */
	static void disableTrigger(int id) {
		int index = indexOfItem(id);
		if (index >= 0) {
			flags[index] &= ~3;
		}
	}

	/* counts a collected item; a listed item is also marked collected */
	static void collectItem(int id) {
		int index = indexOfItem(id);
		if (index >= 0) {
			flags[index] |= 4;
		}
		collectedCount++;
	}

	/* draws a frame of sprite's sequence at a world position (8.8 fixed point) */
	static void drawEffect(int sprite, int anim, int frame, int x, int y, int transform) {
		hudPieces[sprite].drawSequenceFrame(graphics, anim, frame, roundShift(x - Actor.originX), roundShift(y - Actor.baseY), transform);
	}

	/* draws value with counterFont, with at least minDigits digits */
	static void drawNumber(int value, int x, int y, int minDigits, int anchor) {
		String text = Integer.toString(value);
		while (text.length() < minDigits) {
			text = "0" + text;
		}
		counterFont.drawString(graphics, text, x, y, anchor);
	}

	/* draws text in the sprite font, or in the system font where there is none */
	static void drawText(int font, String text, int x, int y, int anchor) {
		Sprite sprite = fonts == null ? null : fonts[font];
		if (sprite != null) {
			sprite.drawString(graphics, text, x, y, anchor);
		} else {
			drawText(text, x, y, anchor);
		}
	}

	/* draws a line in an ARGB colour, blended by its alpha */
	static void drawColoredLine(int x1, int y1, int x2, int y2, int argb) {
		int left = Math.min(x1, x2);
		int top = Math.min(y1, y2);
		int w = Math.abs(x2 - x1) + 1;
		int h = Math.abs(y2 - y1) + 1;
		int[] pixels = new int[w * h];
		int steps = Math.max(w, h) - 1;
		for (int i = 0; i <= steps; i++) {
			int x = steps == 0 ? x1 : x1 + (x2 - x1) * i / steps;
			int y = steps == 0 ? y1 : y1 + (y2 - y1) * i / steps;
			pixels[(y - top) * w + x - left] = argb;
		}
		drawPixels(pixels, 0, w, left, top, w, h, true);
	}

	/* a water surface: a translucent fill from (x, y) to the screen's right and bottom edges, under a moving wave line */
	static void drawAnimatedBackground(int x, int y) {
		int w = 640 - x;
		int h = 360 - y;
		// nothing shows when the surface lies past the screen's right or bottom edge
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] water = new int[w * h];
		for (int i = 0; i < water.length; i++) {
			water[i] = 0x803070C0;
		}
		drawPixels(water, 0, w, x, y, w, h, true);
		setColor(0xA0D0FF);
		for (int i = x; i < 640; i += 8) {
			int wave = roundShift(2 * sine(degreesToAngle((i + frameCount * 4) % 360)));
			drawLine(i, y + wave, i + 8, y + wave);
		}
	}

	/* shows a message for two seconds */
	static void showMessage(String text, int x, int y) {
		message = text;
		messageX = x;
		messageY = y;
		messageTime = 2000;
	}

	/* the door indicator: which icon (-1 none), whether shown and whether blinking */
	static void setIndicator(int index, boolean shown, boolean blink) {
		indicator = index;
		indicatorShown = shown;
		indicatorBlink = blink;
	}

	/* plays sound slot once on a channel */
	static void playSoundEffect(int channel, int sound) {
		MediaMixer.playChannel(channel, sound, 1);
	}

	/* an actor's sound, played on channel 1 when its height is in view */
	static void playSoundEffect(int id, int sound, int y) {
		if (y >= Actor.baseY && y < Actor.baseY + toFixed(360)) {
			playSoundEffect(1, sound);
		}
	}

	/* saves the cheat flags and, when progress is true, rank and the unlocked levels */
	static void saveCheats(boolean progress) {
		int length = cheatFlags.length;
		if (progress) {
			length += 1 + unlockedFlags.length;
		}
		byte[] record = new byte[length];
		int index = 0;
		for (int i = 0; i < cheatFlags.length; i++) {
			index = writeByte(record, index, cheatFlags[i]);
		}
		if (progress) {
			index = writeByte(record, index, (byte) rank);
			for (int i = 0; i < unlockedFlags.length; i++) {
				index = writeByte(record, index, unlockedFlags[i]);
			}
		}
		saveRecord(recordName, record);
	}

	/* the data chunk of map layer, -1 when the layer is unused */
	static int readLevelData(int layer) {
		return layerChunks[layer];
	}

	/* whether a world rectangle (8.8 fixed point) overlaps the view */
	static boolean isOnScreen(int left, int top, int right, int bottom) {
		return right >= Actor.originX && left < Actor.originX + toFixed(640)
				&& bottom >= Actor.baseY && top < Actor.baseY + toFixed(360);
	}

	static boolean autoFaceEnabled() {
		return autoFace;
	}

	static void endStage(boolean flag) {
		stageEnded = true;
		stageEndFlag = flag;
	}

	static void enterScreen(int screen) {
		nextScreen = screen;
	}

	static void setMoveDir(int dir, int param) {
		moveDir = dir;
		moveDirParam = param;
	}

	static void schedule(int event, int delay) {
		scheduledEvent = event;
		scheduledDelay = delay;
	}

	static void signal(int code) {
		pendingSignal = code;
	}

	static void resetSlot(int slot) {
		resetSlotRequest = slot;
	}
}
