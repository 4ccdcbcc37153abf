package com.selnorex.vm.core;

import android.media.MediaPlayer;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A Player over a MediaPlayer that MediaManager has already prepared. stop pauses and keeps the
 * position, so start resumes; deallocate rewinds, so a cached player can be prefetched and started
 * again.
 */
public class MidiPlayer implements Player, MediaPlayer.OnCompletionListener {

	MediaPlayer mediaPlayer;

	private int state = UNREALIZED;
	private int loopCount = 1;
	private int playsLeft;

	public MidiPlayer(MediaPlayer sound, String type, String name) {
		this.mediaPlayer = sound;
		mediaPlayer.setOnCompletionListener(this);
	}

	public void realize() throws MediaException {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		prefetch();
		if (state == PREFETCHED) {
			if (playsLeft <= 0) {
				playsLeft = loopCount;
			}
			mediaPlayer.start();
			state = STARTED;
		}
	}

	public void stop() {
		if (state == STARTED) {
			mediaPlayer.pause();
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		stop();
		if (state == PREFETCHED) {
			mediaPlayer.seekTo(0);
			playsLeft = 0;
			state = REALIZED;
		}
	}

	public void close() {
		if (state != CLOSED) {
			mediaPlayer.release();
			state = CLOSED;
		}
	}

	/**
	 * -1 loops until stopped; n plays n times.
	 */
	public void setLoopCount(int count) {
		loopCount = count;
		playsLeft = count;
	}

	public int getState() {
		return state;
	}

	/**
	 * End of media: plays again while plays are left (always with -1), else the player is no longer started and is
	 * rewound for the next start.
	 */
	public void onCompletion(MediaPlayer mp) {
		if (state != STARTED) {
			return;
		}
		if (loopCount == -1 || --playsLeft > 0) {
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		} else {
			mediaPlayer.seekTo(0);
			state = PREFETCHED;
		}
	}
}
