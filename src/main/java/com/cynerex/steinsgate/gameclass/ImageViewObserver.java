/*
 * Wraps an animated image view with a dirty flag so a caller can skip redrawing when nothing
 * changed. Each overridden setter compares the current value with the new one before delegating to
 * the base class, because after the super call the field already holds the new value; child
 * insertions and removals set the flag unconditionally. The flag is cleared only through
 * setRedrawFlag, so a caller reads getRedrawFlag, redraws, then resets it.
 */
package com.cynerex.steinsgate.gameclass;

import app.texture.KDNode;
import app.texture.Texture;

import org.kd.layers.AnimatedImageView;
import org.kd.types.Color2;
import org.kd.types.Point;

// Image view that records whether a change of its properties requires a redraw
public class ImageViewObserver extends AnimatedImageView
{
	private boolean isNeedRedraw = false;
	
	public boolean getRedrawFlag()
	{
		return isNeedRedraw;
	}

	@Override
	public void insertSubview(KDNode node, int z)
	{
		super.insertSubview(node, z);
		isNeedRedraw = true;
	}

	@Override
	public void removeAllChildren(boolean paramBoolean)
	{
		super.removeAllChildren( paramBoolean );
		isNeedRedraw = true;
	}

	@Override
	public void removeChild(KDNode child, boolean flag)
	{
		super.removeChild(child, flag);
		isNeedRedraw = true;
	}

	@Override
	public void setColor(Color2 color)
	{
		// Compares references, so a different Color2 object with the same components still marks a
		// redraw.
		if (color_ != color) {
			isNeedRedraw = true;
		}
		super.setColor(color);
	}

	@Override
	public void setContentSize(float x, float y)
	{
		if ((this.getContentSize().width != x) || (this.getContentSize().height != y)) {
			isNeedRedraw = true;
		}
		super.setContentSize(x, y);
	}

	@Override
	public void setImage(Texture image)
	{
		if ( this.getImage() != image ) {
			isNeedRedraw = true;
		}
		super.setImage(image);
	}
	
	@Override
	public void setMaskValue(float value)
	{
		if (this.maskValue != value)
		{
			isNeedRedraw = true;
		}
		super.setMaskValue(value);
	}

	@Override
	public void setOpacity(int opacity)
	{
		if (opacity_ != opacity) {
			isNeedRedraw = true;
		}
		super.setOpacity(opacity);
	}

	@Override
	public void setPosition(Point pos)
	{
		// Compares coordinates rather than the Point object, so a new Point at the same position
		// does not mark a redraw.
		if ((this.position_.y != pos.y) || (this.position_.x != pos.x)) {
			isNeedRedraw = true;
		}
		super.setPosition(pos);
	}

	public void setRedrawFlag(boolean need)
	{
		this.isNeedRedraw = need;
	}

	@Override
	public void setRotation(float rotation)
	{
		if (rotation_ != rotation) {
			isNeedRedraw = true;
		}
		super.setRotation(rotation);
	}

	@Override
	public void setScaleX(float scale)
	{
		if (scaleX_ != scale) {
			isNeedRedraw = true;
		}
		super.setScaleX(scale);
	}

	@Override
	public void setScaleY(float scale)
	{
		if (scaleY_ != scale) {
			isNeedRedraw = true;
		}
		super.setScaleY(scale);
	}

	@Override
	public void setVisible(boolean bVisible)
	{
		if (this.getVisible() != bVisible) {
			isNeedRedraw = true;
		}
		super.setVisible(bVisible);
	}

}
