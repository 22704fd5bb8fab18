/*
 * Shows a full-screen 800x480 debug panel made of a one-line script status header and a scrolling
 * text listing of view layers. upDateData rebuilds the listing from two layer lists, separated by
 * a line that names the engine display's capture layer. updateSciptInfo rewrites the header.
 * initDebugView must run first, because both methods use the subviews it creates.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;

import com.cynerex.steinsgate.gameclass.BGLayer;
import com.cynerex.steinsgate.gameclass.CHALayer;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.util.List;

import app.script.ScriptHelper;

import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLabelLayer;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.types.Color2;

/**
 * デバグ用ビュークラス
 *
 */
public class DebugView extends KDView {
	public ScrollLabelLayer debugContent;
	public TextLayer scriptInfo;
	public GameEngine m_pEngine;
	
	/**
	 * Set to -1 by initLayout; no other method here reads or writes it.
	 */
	public int m_nUpdateNo;
	
	/**
	 * デバグビューの初期化
	 * 
	 * @param engine
	 */
	public void initDebugView( GameEngine engine) {
		Activity activity = GameRenderer.activity;
		
		setFrame( 0,0,(int)(800), (int)(480));
		m_pEngine = engine;
		
		String DroidSansFont_ = "DroidSans";
		
		setColor(Color2.background);
		setTag( 0xf000);
		
		initLayout();
		
		// Touch handling is turned off for the panel itself.
		setIsTouchEnabled(false);
		
		debugContent = new ScrollLabelLayer();
		
		debugContent.setFrame(10, 50, 600, 470);
		debugContent.label.setFont(DroidSansFont_, 16);
		debugContent.setLabelColor(Color2.textColor);
		debugContent.setColor(Color2.background);
		debugContent.setLabelAlignment(TextAlignment.LEFT);
		debugContent.setOpacity(255);
		addSubview(debugContent);
		
		scriptInfo = new TextLayer();
		scriptInfo.setFrame(10, 0, 780, 30);
		scriptInfo.setFont(DroidSansFont_, 14);
		scriptInfo.setTextColor(Color2.textColor);
		scriptInfo.setAlignment(TextAlignment.CENTER);
		scriptInfo.setColor(Color2.background);
		addSubview(scriptInfo);
	}
	
	public void initLayout() {
		m_nUpdateNo = -1;
	}
	
	/**
	 * Each listed layer that is visible with nonzero opacity becomes a line "debugInfo(tag)".
	 * Background layers append their image buffer after a colon, and character layers append their
	 * first image. The whole text is rebuilt on every call and replaces the label.
	 */
	public void upDateData(List list, List list2) {
		String strInfo = "";
		if (list!=null) {
			Object[] ar = list.toArray();
			int size = ar.length;
			for (int i=0; i<size; i++) {
				KDView layer = (KDView)ar[i];
				String info = (String) layer.getValue("debugInfo");
				if (layer instanceof BGLayer) {
					BGLayer bg = (BGLayer) layer;
					info += ":" + bg.imageBuffer;
				} else if (layer instanceof CHALayer) {
					CHALayer cha = layer instanceof CHALayer ? (CHALayer)layer : null;
					info += ":" + cha.images[0];
				}
				if (layer.getVisible() && layer.getOpacity()!=0) {
					strInfo = ScriptHelper.startBuilder(strInfo).append(String.format("%s(%d)\n", info,layer.getTag())).toString();
				}
			}
		}
		// The separator line carries the capture layer's debugInfo, or an empty string when there
		// is no capture layer.
		KDView capture_ = m_pEngine.m_pDisplay.m_captureLayer;
		String captureString = "";
		if (capture_ !=null) {
			captureString = (String) capture_.getValue("debugInfo");
		}
		
		strInfo = ScriptHelper.startBuilder(strInfo).append(String.format(ScriptHelper.concat3("---------------", captureString,"------------------\n"))).toString();
		
		if (list2!=null) {
			Object[] ar = list2.toArray();
			int size = ar.length;
			for (int i=0; i<size; i++) {
				KDView layer = (KDView)ar[i];
				String info = (String) layer.getValue("debugInfo");
				if (layer instanceof BGLayer) {
					BGLayer bg = (BGLayer) layer;
					info += ":" + bg.imageBuffer;
				} else if (layer instanceof CHALayer) {
					CHALayer cha = layer instanceof CHALayer ? (CHALayer)layer : null;
					info += ":" + cha.images[0];
				}
				// Unlike the first list, layers in the second list appear only when their debug
				// text is non-null and non-empty.
				if (info!=null && info.length()!=0 && layer.getVisible() && layer.getOpacity()!=0) {
					strInfo = ScriptHelper.startBuilder(strInfo).append(String.format("%s(%d)\n", info,layer.getTag())).toString();
				}
			}
		}
		
		debugContent.setLabelText(strInfo);
	}
	
	public void updateSciptInfo(String msg,int updateNo) {
		// The header reads memory usage, then the message, then the update number in brackets.
		scriptInfo.text = String.format("%s %s [%d]", GlobalMacro.getMemoryUse(),msg,updateNo);
	}
	
}
