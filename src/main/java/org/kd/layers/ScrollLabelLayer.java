/*
 * Shows a multiline TextLayer inside a ScrollLayer that fills this view. setLabelText measures the
 * text with a Paint set up like the label's to size the scrollable content, and each setFrame
 * resizes the scroll layer to the new bounds and re-applies that stored size.
 */
package org.kd.layers;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.kd.types.Color2;
import org.kd.types.Rect2;
import org.kd.types.Size;

public class ScrollLabelLayer extends KDView {
	
	private ScrollLayer scrollView;
	/**
	 * Measured text size from the last setLabelText, kept so setFrame can restore it; zero until
	 * text is set.
	 */
	private Size labelContentSize = Size.make(0,0);
	public TextLayer label;
	
	public ScrollLabelLayer()
	{
		super();
		label = new TextLayer();
		label.setFont("DroidSans",25.0f);
		label.setText("");
		label.multiline = true;
		label.setClipsToBound(false);
		
		scrollView = new ScrollLayer();
		// Zero-sized until setFrame gives the real bounds.
		scrollView.setFrame(0,0,0,0);
		scrollView.setScrollContentSize(Size.make(0,0));
		scrollView.addScrollData(label);		
		addSubview(scrollView);
	}

	public void setLabelAlignment(TextAlignment alignment) {
		label.alignment = alignment;
	}

	public void setLabelColor(Color2 color2) {
		label.textColor = color2;
	}

	public void setLabelText(CharSequence chars) {

		label.setText(chars);
		
		Size size = Size.zero();
		
		// split drops trailing empty strings, so "a\n\n" counts as one line.
		String[] temp = chars.toString().split("\n");
		
		Paint paint_ = new Paint();
		Typeface typeface = Typeface.create(label.fontName,Typeface.NORMAL);
		paint_.setTypeface(typeface);
		paint_.setTextSize(label.fontSize);
		// Same per-line step the label uses when drawing multiline text: with ascent -20 and
		// descent 5, each line takes 20+5+2 = 27, so three lines give 81.
		size.height  =(((int) Math.ceil(-paint_.ascent())+(int) Math.ceil(paint_.descent()))+2)*temp.length;

		for(int i=0;i<temp.length;i++)
		{
		 int textWidth = (int) Math.ceil(paint_.measureText(temp[i]));
		
		 if(size.width<textWidth)
			 size.width = textWidth;
		
		}
		
		labelContentSize = size;
		scrollView.setScrollContentSize(size);
	}

	@Override
	public void setFrame(float x, float y, float width, float height) {
		super.setFrame(x, y, width, height);
		scrollView.setFrame(0, 0, width, height);
		scrollView.setScrollContentSize(labelContentSize);
	}

	@Override
	public void setFrame(Rect2 newFrame) {
		super.setFrame(newFrame);
		scrollView.setFrame(0, 0, newFrame.size.width, newFrame.size.height);
		scrollView.setScrollContentSize(labelContentSize);
	}

}
