/*
 * Builds one row of the in-app store. The row has a background strip, a centred product title, and
 * a single button whose role depends on the cell tag. initProductCell sets the frame, stores the
 * engine and the tag, then calls initLayout. initLayout creates the subviews and hands the product
 * data to resetLayout, which picks the button images and enabled state. Taps come back to
 * btnAction, which writes the chosen product or download request into shared fields on the engine.
 */
package com.cynerex.steinsgate.interfaceclass;

import app.texture.Texture;

import store.billing.product.data.ProductData;

import com.cynerex.steinsgate.gameclass.GameEngine;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;

public class ProductCell extends KDView
{
	/**
	 * Each cell creates only one of these. Cell tag 0 gets m_btnBuy (tag 80), and any other tag
	 * gets m_btnDown (tag 81); the other field stays null.
	 */
	TitledButton		m_btnBuy, m_btnDown;
	GameEngine m_pEngine;
	AnimatedImageView m_imgScene;
	TextLayer 			m_ulTitle;
	/**
	 * Holds the data last passed to resetLayout. btnAction reads its downloadState.
	 */
	ProductData			m_selfData;
	public final static int CELL_W = 728;
	public final static int CELL_H = 63;
	public final static int TITLE_X = 16;
	public final static int TITLE_Y = 6;
	public final static int TITLE_W = 580;
	public final static int TITLE_H = 51;
	public final static int BUY_BTN_X = 587;
	public final static int BUY_BTN_Y = 12;
	public final static int BUY_BTN_W = 80;
	public final static int BUY_BTN_H = 51;
	public final static int DWN_BTN_X = 655;
	public final static int DWN_BTN_Y = 12;
	public final static int DWN_BTN_W = 80;
	public final static int DWN_BTN_H = 51;
	
	/**
	 * bAll chooses the buy button over the download button. m_pEngine must already be set, because
	 * resetLayout reads the engine's product list.
	 */
	public void initLayout(ProductData proData, boolean bAll)
	{
		AnimatedImageView _imgCell = new AnimatedImageView();
        _imgCell.setImage(Texture.load("cellBuyin"));
        _imgCell.setFrame(0 ,0 , CELL_W ,CELL_H);
        addSubview(_imgCell);
        _imgCell.setTag(100);
		

        m_ulTitle = new TextLayer();
    	m_ulTitle.setFrame(TITLE_X, TITLE_Y, TITLE_W, TITLE_H);
    	m_ulTitle.setAlignment(TextAlignment.CENTER);
    	m_ulTitle.setTextColor(Color2.PRIMARY);
		m_ulTitle.setFont("Helvetica-Bold", 28);
		m_ulTitle.setTag(79);
		// The title is the name and subtitle joined by one space.
		m_ulTitle.text = String.format("%s %s", proData.name, proData.subtitle);
		addSubview(m_ulTitle);
		
		if(bAll)
		{
			m_btnBuy = new TitledButton();
			m_btnBuy.setFrame(BUY_BTN_X ,BUY_BTN_Y ,BUY_BTN_W ,BUY_BTN_H);
			m_btnBuy.addTarget(this, "btnAction");
			m_btnBuy.setTag(80);
	        addSubview(m_btnBuy);
		}else
		{
			m_btnDown = new TitledButton();
			m_btnDown.setFrame(DWN_BTN_X ,DWN_BTN_Y ,DWN_BTN_W ,DWN_BTN_H);
			m_btnDown.addTarget(this, "btnAction");
			m_btnDown.setTag(81);
	        addSubview(m_btnDown);

		}
		resetLayout(proData);
	}
	
	public void initProductCell(GameEngine engine, Point pos, int nTag, ProductData data)
	{
		setFrame((int)pos.x, (int)pos.y, CELL_W, CELL_H);
		m_pEngine = engine;
		setTag(nTag);
		// m_pEngine is assigned before initLayout because resetLayout dereferences it. Only tag 0
		// produces the buy button.
		initLayout(data, (nTag == 0));
	}
	
