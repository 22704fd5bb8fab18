/*
 * Displays a text string by rasterizing it once into a bitmap the size of the content and drawing
 * that bitmap each frame. renderText does the rasterizing with the current font, color, shadow,
 * alignment and multiline settings, caches the result through TextureCache and keeps it in
 * texture. draw only blits that texture over the background color handled by KDView. The font,
 * shadow and alignment setters only store values, so they take effect on the next renderText call,
 * and cleanup releases the cached texture.
 */
package org.kd.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.texture.Texture;
import app.texture.TextureCache;
import org.kd.layers.TextAlignment;
import org.kd.types.Color2;
import org.kd.types.Point;

public class KDLabel extends KDView
{
	/**
	 * Cached rendering of text; null until renderText runs and again after cleanup, and while null
	 * draw shows only the background.
	 */
	protected Texture texture;
	
    public String text = "";
    
	protected String fontName = "serif";
    
    protected float fontSize = 20.0f;
    
    /**
     * Passed through TextAlignment.resolve: a resolved 0 aligns left, 2 aligns right, anything
     * else centers.
     */
    protected int alignment = 2;
    
    protected Color2 textColor = Color2.BLACK;
    
    protected Color2 shadowColor = Color2.NONE;
    
    protected float shadowBlur = 0.0f;
    
    protected Point shadowOffset = Point.zero();
    
    /**
     * When false, or when the text has no newline, renderText draws the whole string as one run,
     * newline characters included.
     */
    protected boolean multiline = false;
    
    public KDLabel()
    {
    	setColor(Color2.NONE);
    }	

   public void setFont(String name, float size)
   {
       this.fontName = new String(name);
       this.fontSize = size;
   }

   public void setMultiline(boolean multiline)
   {
       this.multiline = multiline;
   }
    
    @Override
    public void cleanup()
    {
    	super.cleanup();
    	Texture.releaseTexture(texture);
    	this.texture = null;
    }
    
    @Override
    public void draw(Canvas drawCanvas) {
    	
    	drawCanvas.save();
    	int opacity = setDrawOption(drawCanvas);
    	drawBackgroundColor(drawCanvas, opacity, color_);
    			
    	// Whitespace-only text skips the bitmap even when a texture from renderText exists.
    	if (!"".equals(this.text.trim()) && opacity !=0) {
    		if (texture != null){
    			this.paint_.setFilterBitmap(true);
    			this.paint_.setDither(true);
    			// Drawn unscaled at the view's origin; the bitmap already has the content size
    			// that was current when renderText ran.
    			drawCanvas.drawBitmap(texture.getBitmap(), 0.0F, 0.0F, this.paint_);	
    		}	
    	}
    	drawCanvas.restore();
    }	

    public void setShadow(float shadowBlur,Point shadowOffset)
    {
        this.shadowBlur = shadowBlur;
        this.shadowOffset = shadowOffset;
    }

    public void setShadowColor(Color2 shadowColor)
    {
        this.shadowColor = shadowColor;
    }
    
    // Renders the text into a bitmap and caches it as the label's texture
    public void renderText(CharSequence chars)
    {
        String lines[] ;
        int ascent;
        int descent;
        this.text = chars.toString();
        Typeface typeface;
        Paint paint;
        Bitmap bitmap;
        int width = (int)this.getContentSize().width;
        int height = (int)this.getContentSize().height;
        
        // The previous texture is released before the new bitmap replaces it in texture.
        Texture.releaseTexture(this.texture);
        
        paint = new Paint();
        // The content size must be nonzero in both dimensions here, since Bitmap.createBitmap
        // rejects a zero width or height; text outside the bitmap is clipped.
        bitmap = Bitmap.createBitmap((int)this.contentSize_.width,
                                     (int)this.contentSize_.height,
                                     android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        typeface = Typeface.create(this.fontName, Typeface.NORMAL);
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(this.fontSize);
        
        // A component of -1 means no color: the paint then gets color 0, which is fully
        // transparent, so the glyphs themselves are invisible.
        if (textColor.r != -1 && textColor.g != -1 && textColor.b != -1) {
        	paint.setColor(android.graphics.Color.rgb(textColor.r,textColor.g,textColor.b));
        } else {
        	paint.setColor(0);
        }    
                
        // With the default blur of 0 Android removes the shadow layer, so no shadow appears until
        // setShadow gives a positive blur.
        paint.setShadowLayer(this.shadowBlur, this.shadowOffset.x, this.shadowOffset.y, android.graphics.Color.rgb(shadowColor.r,shadowColor.g,shadowColor.b));
        // Rounded up so lines do not overlap: ascent 14.2 and descent 3.6 give 15 and 4.
        ascent = (int)Math.ceil(-paint.ascent());
        descent = (int)Math.ceil(paint.descent());

        lines = this.text.split("\n");
        if (this.multiline && lines.length > 1)
        {
            int lineHeight = ascent + descent;
            int startX = 0;
            for (int x=0; x < lines.length; x++)
            {
                int lineWidth = (int)Math.ceil(paint.measureText(lines[x]));
                // Centered by default; the switch below overrides this for left or right
                // alignment.
                int lineX = (width - lineWidth) / 2;
                switch (TextAlignment.resolve(this.alignment))
                {	
                	case 0:
                		lineX = 0;
                		break;
                	case 2:
                		lineX = width - lineWidth;
                		break;
                	case 1:
                default:
                	break;
                }
                
                // Baselines start at ascent + 1 and step by ascent + descent + 2: with ascent 15
                // and descent 4 the lines sit at y 16, 37, 58, and lines past the bitmap height
                // are clipped.
                canvas.drawText(lines[x],lineX,1 + (ascent + startX),paint);
                startX = startX + (lineHeight + 2);
            }
            
        }
        else
        {
            int textWidth = (int)Math.ceil(paint.measureText(text));
            // Vertical centering: for height 40, ascent 15 and descent 5, textY is 10 and the
            // baseline lands at 25.
            int textY = (height - (ascent + descent)) / 2;
            int textX = (width - textWidth) / 2;
            switch (TextAlignment.resolve(this.alignment))
            {	
            	default:	
            	case 1:
            		break;
            	case 0:
            		textX = 0;
            		break;
            	case 2:
            		// Text wider than the view gives a negative x: width 100 and textWidth 120 put
            		// a centered run at -10, cutting both ends.
            		textX = width - textWidth;
            		break;
            }
            canvas.drawText(text,textX,textY + ascent,paint);
        }

         // Caches the bitmap through TextureCache with null as the second argument and keeps the
         // returned texture for draw.
         texture = TextureCache.getInstance().cacheBitmap(bitmap, null);
         return;
    }

public void setAlignment(int alignment) {
	this.alignment = alignment;
}
}
