package com.cynerex.steinsgate.gameclass;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import app.paths.StoragePaths;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Vector;

/**
 * Shared completion listener: restarts looping effects, then clears per-slot script variables or
 * releases the voice player.
 */
class GameEngine$audioPlayerDidFinishPlaying implements MediaPlayer.OnCompletionListener
{
	final GameEngine outer;
	
	GameEngine$audioPlayerDidFinishPlaying(GameEngine ge)
	{
		this.outer = ge;
	}
	
	@Override
	public void onCompletion(MediaPlayer pPlayer) 
	{
		// restart looping sound effects
		if( outer.m_sndEFF[0].pPlayer == pPlayer && outer.m_sndEFF[0].bLoop == true
		 || outer.m_sndEFF[1].pPlayer == pPlayer && outer.m_sndEFF[1].bLoop == true
		 || outer.m_sndEFF[2].pPlayer == pPlayer && outer.m_sndEFF[2].bLoop == true)
		{
			try
			{
				pPlayer.stop();
				// Reset before setDataSource; the file comes from the matching effect slot's
				// current strSound.
				pPlayer.reset();

				String OrgFileName = "";
				if( outer.m_sndEFF[0].pPlayer == pPlayer )
		        	OrgFileName = StoragePaths.rootPath + "sounds/"+outer.m_sndEFF[0].strSound+".sdt";
				else if( outer.m_sndEFF[1].pPlayer == pPlayer )
		        	OrgFileName = StoragePaths.rootPath + "sounds/"+outer.m_sndEFF[1].strSound+".sdt";
				else if( outer.m_sndEFF[2].pPlayer == pPlayer )
		        	OrgFileName = StoragePaths.rootPath + "sounds/"+outer.m_sndEFF[2].strSound+".sdt";
	        	
	        	FileInputStream lFis = new FileInputStream(OrgFileName);
	            FileDescriptor lFd = lFis.getFD();
	     		pPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            pPlayer.setDataSource(lFd);
	            pPlayer.prepare();
	            pPlayer.start();
			} 
			catch (Exception e) 
			{
				Log.i("test", "onCompletion IOException=" + e.getMessage());
				e.printStackTrace();
			} 
		}
		
		Log.i("test","onCompletion");
		
		// players other than the BGM
		if(outer.m_sndBGM.pPlayer != pPlayer || outer.m_sndBGM.pPlayer == null)
		{
			// Slots 0, 1 and 2 clear variables 501, 502, and 503 with 504; this also runs after a
			// looping restart.
			if(outer.m_sndEFF[0].pPlayer == pPlayer)
			{
				outer.setVarForKey(501, new Vector<Object>());
			}
			else if(outer.m_sndEFF[1].pPlayer == pPlayer)
			{
				outer.setVarForKey(502, new Vector<Object>());
			}
			else if(outer.m_sndEFF[2].pPlayer == pPlayer)
			{
				outer.setVarForKey(503, new Vector<Object>());
				outer.setVarForKey(504, new Vector<Object>());
			}
			else
			{
				// The voice player is released and nulled once it finishes, then the visualizer is
				// disabled; errors there are only logged.
				if(outer.m_sndVOC.pPlayer == pPlayer)
				{
					outer.m_pDisplay.stopCHRAnimation();
					if (outer.m_sndVOC != null && outer.m_sndVOC.pPlayer != null)
					{
						outer.m_sndVOC.pPlayer.release();
						outer.m_sndVOC.pPlayer = null;
					}
					try{
						if (outer.m_sndVOC.mVisualizer != null)
							outer.m_sndVOC.mVisualizer.setEnabled(false);
					}
					catch(Exception e)
					{
						Log.i("test", "visualization" );
					}
				}
			}
		}
	}
}
