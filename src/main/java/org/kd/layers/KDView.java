/*
 * Base view for the UI tree: it draws a colored, optionally masked rectangle with an opacity
 * combined along the parent chain, finds the frontmost view under a touch, and joins the touch and
 * key dispatchers while it is on screen. setDrawOption runs first in each draw to work out the
 * effective opacity and prepare paint_, which drawBackgroundColor and subclasses then reuse.
 * Masking is a three-step sequence: setMaskImage loads the mask and base pixels and creates
 * maskedBitmap, setMaskValue blends them natively into that bitmap, and draw shows it while the
 * mask value lies strictly between 0 and 255.
 */
package org.kd.layers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.input.KeyDispatcher;
import app.input.TouchDispatcher;
import app.event.KeyListener;
import app.event.MaskListener;
import app.event.OpacityListener;
import app.event.TouchListener;
import app.paths.StoragePaths;
import app.texture.KDNode;
import app.texture.Texture;
import app.util.CommonUtils;
import org.kd.base.GameRenderer;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;

import java.util.Arrays;
import java.util.HashMap;

public class KDView extends KDNode implements KeyListener, OpacityListener, TouchListener, MaskListener, SensorEventListener
{
	/**
	 * Background color; any component of -1 means no background is drawn. setColor and getColor
	 * copy it.
	 */
	protected Color2 color_;
	
	/**
	 * Own opacity, 0 to 255; opacityToParent scales it by each ancestor's.
	 */
	protected int opacity_;
	
	protected PorterDuff.Mode blendMode_;
	
	protected boolean enabled_;
	
	protected boolean isTouchEnabled_;
	
	protected ColorMatrix colorMatrix;
	
	/**
	 * Mask pixels, taken only from an 800x450 texture, the size combineMask is always given.
	 */
	protected int[] maskData;
	
	/**
	 * Mask strength: at 255 draw shows nothing, at 0 only the plain background, and between them
	 * maskedBitmap.
	 */
	protected float maskValue;
	
	/**
	 * Base pixels that combineMask works on and that setMaskValue copies into maskedBitmap.
	 */
	protected int[] orgData;
	
	protected boolean isKeyEnabled_;
	
	/**
	 * Untyped store behind setValue and getValue.
	 */
	protected HashMap map;
	
	/**
	 * Last value given to setContrast; 500 is neutral.
	 */
	protected int contrast;
	
	protected Bitmap maskedBitmap;
	
	/**
	 * Only negative components are used, as start positions into the mask; see setMaskValue.
	 */
	protected Point maskOffset;
	
	// Native blend of the mask data into the original pixel data
	private static native void combineMask(int[] pixels, int[] mask, int maskValue, int maskWidth, int maskHeight, int offsetX, int offsetY);
	
	/**
	 * Tests only this view, not its children: the touch must fall inside the frame rectangle in
	 * node space, after clearTranslation on its origin, and getBoundingBox must accept the raw
	 * screen point.
	 */
	public boolean checkViewPoint(MotionEvent event)
	{
		Point inPoint = Point.zero();
		Point outPoint = Point.zero();
		Rect2 rect = Rect2.make(0.0F, 0.0F, 0.0F, 0.0F);
		boolean hit;
		float x = event.getX(); // MotionEvent.getX() Return the X coordinate of this event.
		float y = event.getY();
		inPoint.x = x;
		inPoint.y = y;
		convertToNodeSpace(x, y, outPoint);
		rect.set(getFrame());
		CommonUtils.clearTranslation(rect.origin);
		if (Rect2.containsPoint(rect, outPoint)) {
			hit = getBoundingBox(inPoint);
		} else {
			hit = false;
		}
		
		return hit;
	}
	
