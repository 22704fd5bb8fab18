package org.kd.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.input.KeyDispatcher;
import app.input.TouchDispatcher;
import engine.core.actions.Scheduler;
import app.util.text.TextBuilder;

import com.cynerex.steinsgate.gameclass.GameEngine;

import org.kd.layers.KDView;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.types.Color2;
import org.kd.types.Size;

/**
 * Displays graphics and animations defined using KDNodes (scenes graph).
 * 
 */
public class GameRenderer implements RenderListener {

	public static GameEngine gameEngine;
	public static GameEngine secondaryEngine;
	
	public static int screenMode;
	
	public static int layoutMode;
	
	public static int[] gammaTable;
	
	/**
	 * Runs once, for the static instance below, and also resets the static fields view, scale and
	 * gammaTable.
	 */
	protected GameRenderer() {
		view = null;
		screenSize = Size.zero();
		scale = 1;
		frameDuration = 1 / 60.0;
		savedFrameDuration = frameDuration; 
		showFps = false;
		frameCount = 0;
		paused = false;
		
		// object locks might come to play any time, 
		// so during initialization of these objects don't expect other objects (except this one) to use them
		synchronized (this) {
			state = 1;
		}
		
		this.setUserData( null );
		
		// 128 entries rising from 0 to 255 along 2x - x², using integer division. For example,
		// i=64 gives 255 - 63 = 192 and i=127 gives 506 - 251 = 255.
		gammaTable = new int[128];
		for ( int i = 0; i < gammaTable.length; i++ ) {
			gammaTable[i] = ( i * 510 / 128  ) - ( 255 * i * i / 128 / 128 );
		}
	}
	
	public static Activity activity = null;
	
	/**
	 * Main node (graph basis) */
	public static KDView view;

	private static GameRenderer instance = new GameRenderer();
	
	/**
	 * Screen size */
	private Size screenSize;

	public static float scale;

	/**
	 * These are time deltas in between of drawings */
	private double frameDuration;
	
	/**
	 * Sleep time carried over from frames that finished faster than the frame duration */
	private double sleepCarry = 0;

	/**
	 * Used when restoring from pause state */
	private double savedFrameDuration;
	
	private boolean showFps;
	private float fps;

	/**
	 * Layer for text displaying (fps) */
	private TextLayer topLayer, bottomLayer;
	
	private int frameCount;
	private float fpsAccumulator, deltaTime;

	private boolean paused;
	
	private int state;
	
	/**
	 * When rendering paused don't update screen as fast as possible, but only from time to time. 
	 * This prevents wasting power when device is sleeping */
	private final static double PAUSE_FRAMEDURATION = 1.0 / 4.0; // and keeps nice ui response
	
	/**
	 * To calculate delta time */
	private long lastFrameTime;	
	
	private TextBuilder textBuilder = new TextBuilder();
	
	/**
	 * Some data that can be sent from render thread. Can be used for example to signalize program end */
	private Object userData;

	public static KDSurfaceView surfaceView;
	
