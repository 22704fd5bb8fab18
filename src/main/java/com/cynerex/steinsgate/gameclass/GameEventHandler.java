/*
 * Carries out the engine's view and playback work, chosen by msg.what: starting and stopping
 * movies, opening and closing an in-app web view, showing a spinning waiting overlay, adding and
 * removing an OpenGL effect view, and running script or BGM callbacks. Every case reads and writes
 * fields of the GameEngine held in outer. The listeners created here (movie completion, movie
 * prepared, web close) reach back through this handler's outer field. Cases come in pairs that
 * undo each other (0/1, 2/3, 12/13, 14/15). Any exception inside a case is caught and dropped,
 * which ends handling of that message.
 */
package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrinia.steinsgate.R;
import com.cynerex.steinsgate.interfaceclass.MovieView;
import com.cynerex.steinsgate.interfaceclass.PreviewView;
import com.cynerex.steinsgate.opengl.DDOpenglView;
import com.cynerex.steinsgate.opengl.MatrixPaletteRenderer;

import app.paths.StoragePaths;
import org.kd.base.GameRenderer;

import java.util.HashMap;
import java.util.Vector;

class GameEventHandler extends Handler
{
	/**
	 * Engine whose views, flags and variables every case works on; MovieCompletionListener,
	 * MoviePreparedListener and WebCloseClickListener read it as handler.outer.
	 */
	final GameEngine outer;
	
