package com.cynerex.steinsgate.interfaceclass;

/**
 * Callback a music cell uses to report a tap along with its tag.
 */
public interface CellMusic$MusicCellProtocol
{	
   void musicCell(CellMusic cellMusic, int iTag);
}
