package com.cynerex.steinsgate.gameclass;

/**
 * One message entry: text, speaker name, voice name; animateChara starts at 0.
 */
public class GameEngine$MESDATA
{
public String strMes;
public String strName;
public String strVoc;
public int animateChara;

public GameEngine$MESDATA()
{
	animateChara = 0;
}
};
