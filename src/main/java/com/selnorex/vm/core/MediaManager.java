/*
 * Turns an audio stream into an Android MediaPlayer. The bytes are written once to a cache file
 * named from their length and CRC, that file is handed to a new MediaPlayer by descriptor, and the
 * prepared player is wrapped in a MidiPlayer kept in a shared pool. onPause, onResume and
 * onDestroy walk that pool, so every player returned here is later paused, restarted or released
 * with the activity. setMediaCachePath must run first, because getPlayer appends file names
 * straight onto that path.
 */
package com.selnorex.vm.core;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MediaManager {
	/**
	 * Used as a plain prefix, so it must end with a separator; the activity passes a path ending
	 * in "/cache/".
	 */
	private String cache_Path;
	/**
	 * Created on the first getPlayer call and holds only MidiPlayer objects, which the lifecycle
	 * methods cast back.
	 */
	private Vector pool;
	public boolean isPause;

	public Player getPlayer(String file) {
		return null;
	}

	public Player getPlayer(InputStream ins, String type)
			throws MediaException {
		if (this.pool == null)
			this.pool = new Vector();
		// Lower-casing lets "Audio/MIDI" match; for any other type the suffix stays empty.
		type = type.toLowerCase();
		String suffix = "";
		if (type.equals("audio/basic")) {
			suffix = ".snd";
		} else if (type.equals("audio/midi")) {
			suffix = ".mid";
		} else if (type.equals("audio/x-wav")) {
			suffix = ".wav";
		} else if (type.equals("audio/amr")) {
			suffix = ".amr";
		} else if (type.equals("audio/amr-wb")) {
			suffix = ".amr";
		} else if (type.equals("audio/mpeg")) {
			suffix = ".mp3";
		}
		String name;
		MediaPlayer sound;
		try {
			byte[] bs = null;

			bs = Util.inputStreamToBytes(ins);
			// cached files are named after the data length and crc
			name = "" + bs.length;

			// For example, 2048 bytes with CRC 0x1a2b and type audio/midi give "2048_1a2b.mid", so
			// the same clip always maps to the same file and is written only once.
			String file = this.cache_Path + name + "_" + Integer.toHexString(Util.getCrc(bs)) + suffix;
			File f = new File(file);
			if (!f.exists()) {
				// the 1596-byte clip is replaced by the bundled wav asset
				if(name.equals("1596")){
					bs = Util.inputStreamToBytes(j2me.sample.J2MESampleActivity.mContext.getResources().getAssets().open("1596.wav"));
				}
				FileOutputStream fos = new FileOutputStream(f);
				try {
					fos.write(bs);
				} finally {
					fos.close();
				}
			}
			// This stream is closed in the finally below once prepare has run, whether or not
			// preparation succeeded.
			java.io.FileInputStream fis = new java.io.FileInputStream(file);
			java.io.FileDescriptor fd = fis.getFD();

			sound = new MediaPlayer();
			try {
				sound.setDataSource(fd);
				sound.prepare();
			} catch (IOException e) {
				sound.release();
				throw e;
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new MediaException();
		}

		MidiPlayer player = null;
		if (type.equals("audio/basic")) {

		} else if (type.equals("audio/midi")) {
			player = new MidiPlayer(sound, type, name);
			this.pool.addElement(player);
			return player;
		} else if (type.equals("audio/x-wav")) {
			player = new MidiPlayer(sound, type, name);
			this.pool.addElement(player);
			return player;

		} else if (type.equals("audio/amr")) {
			player = new MidiPlayer(sound, type, name);
			this.pool.addElement(player);
			return player;
		} else if (type.equals("audio/amr-wb")) {
			player = new MidiPlayer(sound, type, name);
			this.pool.addElement(player);
			return player;
		} else if (type.equals("audio/mpeg")) {
			player = new MidiPlayer(sound, type, name);
			this.pool.addElement(player);
			return player;
		}
		// Reached for audio/basic and for every type outside the five listed, so the prepared
		// player is released and the caller gets null.
		sound.release();
		return null;
	}

	public void setMediaCachePath(String path) {
		this.cache_Path = path;
		new File(path).mkdirs();
	}

	public void onDestroy() {
		if (this.pool != null) {
			MidiPlayer player;
			int i = 0;
			// Each player has its own try, so one failing player does not stop the rest from being
			// released.
			while (i < this.pool.size()) {
				player = (MidiPlayer) this.pool.elementAt(i);
				try {
					if (player.mediaPlayer.isPlaying()) {
						player.mediaPlayer.pause();
					}
					player.mediaPlayer.stop();
					player.mediaPlayer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
		}
	}

	public void onPause() {
		if (this.pool != null) {
			MidiPlayer player;
			int i = 0;
			while (i < this.pool.size()) {
				player = (MidiPlayer) this.pool.elementAt(i);
				try {
					// Only players whose own state is STARTED are paused, so the same test in
					// onResume picks out exactly these.
					if (player.getState() == Player.STARTED) {
						player.mediaPlayer.pause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
		}
	}

	public void onResume() {
		if (this.pool != null) {
			MidiPlayer player;
			int i = 0;
			while (i < this.pool.size()) {
				player = (MidiPlayer) this.pool.elementAt(i);
				try {
					if (player.getState() == Player.STARTED) {
						// Playback restarts from the beginning of the clip, not from where it was
						// paused.
						player.mediaPlayer.seekTo(0);
						player.mediaPlayer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
		}
	}
}
