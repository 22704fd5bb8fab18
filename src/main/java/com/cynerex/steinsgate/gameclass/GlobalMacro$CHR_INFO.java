package com.cynerex.steinsgate.gameclass;

import org.kd.layers.AnimatedImageView;

public class GlobalMacro$CHR_INFO
{
	public AnimatedImageView vwChrImage;

	/**
	 * Package-private constructor, so only this package can create instances.
	 */
	GlobalMacro$CHR_INFO()
	{
	}
}