	/**
	 * Draws all contents of this and sub layers.
	 * 
	 * @param ct Parent canvas to work on */
	public void drawFrame( Canvas ct ) {
		TouchDispatcher.getInstance().dispatchQueuedEvents();
		KeyDispatcher.getInstance().dispatchPendingEvents();
		long time = System.currentTimeMillis();
		if ( lastFrameTime == 0 )
			lastFrameTime = time;
		// Clamped at zero so a backward clock step never feeds a negative delta to the scheduler.
		deltaTime = Math.max( 0.0f, ( time - lastFrameTime ) * 0.001f);
		lastFrameTime = time;
		// While paused, frames still draw but scheduled updates stop.
		if ( !paused ) 
			Scheduler.getInstance().update( deltaTime );
		ct.drawARGB(0, 0, 0, 0);
		
		// When auto or skip mode is on, or the phase is one of the listed values, only visit runs
		// instead of visit_all.
		if ( (gameEngine.isAuto() == false) && (gameEngine.isSkipping() == false) && (gameEngine.getGamePhase() != 7) && (gameEngine.getGamePhase() != 8) && (gameEngine.getGamePhase() != 16) && (gameEngine.getGamePhase() != 12) && (gameEngine.getGamePhase() != 29) && (gameEngine.getGamePhase() != 15) && (gameEngine.getGamePhase() != 27) && (gameEngine.getGamePhase() != 28) && (gameEngine.getGamePhase() != 502) && (gameEngine.getGamePhase() != 26) ) {
			view.visit_all(ct);
		} else {
			view.visit(ct);
		}
		// calculate and draw FPS
		if ( showFps ) {
			int data;
			
			frameCount++;
			fpsAccumulator += deltaTime;
			// Refreshed about every 0.1 s. The text shows the integer part and one truncated
			// decimal, so 59.87 becomes "59.8".
			if ( fpsAccumulator > 0.1f ) {
				fps = frameCount / fpsAccumulator;
				fpsAccumulator = 0;
				frameCount = 0;
				
				data = (int) fps;
				textBuilder.clear();
				textBuilder.appendInt( data );
				textBuilder.appendChar('.');
				textBuilder.appendInt( (int)(( fps - data ) * 10.0f) );
				
				topLayer.setText( textBuilder );
			}
			ct.save();
			topLayer.transform( ct );
			topLayer.draw( ct );
			ct.restore();
		}
		
		// The shortfall builds up across fast frames and is cleared only by a frame slower than
		// frameDuration. At 1/60 s with a 10 ms frame, the carry grows by about 6.7 ms and the
		// thread sleeps 6 ms.
		if ( frameDuration >= deltaTime ) {
			// In case performance is to good (frame would take shorter time than frameDuration) slow it down to save phone's battery
			sleepCarry += frameDuration - deltaTime;
			SystemClock.sleep( (long)(sleepCarry * 1000) );
		} else {
			sleepCarry = 0;
		}
	}
	
	/**
	 * This method is a callback! 
	 * Called when application is paused, for example when other 
	 * activity is brought on top. */
	public void onPause() {
		GameEngine engine = gameEngine;
		if (engine != null) {
			engine.onPause();
		}

		engine = secondaryEngine;
		if( engine != null ) {
			engine.onPause();
		}
		
		surfaceView.pauseRendering();
		// Guarded so a second onPause does not overwrite the saved duration with
		// PAUSE_FRAMEDURATION.
		if ( !paused ) {
			savedFrameDuration = frameDuration;
			frameDuration = PAUSE_FRAMEDURATION;
			paused = true;
		}
	}
	
	/**
	 * This method is a callback! 
	 * Called when application must resume from another activity. 
	 * Don't call it in other situations. */
	public void onResume() {

		GameEngine engine = gameEngine;
		if (engine != null) {
			engine.onResume();
		}

		engine = secondaryEngine;
		if( engine != null ) {
			engine.onResume();
		}

		surfaceView.resumeRendering();
		if ( paused ) {
			frameDuration = savedFrameDuration;
			// Restarting the clock and zeroing the delta keeps the time spent paused from reaching
			// the scheduler as one huge step.
			lastFrameTime = System.currentTimeMillis();
			paused = false;
			deltaTime = 0;
		}
	}
	
	/**
	 * Init all layers - Fill texture objects with textures.
	 * Should be called in the very beginning */
	public void initLayers(Canvas canvas) {
		
		// The render loop calls this again after each pause; the null checks keep the existing
		// layers.
		if ( topLayer == null ) {
			topLayer = new TextLayer();
			
			topLayer.setFrame( 0, 450, 70, 26 );
			topLayer.setFont( "DroidSans", 24 );
			topLayer.setAlignment( TextAlignment.LEFT );
			topLayer.setTextColor( Color2.white );
			topLayer.setText( "00.0" );
		}
		
		if ( bottomLayer == null ) {			
			bottomLayer = new TextLayer();
			
			bottomLayer.setFrame( 10, 10, 800, 26 );
			bottomLayer.setFont( "DroidSans", 16 );
			bottomLayer.setAlignment( TextAlignment.LEFT );
			bottomLayer.setTextColor( Color2.gray );
			bottomLayer.setText( "" );
		}
	}
	
