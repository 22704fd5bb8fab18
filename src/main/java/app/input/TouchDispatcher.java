/*
 * Queues Android motion events and, in dispatchQueuedEvents, sends each one first to every global
 * motion listener and then to the priority-sorted touch listeners, according to the event's phase.
 * queueEvent stores a pooled copy, and the dispatch loop recycles that copy once it has been
 * delivered, so listeners must not keep the event after their call returns. The enabled flag gates
 * only the sorted listeners; global listeners receive every event regardless of it. Only the
 * global list is locked during dispatch; adding, removing and clearing touch listeners take no
 * lock.
 */
package app.input;

import android.view.MotionEvent;

import app.event.MotionListener;
import app.event.TouchListener;
import app.util.EventQueue;

import java.util.ArrayList;
import java.util.Objects;

public class TouchDispatcher
{

    /**
     * Created when the class loads and handed out by getInstance; the constructor is protected, so
     * only subclasses or this package can create others.
     */
    private static TouchDispatcher instance = new TouchDispatcher();

    private final EventQueue motionQueue = new EventQueue();
    private boolean enabled = true;

    /**
     * Holds MotionListener objects that see every raw event before any phase handling;
     * clearListeners does not empty this list.
     */
    private ArrayList globalListeners = new ArrayList();
    private ArrayList exclusiveListeners = new ArrayList();
    /**
     * Holds TouchListenerEntry wrappers in ascending priority order; dispatch walks the list from
     * the end, so the largest priority value is asked first.
     */
    private ArrayList sortedListeners = new ArrayList();


    public void addListener(TouchListener listener, int priority)
    {
        TouchListenerEntry entry = new TouchListenerEntry(listener, priority);

        // record counts existing entries whose priority is less than or equal to the new one, so
        // the new entry lands after its equals; with priorities [1, 3, 5], adding 3 gives record 2
        // and the list [1, 3, 3(new), 5], which dispatch visits as 5, 3(new), 3, 1.
        int record = 0;

        ArrayList listeners = this.sortedListeners;
        for (int index = 0; index < listeners.size(); index++)
        {
            TouchListenerEntry listenerEntry = (TouchListenerEntry) listeners.get(index);
            // A delegate that is already present is not added again, and its earlier priority
            // stays.
            if (listenerEntry.getDelegate() == entry.getDelegate())
            {
                return;
            }
            if (listenerEntry.getPriority() <= entry.getPriority())
            {
                record++;
            }
        }

        listeners.add(record, entry);
    }


