/*
 * Adapts a J2ME VolumeControl onto one MediaPlayer, and only setLevel reaches the player.
 */
package com.selnorex.vm.core;

import android.media.MediaPlayer;

import javax.microedition.media.control.VolumeControl;

public class VolumeControlImpl implements VolumeControl
{

	MediaPlayer mediaPlayer = null;

	public VolumeControlImpl(MediaPlayer mediaPlayer)
	{
		super();
		this.mediaPlayer = mediaPlayer;
	}

	public int getLevel()
	{
		return 0;
	}

	public boolean isMuted()
	{
		return false;
	}

	public int setLevel(int level)
	{
		// Maps the 0–100 level to 0.0–1.0 on both channels; for example, 50 gives 0.5f.
		mediaPlayer.setVolume(level / 100f, level / 100f);
		return 0;
	}

	public void setMute(boolean mute)
	{
	}

}
