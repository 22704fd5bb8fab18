package com.cynerex.steinsgate.interfaceclass;

/**
 * Receives the SaveCell whose button was tapped, outside animations and phase 21.
 */
public interface SaveCell$SaveCellProtocol
{
  public void saveCellDidSelected(SaveCell selectedCell);
}
