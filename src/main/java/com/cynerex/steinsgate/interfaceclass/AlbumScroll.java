/*
 * Scroll layer for an AlbumShow's image area, 800 by 450 at y 15, holding a reference back to that
 * viewer.
 */
package com.cynerex.steinsgate.interfaceclass;

import org.kd.layers.ScrollLayer;

public class AlbumScroll extends ScrollLayer {
	public static final int AlbumPOSY = 15;
	public static final int AlbumWidth = 800;
	public static final int AlbumHeight = 450;

	public AlbumShow m_pParent;

	public void initAlbumScroll(AlbumShow pParent) {
		setFrame((int) 0, (int) AlbumPOSY, (int) AlbumWidth, (int) AlbumHeight);
		m_pParent = pParent;
	}
}
