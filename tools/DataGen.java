/*
 * Generates the archive res00 in the given folder, or the current one by default, holding the
 * chunked data file and the texts file. dataFile appends every chunk to one list in the order the
 * readers number them, and check stops the run whenever a section would start at a chunk number
 * other than its constant. All bytes go through Out, a little-endian writer. Typed arrays get
 * their flags from header, sprites are built in a Sprite and serialized by its bytes method, and
 * each level is drawn into a Level before its grids and records become chunks. chunked then writes
 * the offset table and the chunks.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the game data: res00, the zip that the app joins into res.z, holding one chunked data
 * file in the formats GameCanvas's readers parse (openData, readObject, readChunk, loadTables,
 * loadSection) and Sprite.load reads. Run: java tools/DataGen.java <outdir>
 *
 * The chunk numbers below are the ones GameScreen names in its CHUNK_* constants.
 */
public class DataGen {

	// Names of the data file and of the texts file (GameCanvas.loadTexts: the media types the
	// sound chunks' tag bytes name); GameScreen opens them as "/" + these.
	static final String DATA_FILE = "game.dat";
	static final String TEXTS_FILE = "texts.dat";

	static final int CHUNK_SOUNDS = 0;		// MediaMixer.loadPlayer: sound slot n is chunk n
	/**
	 * Sound chunks take numbers 0 to 16, so the sine table lands at 17.
	 */
	static final int SOUND_SLOTS = 17;
	static final int CHUNK_SINE = 17;
	static final int CHUNK_STRINGS = 18;	// + language 0..13, empty where none
	/**
	 * Strings take 14 chunks starting at 18, which end at 31 and put the state tables at 32.
	 */
	static final int LANGUAGES = 14;
	static final int CHUNK_TILEMAP = 32;
	static final int CHUNK_KIND_SPRITES = 33;
	static final int CHUNK_HUD_ICONS = 34;	// 3 sprites
	/**
	 * The three HUD icons fill chunks 34 to 36, so the font follows at 37.
	 */
	static final int CHUNK_COUNTER_FONT = 37;
	static final int CHUNK_COUNTER_MAP = 38;	// the counter font's character map
	static final int CHUNK_TILESET = 39;
	static final int CHUNK_SPRITES = 40;	// 64 sprites, empty where none
	/**
	 * 64 sprite chunks from 40 end at 103, so levels start at 104. Two levels of 11 chunks each
	 * end at 125, which puts the player's frame map at 126, the last of 127 chunks.
	 */
	static final int SPRITE_SLOTS = 64;
	static final int CHUNK_LEVELS = 104;	// LEVEL_CHUNKS a level
	static final int LEVEL_CHUNKS = 11;
	static final int CHUNK_PLAYER_MAP = 126;	// the player sprite's frame map 0 (power mode 2)
	// per level: header (map width and height, tile style, whether the player turns to face
	// enemies in view), tiles, tileShapes, layer 0, layer 4, entities, pathPoints, segmentAngles,
	// shapeFlags, itemIds, enemyTypes

	static final int NV = -86065491;	// "no value" in a state table slot
	static final int WAIT = 1000000000;	// a delay no script timer reaches: only code moves on

	// Colours that tell the parts apart
	static final int PLAYER = 0xFF2050E0, PLAYER_LIGHT = 0xFF80B0FF, SKIN = 0xFFF0C090;
	static final int PLAYER_POWER = 0xFF20A060, PLAYER_LIGHT_POWER = 0xFF80E0B0;
	static final int ENEMY = 0xFFD02020, ENEMY_DARK = 0xFF801010;
	static final int ITEM = 0xFFFFD020, ITEM_LIGHT = 0xFFFFF0A0;
	static final int DOOR = 0xFF8B5A2B, DOOR_DARK = 0xFF5A3A1A;
	static final int EXIT = 0xFFC040FF;
	static final int UNIT = 0xFFFFFFFF;
	static final int EFFECT = 0xFFFF8000;
	static final int POWER = 0xFF40FF40;	// the power modes' effects (sprites 6 and 31)
	static final int HUD = 0xFF00E0E0;

	public static void main(String[] args) throws Exception {
		File out = new File(args.length > 0 ? args[0] : ".");
		out.mkdirs();
		// The archive is assembled in memory, and res00 is opened only after both entries are
		// complete, so a failure while building leaves any earlier res00 as it was.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		entry(zos, DATA_FILE, dataFile());
		entry(zos, TEXTS_FILE, texts());
		zos.close();
		FileOutputStream fos = new FileOutputStream(new File(out, "res00"));
		fos.write(zip.toByteArray());
		fos.close();
	}

	static void entry(ZipOutputStream zos, String name, byte[] data) throws Exception {
		ZipEntry entry = new ZipEntry(name);
		// A fixed timestamp keeps the zip bytes the same from run to run.
		entry.setTime(0L);
		zos.putNextEntry(entry);
		zos.write(data);
		zos.closeEntry();
	}

	// loadTexts: u8 count, then u8 length and the bytes of each; text 0 is the sounds' type
	static byte[] texts() {
		byte[] type = "audio/x-wav".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		Out o = new Out();
		// Counts and lengths are single bytes, so there can be at most 255 texts of at most 255
		// bytes each; "audio/x-wav" is 11.
		o.u8(1);
		o.u8(type.length);
		o.bytes(type);
		return o.toBytes();
	}

