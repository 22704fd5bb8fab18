/*
 * Builds one tile of the CG album from a numeric tag, or a placeholder image when the tag is past
 * the table. The tag is split into page and slot, which index cgDataTable to find the first event
 * number of the CG and how many consecutive events belong to it. The database "Check" flag of that
 * first event picks the thumbnail images and decides whether the tile responds to taps. A label
 * shows how many of the grouped events are checked. A tap is passed to the parent AlbumPage, but
 * only in game phase 14.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Rect2;

public class AlbumThumb extends KDView {
	public GameEngine	m_pEngine;	// 引擎指针
	public AlbumPage	m_pParent;
	
	/**
	 * Both are derived in initAlbumThumb from the tag: the page is tag/12 and the slot is tag%12,
	 * so pages hold 12 tiles.
	 */
	public int	m_nPage;
	public int	m_nThumbNo;
	
	public static final int	THUMB_WIDTH = 215;
	public static final int	THUMB_HEIGHT = 110;
	public static final int	NUM_X = 95;
	public static final int	NUM_Y = 62;
	public static final int	NUM_W = 50;
	public static final int	NUM_H = 20;
	public static final int	IMAGE_RECT_X = 194;
	public static final int	IMAGE_RECT_Y = 110;
	public static final int	IMAGE_RECT_W = 192;
	public static final int	IMAGE_RECT_H = 108;
	public static final int IMAGE_RECT_X1 = 775;	
	
	/**
	 * Each row is {first event number, number of consecutive events}, and the rows are listed in
	 * tile order. There are 77 rows, which matches the iTag < 77 test in initAlbumThumb.
	 */
	public static final int[][]	cgDataTable = {
												{0, 1},{1, 1},{2, 1},{3, 4},{7, 1},{8, 1},{9, 1},{10, 1},
												{11, 2},{13, 1},{14, 1},{15, 1},{16, 2},{41, 1},{43, 4},{47, 1},
												{49, 1},{58, 1},{50, 1},{53, 1},{59, 1},{60, 1},{54, 1},{55, 1},
												{56, 1},{57, 1},{61, 1},{62, 1},{63, 2},{65, 2},{67, 3},{70, 1},
												{71, 1},{72, 1},{73, 1},{74, 1},{75, 1},{76, 2},{78, 1},{87, 1},
												{79, 1},{80, 1},{81, 1},{85, 1},{86, 1},{82, 1},{83, 2},{18, 1},
												{19, 1},{20, 2},{22, 1},{23, 1},{24, 2},{26, 1},{27, 1},{28, 1}, 
												{29, 1},{31, 2},{40, 1},{33, 2},{35, 3},{38, 2},{88, 1},{89, 1}, 
												{90, 1},{91, 1},{92, 2},{108, 1},{94, 2},{96, 2},{98, 1},{99, 2}, 
												{101, 1},{102, 3},{105, 2},{107, 1},{109, 2},
												};
	
	// 初始化函数
	public void initAlbumThumb(GameEngine pEngine, AlbumPage page, int iTag)
	{
		Activity activity = GameRenderer.activity;
		setFrame((int)(0.0), (int)(0.0), (int)(800.0), (int)(480.0));
		// 引擎指针赋于成员变量
		m_pEngine = pEngine;
		setTag(iTag);
		m_pParent = page;
		
		// For example, tag 14 gives page 1 and slot 2. Because page*12 + slot rebuilds the tag,
		// later lookups read cgDataTable[14] = {43, 4}.
		m_nPage = iTag/12;
		m_nThumbNo = iTag%12;
		
		// Tags 0 to 76 have a table row. Any higher tag gets only the "noThumb" image, with no
		// button and no counter.
		if (iTag < 77)
		{
			initLayout();
		}
		else
		{
			AnimatedImageView imgView = new AnimatedImageView();
			// 使用图片初始化
			Texture img = Texture.load(String.format("noThumb"));
			imgView.initWithImage(img);
			addSubview(imgView);
		}
	}
		
	public void initLayout()
	{
		TitledButton btn;
		
		btn = new TitledButton();
		btn.setFrame(this.getFrame());
		btn.setImage(getAlbumThumbImage(true), ViewState.Normal);
		btn.setImage(getAlbumThumbImage(false), ViewState.Selected);
		
		// 判断是否开启了
		boolean checked;
		// Only the first event of the group decides whether the tile is unlocked. The other events
		// in the group only affect the counter.
		int eventNo = cgDataTable[m_nPage*12 + m_nThumbNo][0];
		
		checked = GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getEvData(eventNo, "Check"));
		
		// The button gets tag 2000 no matter which tile it belongs to.
		btn.setTag(1000 + 1000);
		// A locked tile gets no click target, so tapping it does nothing.
		if (checked)
			btn.addTarget(this, "btnClick");
		
		addSubview(btn);
		
		// 创建文本层
		TextLayer layer = new TextLayer();
		Activity activity = GameRenderer.activity;
		layer.setFrame((int)(NUM_X), (int)(NUM_Y),
				(int)(NUM_W), (int)(NUM_H));
		layer.setTextColor(Color2.TEXT);
		layer.setShadowColor(Color2.TEXT_SHADOW);

		int cntMax = cgDataTable[m_nPage*12 + m_nThumbNo][1];
		int cnt = 0;
		
		// This counts events eventNo through eventNo+cntMax-1. With row {43, 4}, it checks 43, 44,
		// 45 and 46.
		for (int i=0; i<cntMax; i++)
		{
			if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getEvData(eventNo+i, "Check")))
				cnt++;
		}
		
		// When none of the events are checked the counter hides the total as "?/?". Otherwise it
		// shows something like "2/4".
		if (0 == cnt)
			layer.text = String.format("?/?");
		else
			layer.text = String.format("%d/%d", cnt, cntMax);

		addSubview(layer);
	}
	
	// 按钮回调函数
	public void btnClick(Object obj)
	{
		// The tap is ignored unless the engine reports phase 14. The parent is given the slot
		// within the page, not the full tag.
		if (m_pEngine.getGamePhase() == 14)
			m_pParent.showImage(m_nThumbNo);
	}
		
	// 按钮图片获取函数
	public Texture getAlbumThumbImage(boolean bTrue)
	{
		Rect2		rc = new Rect2();
		
		// 候补图片名称
		String	imageName;

		// CG获取
		int eventNo = cgDataTable[m_nPage*12 + m_nThumbNo][0];	
		
		// The image names are 1-based. Page 1, slot 2 loads "albumpage2_3" for the normal state
		// and "albumpage2_3_x" for the selected state. Locked tiles share the "unCheckCG" pair.
		if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getEvData(eventNo, "Check")))
		{
			if (bTrue)
			{
				imageName = String.format("albumpage%d_%d", m_nPage + 1, m_nThumbNo + 1);
			}
			else
			{
				imageName = String.format("albumpage%d_%d_x", m_nPage + 1, m_nThumbNo + 1);
			}
		}
		else
		{
			if (bTrue)
			{
				imageName = String.format("unCheckCG");
			}
			else
			{
				imageName = String.format("unCheckCG_x");
			}
		}
		
		return Texture.load(imageName);
	}
}
