/*
 * Queues Android key events and later hands each one to the registered key listeners in priority
 * order, stopping at the first listener that reports the event as handled. Producers call
 * queueEvent, which stores a copy of the event. A consumer later calls dispatchPendingEvents to
 * drain the queue. Every access to the shared listener list locks on the list itself. Entries are
 * PrioritizedKeyListener wrappers kept sorted by ascending priority, so the smallest priority
 * value is asked first.
 */
package app.input;

import android.view.KeyEvent;

import app.event.KeyListener;
import app.util.EventQueue;

import java.util.ArrayList;

public class KeyDispatcher
{
    
    /**
     * Created when the class loads and returned by getInstance.
     */
    private static KeyDispatcher instance = new KeyDispatcher();
    
    private final EventQueue keyQueue = new EventQueue();
    /**
     * While false, dispatchPendingEvents still pops every queued event but discards it without
     * calling any listener.
     */
    private boolean enabled = true;
    private ArrayList listeners = new ArrayList();
    
    
    public void addListener(final KeyListener listener, final int priority)
    {
        final PrioritizedKeyListener newEntry = new PrioritizedKeyListener(listener, priority);
        
        synchronized (listeners)
        {
            // record ends as the count of existing entries with a strictly smaller priority, which
            // is the insertion index in the ascending list; for priorities [1, 3, 3, 5], adding 3
            // gives record 1, so the new entry goes ahead of the older 3s.
            int record = 0;
            PrioritizedKeyListener next = null;
            for (int ii = 0; ii < listeners.size(); ++ii)
            {
                next = (PrioritizedKeyListener) listeners.get(ii);
                
                if (next.getPriority() < newEntry.getPriority())
                {
                    record++;
                }
                
                // A delegate that is already registered is left where it is, keeping its old
                // priority; the new priority is ignored.
                if (next.getDelegate() == newEntry.getDelegate())
                {
                    return;
                }
            }
            
            listeners.add(record, newEntry);
        }
    }
    
    
    public void dispatchPendingEvents()
    {
        final EventQueue keyQueue = this.keyQueue;
        final ArrayList listeners = this.listeners;
    
        KeyEvent next = null;
        
        // Runs until pop returns null, which marks an empty queue.
        while (null != (next = (KeyEvent) keyQueue.pop()))
        {
            // Actions other than down and up, such as ACTION_MULTIPLE, match no case and are
            // discarded.
            switch (next.getAction())
            {
            case KeyEvent.ACTION_DOWN:
            
                if (this.enabled)
                {
                    synchronized (listeners)
                    {
                        for (int ii = 0; ii < listeners.size(); ++ii)
                        {
                            // A true return consumes the event, so entries later in the list never
                            // see it.
                            if (((PrioritizedKeyListener) listeners.get(ii)).kdKeyDown(next.getKeyCode(), next))
                            {
                                break;
                            }
                        }
                    }
                }
                break;
            
            case KeyEvent.ACTION_UP:
            
                if (this.enabled)
                {
                    synchronized (listeners)
                    {
                        for (int ii = 0; ii < listeners.size(); ++ii)
                        {
                            if (((PrioritizedKeyListener) listeners.get(ii)).kdKeyUp(next.getKeyCode(), next))
                            {
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
    }
    
    
    public static KeyDispatcher getInstance()
    {
        return instance;
    }
    
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    
    /**
     * Stores a copy made with KeyEvent's copy constructor rather than the caller's object.
     */
    public void queueEvent(final KeyEvent event)
    {
        final KeyEvent clone = new KeyEvent(event);
        
        this.keyQueue.push(clone);
    }
    
    
    public void clearListeners()
    {
        synchronized (this.listeners)
        {
            this.listeners.clear();
        }
    }
    
    
    public void removeListener(final KeyListener keyListener)
    {
        synchronized (this.listeners)
        {
            for (int ii = 0; ii < this.listeners.size(); ++ii)
            {
                final PrioritizedKeyListener listener = (PrioritizedKeyListener) this.listeners.get(ii);
                // Matches on the wrapped delegate by identity; addListener never stores two
                // entries for one delegate, so removing the first match removes it entirely.
                if (listener.getDelegate() == keyListener)
                {
                    this.listeners.remove(listener);
                    break;
                }
            }
        }
    }
    
    
}