	static byte[] dataFile() {
		List<byte[]> chunks = new ArrayList<>();
		for (int slot = 0; slot < SOUND_SLOTS; slot++)
			chunks.add(tagged(tone(slot)));
		// check throws before anything is written if a section would start at the wrong chunk
		// number.
		check(chunks, CHUNK_SINE);
		chunks.add(tagged(intArray(sineTable())));
		for (int lang = 0; lang < LANGUAGES; lang++)
			chunks.add(lang == 0 ? tagged(strings()) : new byte[0]);
		check(chunks, CHUNK_TILEMAP);
		chunks.add(tagged(intArrays(stateTables())));
		chunks.add(tagged(byteArray(kindSprites())));
		chunks.add(tagged(hudIcon(0)));
		chunks.add(tagged(hudIcon(1)));
		chunks.add(tagged(hudIcon(2)));
		chunks.add(tagged(counterFont()));
		chunks.add(tagged(shortArray(counterMap())));
		chunks.add(tagged(tileset()));
		check(chunks, CHUNK_SPRITES);
		byte[][] sprites = sprites();
		for (int i = 0; i < SPRITE_SLOTS; i++)
			chunks.add(sprites[i] == null ? new byte[0] : tagged(sprites[i]));
		check(chunks, CHUNK_LEVELS);
		for (Level level : new Level[] { level1(), level2() }) {
			// Width and height in tiles, then tile style 0 and facing flag 0: 60, 15, 0, 0 for
			// level 1.
			chunks.add(tagged(shortArray(new short[] { (short) level.w, (short) level.h, 0, 0 })));
			chunks.add(tagged(byteArray(level.tiles)));
			// tileShapes: one zero byte per cell.
			chunks.add(tagged(byteArray(new byte[level.w * level.h])));
			// Layer 0 is back and layer 4 is front.
			chunks.add(tagged(byteArray(level.back)));
			chunks.add(tagged(byteArray(level.front)));
			chunks.add(tagged(shortArrays(level.entities.toArray(new short[0][]))));
			chunks.add(tagged(intArrays(level.points.toArray(new int[0][]))));
			chunks.add(tagged(intArrays(level.angles.toArray(new int[0][]))));
			// Each shapeFlags value is narrowed to a byte, so only its low 8 bits survive.
			byte[] ids = new byte[level.shapeFlags.size()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = (byte) (int) level.shapeFlags.get(i);
			chunks.add(tagged(byteArray(ids)));
			chunks.add(tagged(shortArray(level.itemIds)));
			// enemyTypes: one zero int per item id, as many as itemIds holds.
			chunks.add(tagged(intArray(new int[level.itemIds.length])));
		}
		check(chunks, CHUNK_PLAYER_MAP);
		// The frame map's pairs go in a tag with no typed-array header.
		chunks.add(tagged(playerMap()));
		return chunked(chunks);
	}

	static void check(List<byte[]> chunks, int expected) {
		if (chunks.size() != expected)
			throw new IllegalStateException("chunk " + chunks.size() + " is not " + expected);
	}

	// A sound: a short tone, a mono 8-bit 8 kHz WAV; each slot its own pitch and length
	static byte[] tone(int slot) {
		int rate = 8000;
		// Each slot adds 10 ms and a semitone. Slot 0 is 640 samples at 330 Hz and slot 12 is 1600
		// samples at 660 Hz. The count is 8 * (80 + 10n), which is always even, so the data chunk
		// never needs a RIFF pad byte.
		int samples = rate * (80 + slot * 10) / 1000;
		double freq = 330 * Math.pow(2, slot / 12.0);
		Out o = new Out();
		o.bytes("RIFF".getBytes());
		// The RIFF size counts all that follows this field: 4 bytes of WAVE, 24 of fmt chunk and 8
		// of data header make 36, plus one byte a sample.
		o.u32(36 + samples);
		o.bytes("WAVEfmt ".getBytes());
		o.u32(16);
		// PCM format, then one channel.
		o.u16(1);
		o.u16(1);
		o.u32(rate);
		// At one byte a sample the byte rate equals the sample rate, and the block align below is
		// 1.
		o.u32(rate);
		o.u16(1);
		o.u16(8);
		o.bytes("data".getBytes());
		o.u32(samples);
		for (int i = 0; i < samples; i++)
			o.u8(128 + (int) (60 * Math.sin(2 * Math.PI * freq * i / rate)));
		return o.toBytes();
	}

	// ---- the chunked file: u16 chunk count, u16 segment count (1), u16 first chunk of segment 0,
	// then (count + 1) u32 absolute offsets, then the chunks

	static byte[] chunked(List<byte[]> chunks) {
		Out o = new Out();
		int n = chunks.size();
		o.u16(n);
		o.u16(1);
		o.u16(0);
		// The first chunk starts after the 6-byte header and the n + 1 offsets: for 127 chunks, 6
		// + 4 * 128 = 518.
		int pos = 6 + 4 * (n + 1);
		for (byte[] c : chunks) {
			o.u32(pos);
			pos += c.length;
		}
		// The extra final offset is the file's end, so chunk i's length is offset i + 1 minus
		// offset i.
		o.u32(pos);
		for (byte[] c : chunks)
			o.bytes(c);
		return o.toBytes();
	}

	// every non-empty chunk starts with a tag byte
	static byte[] tagged(byte[] payload) {
		Out o = new Out();
		// The tag byte is always 0 here.
		o.u8(0);
		o.bytes(payload);
		return o.toBytes();
	}

	// ---- readValue's typed arrays: flags (type << 4 | 8 for a 16-bit length | ref), length, data

	static void header(Out o, int type, int ref, int length) {
		// A short array of 4 (type 1, ref 1) starts 0x11, 0x04. A 900-byte tile grid (type 0)
		// passes 255 and starts 0x08, then 900 as a u16. A length past 65535 loses its high bits,
		// and ref must stay below 8 so it does not set the length flag.
		if (length > 255) {
			o.u8(type << 4 | 8 | ref);
			o.u16(length);
		} else {
			o.u8(type << 4 | ref);
			o.u8(length);
		}
	}

	static byte[] byteArray(byte[] a) {
		Out o = new Out();
		header(o, 0, 0, a.length);
		o.bytes(a);
		return o.toBytes();
	}

	static byte[] shortArray(short[] a) {
		Out o = new Out();
		header(o, 1, 1, a.length);
		for (short s : a)
			o.u16(s);
		return o.toBytes();
	}

	static byte[] intArray(int[] a) {
		Out o = new Out();
		header(o, 3, 2, a.length);
		for (int v : a)
			o.u32(v);
		return o.toBytes();
	}

	static byte[] shortArrays(short[][] a) {
		Out o = new Out();
		// Each element is a complete short-array record with its own header, under an outer header
		// of type 2.
		header(o, 2, 5, a.length);
		for (short[] s : a)
			o.bytes(shortArray(s));
		return o.toBytes();
	}

	static byte[] intArrays(int[][] a) {
		Out o = new Out();
		header(o, 2, 6, a.length);
		for (int[] s : a)
			o.bytes(intArray(s));
		return o.toBytes();
	}

	// ---- tables

	// sin over the first quarter turn, 4096 units a turn, 256 = 1.0
	static int[] sineTable() {
		// There are 1025 entries so that both ends of the quarter turn are present: t[0] is 0,
		// t[512] is 181 and t[1024] is exactly 256.
		int[] t = new int[1025];
		for (int i = 0; i < t.length; i++)
			t[i] = (int) Math.round(256 * Math.sin(i * Math.PI / 2048));
		return t;
	}

	// loadSection: u32 count, count u32 end offsets, then the bytes (UTF-8)
	static byte[] strings() {
		// There are 200 slots. A null slot adds no bytes but still gets an end offset equal to the
		// previous one, so it has zero length.
		String[] s = new String[200];
		s[0] = "Level 1";
		s[1] = "Level 2";
		s[2] = "Health";
		s[3] = "Energy";
		s[4] = "Items";
		s[5] = "A new level is open";
		s[102] = "Stage clear!";
		s[103] = "Bonus!";
		s[199] = "Enemy defeated";
		Out text = new Out();
		Out o = new Out();
		o.u32(s.length);
		for (String str : s) {
			if (str != null)
				text.bytes(str.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			// Offsets are cumulative ends: "Level 1" ends at 7, "Level 2" at 14 and "Health" at
			// 20.
			o.u32(text.size());
		}
		o.bytes(text.toBytes());
		return o.toBytes();
	}

	// sprite index per kind (Actor.resolveIndex); -1 none
	static byte[] kindSprites() {
		// The table is indexed by kind up to 199, and its values are slots filled in sprites(). A
		// kind pointing at an unfilled slot gets only that slot's empty chunk.
		byte[] f = new byte[200];
		Arrays.fill(f, (byte) -1);
		f[1] = 1;	// player
		f[3] = 3;	// the camera area: hidden, but its states need a renderer
		f[4] = 14;	// trigger (the exit)
		f[5] = 3;	// a sound source: hidden, but its states need a renderer
		f[7] = 12;	// the player's units
		f[10] = 10;	// enemy
		f[11] = 11;	// item
		f[12] = 2;	// door, with its indicator (animation 64)
		f[16] = 10;	// a defeated enemy, knocked out
		return f;
	}

	static int key(int group, int sub) {
		// The group goes in the high 16 bits and the sub-state in the low 16: key(2, 201) is
		// 131273. A sub above 65535 would spill into the group.
		return group << 16 | sub;
	}

	// one state table entry: key, next, animation, delay, velocity x, velocity y, flags
	static void st(List<Integer> t, int group, int sub, int next, int anim, int delay, int vx, int vy, int flags) {
		// Entries are appended flat, seven ints each, so entry i starts at index 7 * i of the
		// table.
		int[] e = { key(group, sub), next, anim, delay, vx, vy, flags };
		for (int v : e)
			t.add(v);
	}

	static int[] table(List<Integer> t) {
		int[] a = new int[t.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = t.get(i);
		return a;
	}

	// GameScreen.tileMap: the state tables of the kinds the levels use
	static int[][] stateTables() {
		// There are 62 slots, each empty unless filled below. The slot is not the kind number
		// (kind 5 is slot 18 and kind 11 is slot 13), so a table must go in the slot its kind is
		// read from.
		int[][] tables = new int[62][];
		for (int i = 0; i < tables.length; i++)
			tables[i] = new int[0];
		final int G = 1, A = 2, E = 0;	// ground, air and plain groups
		final int ANIM_END = -10000;	// move on when the animation has played
		final int JUMP = -220000;		// the take-off speed, 8.8 px a second up
		// group 666 ends an actor: its animation slot holds what setState does (4: destroyed
		// for good, 2: removed, 8: hidden)
		final int END = 666;

		// kind 1, the player: group 1 on the ground, group 2 in the air
		List<Integer> p = new ArrayList<>();
		st(p, G, 0, -1, 0, WAIT, 0, NV, 0);			// stand still
		st(p, G, 1, key(G, 2), 1, WAIT, NV, NV, 0);	// walk, speeding up
		st(p, G, 2, key(G, 20), 1, WAIT, NV, NV, 0);	// walk
		st(p, G, 4, key(G, 5), 3, ANIM_END, NV, NV, 0);	// duck
		st(p, G, 5, key(G, 0), 3, WAIT, NV, NV, 0);	// ducking
		st(p, G, 6, key(G, 0), 0, ANIM_END, NV, NV, 0);	// stand up
		for (int s : new int[] { 9, 27, 53, 54 })
			st(p, G, s, key(G, 0), 10, ANIM_END, NV, NV, 0);	// attack: a unit is thrown
		st(p, G, 12, -1, 5, WAIT, NV, NV, 0);			// push
		st(p, G, 13, key(G, 0), 0, ANIM_END, 0, NV, 0);	// through a door
		st(p, G, 18, key(G, 0), 5, ANIM_END, NV, NV, 0);	// land hard
		st(p, G, 20, key(G, 0), 1, WAIT, NV, NV, 0);	// run out
		st(p, G, 26, key(G, 0), 10, ANIM_END, NV, NV, 0);	// attack on the run
		st(p, G, 41, key(G, 0), 5, ANIM_END, NV, NV, 0);	// stunned
		st(p, G, 42, key(G, 0), 3, ANIM_END, NV, NV, 0);
		st(p, G, 52, -1, 1, WAIT, NV, NV, 0);			// exit walk
		st(p, A, 52, -1, 1, WAIT, NV, NV, 0);			// exit walk (the level passed), until out of view
		st(p, G, 55, key(G, 0), 3, ANIM_END, NV, NV, 0);
		st(p, G, 56, key(G, 0), 3, ANIM_END, NV, NV, 0);
		st(p, G, 57, -1, 0, WAIT, NV, NV, 0);
		// Poses 402 and 408 show animation 1, the walk; the others show animation 0.
		for (int s = 401; s <= 408; s++)
			st(p, G, s, -1, s == 402 || s == 408 ? 1 : 0, WAIT, NV, NV, 0);	// power mode poses
		for (int s : new int[] { 9, 27, 53, 54 })
			st(p, A, s, key(A, 209), 10, ANIM_END, NV, NV, 0);	// attack in the air
		// Take-off holds JUMP as y velocity for 250, then moves to in-air state 202, whose
		// successor is ground state 0.
		st(p, A, 201, key(A, 202), 6, 250, NV, JUMP, 0);	// jump up
		st(p, A, 202, key(G, 0), 6, WAIT, NV, NV, 0);	// in the air
		st(p, A, 203, key(G, 0), 8, WAIT, NV, NV, 0);
		st(p, A, 204, key(A, 205), 6, 250, NV, JUMP, 0);	// jump on the run
		st(p, A, 205, key(G, 20), 6, WAIT, NV, NV, 0);
		st(p, A, 206, key(G, 20), 8, WAIT, NV, NV, 0);
		st(p, A, 207, key(A, 205), 6, 250, NV, JUMP, 0);
		st(p, A, 208, key(G, 20), 8, WAIT, NV, NV, 0);	// fall
		st(p, A, 209, key(G, 20), 8, WAIT, NV, NV, 0);	// fall
		st(p, A, 211, key(A, 216), 6, WAIT, NV, NV, 0);
		st(p, A, 212, key(A, 216), 6, WAIT, NV, NV, 0);
		st(p, A, 213, key(A, 216), 6, WAIT, NV, NV, 0);
		st(p, A, 214, key(A, 209), 9, ANIM_END, NV, NV, 0);
		st(p, A, 215, key(A, 209), 9, ANIM_END, NV, NV, 0);
		st(p, A, 216, key(A, 209), 7, ANIM_END, NV, NV, 0);	// top of the jump
		st(p, A, 217, key(G, 20), 7, WAIT, NV, NV, 0);
		st(p, A, 218, key(G, 0), 9, WAIT, NV, NV, 0);
		st(p, A, 220, key(A, 209), 9, ANIM_END, NV, NV, 0);
		st(p, A, 221, key(A, 209), 8, WAIT, NV, NV, 0);
		st(p, 5, 28, -1, 12, WAIT, 0, NV, 0);			// hit down
		st(p, 7, 304, key(G, 0), 5, ANIM_END, NV, NV, 0);
		st(p, E, 1001, key(G, 0), 12, ANIM_END, NV, NV, 0);
		st(p, E, 1002, -1, 12, ANIM_END, 0, 0, 0);		// dissolve
		tables[0] = table(p);

		// kind 3, the camera area: hidden (entry flag 64 keeps flag 32)
		List<Integer> c = new ArrayList<>();
		st(c, E, 0, -1, 0, WAIT, NV, NV, 64);
		st(c, E, 2, -1, 0, WAIT, NV, NV, 64);
		tables[2] = table(c);

		// kind 4, a trigger: 0 waits for its items, 2000 the start delay, 2001 fires
		List<Integer> t = new ArrayList<>();
		st(t, E, 0, key(E, 2000), 0, WAIT, NV, NV, 0);
		st(t, E, 2000, key(E, 2001), 0, WAIT, NV, NV, 0);
		st(t, E, 2001, key(E, 0), 0, WAIT, NV, NV, 0);
		tables[3] = table(t);

		// kind 5, a sound source: entering 2000 plays its sound (data[7])
		List<Integer> snd = new ArrayList<>();
		st(snd, E, 2000, -1, 0, WAIT, 0, 0, 64);
		tables[18] = table(snd);

		// kind 7, the player's units: parked hidden, thrown
		List<Integer> u = new ArrayList<>();
		st(u, E, 0, -1, 0, WAIT, 0, 0, 64);
		for (int s : new int[] { 2000, 2001, 2002, 2006 })
			st(u, E, s, key(E, 0), 1, 700, 128000, 0, 0);	// thrown, 500 px a second ahead
		for (int s : new int[] { 2008, 2009, 2010, 2011 })
			st(u, E, s, -1, 0, WAIT, NV, NV, 64);
		tables[4] = table(u);

		// kind 10 type 0, an enemy
		List<Integer> e = new ArrayList<>();
		st(e, E, 0, -1, 0, WAIT, NV, NV, 0);
		st(e, E, 1, -1, 0, WAIT, NV, NV, 0);
		st(e, E, 200, -1, 0, WAIT, NV, NV, 0);
		st(e, E, 1001, key(E, 0), 1, ANIM_END, NV, NV, 0);	// hurt
		// Defeat leads to group 666 sub 0, whose animation slot 4 ends the actor for good.
		st(e, E, 1002, key(END, 0), 2, ANIM_END, 0, 0, 0);	// defeated
		st(e, E, 1012, key(END, 0), 2, ANIM_END, 0, 0, 0);
		st(e, END, 0, -1, 4, 0, NV, NV, 0);
		tables[5] = table(e);

		// kind 16, a defeated enemy lying knocked out until it vanishes
		List<Integer> k = new ArrayList<>();
		// A knocked-out enemy waits 1500, then passes through 1002 to the end group.
		st(k, E, 0, key(E, 1002), 2, 1500, 0, NV, 0);
		st(k, E, 2001, key(E, 1002), 2, 1500, NV, NV, 0);
		st(k, E, 1001, key(E, 1002), 2, ANIM_END, NV, NV, 0);
		st(k, E, 1002, key(END, 0), 2, ANIM_END, 0, NV, 0);
		st(k, END, 0, -1, 4, 0, NV, NV, 0);
		tables[16] = table(k);

		// kind 11, an item, picked by its animation: 2019 can be collected (2018 not yet, for
		// items just scattered, 2020 while they fly); touching it makes it group 10, collected,
		// which counts it and moves on to the sparkle and its end
		List<Integer> i = new ArrayList<>();
		st(i, E, 2019, -1, 0, WAIT, NV, NV, 0);
		st(i, E, 2018, key(E, 2019), 0, WAIT, NV, NV, 0);
		st(i, E, 2020, key(E, 2018), 0, WAIT, NV, NV, 0);
		st(i, E, 2023, key(E, 2018), 0, WAIT, NV, NV, 0);
		st(i, 10, 2001, key(E, 2021), 1, WAIT, 0, 0, 0);
		st(i, E, 2021, key(END, 0), 1, ANIM_END, 0, 0, 0);
		st(i, E, 1002, key(END, 0), 1, ANIM_END, 0, 0, 0);
		st(i, END, 0, -1, 4, 0, NV, NV, 0);
		tables[13] = table(i);

		// kind 12, a door: 2001 waits for the player, 2000 while the player stands at it
		List<Integer> d = new ArrayList<>();
		st(d, E, 2001, key(E, 2000), 0, -10003, NV, NV, 0);
		st(d, E, 2000, key(E, 2001), 0, -10004, NV, NV, 0);
		st(d, E, 2003, key(E, 2001), 1, ANIM_END, NV, NV, 0);
		st(d, E, 2006, key(E, 2001), 1, ANIM_END, NV, NV, 0);
		st(d, E, 2008, -1, 1, WAIT, NV, NV, 0);
		st(d, E, 2009, key(E, 2001), 0, WAIT, NV, NV, 0);
		// a door to another level (its first state is picked by its animation: 57 - 20 - 1 for
		// level 2): 2004 waits for the player, 2005 while the player stands at it
		st(d, E, 2004, key(E, 2005), 36, -10003, NV, NV, 0);
		// 2004 and 2005 alternate as 2001 and 2000 do, but show animations 36 and 57 instead of 0.
		st(d, E, 2005, key(E, 2004), 57, -10004, NV, NV, 0);
		tables[19] = table(d);
		return tables;
	}

	// ---- sprites

	static class Sprite {
		/**
		 * module, outline, marker, frame and anim each return the new entry's index, which later
		 * parts, frames and animations use to refer to it, so the order of calls fixes every
		 * number.
		 */
		List<int[]> modules = new ArrayList<>();	// colour, w, h, marker (0xFE filled rectangle)
		List<int[]> parts = new ArrayList<>();		// module, x, y
		List<int[]> frames = new ArrayList<>();	// first part, part count, rect x, y, w, h, attack x, y, w, h
		List<int[]> aframes = new ArrayList<>();	// frame, time
		List<int[]> anims = new ArrayList<>();		// first aframe, count
		int module(int colour, int w, int h) {
			modules.add(new int[] { colour, w, h, 0xFE });
			return modules.size() - 1;
		}

		int outline(int colour, int w, int h) {
			// 0xFF is the marker that the exit's outline boxes use.
			modules.add(new int[] { colour, w, h, 0xFF });
			return modules.size() - 1;
		}

		// a size-only module, never drawn: a font's metrics and advances
		int marker() {
			modules.add(new int[] { 0, 0, 0, 0xFD });
			return modules.size() - 1;
		}

		// a frame of parts {module, x, y}...; the body box is the parts' bounds
		int frame(int[][] ps, int[] attack) {
			// The body box is the union of the parts' rectangles: the player's stand frame gives
			// (-10, -48) to (10, 0), a box 20 x 48.
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
			int first = parts.size();
			for (int[] part : ps) {
				parts.add(part);
				int[] m = modules.get(part[0]);
				minX = Math.min(minX, part[1]);
				minY = Math.min(minY, part[2]);
				maxX = Math.max(maxX, part[1] + m[1]);
				maxY = Math.max(maxY, part[2] + m[2]);
			}
			// Without parts, the sentinels would leave minX at Integer.MAX_VALUE and the width
			// would overflow, so an empty frame gets a zero box at the origin.
			if (ps.length == 0)
				minX = minY = maxX = maxY = 0;
			// A frame holds six ints without an attack box and ten with one; bytes() counts its
			// rectangles as (length - 2) / 4, that is 1 or 2.
			int[] f = attack == null
					? new int[] { first, ps.length, minX, minY, maxX - minX, maxY - minY }
					: new int[] { first, ps.length, minX, minY, maxX - minX, maxY - minY, attack[0], attack[1], attack[2], attack[3] };
			frames.add(f);
			return frames.size() - 1;
		}

		// an animation of the given frames, each shown time ticks of 33 ms
		int anim(int time, int... fs) {
			// An animation's frames are contiguous in aframes, so (first, count) describes it.
			int first = aframes.size();
			for (int f : fs)
				aframes.add(new int[] { f, time });
			anims.add(new int[] { first, fs.length });
			return anims.size() - 1;
		}

		// Sprite.load: 2 skipped bytes, u32 flags (0x8000 frame rects, 0x400 16-bit offsets),
		// modules, parts, frames, animation frames, animations
		byte[] bytes() {
			// A sprite with no frames, such as the tileset, writes flags 0 and no rectangle table,
			// then counts of 0 for frames, animation frames and animations.
			boolean rects = !frames.isEmpty();
			int flags = rects ? 0x8000 | 0x400 : 0;
			Out o = new Out();
			o.u16(0);
			o.u32(flags);
			o.u16(modules.size());
			for (int[] m : modules) {
				o.u8(m[3]);
				// Marker modules carry no colour, only their two size bytes.
				if (m[3] != 0xFD)
					o.u32(m[0]);
				// Width and height are single bytes, so a module is at most 255 px each way.
				o.u8(m[1]);
				o.u8(m[2]);
			}
			o.u16(parts.size());
			for (int[] part : parts) {
				o.u8(part[0]);
				// Negative offsets go out as 16-bit two's complement: -10 becomes 0xFFF6.
				o.u16(part[1]);
				o.u16(part[2]);
				o.u8(0);
			}
			if (rects) {
				int n = 0;
				for (int[] f : frames)
					n += (f.length - 2) / 4;
				o.u16(n);
				// This writes every int from index 2 of each frame, the body box and then any
				// attack box, in frame order.
				for (int[] f : frames)
					for (int k = 2; k < f.length; k++)
						o.u16(f[k]);
			}
			o.u16(frames.size());
			for (int[] f : frames) {
				o.u8(f[1]);
				o.u8(0);
				// The part count above is a u8, so a frame holds at most 255 parts.
				o.u16(f[0]);
				if (rects)
					o.u8((f.length - 2) / 4);
			}
			// The body boxes are written a second time, after the frame records.
			for (int[] f : frames) {
				o.u16(f[2]);
				o.u16(f[3]);
				o.u16(f[4]);
				o.u16(f[5]);
			}
			o.u16(aframes.size());
			for (int[] a : aframes) {
				// Frame index and time are single bytes, so animations can address only frames 0
				// to 255.
				o.u8(a[0]);
				o.u8(a[1]);
				o.u8(0);
				o.u8(0);
				o.u8(0);
			}
			o.u16(anims.size());
			for (int[] a : anims) {
				o.u8(a[1]);
				o.u8(0);
				o.u16(a[0]);
			}
			return o.toBytes();
		}

		// the code names animations up to 63 by number: those not made here show frame 0
		Sprite fill() {
			// Padding animations show frame 0 for 1 tick, so a sprite needs a frame 0 before fill
			// is called.
			while (anims.size() < 64)
				anim(1, 0);
			return this;
		}
	}

	static byte[][] sprites() {
		// Slots left null become zero-length chunks in dataFile.
		byte[][] s = new byte[SPRITE_SLOTS][];
		s[1] = player().bytes();
		s[3] = effects(EFFECT, 0xFFFFE080).bytes();
		s[6] = effects(POWER, 0xFFB0FFB0).bytes();
		// Slots 6 and 31 are built separately but hold the same bytes.
		s[31] = effects(POWER, 0xFFB0FFB0).bytes();
		s[10] = enemy().bytes();
		s[11] = item().bytes();
		s[12] = unit().bytes();
		s[2] = door().bytes();
		s[14] = exit().bytes();
		return s;
	}

	// The player: blue body, light head, feet at the origin (every frame's box ends at y 0, so a
	// change of frame never moves the feet). Animations: 0 stand, 1 walk,
	// 3 duck, 4 take off, 5 push/land, 6 rise, 7 top, 8 fall, 9 stomp, 10 attack, 12 down.
	static Sprite player() {
		Sprite p = new Sprite();
		int body = p.module(PLAYER, 20, 26);
		int head = p.module(SKIN, 14, 12);
		int leg = p.module(PLAYER_LIGHT, 7, 10);
		int low = p.module(PLAYER, 24, 16);
		int sword = p.module(0xFFE0E0E0, 22, 4);
		int flat = p.module(PLAYER, 30, 10);
		// These modules get indices 6, 7 and 8, which playerMap swaps in for body 0, leg 2 and low
		// 3.
		p.module(PLAYER_POWER, 20, 26);	// 6, 7, 8: body, legs and ducking body in power mode 2
		p.module(PLAYER_LIGHT_POWER, 7, 10);
		p.module(PLAYER_POWER, 24, 16);
		int stand = p.frame(new int[][] { { leg, -9, -10 }, { leg, 2, -10 }, { body, -10, -36 }, { head, -7, -48 } }, null);
		int stepA = p.frame(new int[][] { { leg, -12, -10 }, { leg, 5, -10 }, { body, -10, -36 }, { head, -6, -48 } }, null);
		int stepB = p.frame(new int[][] { { leg, -5, -10 }, { leg, -1, -10 }, { body, -10, -36 }, { head, -6, -48 } }, null);
		int duck = p.frame(new int[][] { { low, -12, -16 }, { head, -7, -28 } }, null);
		int air = p.frame(new int[][] { { leg, -11, -10 }, { leg, 4, -10 }, { body, -10, -38 }, { head, -7, -50 } }, null);
		int attack = p.frame(new int[][] { { leg, -9, -10 }, { leg, 2, -10 }, { body, -10, -36 }, { head, -7, -48 }, { sword, 10, -18 } },
				new int[] { 10, -20, 22, 8 });
		int down = p.frame(new int[][] { { flat, -15, -10 } }, null);
		// Animation numbers come from call order, so these 13 calls must keep this sequence; fill
		// pads the rest up to 63.
		p.anim(2, stand);				// 0
		p.anim(4, stepA, stand, stepB, stand);	// 1
		p.anim(4, stepA, stepB);		// 2
		p.anim(2, duck);				// 3
		p.anim(2, duck);				// 4
		p.anim(3, duck);				// 5
		p.anim(2, air);					// 6
		p.anim(2, air);					// 7
		p.anim(2, air);					// 8
		p.anim(3, duck);				// 9
		p.anim(3, attack, attack);		// 10
		p.anim(2, stand);				// 11
		p.anim(6, down);				// 12
		return p.fill();
	}

	// Sprite.setFrameMap: (u16 module, u16 module drawn instead) pairs; in power mode 2 the player
	// wears green
	static byte[] playerMap() {
		Out o = new Out();
		for (int[] pair : new int[][] { { 0, 6 }, { 2, 7 }, { 3, 8 } }) {
			o.u16(pair[0]);
			o.u16(pair[1]);
		}
		return o.toBytes();
	}

	// Effects: sparks in two colours (3: the common ones, orange; 6 and 31: the power modes', green)
	static Sprite effects(int colour, int light) {
		Sprite e = new Sprite();
		int big = e.module(colour, 10, 10);
		int small = e.module(light, 6, 6);
		int none = e.frame(new int[0][], null);
		int a = e.frame(new int[][] { { big, -5, -10 } }, null);
		int b = e.frame(new int[][] { { small, -3, -8 }, { small, -9, -4 }, { small, 3, -4 } }, null);
		// Animation 0 is an empty frame, so it draws nothing; every other number up to 63
		// alternates a and b.
		e.anim(1, none);
		while (e.anims.size() < 64)
			e.anim(2, a, b);
		return e;
	}

	// An enemy: a red block with dark eyes. 0 stands, 1 hurt, 2 defeated
	static Sprite enemy() {
		Sprite e = new Sprite();
		int body = e.module(ENEMY, 26, 22);
		int eye = e.module(ENEMY_DARK, 4, 5);
		int squash = e.module(ENEMY_DARK, 26, 8);
		int stand = e.frame(new int[][] { { body, -13, -22 }, { eye, -8, -17 }, { eye, 4, -17 } }, null);
		// The hurt frame moves every part 2 px down, so its box reaches y 2, below the stand
		// frame's 0.
		int hurt = e.frame(new int[][] { { body, -13, -20 }, { eye, -8, -15 }, { eye, 4, -15 } }, null);
		int down = e.frame(new int[][] { { squash, -13, -8 } }, null);
		e.anim(4, stand);
		e.anim(3, hurt, stand);
		e.anim(4, down, down);
		return e.fill();
	}

	// An item: a yellow coin. 0 waits, 1 picked up
	static Sprite item() {
		Sprite i = new Sprite();
		int coin = i.module(ITEM, 12, 14);
		int shine = i.module(ITEM_LIGHT, 4, 8);
		int spark = i.module(ITEM_LIGHT, 4, 4);
		int rest = i.frame(new int[][] { { coin, -6, -14 }, { shine, -4, -12 } }, null);
		int gone = i.frame(new int[][] { { spark, -8, -20 }, { spark, 4, -20 }, { spark, -2, -26 } }, null);
		i.anim(4, rest);
		i.anim(3, gone, gone);
		return i.fill();
	}

	// The player's units: small white squares (0 parked, 1 thrown)
	static Sprite unit() {
		Sprite u = new Sprite();
		int dot = u.module(UNIT, 6, 6);
		int f = u.frame(new int[][] { { dot, -3, -6 } }, null);
		u.anim(4, f);
		u.anim(4, f);
		return u.fill();
	}

	// A door: brown planks in a dark frame. 0 shut, 1 open, 64 the arrow shown while the player
	// stands at it
	static Sprite door() {
		Sprite d = new Sprite();
		int frame = d.module(DOOR_DARK, 36, 52);
		int plank = d.module(DOOR, 28, 46);
		int dark = d.module(0xFF201008, 28, 46);
		int knob = d.module(ITEM, 4, 4);
		int shut = d.frame(new int[][] { { frame, -18, -52 }, { plank, -14, -46 }, { knob, 6, -26 } }, null);
		int open = d.frame(new int[][] { { frame, -18, -52 }, { dark, -14, -46 } }, null);
		int up = d.module(HUD, 4, 10);
		int head = d.module(HUD, 12, 4);
		int arrow = d.frame(new int[][] { { up, -2, -10 }, { head, -6, -14 } }, null);
		d.anim(4, shut);
		d.anim(4, open);
		d.fill();
		// This is added after fill, so the arrow becomes animation 64, the indicator that kind 12
		// uses.
		d.anim(12, arrow, shut);
		return d;
	}

	// The exit trigger: a purple outline the size of its area (48 x 96)
	static Sprite exit() {
		Sprite x = new Sprite();
		// Both outlines are 1 px short of their span, 47 x 95 for the 48 x 96 area, and the inner
		// one sits 4 px in.
		int box = x.outline(EXIT, 47, 95);
		int inner = x.outline(EXIT, 39, 87);
		int f = x.frame(new int[][] { { box, 0, 0 }, { inner, 4, 4 } }, null);
		x.anim(8, f);
		return x.fill();
	}

	// HUD icons: 0 a grey block, 1 three cyan drop icons, 2 an orange flash
	static byte[] hudIcon(int n) {
		Sprite h = new Sprite();
		if (n == 0) {
			int m = h.module(0xFF909090, 20, 20);
			h.anim(4, h.frame(new int[][] { { m, -10, -20 } }, null));
		} else if (n == 1) {
			int m = h.module(HUD, 8, 8);
			int f = h.frame(new int[][] { { m, -4, -4 } }, null);
			h.anim(4, f);
			h.anim(4, f);
			h.anim(4, f);
		} else {
			int m = h.module(EFFECT, 16, 16);
			h.anim(3, h.frame(new int[][] { { m, -8, -8 } }, null));
		}
		// Every branch makes frame 0 before fill pads the icon to 64 animations.
		return h.fill().bytes();
	}

	// The counter font, digits in seven cyan segments 10 x 16. As in every sprite font, part 0 of
	// a glyph frame is a marker whose x is the advance; frame 0's three markers give the ascent,
	// the descent and the line spacing. Frame and animation d + 1 draw digit d.
	static byte[] counterFont() {
		Sprite f = new Sprite();
		// The marker is module 0 and is never drawn; only the x and y of its parts are used.
		int mark = f.marker();
		int hz = f.module(HUD, 10, 2);
		int vt = f.module(HUD, 2, 8);
		int[][] seg = { { hz, 0, -16 }, { vt, 8, -16 }, { vt, 8, -8 }, { hz, 0, -2 }, { vt, 0, -8 }, { vt, 0, -16 }, { hz, 0, -9 } };
		// Letters a to g index seg: '7' is "abc", the top bar plus both right verticals.
		String[] digits = { "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg" };
		f.anim(4, f.frame(new int[][] { { mark, 0, -16 }, { mark, 0, 0 }, { mark, 0, 2 } }, null));
		for (String d : digits) {
			int[][] ps = new int[d.length() + 1][];
			// The advance is 13, that is the 10 px digit plus 3 px.
			ps[0] = new int[] { mark, 13, 0 };
			for (int k = 0; k < d.length(); k++)
				ps[k + 1] = seg[d.charAt(k) - 'a'];
			f.anim(4, f.frame(ps, null));
		}
		return f.bytes();
	}

	// Sprite.setCharMap: a group count, then (char, frame) for each group (char % count), then
	// (group, n, pairs) for more. Ten groups hold the ten digits.
	static short[] counterMap() {
		// The array holds the group count and one (char, frame) pair per group. Each group holds
		// one digit, so nothing follows the pairs.
		short[] m = new short[21];
		m[0] = 10;
		for (char c = '0'; c <= '9'; c++) {
			// The group is char % 10: '0' (48) lands in group 8, so m[17] = 48 and m[18] = 1, its
			// frame; '2' (50) lands in group 0.
			m[1 + 2 * (c % 10)] = (short) c;
			m[2 + 2 * (c % 10)] = (short) (c - '0' + 1);
		}
		return m;
	}

	// The tileset: modules only, one per tile code. 0 ground (the solid code), 1 dirt,
	// 2 plank (drawn under a shape platform), 3 hill, 4 grass, 5 bush, 6 cloud, 7 sky
	static byte[] tileset() {
		Sprite t = new Sprite();
		// The module index is the tile code, so these calls must follow the code order. With no
		// frames, bytes() writes flags 0.
		t.module(0xFF6B8E23, 24, 24);
		t.module(0xFF8B5A2B, 24, 24);
		t.module(0xFFB08040, 24, 8);
		t.module(0xFF2E6B6B, 24, 24);
		t.module(0xFF40D040, 24, 6);
		t.module(0xFF308030, 24, 24);
		t.module(0xFFF0F8FF, 24, 24);
		t.module(0xFF87CEEB, 24, 24);
		return t.bytes();
	}

	// ---- levels

	static class Level {
		/**
		 * Grids are row-major, w * h bytes, with a cell at row * w + col.
		 */
		int w, h;
		byte[] tiles, back, front;
		List<short[]> entities = new ArrayList<>();
		List<int[]> points = new ArrayList<>();
		List<int[]> angles = new ArrayList<>();
		List<Integer> shapeFlags = new ArrayList<>();
		short[] itemIds = {};	// GameScreen's item table: the ids items are collected with (enemy types 0)
		/**
		 * Ids start at 1 in each level and grow with every add. base's two records take 1 and 2,
		 * and the player is 4 in level 1, after the platform's record, but 3 in level 2.
		 */
		int nextId = 1;

		Level(int w, int h) {
			this.w = w;
			this.h = h;
			tiles = new byte[w * h];
			back = new byte[w * h];
			front = new byte[w * h];
			// -1 marks an empty cell in tiles and front; back starts as code 7, sky.
			Arrays.fill(tiles, (byte) -1);
			Arrays.fill(back, (byte) 7);
			Arrays.fill(front, (byte) -1);
		}

		void set(byte[] grid, int col, int row, int code) {
			// There is no column check: a col at or past w writes into the next row.
			grid[row * w + col] = (byte) code;
		}

		void fill(byte[] grid, int col, int row, int cols, int rows, int code) {
			for (int r = row; r < row + rows; r++)
				for (int c = col; c < col + cols; c++)
					set(grid, c, r, code);
		}

		// a record of 24 shorts: kind, id, x, y, flags, status, [6...]
		short[] add(int kind, int x, int y, int flags, int status, int... rest) {
			// rest fills from field 6, so more than 18 values throws
			// ArrayIndexOutOfBoundsException. The record is returned so that callers can patch
			// fields such as [5], [7] and [15] afterwards.
			short[] r = new short[24];
			r[0] = (short) kind;
			r[1] = (short) nextId++;
			r[2] = (short) x;
			r[3] = (short) y;
			r[4] = (short) flags;
			r[5] = (short) status;
			for (int i = 0; i < rest.length; i++)
				r[6 + i] = (short) rest[i];
			entities.add(r);
			return r;
		}

		// the ground, walls at both ends, the layer record and the tile-grid record
		void base() {
			// Ground fills the two bottom rows (13 and 14 when h is 15) with solid code 0, and
			// walls take columns 0 and w - 1.
			fill(tiles, 0, h - 2, w, 2, 0);
			fill(tiles, 0, 0, 1, h, 0);
			fill(tiles, w - 1, 0, 1, h, 0);
			// Grass (code 4) lines the top ground row of the front layer, between the walls.
			fill(front, 1, h - 2, w - 2, 1, 4);
			// In the back layer, hills of code 3 come every 11 columns from 3, and clouds (code 6)
			// every 13 from 6.
			for (int c = 3; c < w; c += 11) {
				fill(back, c, h - 5, 4, 3, 3);
				fill(back, c + 1, h - 6, 2, 1, 3);
			}
			for (int c = 6; c < w; c += 13)
				fill(back, c, 2, 3, 1, 6);
			add(201, 0, 0, 0, 0);
			// The tile-grid record carries the level size in pixels, 1440 x 360 for level 1.
			add(19, 0, 0, 0, 0, w * 24, h * 24);
		}

		// a one-sided platform shape (kind 2, status 2) cols wide at the tile cell, with planks drawn under it
		void platform(int col, int row, int cols) {
			// The shape index is taken before adding, so it points at the new points entry. angles
			// and shapeFlags grow with points, which keeps one entry per shape in each.
			int shape = points.size();
			// The end x is shifted left 8: five columns give 120 << 8 = 30720.
			points.add(new int[] { 0, 0, cols * 24 << 8, 0 });
			angles.add(new int[] { 0 });
			shapeFlags.add(0x10);
			// After the pixel position come 0, the shape index, 0, 0, the width in pixels and 8.
			add(2, col * 24, row * 24, 0, 2, 0, shape, 0, 0, cols * 24, 8);
			fill(tiles, col, row, cols, 1, 2);
		}

		short[] player(int x, int y) {
			// The flags are 4 | 8 = 12.
			return add(1, x, y, 4 | 8, 0, 0);
		}

		// an enemy of type 0 with its area 48 px either side; [15] -1: no frame map
		short[] enemy(int x, int y) {
			// Fields 7 to 10 give the area -48, -24, 96, 24 relative to the enemy.
			short[] r = add(10, x, y, 0, 0, 0, -48, -24, 96, 24, 0);
			r[15] = -1;
			return r;
		}

		// the boss: an enemy with status 1024 (Actor.anchor); an attack that defeats it saves the
		// cheat flags
		void boss(int x, int y) {
			enemy(x, y)[5] = 1024;
		}

		// an item that falls to the ground and is collected with id n
		void item(int x, int y, int n) {
			// The id n goes to field 7; level1 and level2 list the same ids in itemIds.
			add(11, x, y, 4 | 128, 0, 0, n);
		}

		// a sound source that plays sound slot n when it comes into view
		void sound(int x, int y, int n) {
			add(5, x, y, 0, 0, 0, n);
		}

		short[] door(int x, int y) {
			// Field 7 holds the linked door's id, -1 until level1 pairs two doors.
			return add(12, x, y, 0, 0, 0, -1, 0);
		}

		// a door to level n + 1 (n > 0): it opens level n + 1 and ends the stage; the indicator
		// 16 + n shows while the player stands at it
		void worldDoor(int x, int y, int n) {
			// Field 6 is 57 where a plain door has 0, and field 8 is the bit 1 << n: 2 for n = 1.
			add(12, x, y, 0, 0, 57, -1, 1 << n);
		}

		// the exit: a trigger area 48 x 96 that ends the stage when the player is inside it
		void exit(int col, int row, short[] player) {
			// The area sits on top of the given row: row 13 gives y 312 - 96 = 216 and x 56 * 24 =
			// 1344. Field 11 is the player's id, so the player must be added first.
			short[] r = add(4, col * 24, row * 24 - 96, 0, 0, 48, 96, 0, 5, 0, player[1], 0, 0);
			r[17] = 0;
			r[18] = 0;
		}
	}

	// Level 1: ground, a tile platform and a shape platform, the player, an enemy and the boss,
	// two items, a pair of doors (the ground and the tile platform), a door to level 2 on the
	// platform, and the exit to level 2
	static Level level1() {
		Level l = new Level(60, 15);
		l.base();
		// A solid tile ledge on row 9, columns 26 to 31, has its top at y 216. Door b and the
		// world door stand on it, since x 696 and 744 fall within 624 to 768.
		l.fill(l.tiles, 26, 9, 6, 1, 0);
		l.platform(36, 10, 5);
		// Bushes (code 5) go in the tile layer just above the ground.
		l.set(l.tiles, 8, 12, 5);
		l.set(l.tiles, 44, 12, 5);
		// y 312 = 13 * 24, the top of the ground rows.
		short[] player = l.player(72, 312);
		l.enemy(600, 312);
		l.boss(880, 312);
		l.item(250, 280, 1);
		l.item(920, 200, 2);
		// These are the ids that the two items above were given.
		l.itemIds = new short[] { 1, 2 };
		short[] a = l.door(800, 312);
		short[] b = l.door(696, 216);
		// Each door names the other's id, which links the pair.
		a[7] = b[1];
		b[7] = a[1];
		l.worldDoor(744, 216, 1);
		l.sound(320, 312, 4);
		l.exit(56, 13, player);
		return l;
	}

	// Level 2: smaller, one enemy and one item
	static Level level2() {
		Level l = new Level(30, 15);
		l.base();
		l.fill(l.tiles, 10, 9, 5, 1, 0);
		l.player(72, 312);
		l.enemy(450, 312);
		l.item(290, 200, 1);
		l.itemIds = new short[] { 1 };
		return l;
	}

	// ---- little-endian output

	static class Out {
		ByteArrayOutputStream b = new ByteArrayOutputStream();

		void u8(int v) {
			// Only the low 8 bits are written. u16 and u32 build on u8, low byte first, so
			// u16(900) writes 0x84, 0x03, and negatives such as NV come out in two's complement.
			b.write(v & 0xFF);
		}

		void u16(int v) {
			u8(v);
			u8(v >> 8);
		}

		void u32(int v) {
			u16(v);
			u16(v >> 16);
		}

		void bytes(byte[] a) {
			b.write(a, 0, a.length);
		}

		int size() {
			return b.size();
		}

		byte[] toBytes() {
			return b.toByteArray();
		}
	}
}
