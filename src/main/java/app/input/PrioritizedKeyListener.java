/*
 * Wraps a KeyListener with the integer priority that KeyDispatcher sorts by, and forwards key-down
 * and key-up calls to the wrapped listener.
 */
package app.input;

import android.view.KeyEvent;

import app.event.KeyListener;

public class PrioritizedKeyListener implements KeyListener
{
    
    private int priority;
    private KeyListener delegate;
    
    
    public PrioritizedKeyListener(final KeyListener delegate, final int priority)
    {
        this.delegate = delegate;
        this.priority = priority;
    }
    
    
    public KeyListener getDelegate()
    {
        return delegate;
    }
    
    
    public int getPriority()
    {
        return priority;
    }
    
    
    /**
     * A null delegate reports the event as not handled, so the dispatcher moves on to the next
     * entry; kdKeyUp does the same.
     */
    @Override public boolean kdKeyDown(final int nKeyCode, final KeyEvent pKeyEvent)
    {
        if (this.delegate != null)
        {
            return this.delegate.kdKeyDown(nKeyCode, pKeyEvent);
        }
        
        return false;
    }
    
    
    @Override public boolean kdKeyUp(final int nKeyCode, final KeyEvent pKeyEvent)
    {
        if (this.delegate != null)
        {
            return this.delegate.kdKeyUp(nKeyCode, pKeyEvent);
        }
        
        return false;
    }
    
    
}
