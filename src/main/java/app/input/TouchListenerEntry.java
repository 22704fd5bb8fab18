/*
 * Pairs a TouchListener with the integer priority that TouchDispatcher sorts by, and forwards each
 * of the four touch-phase calls to that listener. The entry is itself a TouchListener, so the
 * dispatcher calls the entry and the entry calls its delegate. With a null delegate every phase
 * returns false, which ends TouchDispatcher's walk at that entry.
 */
package app.input;

import android.view.MotionEvent;

import app.event.TouchListener;

public class TouchListenerEntry implements TouchListener
{

    private TouchListener delegate;
    private int priority;

    public TouchListenerEntry(TouchListener delegate, int priority)
    {
        this.delegate = delegate;
        this.priority = priority;

    }


    public TouchListener getDelegate()
    {
        return this.delegate;
    }


    public int getPriority()
    {
        return this.priority;
    }


    @Override
    public boolean kdTouchesBegan(MotionEvent motionEvent)
    {
        // Starts false so that a missing delegate counts as unhandled; the other three phases
        // follow the same pattern.
        boolean handled = false;

        if (this.delegate != null)
        {
            handled = this.delegate.kdTouchesBegan(motionEvent);
        }

        return handled;
    }


    @Override
    public boolean kdTouchesCancelled(MotionEvent pTouch)
    {
        boolean handled = false;

        if (this.delegate != null)
        {
            handled = this.delegate.kdTouchesCancelled(pTouch);
        }

        return handled;
    }


    @Override
    public boolean kdTouchesEnded(MotionEvent motionEvent)
    {
        boolean handled = false;

        if (this.delegate != null)
        {
            handled = this.delegate.kdTouchesEnded(motionEvent);
        }

        return handled;
    }


    @Override
    public boolean kdTouchesMoved(MotionEvent motionEvent)
    {
        boolean handled = false;

        if (this.delegate != null)
        {
            handled = this.delegate.kdTouchesMoved(motionEvent);
        }

        return handled;
    }
}
