/*
 * Restarts the background music each time it finishes. On completion, the same MediaPlayer is
 * stopped and reset, then pointed again at the sound file named by the engine's m_sndBGM, prepared
 * and started, so the track loops.
 */
package com.cynerex.steinsgate.gameclass;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import app.paths.StoragePaths;

import java.io.FileDescriptor;
import java.io.FileInputStream;

class BgmRestartListener implements MediaPlayer.OnCompletionListener
{
	final GameEngine outer;
	
	BgmRestartListener(GameEngine ge)
	{
		this.outer = ge;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
        try
        {
        	// reset returns the player to its idle state, which setDataSource requires before a
        	// new source can be set.
        	mp.stop();
			mp.reset();
			// The name is read at completion time, so a change to m_sndBGM takes effect on the
			// next restart; for example, strSound "bgm01" gives rootPath + "sounds/bgm01.sdt".
			String BGMFile = StoragePaths.rootPath + "sounds/"+outer.m_sndBGM.strSound+".sdt";
            FileInputStream lFis = new FileInputStream(BGMFile);
            try
            {
                FileDescriptor lFd = lFis.getFD();
    		    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDataSource(lFd);
            }
            finally
            {
                lFis.close();
            }
            mp.prepare();
            mp.start();
        }
        catch(Exception e)
        {
        	
            Log.i("test", "onCompletion IOException=" + e.getMessage());
            e.printStackTrace();
        }
	}
}
