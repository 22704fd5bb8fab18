/*
 * A single row of a scrollable tips list: it draws one line of text, and it can carry an invisible
 * button that reports taps to a delegate. The owner sets `cellContent`, `delegate` and the tag,
 * then calls `initWithFrame`. The owner flips `checked` and `selected`, and `draw` reads both to
 * choose the text colour and whether to paint a highlight bar.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import app.texture.Texture;

import com.cynerex.steinsgate.otherclass.UIViewDraw;

import org.kd.base.GameRenderer;
import org.kd.layers.TitledButton;
import org.kd.types.Rect2;

public class TipsCell extends UIViewDraw {

    /**
     * Must be set before any tap arrives, because `btnClick` calls it without a null check.
     */
    TipsCellDelegate delegate;

    TitledButton m_button;

    String cellContent;
    boolean checked = false;
    boolean selected;

	public TipsCell()
	{
		super();
	}

	public void initWithFrame(Rect2 frame, boolean buttonEnable)
	{
		// Initialization code
        setFrame(frame);
        //tag store index value
        if (buttonEnable) {
            m_button = new TitledButton();
            Activity activity = GameRenderer.activity;
            m_button.setFrame((int)0.0f, (int)0.0f, (int)195.0f, (int)18.0f);
            // Routes taps to `btnClick` below. The button sits at the cell's own origin and
            // matches the 195x18 cell size.
            m_button.addTarget(this, "btnClick");
            m_button.setTag(2000);
            addSubview(m_button);
            // The button stays alive as a subview; only this field reference is dropped.
            m_button = null;
        }
	}

    public void btnClick(Object btn)
    {
        // Passes the cell's own tag, not the button's 2000, so the delegate receives the row index
        // the owner assigned.
        delegate.tipsCell(this, getTag());
    }

    @Override
    public void draw(Canvas canvas) {
		canvas.save();
		int alpha = setDrawOption(canvas);
		paint_.setFilterBitmap(true);
		paint_.setDither(true);
		paint_.setColor(Color.BLACK);

        // Checked rows are drawn white and unchecked ones green; both use the alpha returned by
        // `setDrawOption`.
        if (checked)
        {
            paint_.setColor(Color.argb(alpha, 255, 255, 255));
        } else {
            paint_.setColor(Color.argb(alpha, 0, 255, 0));
        }
        if (selected) {
            Texture tex = Texture.load("btnSelect");
            Bitmap bmp = tex.getBitmap();
            // Scales the highlight texture to the fixed cell size on every draw of a selected row.
            Bitmap resizeBmp = Bitmap.createScaledBitmap(bmp , 195, 18, true);
            canvas.drawBitmap(resizeBmp, 0, 0, paint_);
            paint_.setColor(Color.WHITE);
        }
        Typeface font= Typeface.create("elvetica-Bold",Typeface.NORMAL);
        paint_.setTypeface(font);
		paint_.setTextSize(16);
        // A y of 15 is the text baseline, which keeps 16-pt text inside the 18-pixel row.
        canvas.drawText(cellContent, 0, 15, paint_);
		canvas.restore();
    }

    public interface TipsCellDelegate
    {
    	public void tipsCell(TipsCell tipsCell, int tag);
    }
}