	/**
	 * Depth-first hit test that returns the frontmost touchable view under the event. A view that
	 * is a CheckResultListener is tested only as a whole, never through its children; the children
	 * of a view at opacity 0 are not tested, as visit does not draw them.
	 */
	public KDView checkViewWithPoint(MotionEvent event)
	{
		KDView found = null;
		Rect2 rect;
		Point inPoint;
		Point outPoint;
		if(!(this instanceof CheckResultListener) && getOpacity() != 0)
		{
			if(children_ != null && children_.size()>0) {
				// Start checking from the last 
				int i = children_.size() - 1;
				while (i >= 0)
				{
					found = ((KDView)children_.get(i)).checkViewWithPoint(event);
					if(found != null) 
					{
						return found;
					}
					i--;
				}
			}
		}
		inPoint = Point.zero();
		outPoint = Point.zero();
		rect = Rect2.make(0.0F, 0.0F, 0.0F, 0.0F);
		float x = event.getX(); 
		float y = event.getY();
		inPoint.x = x;
		inPoint.y = y;
		convertToNodeSpace(x, y, outPoint);
		rect.set(getFrame());
		CommonUtils.clearTranslation(rect.origin);
		
		// Besides the geometry tests the view must be touch-enabled, not transparent by its own
		// opacity, and not the renderer's root view, so a touch that only lands on the root yields
		// null.
		if (Rect2.containsPoint(rect, outPoint) 
				&& getBoundingBox(inPoint) && isTouchEnabled()
				&& getOpacity() != 0
				&& GameRenderer.getInstance().view != this) 
		{
			// Every successful hit overwrites the renderer's user data with the found view.
			GameRenderer.getInstance().setUserData(this);
			found = this;
		}
		
		
		return found;
	}
	
	/**
	 * Returns a new point holding the event position converted to this view's node space.
	 */
	public Point convertPointToUI(MotionEvent event)
	{
		Point inPoint = Point.zero();
		Point outPoint = Point.zero();
		float x = event.getX();
		float y = event.getY();
		inPoint.x = x;
		inPoint.y = y;
		convertToNodeSpace(x, y, outPoint);
		return Point.make(outPoint.x, outPoint.y);
	}
	
	/**
	 * Same traversal as checkViewWithPoint, but without the touch-enabled, opacity and root-view
	 * filters and without setting the renderer's user data, so any view under the point qualifies.
	 */
	public KDView getViewWithPoint(MotionEvent event)
	{
		KDView found = null;
		if(!(this instanceof CheckResultListener))
		{
			if(children_ != null && children_.size()>0) {
				// Start checking from the last 
				int i = children_.size() - 1;
				while (i >= 0)
				{
					found = ((KDView)children_.get(i)).getViewWithPoint(event);
					if(found != null) 
					{
						return found;
					}
					i--;
				}
			}
		}
		Point inPoint = Point.zero();
		Point outPoint = Point.zero();
		Rect2 rect = Rect2.make(0.0F, 0.0F, 0.0F, 0.0F);
		float x = event.getX(); 
		float y = event.getY();
		inPoint.x = x;
		inPoint.y = y;
		convertToNodeSpace(x, y, outPoint);
		rect.set(getFrame());
		CommonUtils.clearTranslation(rect.origin);
		
		// found is null here whenever children were searched, because any hit returned early.
		return Rect2.containsPoint(rect, outPoint) && getBoundingBox(inPoint) ? this : found;
	}
	
	@Override
	public void cleanup()
	{
		super.cleanup();
		if (this.maskedBitmap != null)
		{
			this.maskedBitmap.recycle();
			this.maskedBitmap = null;
		}
		this.maskData = null;
		this.orgData = null;
		// With paint_ gone setDrawOption returns 0, so later draw calls render nothing.
		this.paint_ = null;
	}

	/**
	 * Called by onSensorChanged with the three accelerometer axes; does nothing here.
	 */
	public void ccAccelerometerChanged(float x, float y, float z) {}