	GameEventHandler(GameEngine ge)
	{
		this.outer = ge;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		try
		{
			// Case 0 starts a movie. msg.obj must be a HashMap; its values are converted through
			// GlobalMacro, so a missing key yields whatever those converters return for null.
			if(msg.what == 0)
			{
				final HashMap messageData = (HashMap)msg.obj;
				final String movieName = GlobalMacro.toStringAny(messageData.get("movieName"));
				final boolean bFade = GlobalMacro.ObjectToBoolean(messageData.get("bFade"));
				final int layer = GlobalMacro.ObjectToInt(messageData.get("_layer"));
				final int repeat = GlobalMacro.ObjectToInt(messageData.get("_repeat"));
				final boolean miniSize = GlobalMacro.ObjectToBoolean(messageData.get("_miniSize"));
				
				outer.stopAllSound();

			    	String rootpath = StoragePaths.rootPath;
			    	// For example, movieName "OP01" gives rootPath + "movies1/OP01.mp4".
			    	String MovieFileName = rootpath + "movies1/" + movieName + ".mp4";
			    	// Any earlier player is stopped and detached first, so only one movie view
			    	// sits over the activity.
			    	if (outer.m_movPlayer != null)
			    	{
			    		if (outer.m_movPlayer.isPlaying() == true)
			    			outer.m_movPlayer.stopPlayback();
			    		
			    		if (outer.m_movPlayer.getParent() != null) 
			    		{
			    			((ViewGroup)(outer.m_movPlayer.getParent())).removeView(outer.m_movPlayer);
			    			outer.m_movPlayer = null;
			    		}
			    	}

					// init movie player
					outer.m_movPlayer = new RepeatableVideoView(GameRenderer.activity,outer);
					outer.m_movPlayer.setVideoPath(MovieFileName);
					outer.m_movPlayer.setKeepScreenOn(true);
					outer.m_movPlayer.setBackgroundColor(Color.TRANSPARENT);
					outer.m_movPlayer.requestFocus();
					// MoviePreparedListener reads this field; a value of 1 makes the player loop.
					outer.m_movPlayer.repeatMode = repeat;
					
					int nPhase =  outer.getGamePhase();
					// Names starting with "TL" never get the extra DelayedMovieStarter thread;
					// other names get it only in game phases 15, 16 and 29.
					if( !movieName.startsWith("TL")
						&&  ( nPhase == 16 || nPhase == 15 || nPhase == 29 ) )
					{
						Thread t = new Thread(new DelayedMovieStarter(this));
			    		t.start();
					}
					
			    	outer.setFlag(1236, true);
			    	// 800x480 design units are scaled to the screen and centred, the same frame
			    	// used for every overlay this handler adds.
			    	FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(GameRenderer.scaleToScreen(800.0F, true),GameRenderer.scaleToScreen(480.0F, true), Gravity.CENTER);
					
			    	GameRenderer.activity.addContentView(outer.m_movPlayer, p);
					outer.m_movPlayer.setTag(layer);

			    	
					// Both listeners are attached before start, so preparation and completion
					// events from this player reach the engine through this handler.
					MediaPlayer.OnCompletionListener lsn1 = new MovieCompletionListener(this);
					outer.m_movPlayer.setOnCompletionListener(lsn1);					

					MediaPlayer.OnPreparedListener lsn2 = new MoviePreparedListener(this);
					outer.m_movPlayer.setOnPreparedListener(lsn2);
					
					outer.m_movPlayer.start();
			    	
			    	// mark the movie as watched
					outer.m_database.setMovieFlag(movieName);
					
					// remember the game phase the movie was started in
					outer.m_movPlayer.setTag(nPhase);
					outer.setFlag(1823, true);
					// m_isViewBackuped is reset to 0 whenever a new movie begins.
					outer.m_isViewBackuped = 0;
					// outside phase 15, hold the script until the movie is playing
					if(outer.getGamePhase() != 15)
					{
						outer.m_bScriptRunDisable = true;
						// m_bScriptRunDisable is set before the observer thread starts, so the
						// script is held from the first moment.
						GameEngine.waitUntilMoviePlaying ms = new GameEngine.waitUntilMoviePlaying(outer);		
						Thread moviePlayObservThread = new Thread(ms);
						moviePlayObservThread.start();
					}
					
					// Paired with the releaseStorage call in case 1.
					StoragePaths.resetStorage();
			}
			else if(msg.what == 1) // stop movie
			{
				// Case 1 with no player still resumes sound, empties variable 507 and releases
				// storage, the same as the normal path.
				if(outer.m_movPlayer == null)
				{
					outer.resumeAllSound();	
					outer.setVarForKey(507, new Vector<Object>());
					
					StoragePaths.releaseStorage();
					
					return;
				}
				
				outer.m_pDisplay.removeMovieControl();
				
		    	// Only a player that is still playing is stopped and destroyed here; one that has
		    	// already stopped stays attached.
		    	if (outer.m_movPlayer.isPlaying() == true)
		    	{
		    		outer.m_movPlayer.stopPlayback();
		    		outer.destroyMoviePlayer();
		    	}
		    	
		    	outer.resumeAllSound();		    	
		    	
		    	outer.setVarForKey(507, new Vector<Object>());
				
				StoragePaths.releaseStorage();
			}
			else if(msg.what == 2)
			{
				// Case 2 opens an in-app web view on m_strWebUrl, so the URL must be set before
				// the message is sent.
				FrameLayout webLayout;
				LayoutInflater inflater;
				
				inflater = (LayoutInflater) GameRenderer.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				webLayout = (FrameLayout) inflater.inflate(R.layout.webview,null); 
				outer.m_webView = (WebView)webLayout.findViewById(R.id.webview);
				
				// A plain WebViewClient keeps link navigation inside this view instead of handing
				// it to a browser app.
				outer.m_webView.setWebViewClient(new WebViewClient());
				outer.m_webView.getSettings().setJavaScriptEnabled(true); 
				outer.m_webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				
				WebSettings webSettings = outer.m_webView.getSettings();
	        	webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

				outer.m_webView.loadUrl(outer.m_strWebUrl);
				final Button closeBtn = (Button)webLayout.findViewById(R.id.closebtn);
				closeBtn.setOnClickListener(new WebCloseClickListener(this));
				// clear the button label
				closeBtn.setText("");
				
				// Stays true until case 3 closes the view.
				outer.m_OpenWebView = true;
				GameRenderer.activity.addContentView(webLayout, new FrameLayout.LayoutParams(GameRenderer.scaleToScreen(800.0F, true),GameRenderer.scaleToScreen(480.0F, true), Gravity.CENTER));
			}
			else if(msg.what == 3)
			{
				// Case 3 closes the web view. Its parent is the inflated FrameLayout; removing
				// that layout from its own parent also removes the close button.
				if (outer.m_webView != null)
				{
					outer.m_webView.clearHistory();
					outer.m_webView.clearCache(true);
					outer.m_webView.clearView();
					outer.m_webView.clearFormData();

					ViewGroup webViewGroup = (ViewGroup)(outer.m_webView.getParent().getParent());
			   		webViewGroup.removeView((View)(outer.m_webView.getParent()));

			   		outer.m_webView = null;
				    
			   		outer.m_OpenWebView = false;
			   		
			   		// The phase is rolled back before the checks below, so they test the phase
			   		// that was active before the web view opened.
			   		outer.rollbackGamePhase();
			   		
			   		// m_initCount 1 makes the preview child (512) blink; m_initCount 2 reloads the
			   		// title view only when the rolled-back phase is 1.
			   		if(outer.m_initCount == 1)
			   		{
			   			PreviewView preView = (PreviewView)outer.m_pDisplay.getChild(512);
				   		if(preView != null)
				   			preView.blinkTouch();
			   		}
			   		else if(outer.m_initCount == 2)
			   		{
			   			if(outer.getGamePhase() == 1)
			   				outer.m_pDisplay.loadTitleView();
			   		}
				}
			}
			else if(msg.what == 6)
			{
			}
			else if(msg.what == 7)
			{
			}
			else if(msg.what == 10)
			{
				// Case 10 hands the address to an external browser through an ACTION_VIEW intent.
				Uri uri = Uri.parse("http://official-site.example"); 
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				GameRenderer.activity.startActivity(intent);
			}
			else if(msg.what == 11)
			{
				if (outer.m_phoneweblayout != null)
				{
					ViewGroup webViewGroup = (ViewGroup)(outer.m_phoneweblayout.getParent());
					webViewGroup.removeView(outer.m_phoneweblayout);
					outer.m_phoneweblayout = null;
				}
			}
			else if(msg.what == 12)
			{
				// Case 12 shows the waiting overlay; its text comes from the bundle key
				// "WAITTING_MESSAGE".
				LayoutInflater inflater;
				inflater = (LayoutInflater) GameRenderer.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				outer.m_pDisplay.m_waitingLayout = (FrameLayout) inflater.inflate(R.layout.waitting,null); 
				outer.m_pDisplay.m_waitingView = (ImageView)outer.m_pDisplay.m_waitingLayout.findViewById(R.id.waittingView);
				outer.m_pDisplay.m_waitingLayout.setBackgroundColor(Color.BLACK);
				
				Bundle bundle = msg.getData();
	        	String text = bundle.getString("WAITTING_MESSAGE");
	        	TextView mesView = (TextView)outer.m_pDisplay.m_waitingLayout.findViewById(R.id.msgTxt);
	        	mesView.setText(text);

				GameRenderer.activity.addContentView(outer.m_pDisplay.m_waitingLayout, new FrameLayout.LayoutParams(GameRenderer.scaleToScreen(800.0F, true),GameRenderer.scaleToScreen(480.0F, true), Gravity.CENTER));
				
				// The animation is created once and reused; reset clears its previous run before
				// it is set up again.
				if (outer.m_pDisplay.m_rotateani == null)
					outer.m_pDisplay.m_rotateani = new RotateAnimation(0f,359f, 
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF,0.5f);
	
	    		outer.m_pDisplay.m_rotateani.reset(); 
	    		// One full turn per 1000 ms around the view's centre; repeat count -1 means it
	    		// never stops, and the linear interpolator keeps the speed constant.
	    		outer.m_pDisplay.m_rotateani.setDuration(1000);
	    		outer.m_pDisplay.m_rotateani.setRepeatCount(-1);
	    		outer.m_pDisplay.m_rotateani.setInterpolator(new LinearInterpolator());
	    		
	    		outer.m_pDisplay.m_waitingView.startAnimation(outer.m_pDisplay.m_rotateani);
				
			}
			else if(msg.what == 13)
			{
				// This case expects an overlay from case 12; without one the null layout throws
				// and the catch ends the message.
				ViewGroup waitingViewGroup = (ViewGroup)(outer.m_pDisplay.m_waitingLayout.getParent());
				waitingViewGroup.removeView(outer.m_pDisplay.m_waitingLayout);
				outer.m_pDisplay.m_waitingView = null;
				outer.m_pDisplay.m_waitingLayout = null;
			}
			else if(msg.what == 14)
			{
				// Case 14 replaces any existing effect view. msg.obj must be the Bitmap given to
				// MatrixPaletteRenderer.
				if (outer.m_pDisplay.m_vw3DEffect != null)
				{
					ViewGroup webViewGroup = (ViewGroup)(outer.m_pDisplay.m_vw3DEffect.getParent());
					webViewGroup.removeView(outer.m_pDisplay.m_vw3DEffect);
					outer.m_pDisplay.m_vw3DEffect = null;
				}
				outer.m_isViewBackuped_3D = 0;
				
				// The view is tagged with the layer held in variable 3170.
				int layer = GlobalMacro.ObjectToInt(outer.VAR_INT_VALUE(3170,0,0));
				DDOpenglView displayView = new DDOpenglView(GameRenderer.activity);
				displayView.setTag(layer);
				GLSurfaceView.Renderer mRenderer = new MatrixPaletteRenderer(GameRenderer.activity, (Bitmap)msg.obj);
  
				displayView.setRenderer(mRenderer);
				outer.m_pDisplay.m_vw3DEffect = displayView;
				GameRenderer.activity.addContentView(displayView, new FrameLayout.LayoutParams(GameRenderer.scaleToScreen(800.0F, true),GameRenderer.scaleToScreen(480.0F, true), Gravity.CENTER));
			}
			else if(msg.what == 15)
			{
				if (outer.m_pDisplay.m_vw3DEffect != null)
				{
					ViewGroup webViewGroup = (ViewGroup)(outer.m_pDisplay.m_vw3DEffect.getParent());
					webViewGroup.removeView(outer.m_pDisplay.m_vw3DEffect);
					outer.m_pDisplay.m_vw3DEffect = null;
				}
			}
			else if (msg.what == 100)
			{
				outer.runBGMSeekCallback();
			}
			else if (msg.what == 16)
			{
				// Case 16 detaches the movie view without stopping it and clears isMoviePlaying on
				// the MovieView child (8448).
				if (outer.m_movPlayer == null)
				    return;

				if (outer.m_movPlayer.getParent() != null)
				{
					((ViewGroup)(outer.m_movPlayer.getParent())).removeView(outer.m_movPlayer);
					outer.m_movPlayer = null;
					MovieView movvw = (MovieView)outer.m_pDisplay.getChild(8448);
					if (movvw != null)
						movvw.isMoviePlaying = false;
				}
			}
			else if (msg.what == 30)
			{
				// Case 30 stops the movie and runs the script; the script is run even when no
				// player exists.
				outer.m_pDisplay.removeMovieControl();

				if (outer.m_movPlayer != null)
				{
					// The completion listener is removed before stopping, so this player can no
					// longer reach myMovieFinishedCallback.
					outer.m_movPlayer.setOnCompletionListener(null);
					outer.m_movPlayer.stopPlayback();

					// The tag holds the game phase stored when case 0 started the movie, so a
					// movie started in phase 15 rolls the phase back.
					int id = GlobalMacro.ObjectToInt(outer.m_movPlayer.getTag());

					outer.resumeAllSound();

					if (id == 15) outer.rollbackGamePhase();

					// The phase is tested after any rollback above.
					if (outer.getGamePhase() == 1) outer.m_pDisplay.animationPreview();
				}
				outer.runScript();
			}
			else if (msg.what == 31)
			{
				// Case 31 runs the script without touching the movie.
				outer.runScript();
			}
		}
		catch(Exception e){
		}
	
	}
}
