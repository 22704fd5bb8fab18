/*
 * Scrolls a child content view inside the layer's frame, using slider bars created on demand.
 * setScrollContentSize sizes the content view and adds a bar on each axis where the content is
 * larger than the frame. The bars call back hScollAction or vScrollAction, which shift the content
 * view by the negated bar offset and then fire the layer's own reflective target through activate.
 * Offsets are read and written through the bars, so an axis without a bar reads as offset 0.
 */
package org.kd.layers;

import app.texture.KDNode;
import app.texture.Texture;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScrollLayer extends KDView {
	protected String selector;
	protected Object targetCallback;

	private Method invocation;

	private KDView contentView = new KDView();
	private SliderLayer vScrollBar;
	private SliderLayer hScrollBar;
	/**
	 * Inset of each bar from both ends of its edge. It affects only bars created by later
	 * setScrollContentSize calls.
	 */
	private int barOffset;

	public void setScrollContentSize(Size s) {

		contentView.setPosition(Point.zero());
		contentView.setContentSize(s);

		// Each call replaces any existing bar and removes the old one with cleanup. Example: frame
		// width 300 and content width 500 give a bar along the bottom edge, 25 tall, with offsets
		// 0..200.
		if (getContentSize().width < s.width) {
			if (hScrollBar != null) {
				hScrollBar.removeFromParentAndCleanup(true);
			}
			hScrollBar = new SliderLayer();
			hScrollBar.setHorizontal(false);
			hScrollBar.setTrackImage(Texture.load("hscrollbar"));
			hScrollBar.setOpacity(150);
			// The name must match the method below exactly as spelled, hScollAction.
			hScrollBar.addTarget(this, "hScollAction");
			addSubview(hScrollBar);

			hScrollBar.setFrame(
					barOffset,
					getContentSize().height
							- 25,
					getContentSize().width - barOffset * 2,
					25);

			hScrollBar.setMinOffset(0);
			hScrollBar.setMaxOffset((int) (s.width - getContentSize().width));
			hScrollBar.setClampedOffset(0);
			hScrollBar.setVisible(true);
		}

		else {
			// The bar is kept but hidden with offset 0, so getScrollContentOffset still reads it
			// and returns 0 for this axis.
			if (hScrollBar != null) {
				hScrollBar.setClampedOffset(0);
				hScrollBar.setVisible(false);
			}
		}

		if (getContentSize().height < s.height) {
			if (vScrollBar != null) {
				vScrollBar.removeFromParentAndCleanup(true);
			}
			vScrollBar = new SliderLayer();
			vScrollBar.setHorizontal(true);
			vScrollBar.setTrackImage(Texture.load("vscrollbar"));
			vScrollBar.setOpacity(150);
			vScrollBar.addTarget(this, "vScrollAction");
			addSubview(vScrollBar);

			vScrollBar.setFrame(
					getContentSize().width
							- 25,
					barOffset, 25,
					getContentSize().height - barOffset * 2);

			vScrollBar.setMinOffset(0);
			vScrollBar.setMaxOffset((int) (s.height - getContentSize().height));
			vScrollBar.setClampedOffset(0);
			vScrollBar.setVisible(true);
		}

		else {

			if (vScrollBar != null) {
				vScrollBar.setClampedOffset(0);
				vScrollBar.setVisible(false);
			}
		}
	}

	public ScrollLayer() {
		super();
		// setFrame later replaces this size with the layer's own size, and setScrollContentSize
		// sets the scrolled size.
		contentView.setFrame(0, 0, 100, 200);
		addSubview(contentView);
		vScrollBar = null;
		hScrollBar = null;

		barOffset = 0;
	}

	public void activate() {
		if (!enabled_) {
			return;
		}
		// Runs only when addTarget found a method. The layer passes itself as the argument, then
		// stops its actions and resets its scale to 1. Reflection failures are printed and
		// ignored.
		if (targetCallback != null & invocation != null) {
			try {
				invocation.invoke(targetCallback, this);
				stopAllActions();
				setScale(1.0f);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	public void addScrollData(KDNode item) {
		contentView.addSubview(item);
	}

	public void addTarget(Object rec, String selector) {
		this.targetCallback = rec;
		this.selector = selector;
		this.invocation = null;
		if (rec != null && selector != null) {

			Class cls = rec.getClass();
			try {
				// Only a public method with a single Object parameter matches. On failure
				// invocation stays null, so activate does nothing.
				this.invocation = cls.getMethod(selector, Object.class);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	public Point getScrollContentOffset() {
		if (hScrollBar == null && vScrollBar != null) {
			return Point.make(0, vScrollBar.getCurrentOffset());
		} else if (vScrollBar == null && hScrollBar != null) {
			return Point.make(hScrollBar.getCurrentOffset(), 0);
		} else if (vScrollBar == null && hScrollBar == null) {
			return Point.make(0, 0);
		} else {
			return Point.make(hScrollBar.getCurrentOffset(),
					vScrollBar.getCurrentOffset());
		}
	}

	public Size getScrollContentSize() {
		return contentView.getContentSize();
	}

	public KDNode getScrollData(int index) {
		return contentView.getChild(index);
	}

	public void hScollAction(Object sender) {
		// The content moves left by the bar offset and keeps its y, and each call also notifies
		// the layer's target.
		this.contentView.setPosition(-hScrollBar.getCurrentOffset(),
				this.contentView.getPosition().y);
		this.activate();
	}

	public void removeScrollData() {
		contentView.removeAllChildren(true);
	}

	public void setBarOffset(int barOffset) {
		this.barOffset = barOffset;
	}

	@Override
	public void setFrame(float x, float y, float width, float height) {
		// The content view is reset to the layer's size at the origin, so call
		// setScrollContentSize after setting the frame.
		super.setFrame(x, y, width, height);
		contentView.setFrame(0, 0, width, height);
	}

	@Override
	public void setFrame(Rect2 rect) {
		super.setFrame(rect);
		Rect2 r = Rect2.makeWithOrigin(Point.zero(), rect.size);
		contentView.setFrame(r);
	}

	public void setScrollContentOffset(Point point) {
		if (hScrollBar != null) {
			// The bars clamp their offsets, but the content view below moves by the point exactly
			// as given.
			hScrollBar.setClampedOffset((int) point.x);
		}

		if (vScrollBar != null) {
			vScrollBar.setClampedOffset((int) point.y);
		}

		contentView.setPosition(-point.x, -point.y);
	}

	public void setScrollLastPos(boolean animation) {
		if (vScrollBar != null) {
			vScrollBar.setClampedOffset(vScrollBar.getMaxOffset());
			// Content taller than the frame gives a negative y. With a frame 300 high and content
			// 500 high, the content sits at -200 and shows its bottom.
			this.contentView.setPosition(Point.make(this.contentView.getPosition().x, (this.getContentSize().height - this.contentView.getContentSize().height)));
		}

		if (hScrollBar != null) {
			hScrollBar.setClampedOffset(hScrollBar.getMaxOffset());
			
			this.contentView.setPosition(Point.make((this.getContentSize().width - this.contentView.getContentSize().width), this.contentView.getPosition().y));
		}

	}

	public void vScrollAction(Object sender) {
		this.contentView.setPosition(this.contentView.getPosition().x,
				-vScrollBar.getCurrentOffset());
		this.activate();
	}

}
