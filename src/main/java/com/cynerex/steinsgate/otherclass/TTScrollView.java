package com.cynerex.steinsgate.otherclass;

import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.types.Size;

/**
 * Page view fed by a TTScrollViewDataSource: reloadData lays the pages side by side, each at the
 * size the data source gives, and the ScrollLayer scrolls across them.
 */
public class TTScrollView extends ScrollLayer {
	public TTScrollViewDataSource dataSource;

	public void reloadData()
	{
		removeScrollData();
		if (dataSource == null)
			return;
		int count = dataSource.numberOfPagesInScrollView(this);
		float x = 0;
		float height = 0;
		for (int i = 0; i < count; i++) {
			Size size = dataSource.scrollViewSizeOfPageAtIndex(this, i);
			KDView page = dataSource.scrollViewPageAtIndex(this, i);
			page.setFrame(x, 0, size.width, size.height);
			addScrollData(page);
			x += size.width;
			height = Math.max(height, size.height);
		}
		setScrollContentSize(Size.make(x, height));
	}
}
