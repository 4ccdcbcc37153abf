/*
 * Two systems share this class. A static sound mixer keeps a seven-entry ring of five-int commands
 * for each of two channels; enqueue writes to the ring under the class lock, and processCommands
 * drains it into MMAPI Player calls. processCommands runs on a background thread started by init,
 * sleeping 33 ms between passes, and also runs directly when GameCanvas.paused is set. A static
 * tile renderer keeps five layer records; initArrays must run first, then loadLayer, setScroll and
 * renderLayers, optionally through a wrapping off-screen buffer. Instances are animation nodes
 * that step a Sprite sequence through its frames by elapsed time.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class MediaMixer implements Runnable {
	// Static array fields
	private static int[] cursor;
	/**
	 * Per-channel count of queued commands not yet run; the next free ring slot is cursor plus
	 * pending, modulo 7.
	 */
	private static int[] pending;
	/**
	 * Set by initArrays: 0 and 1 are the view width and height, and 2 and 5 are the tile width and
	 * height in pixels.
	 */
	private static int[] dims;
	/**
	 * Per-layer record: 0 and 1 must both be 1 for drawing; 2 and 3 are map tiles; 4 and 5 are map
	 * pixels; 6 and 7 are buffer pixels; 8-11 are the buffered first and last column and row (-1
	 * means none); 12 and 13 are scroll; 14 holds flags.
	 */
	private static int[][] state;
	/**
	 * Per layer: [0] is the row-major tile-code grid, where 255 means empty, and [1] is an
	 * optional per-tile flag grid.
	 */
	private static byte[][][] data;
	/**
	 * Per-layer off-screen buffer, which several layers may share.
	 */
	private static Image[][] images;
	private static Graphics[][] graphics;
	private static Sprite[] layers;
	static int volume;
	static int slotCount;
	private static boolean ready;
	private static byte[][] sounds;
	private static int[] soundTypes;
	private static Player[] players;
	private static Player[] cachedPlayers;
	private static int[] currentSound;
	private static int[] threshold;
	/**
	 * 0 means no player, 1 prefetched or stopped, 2 playing, 3 paused.
	 */
	private static int[] playState;
	private static int[] priority;
	private static int[] loops;
	private static Thread thread;
	private static MediaMixer instance;
	/**
	 * Holds channelCount × 7 entries of five ints: kind, slot, priority, a spare value, loop
	 * count. The kinds are 1 prepare, 2 release, 3 play, 4 stop, 5 pause, 6 resume, and 0
	 * cancelled.
	 */
	private static int[] commands;
	/**
	 * Multiplier turning a sequence frame time into milliseconds.
	 */
	private static int frameDelay = 33;
	private static final int channelCount = 2;
	private static boolean initialized = false;
	private static int layerCount = 5;

	// Node fields
	int depth;
	Sprite sequence;
	int sequenceId;
	int frame;
	public int tick;
	/**
	 * Passes still to play after the current one; a negative value loops forever.
	 */
	private int repeatsLeft;
	private boolean finished;
	int posX;
	int posY;

	MediaMixer() {
		resetFields();
	}

	/**
	 * setSequence calls play(-1, -1), so the node draws nothing until play is given a sequence.
	 */
	MediaMixer(Sprite seq, int x, int y) {
		resetFields();
		posX = x;
		this.posY = y;
		setSequence(seq);
	}

	/**
	 * Negative sounds are ignored; the play command gets priority 0, and a loop count of 0 means
	 * endless.
	 */
	static void playChannel(int channel, int sound, int loopCount) {
		if (sound >= 0)
			enqueue(channel, 3, sound, 0, 100, loopCount);
	}

	/**
	 * Walks the queue from newest to oldest and cancels any entry of the same kind (kind 0 matches
	 * no case in processCommands). For prepare or play, entries with a lower priority are kept.
	 * For example, a queued play at priority 0 is cancelled by a new play at 0.
	 */
	private static synchronized void enqueue(int channel, int cmd, int arg1, int arg2,
			int arg3, int arg4) {
		if (!ready)
			return;
		int count = pending[channel];
		int head = wrap7(cursor[channel] + count);
		// cancel queued commands of the same kind that this one supersedes
		for (int i = 0; i < count; i++) {
			int idx = indexOf(channel, wrap7(head - i - 1));
			if (commands[idx + 0] == cmd) {
				if (cmd == 3 || cmd == 1) {
					if (commands[idx + 2] < arg2)
						continue;
				}
				commands[idx + 0] = 0;
			}
		}
		int buf = indexOf(channel, head);
		commands[buf + 0] = cmd;
		commands[buf + 1] = arg1;
		commands[buf + 2] = arg2;
		commands[buf + 3] = arg3;
		commands[buf + 4] = arg4;
		pending[channel]++;
	}

	/**
	 * Sets or clears a bit in a layer's flag word: 1 wrap X, 2 wrap Y, 4 buffered, 8 Y measured
	 * from the bottom.
	 */
	private static final void setFlag(int set, int flag, boolean on) {
		if (on)
			MediaMixer.state[set][14] |= flag;
		else
			MediaMixer.state[set][14] &= ~flag;
	}

	/**
	 * The fresh record has 0 at indices 0 and 1, so the layer stays hidden until loadLayer runs.
	 * With alloc set, the layer's buffer image is dropped as well.
	 */
	private static void allocate(int set, boolean alloc) {
		if (initialized) {
			state[set] = new int[15];
			if (alloc) {
				images[set] = new Image[1];
				graphics[set] = new Graphics[1];
			}
			data[set] = new byte[2][];
			layers[set] = null;
		}
	}

	/**
	 * Loads a layer that is drawn straight to the target without a buffer, because the offset is
	 * -1.
	 */
	static void loadSound(int set, byte[] meta, byte[] source,
			byte[] secondMask, Sprite layer, int byteW) {
		loadLayer(set, meta, source, secondMask, layer, -1, byteW);
	}

	/**
	 * The first two little-endian shorts of meta are the map size in tiles. An offset of -1 means
	 * no buffer, the layer's own index means its own buffer, and any other index shares that
	 * layer's buffer. byteW 1 turns on horizontal wrap.
	 */
	static void loadLayer(int set, byte[] meta, byte[] source,
			byte[] secondMask, Sprite layer, int offset, int byteW) {
		if (!initialized) {
			return;
		}
		// Passing false keeps the existing image, so it can be reused when the size still matches.
		allocate(set, false);
		MediaMixer.data[set][0] = source;
		MediaMixer.data[set][1] = secondMask;
		MediaMixer.state[set][2] = GameCanvas.readShortLE(meta, 0);
		MediaMixer.state[set][3] = GameCanvas.readShortLE(meta, 2);
		MediaMixer.state[set][4] = MediaMixer.state[set][2]
				* MediaMixer.dims[2];
		MediaMixer.state[set][5] = MediaMixer.state[set][3]
				* MediaMixer.dims[5];
		MediaMixer.layers[set] = layer;
		if (offset >= 0) {
			// Worked example with 640 pixels and 24-pixel tiles: 640 - 16 + 2×24 = 672, or 28
			// columns; 360 gives 360 + 24 = 384. The spare tile lets a view that straddles tiles
			// fit.
			try {
				// buffer size: screen rounded up to whole tiles plus one spare tile
				MediaMixer.state[set][6] =
						MediaMixer.dims[0]
								- MediaMixer.dims[0] % MediaMixer.dims[2]
								+ ((MediaMixer.dims[0]
										% MediaMixer.dims[2] != 0 ? 1
										: 0) + 1)
								* MediaMixer.dims[2];
				MediaMixer.state[set][7] =
						MediaMixer.dims[1]
								- MediaMixer.dims[1] % MediaMixer.dims[5]
								+ ((MediaMixer.dims[1]
										% MediaMixer.dims[5] != 0 ? 1
										: 0) + 1)
								* MediaMixer.dims[5];
				if (offset == set) {
					if (images[set][0] == null
							|| images[set][0].getWidth() != MediaMixer.state[set][6]
							|| images[set][0].getHeight() != MediaMixer.state[set][7]) {
						images[set][0] = Image.createImage(
								MediaMixer.state[set][6],
								MediaMixer.state[set][7]);
						graphics[set][0] = images[set][0].getGraphics();
					}
				} else {
					images[set][0] = images[offset][0];
					graphics[set][0] = graphics[offset][0];
				}
				// If creating the image throws, flag 4 stays clear, because the record is fresh,
				// and the layer is drawn directly.
				setFlag(set, 4, true);
			} catch (Exception ex) {
			}
		}
		// Setting the buffered ranges to -1 makes the next render fill the whole buffer.
		MediaMixer.state[set][8] = MediaMixer.state[set][9] = MediaMixer.state[set][10] = MediaMixer.state[set][11] = -1;
		MediaMixer.state[set][0] = MediaMixer.state[set][1] = 1;
		MediaMixer.state[set][13] = MediaMixer.state[set][12] = 0;
		setFlag(set, 1, byteW == 1);
		setFlag(set, 2, false);
		setFlag(set, 8, false);
	}

	static void loadPlayer(String path, int slot) throws MediaException {
		if (!ready || slot < 0) {
			return;
		}
		GameCanvas.openData(path);
		byte[] chunk = GameCanvas.readChunk(slot);
		int tag = GameCanvas.extraByte;
		// Checked again after the read, so nothing is stored if release ran in the meantime.
		if (!ready) {
			return;
		}
		sounds[slot] = chunk;
		soundTypes[slot] = tag;
		// The chunk's extra byte selects the content-type string.
		cachedPlayers[slot] = Manager.createPlayer(
				new ByteArrayInputStream(sounds[slot]),
				GameCanvas.textAt(soundTypes[slot]));
	}

	static void render(Graphics g) {
		// Draws only layer 4.
		renderLayers(g, 0, 4);
	}

	/**
	 * A which of -1 draws every layer in index order. The clip is saved and restored because
	 * drawClipped changes it.
	 */
	static void renderLayers(Graphics g, int dx, int which) {
		if (!initialized) {
			return;
		}
		int clipX2 = 0;
		int clipW2 = 0;
		int clipY2 = 0;
		int clipH2 = 0;
		if (g != null) {
			clipX2 = g.getClipX();
			clipY2 = g.getClipY();
			clipW2 = g.getClipWidth();
			clipH2 = g.getClipHeight();
		}
		int outerW = dims[0];
		int outerH = dims[1];
		if (which == -1) {
			int idx = 0;
			while (idx < layerCount) {
				renderLayers(g, 0, idx++);
			}
		} else if (state[which][0] == 1 && state[which][1] == 1) {
			int scrollX = state[which][12];
			int scrollY = state[which][13];
			if (hasFlag(which, 4)) {
				// Pulls negative scroll one tile lower: -30 with 24-pixel tiles gives (-54)/24 =
				// -2.
				int baseX =
						(scrollX < 0 ? scrollX - dims[2] : scrollX)
								/ dims[2];
				int baseY =
						(scrollY < 0 ? scrollY - dims[5] : scrollY)
								/ dims[5];
				// Inclusive column span that the buffer can hold, for example baseX..baseX+27 for
				// a 672-pixel buffer.
				int endX = baseX + state[which][6] / dims[2] - 1;
				int endY = baseY + state[which][7] / dims[5] - 1;
				// Redraws only the newly exposed columns. If the old range was 3..30 and the new
				// one is 5..32, only 31..32 are drawn; with no overlap, or -1, the whole span is
				// drawn. drawTiles places each tile at its position modulo the buffer size, so the
				// buffer acts as a ring.
				if (state[which][8] != baseX || state[which][10] != endX) {
					int fillStart;
					int fillEnd;
					if (state[which][8] >= baseX && state[which][10] >= endX) {
						if (state[which][8] > endX) {
							fillStart = baseX;
							fillEnd = endX;
						} else {
							fillStart = baseX;
							fillEnd = state[which][8] - 1;
						}
					} else if (state[which][10] < baseX) {
						fillStart = baseX;
						fillEnd = endX;
					} else {
						fillStart = state[which][10] + 1;
						fillEnd = endX;
					}
					drawTiles(graphics[which][0], which, fillStart, baseY,
							fillEnd - fillStart, endY - baseY, 0, 0);
					state[which][8] = baseX;
					state[which][10] = endX;
				}
				if (state[which][9] != baseY || state[which][11] != endY) {
					int rowStart;
					int rowEnd;
					if (state[which][9] >= baseY && state[which][11] >= endY) {
						if (state[which][9] > endY) {
							rowStart = baseY;
							rowEnd = endY;
						} else {
							rowStart = baseY;
							rowEnd = state[which][9] - 1;
						}
					} else if (state[which][11] < baseY) {
						rowStart = baseY;
						rowEnd = endY;
					} else {
						rowStart = state[which][11] + 1;
						rowEnd = endY;
					}
					drawTiles(graphics[which][0], which, baseX, rowStart,
							endX - baseX, rowEnd - rowStart, 0, 0);
					state[which][9] = baseY;
					state[which][11] = endY;
				}
				// The buffer is treated as a torus. When the view's right or bottom edge wraps
				// past the buffer edge, the blit splits into two or four pieces. For example, with
				// scrollX 600 and a buffer of 672, rightGap is 1240 % 672 = 568, which gives a
				// 72-pixel piece from 600 and a 568-pixel piece from 0.
				if (g != null) {
					while (scrollX < 0) {
						scrollX += state[which][6];
					}
					while (scrollY < 0) {
						scrollY += state[which][7];
					}
					int srcX = scrollX % state[which][6];
					int srcY = scrollY % state[which][7];
					int rightGap = (scrollX + outerW) % state[which][6];
					int bottomGap = (scrollY + outerH) % state[which][7];
					if (rightGap > srcX) {
						if (bottomGap > srcY) {
							drawClipped(g, which, srcX, srcY, outerW, outerH,
									dx + 0, 0);
						} else {
							drawClipped(g, which, srcX, srcY, outerW,
									outerH - bottomGap, dx + 0, 0);
							drawClipped(g, which, srcX, 0, outerW, bottomGap,
									dx + 0, outerH - bottomGap + 0);
						}
					} else if (bottomGap > srcY) {
						drawClipped(g, which, srcX, srcY, outerW - rightGap,
								outerH, dx + 0, 0);
						drawClipped(g, which, 0, srcY, rightGap, outerH,
								outerW - rightGap + dx, 0);
					} else {
						drawClipped(g, which, srcX, srcY, outerW - rightGap,
								outerH - bottomGap, dx + 0, 0);
						drawClipped(g, which, srcX, 0, outerW - rightGap,
								bottomGap, dx + 0, outerH - bottomGap + 0);
						drawClipped(g, which, 0, srcY, rightGap, outerH
								- bottomGap, outerW - rightGap + dx, 0);
						drawClipped(g, which, 0, 0, rightGap, bottomGap,
								outerW - rightGap + dx, outerH - bottomGap + 0);
					}
				}
			} else {
				int drawX =
						(scrollX < 0 ? scrollX - dims[2] : scrollX)
								/ dims[2];
				int drawY =
						(scrollY < 0 ? scrollY - dims[5] : scrollY)
								/ dims[5];
				// 640/24 = 26, and 624 < 640 gives 27. drawTiles' inclusive count then draws 28,
				// which covers partial tiles at both edges.
				int cols = outerW / dims[2];
				if (dims[2] * cols < outerW) {
					cols++;
				}
				int rows = outerH / dims[5];
				if (dims[5] * rows < outerH) {
					rows++;
				}
				drawTiles(g, which, drawX, drawY, cols, rows, dims[2] * drawX
						- scrollX + dx, dims[5] * drawY - scrollY + 0);
			}
			if (g != null) {
				g.setClip(clipX2, clipY2, clipW2, clipH2);
			}
		}
	}

	/**
	 * Clips to the destination and offsets the whole image so that buffer point (srcX, srcY) lands
	 * at (dstX, dstY).
	 */
	private static void drawClipped(Graphics g, int which, int srcX, int srcY,
			int w, int h, int dstX, int dstY) {
		g.setClip(dstX, dstY, w, h);
		g.drawImage(images[which][0], dstX - srcX, dstY - srcY, 0);
	}

	/**
	 * Flag 8 turns y into mapHeight - viewHeight - y. A non-wrapping axis is clamped so the view
	 * stays in the map: with a 1200-pixel map, x 700 becomes 560.
	 */
	static final void setScroll(int which, int x, int y) {
		state[which][12] = x;
		state[which][13] = hasFlag(which, 8) ? state[which][5] - dims[1] - y
				: y;
		if (!hasFlag(which, 1)) {
			if (state[which][12] < 0) {
				state[which][12] = 0;
			} else if (state[which][12] + dims[0] > state[which][4]) {
				state[which][12] = state[which][4] - dims[0];
			}
		}
		if (!hasFlag(which, 2)) {
			if (state[which][13] < 0) {
				state[which][13] = 0;
			} else if (state[which][13] + dims[1] > state[which][5]) {
				state[which][13] = state[which][5] - dims[1];
			}
		}
	}

	/**
	 * Draws cols+1 by rows+1 tiles starting at tile (srcX, srcY). In buffered mode each tile goes
	 * to its tile pixel position modulo the buffer size: column 30 lands at 720 % 672 = 48.
	 */
	private static void drawTiles(Graphics g, int which, int srcX, int srcY,
			int cols, int rows, int dstX, int dstY) {
		boolean wrapGrid = hasFlag(which, 4);
		boolean wrapX = hasFlag(which, 1);
		boolean wrapY = hasFlag(which, 2);
		int tilesX = state[which][2];
		int tilesY = state[which][3];
		byte[] grid = data[which][0];
		byte[] attrGrid = data[which][1];
		int tileW = dims[2];
		int tileH = dims[5];
		if (wrapGrid) {
			dstX += srcX * dims[2] % state[which][6];
			dstY += srcY * dims[5] % state[which][7];
			if (dstX < 0) {
				dstX += state[which][6];
			}
			if (dstY < 0) {
				dstY += state[which][7];
			}
		}
		// Wrapping axes bring the start back into the map. Other axes trim a negative start from
		// the count, and the loops below stop at the map edge.
		if (wrapX) {
			while (srcX < 0) {
				srcX += tilesX;
			}
			while (srcX >= tilesX) {
				srcX -= tilesX;
			}
		} else {
			if (srcX < 0) {
				cols += srcX;
				srcX = 0;
			}
			if (srcX + cols >= tilesX) {
				cols = tilesX - srcX;
			}
		}
		if (wrapY) {
			while (srcY < 0) {
				srcY += tilesY;
			}
			while (srcY >= tilesY) {
				srcY -= tilesY;
			}
		} else {
			if (srcY < 0) {
				rows += srcY;
				srcY = 0;
			}
			if (srcY + rows >= tilesY) {
				rows = tilesY - srcY;
				if (rows == 0)
					return;
			}
		}
		// the ranges are inclusive: rows + 1 rows of cols + 1 tiles
		while (rows-- >= 0) {
			int worldX = srcX;
			int colsLeft = cols;
			int drawX = dstX;
			while (colsLeft-- >= 0) {
				int idx = worldX + srcY * tilesX;
				if (idx < grid.length) {
					int code = grid[idx] & 255;
					if (!(code == 255)) {
						// For sprites that have frames, flag bits 1 and 2 move the anchor by one
						// tile width or height.
						int flags = attrGrid == null ? 0 : attrGrid[idx] & 255;
						if (MediaMixer.layers[which].getFrameCount() == 0) {
							MediaMixer.layers[which].paintModule(g, code, drawX,
									dstY, flags);
						} else {
							int glyphX = drawX;
							if ((flags & 1) != 0) {
								glyphX += tileW;
							}
							int glyphY = dstY;
							if ((flags & 2) != 0) {
								glyphY += tileH;
							}
							MediaMixer.layers[which].drawFrame(g, code, glyphX,
									glyphY, flags);
						}
					}
				}
				worldX++;
				if (worldX >= tilesX) {
					if (wrapX) {
						worldX = 0;
					} else {
						break;
					}
				}
				drawX += tileW;
				// Keeps the destination inside the buffer ring.
				if (wrapGrid) {
					if (drawX >= state[which][6]) {
						drawX = 0;
					}
				}
			}
			srcY++;
			if (srcY >= tilesY) {
				if (wrapY) {
					srcY = 0;
				} else {
					break;
				}
			}
			dstY += tileH;
			if (wrapGrid) {
				if (dstY >= state[which][7]) {
					dstY = 0;
				}
			}
		}
	}

	/**
	 * Channel blocks are 35 ints long: channel 1, entry 2 starts at 35 + 10 = 45.
	 */
	private static int indexOf(int channel, int index) {
		return channel * 7 * 5 + index * 5;
	}

	static void unload(int slot) {
		if (ready && slot >= 0) {
			sounds[slot] = null;
			if (cachedPlayers[slot] != null)
				cachedPlayers[slot].close();
			cachedPlayers[slot] = null;
			GameCanvas.collectGarbage();
		}
	}

	/**
	 * Reads one field of the oldest queued command.
	 */
	private static int getParam(int channel, int index) {
		return commands[indexOf(channel, cursor[channel]) + index];
	}

	/**
	 * Kind 4 stops playback but keeps the player prefetched, in state 1.
	 */
	static final void stopChannel(int i) {
		sendCommand(i, 4);
	}

	/**
	 * Must run before any sound call; it sets ready and starts the mixer thread.
	 */
	static void init() {
		players = new Player[channelCount];
		cachedPlayers = new Player[17];
		currentSound = new int[channelCount];
		threshold = new int[channelCount];
		playState = new int[channelCount];
		priority = new int[channelCount];
		loops = new int[channelCount];
		commands = new int[channelCount * 7 * 5];
		cursor = new int[channelCount];
		pending = new int[channelCount];
		for (int i = 0; i < channelCount; i++) {
			currentSound[i] = -1;
			cursor[i] = 0;
			pending[i] = 0;
		}
		slotCount = 17;
		sounds = new byte[slotCount][];
		soundTypes = new int[slotCount];
		volume = 100;
		ready = true;
		instance = new MediaMixer();
		thread = new Thread(instance);
		thread.start();
	}

	static void setVolume(int percent) {
		if (ready) {
			volume = percent;
		}
	}

	private static void sendCommand(int channel, int cmd) {
		enqueue(channel, cmd, -1, -1, -1, -1);
	}

	/**
	 * Players are stopped before ready is cleared, because stopPlayer does nothing once ready is
	 * false. Clearing thread ends run's loop.
	 */
	static synchronized void release() {
		flushChannels();
		for (int i = 0; i < channelCount; i++) {
			stopPlayer(i);
		}
		players = null;
		ready = false;
		for (int i = 0; i < slotCount; i++) {
			sounds[i] = null;
		}
		sounds = null;
		soundTypes = null;
		for (int i = 0; i < slotCount; i++) {
			if (cachedPlayers[i] != null)
				cachedPlayers[i].close();
			cachedPlayers[i] = null;
		}
		currentSound = null;
		threshold = null;
		playState = null;
		priority = null;
		loops = null;
		thread = null;
		commands = null;
		cursor = null;
		pending = null;
		GameCanvas.collectGarbage();
	}

	protected static boolean isPlaying(int channel) {
		return ready && players[channel] != null
				&& players[channel].getState() == Player.STARTED;
	}

	private static final boolean hasFlag(int set, int flag) {
		return (MediaMixer.state[set][14] & flag) != 0;
	}

	/**
	 * Queues pause on channel 0 only.
	 */
	static final void pauseAll() {
		sendCommand(0, 5);
	}

	static void reset(int set) {
		allocate(set, true);
	}

	static final int getWidth2(int set) {
		return MediaMixer.state[set][4];
	}

	static final void resumeAll() {
		sendCommand(0, 6);
	}

	static final int getHeight2(int set) {
		return MediaMixer.state[set][5];
	}

	/**
	 * Starts the mixer thread only if one exists and is not alive.
	 */
	static void restartThread() {
		if (thread != null && !thread.isAlive()) {
			thread.start();
		}
	}

	/**
	 * Maps any value into 0..6: 9 gives 2 and -1 gives 6.
	 */
	private static int wrap7(int value) {
		while (value >= 7) {
			value -= 7;
		}
		while (value < 0) {
			value += 7;
		}
		return value;
	}

	/**
	 * When GameCanvas.paused is set, the stops run at once on the caller's thread.
	 */
	static void flushChannels() {
		for (int i = 0; i < channelCount; i++) {
			sendCommand(i, 4);
		}
		if (GameCanvas.paused) {
			processCommands();
		}
	}

	static int getCurrentSound() {
		return ready && currentSound != null ? currentSound[0] : -1;
	}

	/**
	 * Skips the command while the channel is playing and the command's priority exceeds the
	 * running threshold, or when the slot is already loaded. Otherwise it swaps in the cached
	 * player for the slot, or builds one from the stored bytes, then prefetches it into state 1.
	 * Exceptions propagate to processCommands.
	 */
	private static void prepareChannel(int channel) throws MediaException {
		int slot = getParam(channel, 1);
		int prio = getParam(channel, 2);
		if (playState[channel] == 2 && threshold[channel] < prio) {
			return;
		}
		if (currentSound[channel] == slot && playState[channel] != 0) {
			return;
		}
		stopPlayer(channel);
		players[channel] = cachedPlayers[slot];
		if (players[channel] == null) {
			players[channel] = Manager.createPlayer(new ByteArrayInputStream(
					sounds[slot]), GameCanvas.textAt(soundTypes[slot]));
		}
		if (players[channel] != null) {
			players[channel].realize();
			players[channel].prefetch();
			playState[channel] = 1;
			currentSound[channel] = slot;
		}
	}

	static void refresh() {
		if (GameCanvas.paused) {
			processCommands();
		}
	}

	private static void stopPlayer(int channel) {
		if (!ready) {
			return;
		}
		if (players[channel] != null) {
			players[channel].stop();
			players[channel].deallocate();
			int slot = currentSound[channel];
			// The player is closed unless its own slot has a cached player. A cached player is only
			// deallocated, so it can be prefetched again.
			if (slot < 0 || cachedPlayers[slot] == null) {
				players[channel].close();
			}
			players[channel] = null;
			GameCanvas.collectGarbage();
		}
		// Runs even without a player, so the channel always ends in state 0.
		playState[channel] = 0;
	}

	/**
	 * Must run before any layer call.
	 */
	static void initArrays() {
		dims = new int[8];
		state = new int[layerCount][15];
		data = new byte[layerCount][2][];
		images = new Image[layerCount][1];
		graphics = new Graphics[layerCount][1];
		layers = new Sprite[layerCount];
		dims[0] = 640;
		dims[1] = 360;
		dims[2] = 24;
		dims[4] = 0;
		dims[5] = 24;
		dims[7] = 0;
		initialized = true;
	}

	private void resetFields() {
		posX = 0;
		posY = 0;
		sequenceId = -1;
		depth = 0;
		sequence = null;
		frame = 0;
		tick = 0;
		repeatsLeft = 1;
		finished = true;
	}

	/**
	 * Example: a frame time of 2 gives 66 ms.
	 */
	private int currentDuration() {
		if (sequenceId < 0) {
			return 0;
		} else {
			return sequence.getSequenceFrameTime(sequenceId, frame) * frameDelay;
		}
	}

	/**
	 * A channel marked playing whose player has stopped returns to state 1 first, so its threshold
	 * no longer blocks new sounds. Exceptions are swallowed, and the cursor still advances, so a
	 * failing command is dropped.
	 */
	private static synchronized void processCommands() {
		if (!ready)
			return;
		for (int channel = 0; channel < channelCount; channel++) {
			if (pending[channel] > 0 && playState[channel] == 2) {
				boolean active = false;
				try {
					active = isPlaying(channel);
				} catch (Exception ex) {
				}
				if (!active) {
					playState[channel] = 1;
				}
			}
			while (pending[channel] > 0) {
				try {
					switch (getParam(channel, 0)) {
					case 1: // '\001'
						prepareChannel(channel);
						break;

					case 3: // '\003'
						prepareChannel(channel);
						// Starts only from state 1. If prepareChannel skipped because the same
						// slot is still playing (state 2), nothing restarts.
						if (playState[channel] != 1 || players[channel] == null)
							break;
						int slot = getParam(channel, 1);
						int prio = getParam(channel, 2);
						int loop = getParam(channel, 4);
						int priorityVal = getParam(channel, 3);
						// A loop count of 0 maps to -1, which MMAPI treats as looping
						// indefinitely.
						if (loop == 0) {
							players[channel].setLoopCount(-1);
						} else {
							players[channel].setLoopCount(loop);
						}
						players[channel].start();
						playState[channel] = 2;
						MediaMixer.priority[channel] = priorityVal;
						loops[channel] = loop;
						threshold[channel] = prio;
						currentSound[channel] = slot;
						break;

					case 5: // '\005'
						if (playState[channel] == 2 && players[channel] != null) {
							players[channel].stop();
							playState[channel] = 3;
						}
						break;

					case 6: // '\006'
						if (playState[channel] == 3 && players[channel] != null) {
							players[channel].start();
							playState[channel] = 2;
						}
						break;

					case 4: // '\004'
						if (players[channel] != null) {
							players[channel].stop();
							playState[channel] = 1;
						}
						break;
					case 2:
						stopPlayer(channel);
						break;
					}
				} catch (Exception ex) {
				}
				cursor[channel] = wrap7(cursor[channel] + 1);
				pending[channel]--;
			}
		}
	}

	final int getSegmentCount() {
		return sequence.frameIndexBytes.length;
	}

	/**
	 * Values above the length are reduced by it repeatedly, so 12 in a 5-frame sequence becomes 2.
	 */
	final int seekFrame(int requested) {
		if (sequenceId < 0) {
			return -1;
		}
		int count = getFrameCount();
		while (requested > count) {
			requested -= count;
		}
		frame = requested;
		tick = 0;
		return frame;
	}

	final void setPosition(int x, int y) {
		posX = x;
		this.posY = y;
	}

	final void setSequence(Sprite seq) {
		sequence = seq;
		play(-1, -1);
	}

	final int getFrameCount() {
		if (sequenceId < 0) {
			return -1;
		}
		return sequence.getSequenceLength(sequenceId);
	}

	/**
	 * Can pass several frames per call. With 66 ms frames and a delta of 150, frame 0 moves to 2,
	 * leaving a tick of 18. At the last frame, a repeatsLeft of 0 finishes, a positive one is
	 * decremented, and a negative one loops.
	 */
	final void advance(int deltaMs) {
		if (finished || sequenceId < 0) {
			return;
		}

		tick += deltaMs;
		for (int duration = currentDuration(); tick >= duration; duration = currentDuration()) {
			tick -= duration;
			if (frame < sequence.getSequenceLength(sequenceId) - 1) {
				frame++;
				continue;
			}
			if (repeatsLeft == 0) {
				finished = true;
				return;
			}
			if (repeatsLeft > 0) {
				repeatsLeft--;
			}
			frame = 0;
		}
	}

	/**
	 * A running, unchanged sequence keeps its frame. With loops at 1 the sequence plays once;
	 * loops of 0 or below loop forever.
	 */
	final void play(int seq, int loops) {
		if (finished || seq != sequenceId) {
			sequenceId = seq;
			seekFrame(0);
			repeatsLeft = loops - 1;
			finished = false;
		}
	}

	/**
	 * A node that loops forever is never done.
	 */
	final boolean isDone() {
		if (sequenceId < 0) {
			return true;
		}
		if (repeatsLeft < 0) {
			return false;
		}
		return finished;
	}

	final void draw() {
		if (sequenceId >= 0) {
			sequence.paintSequenceFrame(GameCanvas.graphics, sequenceId, frame,
					posX, posY, depth, 0, 0);
		}
	}

	/**
	 * Runs until release clears thread.
	 */
	public final void run() {
		while (thread != null) {
			processCommands();
			try {
				Thread.sleep(33L);
			} catch (Exception ex) {
			}
		}
	}
}
