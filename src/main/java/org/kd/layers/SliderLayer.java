/*
 * Draws a slider whose thumb (the track bitmap) sits at a position proportional to
 * currentOffset/maxOffset, and turns touches back into an offset. Touches go through the shared
 * GameRenderer state and userData: a down on this view claims userData and sets state 3, moves
 * update while the claim holds, and the up does a final update and resets state to 1. Each update
 * clamps the offset and, when enabled, calls the target method by reflection with this slider as
 * argument. Textures are released when replaced or on cleanup.
 */
package org.kd.layers;

import android.app.Activity;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import app.texture.Texture;
import app.util.CommonUtils;
import org.kd.base.GameRenderer;
import org.kd.types.Point;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SliderLayer extends KDView {
	
	protected Object target;
    
    /**
     * Public method on target whose single parameter is declared as Object; stays null if lookup
     * fails, which leaves the callback off.
     */
    private Method targetMethod;

	public SliderLayer()
	{
		setIsTouchEnabled(true);
	}
 	
	private int minOffset=0;
	public int getMaxOffset() {
		return maxOffset;
	}

	public void addTarget(Object object,String method) {
		target = object;
		targetMethod = null;
		Class<?> pmarr = object.getClass();
		try {
			targetMethod = pmarr.getMethod(method, Object.class);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private int maxOffset=0;
	public int getCurrentOffset() {
		return currentOffset;
	}

	private int currentOffset=0;

	private int cornerRadius=6;
	
	public void setEndImage(Texture endImage) {
		// Releases the old texture and clears the cached shader so draw rebuilds it from the new
		// bitmap.
		Texture.releaseTexture(this.endImage);
		this.endImage = endImage;
		endShader = null;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		Texture.releaseTexture(startImage);
		startImage = null;
		Texture.releaseTexture(endImage);
		endImage = null;
		Texture.releaseTexture(trackImage);	
		trackImage = null;
	}

	public void setMaxOffset(int maxOffset) {
		this.maxOffset = maxOffset;
	}

	private Texture startImage=null;
	private Shader startShader=null;
	private Texture endImage=null;
	private Shader endShader=null;

	public void setStartImage(Texture startImage) {
		Texture.releaseTexture(this.startImage);
		this.startImage = startImage;
		startShader = null;
	}

	public void setMinOffset(int minOffset) {
		this.minOffset = minOffset;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	private Texture trackImage=null;

	private boolean horizontal=false;
	
	public void setTrackImage(Texture trackImage) {
		Texture.releaseTexture(this.trackImage);
		this.trackImage = trackImage;
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		// setDrawOption gives the effective alpha; nothing but save/restore happens when it is 0
		// or no track image is set.
		int newAlpha = setDrawOption(canvas);
		if(trackImage != null && newAlpha!=0 )
		{
			paint_.setFilterBitmap(true);
			paint_.setDither(true);
			
			if(startImage!=null)
			{
				if(startShader==null)
				{
					// Built once per image and tiled so the round-rect strip is filled with the
					// bitmap.
					startShader = new BitmapShader(startImage.getBitmap(),Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
				}					
				
				// When horizontal is set the thumb travels along y, so the start strip is a column
				// as wide as the image, centered in x and spanning the full height.
				if(horizontal)
				{
					int xp = (int) ((getContentSize().width-startImage.getBitmap().getWidth())/2);
					Activity activity = GameRenderer.activity;
					CommonUtils.drawRoundRectShader(canvas,new RectF(xp,0,xp+startImage.getBitmap().getWidth(),getContentSize().height), cornerRadius,paint_,startShader);
				}
				else
				{
					int yp = (int) ((getContentSize().height-startImage.getBitmap().getHeight())/2);
					Activity activity = GameRenderer.activity;
					CommonUtils.drawRoundRectShader(canvas,new RectF(0,yp,getContentSize().width,yp+startImage.getBitmap().getHeight()), cornerRadius,paint_,startShader);						
				}
				
			}
			
			if(endImage!=null)
			{

				if(endShader==null)
				{
					endShader = new BitmapShader(endImage.getBitmap(),Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
				}					
				if(horizontal)
				{
					int xp = (int) ((getContentSize().width-endImage.getBitmap().getWidth())/2);
					// The end strip starts at the thumb's position and runs to the far edge, drawn
					// over the start strip.
					int yp = (int) ((getContentSize().height-trackImage.getBitmap().getHeight())*currentOffset/maxOffset);
					Activity activity = GameRenderer.activity;
					CommonUtils.drawRoundRectShader(canvas,new RectF(xp,yp,xp+endImage.getBitmap().getWidth(),getContentSize().height), cornerRadius,paint_,endShader);
				}
				else
				{
					int xp = (int) ((getContentSize().width-trackImage.getBitmap().getWidth())*currentOffset/maxOffset);
					int yp = (int) ((getContentSize().height-endImage.getBitmap().getHeight())/2);						
					Activity activity = GameRenderer.activity;
					CommonUtils.drawRoundRectShader(canvas,new RectF(xp,yp,getContentSize().width,yp+endImage.getBitmap().getHeight()), cornerRadius,paint_,endShader);						
				}
				
			}

			// Thumb is drawn last so it lies on top of both strips. Example, not horizontal: width
			// 200, thumb 40, offset 5 of 10 gives xp = 160*5/10 = 80.
			if(trackImage!=null)
			{
				int xp;
				int yp;

				if(horizontal)
				{
					xp = (int) ((getContentSize().width-trackImage.getBitmap().getWidth())/2);
					yp = (int) ((getContentSize().height-trackImage.getBitmap().getHeight())*currentOffset/maxOffset);
				}
				else
				{
					xp = (int) ((getContentSize().width-trackImage.getBitmap().getWidth())*currentOffset/maxOffset);
					yp = (int) ((getContentSize().height-trackImage.getBitmap().getHeight())/2);
				}
				
				canvas.drawBitmap(trackImage.getBitmap(), xp,yp, paint_);
			}			
		}
		canvas.restore();
	}

		
	// Clamps the offset into [minOffset, maxOffset]
	public void setClampedOffset(int offset) {
		// Example with range 0..10: 15 becomes 10, -3 becomes 0, 7 stays 7.
		if(minOffset<=offset && maxOffset>=offset)
			currentOffset = offset;
		else if(minOffset>offset)
			currentOffset = minOffset;
		else
			currentOffset = maxOffset;
	}

	@Override
	public boolean kdTouchesBegan(MotionEvent event)
	{
		if(event.getPointerCount()>1)
			return true;
		
		// state 1: waiting for a touch, state 3: touch consumed by a view
		if(GameRenderer.getInstance().getState()==1 && visible_)
		{
			// Only checks for a hit when no view holds the touch; after that, userData equal to
			// this means this slider owns it.
			if( GameRenderer.getInstance().getUserData()==null)
			{
				checkViewWithPoint(event);				
			}
			if( GameRenderer.getInstance().getUserData()==this)
			{
				// State 3 marks the touch as taken so moves and the up are routed here.
				GameRenderer.getInstance().setState(3);
				updateFromTouchPoint(convertPointToUI(event));
				return false;
			}		
		}
		return true;
	}
	
	/**
	 * Inverse of the thumb placement in draw: with width 200, thumb 40 and maxOffset 10, a touch
	 * at x 80 gives 80*10/160 = 5.
	 */
	public void updateFromTouchPoint(Point point) {
		int o;
		if(horizontal)
		{
			o = (int) ((point.y*maxOffset)/(getContentSize().height-trackImage.getBitmap().getHeight()));
		}
		else
		{
			o = (int) ((point.x*maxOffset)/(getContentSize().width-trackImage.getBitmap().getWidth()));
		}
		setClampedOffset(o);
		
		// The callback fires on every update, including each move; stopAllActions and setScale run
		// only if invoke returns without an exception.
		if(enabled_ && target!=null && targetMethod!=null)
		{	
			try 
			{
				targetMethod.invoke(this.target,this);
				stopAllActions();
				setScale(1.0f);
			} 
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
			} 
			catch (IllegalAccessException e) 
			{
				e.printStackTrace();
			} 
			catch (InvocationTargetException e) 
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean kdTouchesEnded(MotionEvent event)
    {
        if(event.getPointerCount()>1)
            return true;
        
        if(GameRenderer.getInstance().getState()==3)
        {
			// Ignores an up that ends a touch held by another view.
			if( GameRenderer.getInstance().getUserData()==null || GameRenderer.getInstance().getUserData()!=this)
			{
				return true;
			}
			// Final update happens before userData is cleared and state returns to 1, so the last
			// position reaches the target.
			updateFromTouchPoint(convertPointToUI(event));
			GameRenderer.getInstance().setUserData(null);
			GameRenderer.getInstance().setState(1);
			return false;
        }
        return true;
    }
	
	@Override
	public boolean kdTouchesMoved(MotionEvent event)
    {
        if(event.getPointerCount()>1)
            return true;
        if(GameRenderer.getInstance().getState()==3)
        {
			if( GameRenderer.getInstance().getUserData()==this)
			{
				updateFromTouchPoint(convertPointToUI(event));
				return false;
			}	
        }
        return true;

    }


}
