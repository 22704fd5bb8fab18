/*
 * Supplies a TTScrollView with its page count and, for each index, the page view and that page's
 * size.
 */
package com.cynerex.steinsgate.otherclass;

import org.kd.layers.KDView;
import org.kd.types.Size;

public interface TTScrollViewDataSource
{
	abstract int numberOfPagesInScrollView(TTScrollView scrollView);
	abstract KDView scrollViewPageAtIndex(TTScrollView scrollView, int index);
	abstract Size scrollViewSizeOfPageAtIndex(TTScrollView scrollView, int index);
}
