/*
 * Draws its children rotated 270 degrees about the view's centre and maps touches into the
 * children's frame. onMeasure gives each child a square whose side is the larger dimension times
 * √2, and onLayout centres each child. dispatchDraw rotates the canvas before children draw.
 * dispatchTouchEvent passes each touch through adjustCoords and dispatches a rotated copy of the
 * event.
 */
package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

public class RotateLayout extends AbsoluteLayout {

	private static final float SQ2 = 1.41421356237309504880f;

    /**
     * mForward is replaced by the rotated canvas matrix on each draw and mReverse gets its
     * inverse; mTemp is a scratch pair reused on every touch.
     */
    private Matrix mForward = new Matrix();
    private Matrix mReverse = new Matrix();
    private float[] mTemp = new float[2];

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rotates the point about the view centre by the given angle, then mirrors both axes against
     * the width and height. In a 100×200 view at 270 degrees (sin -1, cos about 0), (0,0) becomes
     * (-50,150) and then (150,50).
     */
    protected void adjustCoords(float[] coords, float angleInDegrees) {
        double pi = Math.PI;
        float angleInRadians = (float) (angleInDegrees * pi / 180);
        float sina = (float) Math.sin(angleInRadians);
        float cosa = (float) Math.cos(angleInRadians);
        float x = coords[0];
        float y = coords[1];
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        x -= cx;
        y -= cy;
        float tx = x * cosa - y * sina + cx;
        float ty = x * sina + y * cosa + cy;
        coords[0] = Math.abs(getWidth() - tx);
        coords[1] = Math.abs(getHeight() - ty);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rotating first means the matrix read back includes the 270-degree turn.
        canvas.rotate(270, getWidth() / 2, getHeight() / 2);
        mForward = canvas.getMatrix();
        int right = canvas.getClipBounds().right;
        int left = canvas.getClipBounds().left;
        int bottom = canvas.getClipBounds().bottom;
        int top = canvas.getClipBounds().top;
        mForward.invert(mReverse);
        canvas.save();
        canvas.setMatrix(mForward);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent src) {
        float[] temp = mTemp;
        getTop();
        getLeft();
        temp[0] = src.getX();
        temp[1] = src.getY();
        adjustCoords(temp, 270);
        // Copies the source event with the rotated coordinates; the copy comes from
        // MotionEvent.obtain's pool, so it is recycled after dispatch.
        MotionEvent ev = MotionEvent.obtain(
                src.getDownTime(),
                src.getEventTime(),
                src.getAction(),
                temp[0], temp[1],
                src.getPressure(),
                src.getSize(),
                src.getMetaState(),
                src.getXPrecision(),
                src.getYPrecision(),
                src.getDeviceId(),
                src.getEdgeFlags());
        boolean handled = super.dispatchTouchEvent(ev);
        ev.recycle();
        return handled;
    }

    @SuppressLint("ParserError")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pw = getWidth();
        int ph = getHeight();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // Children are usually larger than this view, so the offsets go negative; a 282-pixel
            // child in a 100×200 view is placed at (-91,-41).
            int cl = (pw - width) / 2;
            int ct = (ph - height) / 2;
            view.layout(cl, ct, cl + width, ct + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.max(w, h);
        // children get a square as large as the diagonal, so they cover the view in any rotation
        int diag = (int) (size * SQ2);
        int spec = MeasureSpec.makeMeasureSpec(diag, MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.measure(spec, spec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
