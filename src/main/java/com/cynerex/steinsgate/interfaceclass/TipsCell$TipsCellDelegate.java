package com.cynerex.steinsgate.interfaceclass;

/**
 * Callback for a tapped tips row. The tag is that row's zero-based index.
 */
public interface TipsCell$TipsCellDelegate
{
	public void tipsCell(TipsCell tipsCell, int tag);
}
