/*
 * Runnable that waits one second on whichever thread runs it and then tells the owning handler's
 * display to add its movie control; an interrupted wait is only logged, and the control is still
 * added.
 */
package com.cynerex.steinsgate.gameclass;

public final class DelayedMovieStarter implements Runnable
{
    public final GameEventHandler owner;

    @Override
    public final void run()
    {
        GameEventHandler parent = owner;
        try
        {
            Thread.sleep(1000L);
        }
        catch (InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        parent.outer.m_pDisplay.addMovieControl();
    }

    public DelayedMovieStarter(GameEventHandler handler)
    {
        owner = handler;
    }
}
