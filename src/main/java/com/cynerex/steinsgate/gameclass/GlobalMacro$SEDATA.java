package com.cynerex.steinsgate.gameclass;

import android.media.MediaPlayer;

/**
 * Holds a MediaPlayer with its loop flag, int volume and sound name.
 */
public class GlobalMacro$SEDATA
{
	public boolean bLoop;
	public int nChannelVol;
	public MediaPlayer pPlayer;
	public String strSound;
}
