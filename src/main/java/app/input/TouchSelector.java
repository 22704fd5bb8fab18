/*
 * One flag bit per touch phase: began is 1, moved 2, ended 4 and cancelled 8; the all value ORs
 * them to 15, and none is 0.
 */
package app.input;

public enum TouchSelector
{
    kdTouchSelectorNoneBit(0),
    kdTouchSelectorBeganBit(1 << 0),
    kdTouchSelectorMovedBit(1 << 1),
    kdTouchSelectorEndedBit(1 << 2),
    kdTouchSelectorCancelledBit(1 << 3),
    kdTouchSelectorAllBits((1 << 0) | (1 << 1) | (1 << 2) | (1 << 3));
    
    private final int bits;
    
    TouchSelector(int bits)
    {
        this.bits = bits;
    }
}
