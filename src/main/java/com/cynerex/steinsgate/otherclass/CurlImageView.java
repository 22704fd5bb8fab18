/*
 * Shows a page curl over the current screen: it snapshots the engine display's other visible views
 * and redraws that snapshot with a folded corner whose size follows one curl value. setCurlValue
 * drives each step by capping the movement, computing fold points A to F in doSimpleCurl,
 * compositing into curlBitmap through setCurlImage, and setting the result as this view's image.
 * initWithEngine must run first, because it sets the engine, size, paint, textures and points that
 * all later calls read.
 */
package com.cynerex.steinsgate.otherclass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.util.KDCurlProtocol;
import com.cynerex.steinsgate.util.Vector2D;

import java.util.List;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;

public class CurlImageView extends AnimatedImageView implements KDCurlProtocol {
	private int width;
	private int height;

	private float curlValue;
	private Bitmap curlBitmap;

	private Paint mCurlEdgePaint;
	private Texture mForeground, mBackground;
	private Vector2D mMovement;
	private Vector2D mA, mB, mC, mD, mE, mF;
	private Vector2D mOrigin;

	private float mFlipRadius;

	public GameEngine m_pEngine;

	/**
	 * Skips this view and any transparent or hidden child so the curl never captures itself; the
	 * fixed 800x480 capture is scaled to the view size when drawn.
	 */
	public Texture getScreenImage() {
		Activity activity = GameRenderer.activity;
		Bitmap bitmap = Bitmap.createBitmap((int)800, (int)480,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		List children = m_pEngine.m_pDisplay.getChildren();
		if (null != children) {
			Object[] objs = children.toArray();
			int nCnt = objs.length;
			for (int i = 0; i < nCnt; i++) {
				KDView pView = (KDView) objs[i];
				if (pView == this) {
					continue;
				}
				if (pView.getOpacity() == 0.0) {
					continue;
				}
				if (!pView.getVisible()) {
					continue;
				}
				pView.visit(canvas);
			}
		}
		Texture pImage = Texture.fromBitmap(bitmap);
		return pImage;
	}

	public void initWithEngine(GameEngine engine) {
		m_pEngine = engine;
		Texture backImage = getScreenImage();
		initWithImage(backImage);

		Activity activity = GameRenderer.activity;
		width = (int) getContentSize().width;
		height = (int) getContentSize().height;

		curlValue = width;
		mMovement = new Vector2D(0, 0);

		mCurlEdgePaint = new Paint();
		mCurlEdgePaint.setColor(Color.argb(200, 255, 255, 255));
		mCurlEdgePaint.setAntiAlias(true);
		mCurlEdgePaint.setStyle(Paint.Style.FILL);
		mCurlEdgePaint.setShadowLayer(10, -5, 5, 0x99000000);
		mBackground = Texture.load("bg_black");

		mFlipRadius = width;

		// Needs width and height already set, since B and C are built from them, and mMovement
		// already created, since it is zeroed here.
		ResetClipEdge();
		mMovement.x = curlValue;
		mMovement.y = 0;
		// Starting at width puts A and D at x 0, so the black quad A-B-C-D covers the whole view.
		setCurlValue(mMovement.x);
	}

	public void setCurlImage() {
		if (null != mForeground)
			Texture.releaseTexture(mForeground);
		mForeground = getScreenImage();

		if (null == curlBitmap)
			curlBitmap = Bitmap.createBitmap((int) (float) width,
					(int) (float) height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(curlBitmap);
		canvas.drawColor(Color.BLACK);

		Rect r = new Rect();
		r.left = 0;
		r.top = 0;
		r.bottom = height;
		r.right = width;
		Paint paint = new Paint();

		// The snapshot fills the view first, black then covers only the peeled region clipped to
		// A-B-C-D, and the translucent flap is drawn last on top.
		drawForeground(canvas, r, paint);
		drawBackground(canvas, r, paint);
		drawCurlEdge(canvas);
	}

	/**
	 * Changes only points farther than mFlipRadius from mOrigin; the false branch edits the passed
	 * vector, clamping x to within the radius and putting y on the circle, so radius 800 and x
	 * 1000 give x 800, y 0.
	 */
	private Vector2D CapMovement(Vector2D point, boolean bMaintainMoveDir) {
		// make sure we cap at the radius
		float distance = point.distance(mOrigin);
		if (distance > mFlipRadius)
			if (bMaintainMoveDir) {
				// maintain the direction
				point = mOrigin.sum(point.sub(mOrigin).normalize()
						.mult(mFlipRadius));
			} else {
				// drag in the x direction
				if (point.x > mOrigin.x + mFlipRadius)
					point.x = mOrigin.x + mFlipRadius;
				else if (point.x < mOrigin.x - mFlipRadius)
					point.x = mOrigin.x - mFlipRadius;
				point.y = (float) (Math.sin(Math.acos(Math.abs(point.x
						- mOrigin.x)
						/ mFlipRadius))
						* mFlipRadius);
			}

		return point;
	}

	private Path createBackgroundPath() {
		Path p = new Path();
		p.moveTo(mA.x, mA.y);
		p.lineTo(mB.x, mB.y);
		p.lineTo(mC.x, mC.y);
		p.lineTo(mD.x, mD.y);
		p.lineTo(mA.x, mA.y);
		return p;
	}

	private Path createCurlEdgePath() {
		Path p = new Path();
		p.moveTo(mA.x, mA.y);
		p.lineTo(mD.x, mD.y);
		p.lineTo(mE.x, mE.y);
		p.lineTo(mF.x, mF.y);
		p.lineTo(mA.x, mA.y);
		return p;
	}

	/**
	 * Uses only mMovement.x: A sits on the y=height edge, movement in from width, and D lies on
	 * the x=width edge while A is past the middle, otherwise on y=0. Width 800, height 480 and
	 * movement 200 give A (600,480), D (800,320), angle 2·atan(160/200), F 200 from A along that
	 * angle, and E equal to D.
	 */
	private void doSimpleCurl() {
		mA.x = width - mMovement.x;
		mA.y = height;
		mD.x = 0;
		mD.y = 0;
		if (mA.x > (width / 2)) {
			mD.x = width;
			mD.y = height - (width - mA.x) * height / mA.x;
		} else {
			mD.x = 2 * mA.x;
			mD.y = 0;
		}
		double angle = 2 * Math.atan((height - mD.y)
				/ (mD.x + mMovement.x - width));
		double cosb = Math.cos(angle);
		double sinb = Math.sin(angle);
		double length = mMovement.x;
		mF.x = (float) (width - mMovement.x + length * cosb);
		mF.y = (float) (height - length * sinb);
		if (mA.x > (width / 2)) {
			mE.x = mD.x;
			mE.y = mD.y;
		} else {
			// E lies width minus D.x from D along the fold angle, the same distance D is from
			// corner C.
			mE.x = (float) (mD.x + (width - mD.x) * cosb);
			mE.y = -(float) ((width - mD.x) * sinb);
		}
	}

	private void drawBackground(Canvas canvas, Rect r, Paint paint) {
		Path path1 = createBackgroundPath();
		canvas.save();
		canvas.clipPath(path1);
		canvas.drawBitmap(mBackground.getBitmap(), null, r, paint);
		canvas.restore();
	}

	private void drawCurlEdge(Canvas canvas) {
		Path path = createCurlEdgePath();
		canvas.drawPath(path, mCurlEdgePaint);
	}

	private void drawForeground(Canvas canvas, Rect r, Paint paint) {
		canvas.drawBitmap(mForeground.getBitmap(), null, r, paint);
	}

	public void ResetClipEdge() {
		mMovement.x = 0;
		mMovement.y = 0;
		mA = new Vector2D(0, 0);
		mB = new Vector2D(width, height);
		mC = new Vector2D(width, 0);
		mD = new Vector2D(0, 0);
		mE = new Vector2D(0, 0);
		mF = new Vector2D(0, 0);
		mOrigin = new Vector2D(0, 0);
	}

	@Override
	public void cleanup() {
		Texture.releaseTexture(mForeground);
		Texture.releaseTexture(mBackground);

		if (null != curlBitmap) {
			curlBitmap.recycle();
			curlBitmap = null;
		}
	}

	@Override
	public float getCurlValue() {
		return curlValue;
	}

	@Override
	public void setCurlValue(float val) {
		curlValue = val;
		mMovement.x = (float) curlValue;
		mMovement = CapMovement(mMovement, false);
		doSimpleCurl();
		setCurlImage();
		if (getImage() != null) {
			getImage().retain();
		}
		setImage(Texture.fromBitmap(curlBitmap));
	}
}