	  //draw UI
	@Override
	public void draw(Canvas canvas) {
	    canvas.save();
	    int opacity = this.setDrawOption(canvas);
	    if(opacity == 0) {
	    	canvas.restore();
	    } else {
	      // The cast truncates: maskValue 0.5 gives 254 and takes the masked branch, so only
	      // exactly 0 and 255 select the other two.
	      int currentMaskValue = (int)(255.0F - this.maskValue);
	      // Fully masked: frees all mask state and draws nothing, so setMaskImage must run again
	      // before a partial mask can be shown.
	      if(currentMaskValue == 0) {
	    	  if(this.maskedBitmap != null) {
		          this.maskedBitmap.recycle();
		          this.maskedBitmap = null;
		       }
		       this.maskData = null;
		       this.orgData = null;
	      } else if(currentMaskValue == 255) {
		      if(this.maskedBitmap != null) {
		          this.maskedBitmap.recycle();
		          this.maskedBitmap = null;
		       }
	
		       this.maskData = null;
		       this.orgData = null;
		       this.drawBackgroundColor(canvas, opacity, this.color_);
		   } else {
		      this.paint_.setFilterBitmap(true);
		      this.paint_.setDither(true);
		      // maskedBitmap is null until setMaskImage creates it and again after a reset, and
		      // then nothing is drawn.
		      if(this.maskedBitmap != null) {
		    	  canvas.drawBitmap(this.maskedBitmap, 0.0F, 0.0F, this.paint_);
		       }
	      }
	      canvas.restore();
	    }
	  }

	/**
	 * The color argument only decides whether to draw; the fill uses paint_, so setDrawOption must
	 * have run first to set its color and alpha.
	 */
	public void drawBackgroundColor(Canvas drawCanvas, int opacity, Color2 color) {
		if (opacity != 0 && color.r != -1 && color.g != -1 && color.b != -1) {
			drawCanvas.drawRect(0.0F, 0.0F, this.getContentSize().width, this.getContentSize().height, this.paint_);
	    }
	  }

	// -- gets / sets
	
	public PorterDuff.Mode getBlendMode() {
		return this.blendMode_;
	}

	public Color2 getColor() {
		// Returns a copy, so changing it does not affect this view.
		return new Color2(this.color_.r, this.color_.g, this.color_.b);
	}

	public int getContrast() {
		return this.contrast;
	}

	public int[] getMaskData()
	{
		return this.maskData;
	}
	
	@Override
	public float getMaskValue()
	{
		return this.maskValue;
	}
	
	@Override
	public int getOpacity()
	{
		return opacity_;
	}
	
	public Object getValue(String key)
	{
		return this.map.get(key);
	}
	
	public boolean isEnabled() {
		return this.enabled_;
	}
	
	public boolean isKeyEnabled() {
		return this.isKeyEnabled_;
	}
	
	public boolean isTouchEnabled() {
		return this.isTouchEnabled_;
	}
	
	/**
	 * Default handlers: key events and touch-began return true, the other touch phases false.
	 */
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public boolean kdKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public boolean kdTouchesBegan(MotionEvent event) {
		return true;
	}
	
	@Override
	public boolean kdTouchesCancelled(MotionEvent event) {
		return false;
	}
	
	@Override
	public boolean kdTouchesEnded(MotionEvent event) {
		return false;
	}
	
