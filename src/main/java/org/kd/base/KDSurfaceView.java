package org.kd.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.input.KeyDispatcher;
import app.input.TouchDispatcher;
import app.paths.StoragePaths;

/**
 * View where KD draws.
 * 
 */
public class KDSurfaceView extends SurfaceView 
	implements SurfaceHolder.Callback {

	/**
	 * Shared by every instance, created in startRendering and cleared on detach; until then the control
	 * methods below dereference null.
	 */
	private static RenderThread renderThread;
	
	SurfaceHolder holder;
	
	/**
	 * Indicates if a redraw is needed (e.g. when new size) */
	boolean needsRedraw;

	
	/**
	 * For managing touch events */
	private TouchDispatcher inputHandler;
	
	/**
	 * For managing keyboard events */
	private KeyDispatcher keyHandler;
	
	public KDSurfaceView( Context context ) {
		super( context );
		
		needsRedraw = true;
		
		initialize();
	}
	
	public KDSurfaceView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		initialize();
		
		needsRedraw = true;
	}

	/**
	 * Later calls, even from another view, keep the current thread and the view it was built with
	 * until that view is detached.
	 */
	public void startRendering( RenderListener renderer ) {
		String rootPath = StoragePaths.rootPath;
		
		if ( renderThread == null ) {
			renderThread = new RenderThread( this, renderer );
			renderThread.start();
		}
	}
	
	public void initialize() {
		
		holder = getHolder();
		holder.addCallback( this );
		holder.setType( SurfaceHolder.SURFACE_TYPE_GPU );
		
		inputHandler = TouchDispatcher.getInstance();
		keyHandler = KeyDispatcher.getInstance();
	}

	public void unblockRender() {
		renderThread.unblockRender();
	}
	
	public void blockRender() {
		renderThread.blockRender();
	}
	
	public void pauseRendering() {
		renderThread.pauseRendering();
	}
	
	/**
	 * Continue rendering. */
	public void resumeRendering() {
		renderThread.resumeRendering();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		renderThread.stopThread();
		renderThread = null;
	}
	
	/**
	 * Queues the key for the render thread, then holds the UI thread for up to 20 ms. The wait
	 * releases the GameRenderer monitor, so its synchronized accessors stay usable meanwhile.
	 * Interrupts are ignored, and the key is always reported as handled.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		
		keyHandler.queueEvent( event );
		
		synchronized (GameRenderer.getInstance()) {
			try {
				GameRenderer.getInstance().wait(20);
			} catch (InterruptedException e) {
			}
		}
		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// Same queue-then-wait-20-ms pattern as onKeyDown; every touch is reported as handled.
		inputHandler.queueEvent( event );
    	
    	synchronized (GameRenderer.getInstance()) {
			try {
				GameRenderer.getInstance().wait(20);
			} catch (InterruptedException e) {
			}
		}
		return true;
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasWindowFocus ) {
		super.onWindowFocusChanged(hasWindowFocus);
		renderThread.setFocused(hasWindowFocus);
	}

	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width,
			int height ) {

		renderThread.setSize(width, height);
	}

	@Override
	public void surfaceCreated( SurfaceHolder holder ) {
		renderThread.setSurfaceReady();
	}

	@Override
	public void surfaceDestroyed( SurfaceHolder holder ) {
		renderThread.setSurfaceGone();
	}
}
