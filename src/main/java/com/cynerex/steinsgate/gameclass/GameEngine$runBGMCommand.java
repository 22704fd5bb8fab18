package com.cynerex.steinsgate.gameclass;

/**
 * Runs playBGM2 on its own thread with the given name and volume.
 */
class GameEngine$runBGMCommand extends Thread
{
	final GameEngine outer;
	String fileName = "";
	int lVolume = 100;
	
	public GameEngine$runBGMCommand(GameEngine ge,String name,int vol)
	{
		this.outer = ge;
		this.fileName = name;
		this.lVolume = vol;
	}
	
	public void run()
	{
		outer.playBGM2(fileName,lVolume);
	}
}
