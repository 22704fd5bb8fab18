/*
 * Draws a rounded bar whose width follows a clamped progress value, filled with a vertical
 * three-color gradient that is built on the first draw.
 */
package org.kd.layers;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import app.util.CommonUtils;
import app.texture.Texture;

public class ProgressBarView extends KDView {
	private int maxProgress = 100;
	private int progress = 0;
	private int cornerRadius = 0;
	private android.graphics.Shader shader = null;

	public void setCornerRadius(int r) {
		cornerRadius = r;
	}

	public void setProgress(int value) {
		// Values at or below 0 become 0, and values above maxProgress are clamped to it, so
		// progress stays within 0..maxProgress.
		if (value > 0) {
			progress = value;
			if (maxProgress < value) {
				progress = maxProgress;
			}
		}

		else {
			progress = 0;
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		Texture.releaseTexture(null);
	}

	@Override
	public void draw(Canvas canvas) {

		canvas.save();
		if (setDrawOption(canvas) == 0) {
			canvas.restore();
			return;
		}

		paint_.setDither(true);
		paint_.setFilterBitmap(true);

		// The first draw takes the else branch to create the shader, and later draws reuse it
		// through the helper. Width is scaled by progress out of 100: width 200 and progress 40
		// give an 80-pixel bar.
		if (shader != null) {
			RectF rect = new RectF(0, 0, getContentSize().width * progress / 100,
					getContentSize().height);
			CommonUtils.drawRoundRectShader(canvas, rect, cornerRadius, paint_,
					shader);
		}

		else {
			canvas.save();
			if (shader == null) {

				// Built once from the content height at the first draw, so a later height change
				// leaves the gradient as it was. Null positions spread the three colors evenly
				// from top to bottom.
				shader = new LinearGradient(
						0,
						0,
						0,
						getContentSize().height,

						new int[] {
								0xFFFFFFFF,
								0xFFFF0000,
								0xFF000000	
						},

						null, Shader.TileMode.CLAMP);
			}

			paint_.setShader(shader);
			canvas.drawRoundRect(new RectF(0, 0, getContentSize().width
					* progress / 100, getContentSize().height), cornerRadius,
					cornerRadius, paint_);
			paint_.setShader(null);
			canvas.restore();
		}

		canvas.restore();
	}
}
