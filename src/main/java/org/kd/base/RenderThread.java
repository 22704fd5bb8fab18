package org.kd.base;

import android.graphics.Canvas;
import android.os.Looper;

/**
 * Rendering acts as separate thread, to free main thread
 */
class RenderThread extends Thread {

	private RenderListener renderer;
	
	/**
	 * Surface view being drawn to */
	final KDSurfaceView surfaceView;
	
	/**
	 * Indicates that rendering is paused*/
	private boolean pauseRequested;
	
	/**
	 * Indicates that thread was stopped */
	private boolean stopped = false;
	
	/**
	 * Indicates if view is focused*/
	private boolean focused;

	/**
	 * When set, rendering continues even while the view is not focused */
	private boolean renderBlocked;

	/**
	 * Indicates if surface is created */
	private boolean surfaceReady;
	
	private int width = 0;
	private int height = 0;
		
	private void renderLoop() throws InterruptedException {

		// Both start true so the first frame initializes the layers and applies the size.
		boolean needSizeReset = true, needInit = true;
		
		int w = 0, h = 0;
		Canvas canvas = null;
		// Try to keep the lock short.
		while ( stopped == false ) {
			
			boolean pause;
			synchronized ( this ) {
				pause = pauseRequested;
				
				// A pause forces layer init and a resize on the first frame after resuming.
				if ( pause ) {
					needSizeReset = true;
					needInit = true;						
				}
				
				if ( shouldWait() ) {
					// Re-checked in a loop because wait can return spuriously or on an unrelated
					// notify.
					while ( shouldWait() ) {
						wait();
					}
				}

				if ( stopped ) {
					break;
				}

				// Read and cleared under the same lock setSize uses, so a size change is never
				// lost.
				boolean needBlit = surfaceView.needsRedraw;
				w = width;
				h = height;
				surfaceView.needsRedraw = false;
				
				if ( pause ) {
					needBlit = true;
				}
				if ( needBlit ) {
					needSizeReset = true;
				}
			}

			try {
				// lockCanvas may return null when the surface is not valid; the finally block only
				// unlocks a non-null canvas.
				canvas = surfaceView.holder.lockCanvas( null );

				synchronized ( surfaceView.holder ) {
					if ( needInit ) {
						
						( (GameRenderer) renderer ).initLayers(canvas);
						
						needInit = false;
					} 
					
					if ( needSizeReset ) {
						( (GameRenderer) renderer ).resize( w, h, false );
						
						needSizeReset = false;
					}
					
					// Nothing is drawn until a positive size has arrived through setSize.
					if ( w > 0 && h > 0 ) {
						
						if( ( (GameRenderer)renderer ).gameEngine != null )
						{
							( (GameRenderer)renderer ).gameEngine.onProcess( canvas, false );
						}
					
						if( ( (GameRenderer)renderer ).secondaryEngine  !=  null )
						{
							( (GameRenderer)renderer ).secondaryEngine.onProcess( canvas, true );
						}
						
						( (GameRenderer) renderer ).drawFrame( canvas );
					}					
				}
			} finally {
				// do not leave 'canvas' in a lock state!!!
				if ( canvas != null ) {
					surfaceView.holder.unlockCanvasAndPost( canvas );
				}
			}
		}
	}
	
	RenderThread( KDSurfaceView surfaceView, RenderListener renderer ) {
		super();
				
		this.surfaceView = surfaceView;
		this.renderer = renderer;
		
		setName( "KDThread" );
	}
	
	/**
	 * Our conditions and their states (RenderThread instance) for wait have cummulated.
	 * 
	 * @return Info if render thread should wait because of a condition. */
	private boolean shouldWait() { 
		// Waits while paused, while unfocused unless renderBlocked is set, or while no surface
		// exists; never waits once stopped.
		return ( pauseRequested
				|| !( focused || renderBlocked ) 
				|| !surfaceReady )
				&& stopped == false;
	}
	
	public void unblockRender() {
		synchronized ( this ) {
			renderBlocked = false;
		}
	}
	
	public void blockRender() {
		synchronized ( this ) {
			renderBlocked = true;
			notify();
		}
	}
	
	/**
	 * No notify here: pausing only adds a wait condition, which is checked at the top of the next
	 * loop pass.
	 */
	public void pauseRendering() {
		synchronized ( this ) {
			pauseRequested = true;
		}
	}
	
	public void resumeRendering() {
		synchronized ( this ) {
			pauseRequested = false;
			notify();
		}
	}
	
	public void setFocused( boolean value ) {
		synchronized ( this ) {
			focused = value;
			// Only gaining focus can end a wait, so only then is the thread notified.
			if ( value ) {
				notify();
			}
		}
	}
	
	public void setSize( int w, int h ) {
		synchronized ( this ) {
			width = w;
			height = h;
			surfaceView.needsRedraw = true;
		}
	}
	
	public void stopThread() {
		synchronized ( this ) {
			stopped = true;
			notify();
		}
		
		try {
			// Blocks the caller until renderLoop returns; if the join is interrupted, the
			// interrupt flag is restored.
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt(); // set interrupt flag
		}
	}
	
	/**
	 * Surface is created - allow painting */
	public void setSurfaceReady() {
		synchronized ( this ) {
			surfaceReady = true;
			notify();
		}
	}
	
	/**
	 * Surface is gone - forbid painting */
	public void setSurfaceGone() {
		synchronized ( this ) {
			surfaceReady = false;
			notify();
		}
	}

	@Override
	public void run() {
		// prevent no-loop exceptions
		Looper.prepare(); 
		
		try {
			renderLoop();
		} catch ( InterruptedException e ) {
		}
	}
}
