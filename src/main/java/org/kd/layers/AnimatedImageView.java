/*
 * Shows a single texture and can play a sprite-sheet animation as a tagged engine action. Frames
 * are gathered with addAnimationImages, then startAnimating builds an animate action from the
 * sheet, the duration and the repeat count and runs it under ANIMATING_TAG, which isAnimating and
 * stopAnimating look up again. When a finite repeat ends, the method named onFinishAnimating is
 * called on the delegate, which starts out as this view. draw chooses what to paint from the
 * inherited mask value.
 */
package org.kd.layers;

import android.graphics.Canvas;

import engine.core.actions.base.Action;
import engine.core.actions.base.RepeatForeverAction;
import engine.core.actions.instant.CallFuncAction;
import engine.core.actions.interval.AnimateAction;
import engine.core.actions.interval.RepeatAction;
import engine.core.actions.interval.SequenceAction;
import app.texture.SpriteFrame;
import app.texture.SpriteSheet;
import app.texture.Texture;
import org.kd.types.Point;
import org.kd.types.Rect2;

public class AnimatedImageView extends KDView {
	private Texture image;
	private float animationDuration;
	private int animationRepeatCount;
	private SpriteSheet animationImages;
	private Object delegate;

	/**
	 * Shared by startAnimating, isAnimating and stopAnimating to find the running animation among
	 * the view's actions.
	 */
	private static final int ANIMATING_TAG = 0x938472;

	public AnimatedImageView() {
		super();
		setImage(null);
		setColor(org.kd.types.Color2.background);
		this.animationImages = null;
		this.animationDuration = 0;
		// -1 makes startAnimating repeat forever, and 0 keeps startAnimating from running
		// anything.
		this.animationRepeatCount = -1;
		this.delegate = this;
	}

	public void addAnimationImages(String image, String plist) {
		if (animationImages == null) {
			// The sheet is created only on the first call, so a plist given on later calls is
			// ignored until removeAnimationImage clears the sheet.
			animationImages = SpriteSheet.create(plist);
		}

		animationImages.addFrame(image);
	}

	@Override
	public void cleanup() {
		super.cleanup();

		Texture.releaseTexture(this.image);
		this.image = null;
		this.removeAnimationImage();

	}

	public SpriteFrame displayedFrame() {
		Texture t = this.getImage();
		Rect2 r2 = Rect2.make(0, 0, getContentSize().width, getContentSize().height);
		// The frame spans the whole content size from the origin, with a zero offset.
		return SpriteFrame.create(t, r2, Point.zero());
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();

		if (setDrawOption(canvas) == 0 || this.getImage() == null) {
			canvas.restore();
			return;
		}

		paint_.setFilterBitmap(true);
		paint_.setDither(true);

		// maskValue 0 gives alpha 255 and the plain image, and maskValue 255 gives alpha 0 and
		// nothing is drawn. Both extremes drop the masked bitmap and its data, while values in
		// between draw maskedBitmap if one exists.
		int alpha = (int) (255 - maskValue);
		if (alpha == 0) {
			if (maskedBitmap != null) {
				maskedBitmap.recycle();
				maskedBitmap = null;
			}
			maskData = null;
			orgData = null;
		}

		else if (alpha == 255) {
			if (maskedBitmap != null) {
				maskedBitmap.recycle();
				maskedBitmap = null;
			}
			maskData = null;
			orgData = null;

			if (this.getImage() != null) {
				if (this.getImage().getBitmap() != null) {
					canvas.drawBitmap(this.getImage().getBitmap(), 0, 0, paint_);
				}
			}
		} else {
			if (maskedBitmap != null) {
				canvas.drawBitmap(maskedBitmap, 0, 0, paint_);
			}
		}

		canvas.restore();
	}

	public Texture getImage() {
		return image;
	}

	public void initWithImage(Texture image) {
		setImage(image);
		if (image != null) {
			setContentSize(image.getSize());
		}

	}

	public boolean isAnimating() {
		// A finished action may still be found under the tag, so it counts as animating only while
		// it is not done.
		Action action = getAction(ANIMATING_TAG);
		if (action != null) {
			return !action.isDone();
		}
		return false;
	}

	public boolean isFrameDisplayed(SpriteFrame frame) {
		return false;
	}

	public void onFinishAnimating() {
	}

	public void removeAnimationImage() {
		if (animationImages != null) {
			animationImages.releaseFrames();
			animationImages = null;
		}
	}

	public void setAnimationDuration(float duration) {
		this.animationDuration = duration;
	}

	public void setAnimationRepeatCount(int count) {
		this.animationRepeatCount = count;
	}

	public void setDelegate(Object delegate) {
		this.delegate = delegate;
	}

	public void setDisplayFrame(SpriteFrame frame) {
		Texture texture = frame.getTexture();
		if (texture != null) {
			// Unlike setImage, this assigns the field without releasing the previous texture. A
			// frame without a texture keeps the current image but still sets the size.
			image = texture;	
		}

		Rect2 r2 = frame.getFrameCopy();
		this.setContentSize(r2.size);
	}

	public void setImage(Texture image) {
		Texture.releaseTexture(this.image);
		this.image = image;
	}

	public void startAnimating() {
		// Nothing runs without frames, with a zero duration or with a repeat count of 0.
		if (animationImages != null && animationDuration != 0 && animationRepeatCount != 0) {
			AnimateAction anim = AnimateAction.create(animationDuration, animationImages, true);
			Action action;
			if (animationRepeatCount == -1) {
				action = RepeatForeverAction.create(anim);
			}

			else {
				// Plays the animation count times, then calls onFinishAnimating by name on the
				// delegate. With the default delegate, that is this class's empty method.
				action = SequenceAction.actions(RepeatAction.create(anim, animationRepeatCount),
						CallFuncAction.action(delegate, "onFinishAnimating"));
			}

			action.setTag(ANIMATING_TAG);
			runAction(action);
		}
	}

	public void stopAnimating() {
		stopAction(ANIMATING_TAG);
	}

}