	@Override
	public boolean kdTouchesMoved(MotionEvent event) {
		return false;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	@Override
	public void onEnter() {
		// Registers with each dispatcher whose flag is set; onExit removes both before
		// super.onExit().
		if (this.isTouchEnabled_) {
			registerWithTouchDispatcher();
		}
		
		super.onEnter();
		if (this.isKeyEnabled_) {
			KeyDispatcher.getInstance().addListener(this, 0);
		}
	}
	
	@Override
	public void onExit() {
		if (this.isTouchEnabled_) {
			TouchDispatcher.getInstance().removeListener(this);
		}
			
		if (this.isKeyEnabled_) {
			KeyDispatcher.getInstance().removeListener(this);
		}
		
		super.onExit();
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Type 1 is Sensor.TYPE_ACCELEROMETER; other sensor events are ignored.
		if (event.sensor.getType() == 1) {
			float[] values = event.values;
			ccAccelerometerChanged(values[0], values[1], values[2]);
		}
	}
	
	public int opacityToParent() {
		int opacity = this.opacity_;
		if (superview()) {
			// Integer math, multiply before divide: own 128 under a parent of 255 whose own parent
			// is 128 gives 128 * 128 / 255 = 64.
			opacity = this.opacity_ * ((KDView)getParent()).opacityToParent() / 255;
		}
			
		return opacity;
	}
	
	protected void registerWithTouchDispatcher() {
		// The renderer's root view registers with -1 as the second argument, every other view with
		// 0.
		if (this == GameRenderer.getInstance().view){
			TouchDispatcher.getInstance().addListener(this, -1);
		} else {
			TouchDispatcher.getInstance().addListener(this, 0);
		}
	}
	
	public void setBlendMode(PorterDuff.Mode blendMode) {
		this.blendMode_ = blendMode;
	}
	
	public void setColor(Color2 color) {
		this.color_ = new Color2(color.r, color.g, color.b);
	}
	
	public void setContrast(int contrast) {
		this.contrast = contrast;
		if (this.colorMatrix == null) {
			this.colorMatrix = new ColorMatrix();
		}
			
		// Maps contrast 0..1000 to an offset of -255..255 added to red, green and blue: 500 gives
		// 0 (identity), 750 gives 127.5, 1000 gives 255.
		float f = (contrast - 500) / 500.0F * 255.0F;
		this.colorMatrix.set(new float[] { 
				1.0F, 0.0F, 0.0F, 0.0F, f,
				.0F, 1.0F, .0F, .0F, f, 
				.0F, .0F, 1.0F, .0F, f, 
				.0F, .0F, .0F, 1.0F, .0F });
	}
	
	/**
	 * Computes the opacity for this frame and prepares paint_, returning 0 without touching the
	 * paint when paint_ is null.
	 */
	public int setDrawOption(Canvas drawCanvas) {
		int opacity = opacityToParent();
		if (this.paint_ == null) {
			opacity = 0;
		} else {
			this.paint_.setAntiAlias(true);
			if (!enabled_) { // disabled 
				// A disabled view draws at 60 percent: an effective 200 becomes 120.
				opacity = (int)(opacity * 0.6);
			}
			this.paint_.setAlpha(opacity);
			if ((opacity != 0) && (this.color_.r != -1) && (this.color_.g != -1) && (this.color_.b != -1)) {
				// Sets the background color with the same alpha, replacing the color whose alpha
				// setAlpha just changed.
				this.paint_.setColor(Color.argb(opacity, this.color_.r, this.color_.g, this.color_.b));
	    	}
	    }
	 
		return opacity;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled_ = enabled;
	}
	
	public void setIsKeyEnabled(boolean keyEnabled)
	{
		// Unlike touch, key listening is added or removed at once whether or not the view is
		// running; a call with the current value does nothing.
		if (this.isKeyEnabled_ != keyEnabled)
		{
			this.isKeyEnabled_ = keyEnabled;
			if (this.isKeyEnabled_) {
				KeyDispatcher.getInstance().addListener(this, 0);
			} else {
				KeyDispatcher.getInstance().removeListener(this);	
			}
		}
	}
	
	public void setIsTouchEnabled(boolean touchEnabled) {
		if (this.isTouchEnabled_ != touchEnabled)
		{
			this.isTouchEnabled_ = touchEnabled;
			// Registration changes only while running; otherwise onEnter applies the flag later.
			if (this.isRunning()) {
				if (touchEnabled) {
					registerWithTouchDispatcher();
				} else {	
					TouchDispatcher.getInstance().removeListener(this);
				}	
			}
		}
		if ((children_ != null) && (children_.size()>0))
		{
			int i = this.children_.size() - 1;
			while (i >= 0)
			{
				KDView child = (KDView)this.children_.get(i);
				// Each child gets its own current flag, so its registration stays as it was while
				// the call continues down its subtree.
				child.setIsTouchEnabled(child.isTouchEnabled_);
				i--;
			}
		}
	}
	
	public void setMaskImage(Texture texture)
	{
		// A null texture resets maskValue, maskData, maskedBitmap and maskOffset but leaves
		// orgData; any other texture is released by this method after its pixels are read.
		if (texture == null)
		{
			this.maskValue = 0.0F;
			this.maskData = null;
			if (this.maskedBitmap != null)
			{
				this.maskedBitmap.recycle();
				this.maskedBitmap = null;
			}
			this.maskOffset = Point.zero();
			return;
		}
		float width = texture.getSize().width;
		Activity activity = GameRenderer.activity;
		// Mask data is only taken from 800x450 textures
		if (width == (int) 800.0F && texture.getSize().height == (int) 450.0F)
		{
			this.maskData = texture.getRawPixels();
		}
		else
		{
			// Other sizes leave maskData as it was, and while it is null setMaskValue does no
			// blending.
			String rootPath = StoragePaths.rootPath;
		}
		Texture.releaseTexture(texture);
		if ((this instanceof AnimatedImageView)) {
			// An AnimatedImageView masks its image pixels, which must cover the content size for
			// setPixels in setMaskValue.
			this.orgData = ((AnimatedImageView)this).getImage().getRawPixels();
		}
		else
		{
			// Other views mask a content-sized block filled with the opaque background color.
			this.orgData = new int[(int)(getContentSize().width * getContentSize().height)];
			int rgb = Color.rgb(this.color_.r, this.color_.g, this.color_.b);
			String rootPath = StoragePaths.rootPath;
			Arrays.fill(this.orgData, rgb);
		}
		if (this.maskedBitmap != null) {
			this.maskedBitmap.recycle();
		}	
		// Replaces any previous bitmap; it stays blank until setMaskValue first fills it.
		this.maskedBitmap = Bitmap.createBitmap((int)getContentSize().width, (int)getContentSize().height, Bitmap.Config.ARGB_8888);
	}

	public void setMaskOffset(Point offset) {
		// Copies into the existing maskOffset, which the constructor and setMaskImage(null) set to
		// zero.
		this.maskOffset.x = offset.x;
		this.maskOffset.y = offset.y;
		return;	
	}
	
	@Override
	public void setMaskValue(float maskValue)
	{
		this.maskValue = maskValue;
		float f = this.maskValue;
		// Blends only for values strictly between 0 and 255 and only after setMaskImage has
		// supplied both pixel arrays.
		if ((f > 0.0F) && (f < 255.0F) && (this.orgData != null) && (this.maskData != null))
		{
			int i = 0;
			int j = 0;
			// Only negative offsets count and are passed as positive start positions: an offset of
			// (-30, 10) gives x 30 and y 0.
			if(this.maskOffset.x < 0.0F) {
				j = Math.abs((int)this.maskOffset.x);
			}
			if(this.maskOffset.y < 0.0F) {
				i = Math.abs((int)this.maskOffset.y);
			}
			Activity activity = GameRenderer.activity;
			// The mask size is passed as 800x450, the only size setMaskImage accepts for maskData.
			combineMask(this.orgData, this.maskData, (int)this.maskValue, (int) 800.0F, (int) 450.0F, j, i);
			// Copies the blended pixels into maskedBitmap with the content width as row stride.
			this.maskedBitmap.setPixels(this.orgData, 0, (int)getContentSize().width, 0, 0, (int)getContentSize().width, (int)getContentSize().height);
		}
	}

	@Override
	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}
	