	public boolean attachView( android.view.View view ) {
				
		WindowManager wm = activity.getWindowManager();
		
		screenSize.width = wm.getDefaultDisplay().getWidth();
		screenSize.height = wm.getDefaultDisplay().getHeight();
		
		// The view must be a KDSurfaceView. Rendering starts only when a different view is
		// attached.
		if (surfaceView != view) {
			surfaceView = (KDSurfaceView) view;
			
			surfaceView.startRendering( this );
			surfaceView.getHolder().setFormat( PixelFormat.TRANSLUCENT );	
		}
		
		TouchDispatcher.getInstance().setEnabled(true);
		return true;
	}

	/**
	 * Find out what is scale of particular orientation and resize views*/
	public void resize( float width, float height, boolean isLandscape ) {

		// Non-positive sizes leave the stored size and scale unchanged.
		if (width <= 0 || height <= 0)
			return;
		
		screenSize.width = width;
		screenSize.height = height;
		
		// finish() does not return early, so the scale below is still computed.
		if ( screenMode == 1 && width < 800 ) {
			activity.finish();
		}

		// that is scale of view based on screen dimensions
		float scaleX, scaleY;
		// The layout base is 800x480. With layoutMode 1, 1280x720 gives min(1.6, 1.5) = 1.5.
		// Otherwise any width of 800 or more gives 1.0, and 640x400 gives min(0.8, 0.83) = 0.8.
		scaleX = width / 800;
		scaleY = height / 480;
		
		if ( layoutMode == 1 ) {
			scale = Math.min( scaleX, scaleY );
		} else if ( screenMode == 1 && width >= 800  ) {
			scale = 1.0f;
		} else if ( width >= 800  ) {
			scale = 1.0f;
		} else {
			scale = Math.min( scaleX, scaleY );
		}
		
		if ( view != null ) { 
			view.setFrame( 0, 0, (int) 800, (int) 480 );
			
			view.setCenter( screenSize.width / 2, screenSize.height / 2 );
			// The render thread always passes false here, so it always applies the scale.
			if ( isLandscape == false ) {
				view.setScale( scale );
			}
		}
	}
	
	public static boolean isNetworkAvailable() {
		Activity act = activity;
		if( act != null ) {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) act.getSystemService( Context.CONNECTIVITY_SERVICE );
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
		
		return false;
	}
	
	/**
	 * Converts value from generic resolution (800x480), e.g. sizes and positions of icons 
	 * used when drawing must be converted to this before use */
	public static int scaleToScreen( float value, boolean toInt ) {
		return toInt ? (int) ( value * scale ) : (int) value;
	}

	public boolean onKeyEvent( KeyEvent e ) {
		if ( KeyDispatcher.getInstance().isEnabled() == false )
			return false;
		
		KeyDispatcher.getInstance().queueEvent( e );
    	
    	return true;
	}

	/**
	 * Set top KDNode - the one that is put into graph */
	public void setView( KDView view ) {
		this.view = view;
		view.setCenter( screenSize.width / 2, screenSize.height / 2 );
	}
	
	/** 
	 * Set draw interval */
	public void setFrameDuration( double frameDuration ) {
		this.frameDuration = frameDuration;
	}
	
	/**
	 * Synchronized because it is read and written from different threads; the same holds for
	 * state.
	 */
	public synchronized void setUserData( Object userData ) {
		this.userData = userData;
	}
	
	public void setShowFps( boolean value ) {
		showFps = value;
	}
	
	/**
	 * Set renderer state */
	public synchronized void setState( int value ) {
		state = value;
	}

	
	public Size getScreenSize() {
		return Size.make( screenSize.width, screenSize.height );
	}
	
	public synchronized Object getUserData() {
		return userData;
	}
	
	/**
	 * Return renderer state */
	public synchronized int getState() {
		return state;
	}
	
	public static GameRenderer getInstance() {
		return instance;
	}
}
