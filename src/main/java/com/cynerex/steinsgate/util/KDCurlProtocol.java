package com.cynerex.steinsgate.util;

/**
 * A node whose page curl KDCurlTo animates.
 */
public interface KDCurlProtocol
{
	float getCurlValue();

	void setCurlValue(float value);
}