	public void setTouchDisable(boolean enable) {
		// True re-registers a touch-enabled running view and false removes it from the touch
		// dispatcher; the same value then goes to every descendant, running or not.
		if (isRunning()) {
			if (enable) {
				if (isTouchEnabled_) {
					registerWithTouchDispatcher();
				}	
			 }	else {	
				 TouchDispatcher.getInstance().removeListener(this);
			}
		}
		
		if ((children_ != null) && (children_.size()>0))
		{
			int i = children_.size() - 1;
			while (i >= 0)
			{
				((KDView)children_.get(i)).setTouchDisable(enable);
				i--;
			}
		}
	}
	
	public void setValue(String key, Object value)
	{
		this.map.put(key, value);
	}
	
	public KDView()
	{
		this.color_ = Color2.NONE;
		this.opacity_ = 255;
		this.blendMode_ = null;
		this.enabled_ = true;
		// Contrast 500 leaves colorMatrix as the identity.
		setContrast(500);
		this.maskValue = 0.0F;
		this.maskData = null;
		this.maskedBitmap = null;
		this.maskOffset = Point.zero();
		this.map = new HashMap();
		// Both flags already start false, so these calls change no registration, and the onEnter
		// call below only reaches super.onEnter().
		setIsTouchEnabled(false);
		setIsKeyEnabled(false);
		onEnter();
	}
}
