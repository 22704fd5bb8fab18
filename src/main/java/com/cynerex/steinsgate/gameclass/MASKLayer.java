/*
 * Draws a coloured mask layer whose colour, opacity and depth come from engine script variables.
 * initWithEngine gives each mask index its own variable block, and drawMask reads that block and
 * reinserts the layer into the display. A nonzero fadetime pauses the current script engine and
 * tweens opacity; animationDidStop then clears the animate flag and resumes that engine.
 */
package com.cynerex.steinsgate.gameclass;

import android.app.Activity;

import engine.core.actions.instant.CallbackAction;
import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.SequenceAction;

import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.types.Color2;

public class MASKLayer extends KDView
{
	public GameEngine m_pEngine;
	public GameEngine m_pStopedEngine;
	public int m_nMASKSVar_MASKCOL;
	public int m_nMASKSVar_MASKALP_OFS;
	public int m_nMASKIndex;
	public void drawMask(int fadetime) 
	{
		setValue("redrawGLContent",null);
		int offsetAlpha = SV(m_nMASKSVar_MASKALP_OFS);
			
		// The block holds three consecutive variables from its base: +0 is the colour, +1 the
		// alpha and +2 the layer depth, which becomes the tag.
		int layerDepth = SV(m_nMASKSVar_MASKCOL + 2);
		int maskAlpha = SV(m_nMASKSVar_MASKCOL + 1);
		int  maskColor = SV(m_nMASKSVar_MASKCOL + 0);
		if (m_pEngine.isSkipping())
			fadetime = 0;
		removeFromParentAndCleanup(false);
		setMaskColor(maskColor);
		setTag(layerDepth);
		m_pEngine.m_pDisplay.insertLayer(this);
		if(m_pEngine.m_pDisplay.m_specialEffect!=null && m_nMASKIndex==2)
		{ 
			     setIsHidden(false);
		}
		if (fadetime!=0)
		{
			// The tween lasts fadetime/60, so 30 gives 0.5; the flag at index+16, for example 18
			// for mask 2, is set here and cleared in animationDidStop.
			m_pStopedEngine = m_pEngine.m_pDisplay.m_pCurrentEngine;
			m_pStopedEngine.stopScript();
			SequenceAction seq1=SequenceAction.actions(
					AlphaToAction.action(fadetime/60.0f,GlobalMacro.checkOpacity(maskAlpha+offsetAlpha)),
					CallbackAction.action(this,"animationDidStop",m_pStopedEngine));
			m_pEngine.m_pDisplay.setAnimateFlagWithIndex(m_nMASKIndex+8+8);
			runAction(seq1);
		}
		else
		{
			Activity activity = GameRenderer.activity;
			setFrame(0.0f,0.0f,Layout.GAME_LAYER_WIDTH,Layout.READ_MODE_Y);
			opacity_ = GlobalMacro.checkOpacity(maskAlpha+offsetAlpha);
		}
	}
	 
	public void setMaskColor(int maskColor) {
		int r=GlobalMacro.RED(maskColor);
		int g=GlobalMacro.GREEN(maskColor);
		int b=GlobalMacro.BLUE(maskColor);
		this.setColor(new Color2(r, g, b));
	}

	        public void  animationDidStop(Object sender, Object engine)
	        { 
	            m_pEngine.m_pDisplay.resetAnimateFlagWithIndex(m_nMASKIndex+8+8);
	            m_pEngine.m_pDisplay.runScriptIfAnimationEnded(m_pStopedEngine);
	        }
	        private int SV(int index)
	        {
	                return GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(index));
	        }
	  
			@Override
			public void cleanup() {
				super.cleanup();
				m_pStopedEngine = null;
				m_pEngine = null;
				removeAllChildren(true);
			}
 
			public void initWithEngine(GameEngine engine, int index) 
			{
				m_nMASKIndex = index;
				m_pEngine = engine;
				// Blocks sit 7 apart, so index 2 uses variables 2343 to 2345 for colour, alpha and
				// depth, and 1484 for the alpha offset.
				m_nMASKSVar_MASKCOL = 2329 + (index * 7);
				m_nMASKSVar_MASKALP_OFS = index + 1482;
				setOpacity(0);
				setFrame(0.0f,0.0f,Layout.GAME_LAYER_WIDTH,Layout.READ_MODE_Y);

		    }
}
