/*
 * A TouchListenerEntry with no delegate and priority 0, so every call it forwards reports the
 * event as unhandled.
 */
package app.input;

public class TouchHandlerSlot extends TouchListenerEntry
{

    protected TouchHandlerSlot()
    {
        super(null, 0);
    }

}