    public void dispatchQueuedEvents()
    {
        while (true)
        {
            // A null pop marks an empty queue and ends the call.
            MotionEvent next = (MotionEvent) this.motionQueue.pop();

            if (null == next)
            {
                return;
            }

            // Global listeners are called under the list's lock; their results are ignored, so
            // they cannot stop the event from going further.
            synchronized (this.globalListeners)
            {
                for (int jj = 0; jj < this.globalListeners.size(); jj++)
                {
                    ((MotionListener) this.globalListeners.get(jj)).onMotionEvent(next);
                }
            }

            int maskedAction = next.getAction();
            // Masking strips the pointer-index bits, so a second finger's ACTION_POINTER_DOWN
            // still matches its case and is handled like ACTION_DOWN.
            int action = maskedAction & MotionEvent.ACTION_MASK;
            int pointerIndex = maskedAction >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int pointerId = next.getPointerId(pointerIndex);


            int index;
            for (index = 0; index < this.exclusiveListeners.size(); index++)
            {
                TouchHandlerSlot nextListener = (TouchHandlerSlot) this.exclusiveListeners.get(index);
                boolean captured = false;

                // Exclusive slots only accept an unclaimed began phase; anything else fails.
                switch (action)
                {
                case (MotionEvent.ACTION_DOWN):
                case (MotionEvent.ACTION_POINTER_DOWN):
                    captured = nextListener.kdTouchesBegan(next);
                    if (captured)
                    {
                        throw new NullPointerException();
                    }
                    break;
                case (MotionEvent.ACTION_MOVE):
                    Objects.requireNonNull(nextListener);
                    throw new NullPointerException();
                case (MotionEvent.ACTION_POINTER_UP):
                case (MotionEvent.ACTION_UP):
                    Objects.requireNonNull(nextListener);
                    throw new NullPointerException();
                case (MotionEvent.ACTION_CANCEL):
                    Objects.requireNonNull(nextListener);
                    throw new NullPointerException();
                }

                if (captured)
                {
                    Objects.requireNonNull(nextListener);
                }
            }


            // Listeners are walked from the highest priority down while they keep handling the event.
            switch (action)
            {
            case (MotionEvent.ACTION_DOWN):
            case (MotionEvent.ACTION_POINTER_DOWN):
                if (this.enabled)
                {
                    // The pre-decrement starts at the last index and stops after index 0; an empty
                    // list runs no iterations.
                    for (index = this.sortedListeners.size(); --index >= 0; )
                    {
                        TouchListenerEntry nextListener = (TouchListenerEntry) this.sortedListeners.get(index);
                        boolean wasTaken = nextListener.kdTouchesBegan(next);
                        // A listener that returns false has still received the event, but no entry
                        // below it does; the other three phases stop in the same way.
                        if (!wasTaken)
                        {
                            break;
                        }
                    }
                }
                break;
            case (MotionEvent.ACTION_MOVE):
                if (this.enabled)
                {
                    for (index = this.sortedListeners.size(); --index >= 0; )
                    {
                        TouchListenerEntry nextListener = (TouchListenerEntry) this.sortedListeners.get(index);
                        boolean wasTaken = nextListener.kdTouchesMoved(next);
                        if (!wasTaken)
                        {
                            break;
                        }
                    }
                }
                break;
            case (MotionEvent.ACTION_POINTER_UP):
            case (MotionEvent.ACTION_UP):
                if (this.enabled)
                {
                    for (index = this.sortedListeners.size(); --index >= 0; )
                    {
                        TouchListenerEntry nextListener = (TouchListenerEntry) this.sortedListeners.get(index);
                        boolean wasTaken = nextListener.kdTouchesEnded(next);
                        if (!wasTaken)
                        {
                            break;
                        }
                    }
                }
                break;
            case (MotionEvent.ACTION_CANCEL):
                if (this.enabled)
                {
                    for (index = this.sortedListeners.size(); --index >= 0; )
                    {
                        TouchListenerEntry nextListener = (TouchListenerEntry) this.sortedListeners.get(index);
                        boolean wasTaken = nextListener.kdTouchesCancelled(next);
                        if (!wasTaken)
                        {
                            break;
                        }
                    }
                }
                break;
            }

            // Returns the copy made in queueEvent to the MotionEvent pool; the event must not be
            // used after this point.
            next.recycle();
        }
    }


    protected TouchDispatcher()
    {
    }


    public static TouchDispatcher getInstance()
    {
        return instance;
    }


    public void queueEvent(final MotionEvent event)
    {
        // MotionEvent.obtain makes an independent pooled copy, which is matched by the recycle
        // call at the end of dispatch.
        final MotionEvent clone = MotionEvent.obtain(event);

        this.motionQueue.push(clone);
    }


    /**
     * Empties the exclusive and sorted lists but leaves the global motion listeners in place.
     */
    public void clearListeners()
    {
        this.exclusiveListeners.clear();
        this.sortedListeners.clear();
    }


    /**
     * Removes at most one matching entry from each of the two lists, matching by delegate
     * identity.
     */
    public void removeListener(TouchListener touchListener)
    {
        for (int ii = 0; ii < this.exclusiveListeners.size(); ii++)
        {
            TouchListenerEntry listener = (TouchListenerEntry) this.exclusiveListeners.get(ii);
            if (listener.getDelegate() == touchListener)
            {
                this.exclusiveListeners.remove(listener);
                break;
            }
        }

        for (int ii = 0; ii < this.sortedListeners.size(); ii++)
        {
            TouchListenerEntry listener = (TouchListenerEntry) this.sortedListeners.get(ii);
            if (listener.getDelegate() == touchListener)
            {
                this.sortedListeners.remove(listener);
                break;
            }
        }
    }


    /**
     * Turning this off only skips the sorted touch listeners; global listeners still see every
     * event.
     */
    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }




}