	public void btnAction(Object sender)
	{
		// Taps are dropped while the engine is animating.
		if(m_pEngine.m_bAnimating) return;
		KDView inputBtn = (KDView)sender;

		if(inputBtn.getTag() == 80)
		{
			// Tag 0 uses the all-chapters ID. Any other tag N maps to its own ID, e.g. tag 3 gives
			// steins_chapter_3, which is stored on the engine and then checked for purchase.
			if(getTag() == 0)
				m_pEngine.m_strProductID = "steins_chapter_all";
			else
				m_pEngine.m_strProductID = String.format("steins_chapter_%d", getTag());
			
			m_pEngine.m_resourcedownloader.checkPurchase(m_pEngine.m_strProductID);
		}else
		if(inputBtn.getTag() == 81) //goto download
		{
			m_pEngine.m_resourcedownloader.m_bCheckResource = false;
			// The cell tag becomes the engine's product number. A downloadState of 2 opens message
			// view 20; any other state restarts the engine's download phase at 0.
			if(m_selfData.downloadState == 2)
			{
				m_pEngine.m_bBackStore = true;
				m_pEngine.m_nProductID = getTag();
				m_pEngine.m_pDisplay.loadMessageView(20);
			}else
			{
				m_pEngine.m_nProductID = getTag();
				m_pEngine.m_bBackStore = true;
				m_pEngine.m_nDownloadPhase = 0;
			}
		}else
		m_pEngine.eventProcess(getTag());
	}
	
	/**
	 * Stores the data and styles whichever button the cell has. If the product ID equals the first
	 * entry of the engine's product list, purchaseState drives the buy button: 0 is disabled, 1 is
	 * enabled, and 2 is disabled with its own disabled image. For every other product,
	 * downloadState drives the download button: 0 is disabled, 1 is enabled, and 2 is enabled with
	 * a different normal image. Values outside 0 to 2 leave the button as it was.
	 */
	public void resetLayout(ProductData proData)
	{
		m_selfData = proData;
		
		if(m_selfData.productId.equals(m_pEngine.g_arrProductList[0]) == true)
		{
			if(m_selfData.purchaseState == 0)
			{
				m_btnBuy.setImage(Texture.load("btnBuyDL_01_01"), ViewState.Normal);
				m_btnBuy.setImage(Texture.load("btnBuyDL_02_01"), ViewState.Selected);
				m_btnBuy.setEnabled(false);
			}else if(m_selfData.purchaseState == 1)
			{
				m_btnBuy.setImage(Texture.load("btnBuyDL_01_01"), ViewState.Normal);
				m_btnBuy.setImage(Texture.load("btnBuyDL_02_01"), ViewState.Selected);
				m_btnBuy.setEnabled(true);
			}else if(m_selfData.purchaseState == 2)	
			{
				m_btnBuy.setImage(Texture.load("btnBuyDL_01_01"), ViewState.Normal);
				m_btnBuy.setImage(Texture.load("btnBuyDL_03_01"), ViewState.Disabled);
				m_btnBuy.setEnabled(false);
			}
		}else
		{
			if(m_selfData.downloadState == 0)
			{
				m_btnDown.setImage(Texture.load("btnBuyDL_01_02"), ViewState.Normal);
				m_btnDown.setImage(Texture.load("btnBuyDL_02_02"), ViewState.Selected);
				m_btnDown.setEnabled(false);
			}
			if(m_selfData.downloadState == 1)
			{
				m_btnDown.setImage(Texture.load("btnBuyDL_01_02"), ViewState.Normal);
				m_btnDown.setImage(Texture.load("btnBuyDL_02_02"), ViewState.Selected);
				m_btnDown.setEnabled(true);
			}
			if(m_selfData.downloadState == 2)
			{
				m_btnDown.setImage(Texture.load("btnBuyDL_03_02"), ViewState.Normal);
				m_btnDown.setImage(Texture.load("btnBuyDL_01_02"), ViewState.Selected);
				m_btnDown.setEnabled(true);
			}
		}
	}
}
