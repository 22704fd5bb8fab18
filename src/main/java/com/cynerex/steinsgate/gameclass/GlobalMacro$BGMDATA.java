package com.cynerex.steinsgate.gameclass;

import android.media.MediaPlayer;

/**
 * Holds a MediaPlayer with its loop positions, volume and sound name.
 */
public class GlobalMacro$BGMDATA
{
	public boolean isFirstLoop;
	public boolean isValid;
	public int loopEndPos;
	public int loopStartPos;
	public float nChannelVol;
	public MediaPlayer pPlayer;
	public String strSound;
}
