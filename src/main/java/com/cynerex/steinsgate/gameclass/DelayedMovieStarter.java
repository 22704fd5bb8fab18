package com.cynerex.steinsgate.gameclass;

public final class DelayedMovieStarter implements Runnable
{
    public final GameEngine$5 owner;

    /**
     * Blocks its thread for one second, then adds the movie control. An interrupt only cuts the
     * wait short.
     */
    @Override
    public final void run()
    {
        GameEngine$5 parent = owner;
        try
        {
            Thread.sleep(1000L);
        }
        catch (InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        parent.this$0.m_pDisplay.addMovieControl();
    }

    public DelayedMovieStarter(GameEngine$5 gameengine$5)
    {
        owner = gameengine$5;
    }
}
