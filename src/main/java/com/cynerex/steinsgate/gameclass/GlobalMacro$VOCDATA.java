package com.cynerex.steinsgate.gameclass;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

/**
 * Keeps a MediaPlayer together with an Equalizer, a Visualizer and a strength value.
 */
public class GlobalMacro$VOCDATA
{
  public Equalizer mEqualizer;
  public Visualizer mVisualizer;
  public MediaPlayer pPlayer;
  public int voiceStrength;
}
