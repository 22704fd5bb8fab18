/*
 * Draws a text string with a chosen font, size, color, shadow and horizontal alignment.
 * Single-line text is centered vertically in the content size; multiline text is split on newlines
 * and stacked from the top, one line every ascent+descent+2 pixels.
 */
package org.kd.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import org.kd.types.Color2;
import org.kd.types.Point;

public class TextLayer extends KDView {
	public String text="";
	protected String fontName="serif";
	protected float fontSize=20;
	protected TextAlignment alignment=TextAlignment.CENTER;
	protected Color2 textColor=Color2.BLACK;
	protected Color2 shadowColor=Color2.TRANSPARENT;	
	protected float shadowRadius=0;
	protected Point shadowOffset = Point.zero();
	protected  boolean multiline=false;
	
	public TextLayer()
	{
		// Background color starts as the shadow color, transparent by default.
		setColor(shadowColor);
	}
	
	public void setFont(String name,float size) {
		fontName = new String(name);
		fontSize = size;
	}

	public void setMultiline(boolean on) {
		multiline = on;
	}
	
	public void setShadowColor(Color2 shadowColor2) {
		shadowColor = shadowColor2;
	}

	public void setShadow(float radius,Point offset) {
		shadowRadius = radius;
		shadowOffset = offset;
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		
		int newAlpha = setDrawOption(canvas);
		drawBackgroundColor(canvas, newAlpha,color_);
		// The background is drawn even for blank text; restoring before returning keeps save and
		// restore paired.
		if(text.trim().equals("") || newAlpha==0)
		{
			canvas.restore();
			return;
		}
		
		Typeface typeface = Typeface.create(fontName,Typeface.NORMAL);
		paint_.setTypeface(typeface);
		paint_.setTextSize(fontSize);

		// A -1 in any channel makes the paint color 0, fully transparent.
		if(textColor.r!=-1 && textColor.g!=-1 && textColor.b!=-1)
		{
			paint_.setColor(Color.argb(newAlpha, textColor.r, textColor.g, textColor.b));
		}
		else
		{
			paint_.setColor(0);
		}

		paint_.setShadowLayer(shadowRadius, shadowOffset.x, shadowOffset.y, Color.argb(newAlpha, shadowColor.r, shadowColor.g, shadowColor.b));		

		int textHeight = (int) Math.ceil(-paint_.ascent())+(int) Math.ceil(paint_.descent());
		if(multiline)
		{
			int yOffset=0;
			String[] temp;
			temp = text.split("\n");
			for(int i=0;i<temp.length;i++)
			{
				int textWidth = (int) Math.ceil(paint_.measureText(temp[i]));
				int yp = 1+(int) Math.ceil(-paint_.ascent()+yOffset);
				
				// Centered by default; the switch overrides only LEFT and RIGHT.
				int xp = ((int)getContentSize().width-textWidth)/2;
				switch(alignment)
				{
				case LEFT:
					xp = 0;
					break;
				case RIGHT:
					xp = ((int)getContentSize().width-textWidth);					
					break;
				}
				
				canvas.drawText(temp[i], xp, yp, paint_);
				yOffset=yOffset+(textHeight+2);
			}	
		}
		else
		{
			int textWidth = (int) Math.ceil(paint_.measureText(text));
			// Example: height 45 and textHeight 25 give yOffset 10, so the baseline lands at 20+10
			// = 30.
			int yOffset=((int)getContentSize().height-textHeight)/2;
			int xp = ((int)getContentSize().width-textWidth)/2;
			switch(alignment)
			{
			case LEFT:
				xp = 0;
				break;
			case RIGHT:
				xp = ((int)getContentSize().width-textWidth);					
				break;
			}
			int yp= (int) Math.ceil(-paint_.ascent()+yOffset);
			canvas.drawText(text, xp, yp, paint_);				
		}
		canvas.restore();
	}

	public void setText(CharSequence chars) {
		text = chars.toString();
	}

	public void setAlignment(TextAlignment alignment) {
		this.alignment = alignment;
	}

	public void setTextColor(Color2 textColor) {
		this.textColor = textColor;
	}

}
