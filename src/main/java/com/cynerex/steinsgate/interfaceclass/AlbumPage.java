/*
 * Shows the image album as pages of twelve thumbnails in a four-by-three grid, with previous and
 * next buttons that wrap around seven pages. Paging snapshots the screen, rebuilds the thumbnails
 * in place for the new page, and fades the snapshot out on top. While the fade runs, the engine's
 * m_bAnimating flag blocks further paging, closing and opening. showImage opens an AlbumShow over
 * the page for one thumbnail and switches the engine to phase 19.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.view.KeyEvent;

import app.texture.KDNode;
import app.texture.Texture;

import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.SequenceAction;

import engine.core.actions.instant.CallbackAction;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;

public class AlbumPage extends UIViewDraw {
	public static final int ALBUM_PAGE_COUNT = 7;
	public static final int THUMB_COUNT_PER_PAGE = 12;

	/**
	 * Grid origin and spacing: thumbnail column c sits at x 62 + 175c, and row r at y 80 + 98r.
	 */
	public static final int THUMB_BTN_X = 62;
	public static final int THUMB_BTN_Y = 80;
	public static final int THUMB_BTN_HS = 175;
	public static final int THUMB_BTN_VS = 98;

	/**
	 * The previous button sits at x 284 and the next button 131 pixels to the right, at x 415.
	 */
	public static final int NEXT_X = 284;
	public static final int NEXT_Y = 375;
	public static final int NEXT_W = 100;
	public static final int NEXT_H = 40;
	public static final int NEXT_HS = 131;

	public static final int PAGENUM_X = 380;
	public static final int PAGENUM_Y = 375;
	public static final int PAGENUM_W = 40;
	public static final int PAGENUM_H = 40;

	public static final int BTN_BACK = 30;

	public GameEngine m_pEngine;

	public ScrollLayer m_srThumbList;

	public boolean m_bAnimating = false;
	/**
	 * Current page, one-based, from 1 to ALBUM_PAGE_COUNT.
	 */
	public int m_nPage = 1;
	public int m_nPrePage = 0;

	private Texture bgImage;

	/**
	 * Stores the engine before initLayout, because the thumbnails are built with it.
	 */
	public void initAlbumPage(GameEngine pEngine) {
		m_pEngine = pEngine;

		setFrame((int) 0, (int) 0, (int) 800, (int) 480);
		setTag(5376);

		bgImage = Texture.load("bgCGLib");

		initLayout();
	}

	void initLayout() {
		for (int i = 0; i < 2; i++) {
			TitledButton nButton = new TitledButton();
			nButton.setImage(Texture.load(String.format("btnnext%d_1", i + 1)),
					ViewState.Normal);
			nButton.setImage(Texture.load(String.format("btnnext%d_2", i + 1)),
					ViewState.Selected);

			nButton.setFrame((int) (NEXT_X + i * NEXT_HS), (int) NEXT_Y,
					(int) NEXT_W, (int) NEXT_H);

			nButton.addTarget(this, "pageClick");
			// Tag 40 is the previous button and 41 the next one; pageClick switches on these.
			nButton.setTag(40 + i);
			addSubview(nButton);
		}

		TitledButton pButton = new TitledButton();
		pButton.setImage(Texture.load("btnclose_x"), ViewState.Normal);
		pButton.setImage(Texture.load("btnclose"), ViewState.Selected);

		pButton.setFrame((int) 642, (int) 440, (int) 158, (int) 33);
		pButton.addTarget(this, "btnClick");
		pButton.setTag(5378);
		addSubview(pButton);

		resetLayout();
	}

	/**
	 * Ignored while a fade is running. The snapshot is taken before resetLayout so it still shows
	 * the old page. It is added after resetLayout so it covers the new thumbnails until it has
	 * faded out over half a second.
	 */
	public void pageClick(Object sender) {
		if (m_pEngine.m_bAnimating) {
			return;
		}

		switch (((TitledButton)sender).getTag()) {
		case 40: {
			m_nPrePage = m_nPage;
			m_nPage--;

			// Going back from page 1 wraps to page 7.
			if (m_nPage < 1) {
				m_nPage = ALBUM_PAGE_COUNT;
			}

			AnimatedImageView nOldPage = new AnimatedImageView();
			nOldPage.initWithImage(Texture.fromBitmap(m_pEngine.m_pDisplay
					.getScreenCapture()));

			nOldPage.setCenter((int) 800 / 2, (int) 480 / 2);

			resetLayout();
			addSubview(nOldPage);

			SequenceAction a = SequenceAction.actions(AlphaToAction.action(0.5f, 0),
					CallbackAction.action(this, "onfadeRemoveEnd"));

			m_pEngine.m_bAnimating = true;
			nOldPage.runAction(a);
			break;
		}
		case 40 + 1: {
			m_nPrePage = m_nPage;
			m_nPage++;

			// Going forward from page 7 wraps to page 1.
			if (m_nPage > ALBUM_PAGE_COUNT) {
				m_nPage = 1;
			}

			AnimatedImageView nOldPage = new AnimatedImageView();
			nOldPage.initWithImage(Texture.fromBitmap(m_pEngine.m_pDisplay
					.getScreenCapture()));

			nOldPage.setCenter((int) 800 / 2, (int) 480 / 2);

			resetLayout();
			addSubview(nOldPage);

			SequenceAction a = SequenceAction.actions(AlphaToAction.action(0.5f, 0),
					CallbackAction.action(this, "onfadeRemoveEnd"));

			m_pEngine.m_bAnimating = true;
			nOldPage.runAction(a);
			break;
		}
		default:
			return;
		}
	}

	/**
	 * Updates or creates the page number label (tag 45) and the twelve thumbnails, tagged 0 to 11
	 * so getChild finds them again on the next call. Slot i shows album entry (page - 1) * 12 + i,
	 * so slot 5 on page 3 is entry 29.
	 */
	public void resetLayout() {
		TextLayer nPageNum = (TextLayer) getChild(45);

		if (null == nPageNum) {
			nPageNum = new TextLayer();
			nPageNum.setFrame((int) PAGENUM_X, (int) PAGENUM_Y,
					(int) PAGENUM_W, (int) PAGENUM_H);
			nPageNum.setShadow(2, Point.make(2, 2));
			nPageNum.setTag(45);
			nPageNum.setTextColor(Color2.WHITE);
			nPageNum.setFont("", (int) 40);

			addSubview(nPageNum);
		}

		nPageNum.setText(Integer.toString(m_nPage));

		for (int i = 0; i < THUMB_COUNT_PER_PAGE; i++) {
			AlbumThumb pChild = (AlbumThumb) getChild(i);

			if (null == pChild) {
				pChild = new AlbumThumb();
				pChild.initAlbumThumb(m_pEngine, this, (m_nPage - 1)
						* THUMB_COUNT_PER_PAGE + i);

				addSubview(pChild);
			} else {
				pChild.removeAllChildren(true);
				pChild.initAlbumThumb(m_pEngine, this, (m_nPage - 1)
						* THUMB_COUNT_PER_PAGE + i);				
			}

			// Because i stays below twelve, i / THUMB_COUNT_PER_PAGE is 0. The row is i / 4 and
			// the column is i % 4, so slot 5 lands at row 1, column 1, position (237, 178).
			int m = i % THUMB_COUNT_PER_PAGE;
			int x = m / 4;
			int y = (i / THUMB_COUNT_PER_PAGE * 4) + (m % 4);

			// The new origin is written into the frame, and the frame is set back on the
			// thumbnail.
			Rect2 nRect = pChild.getFrame();
			Point pos = nRect.origin;
			pos.x = THUMB_BTN_X + y * THUMB_BTN_HS;
			pos.y = THUMB_BTN_Y + x * THUMB_BTN_VS;
			pChild.setFrame(nRect);
			pChild.setTag((int)i);
		}
	}

	public void btnClick(Object sender) {
		if (m_pEngine.m_bAnimating) {
			return;
		}
		
		m_pEngine.eventProcess(((TitledButton)sender).getTag());
			
	}

	@Override
	public void cleanup() {
		super.cleanup();
		Texture.releaseTexture(bgImage);
		GlobalMacro.releaseMemory("");
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bgImage.getBitmap(), 0, 0, paint_);
	}

	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (children_ != null) {
				for (int i = children_.size() - 1; i >= 0; i--)
					if (!((KDView) children_.get(i)).kdKeyDown(keyCode, msg))
						return false;
			}
			m_pEngine.eventProcess(5378);
		}
		return false;
	}

	/**
	 * Callback of the page fade: target is the snapshot, which is removed, and paging is
	 * unblocked.
	 */
	public void onfadeRemoveEnd(Object target) {
		m_pEngine.m_bAnimating = false;

		KDNode pNode = (KDNode) target;

		pNode.removeFromParentAndCleanup(true);
	}

	/**
	 * nSelected is the thumbnail slot, and m_nPage - 1 is the zero-based page that AlbumShow
	 * expects.
	 */
	public void showImage(int nSelected) {
		if (m_pEngine.m_bAnimating) {
			return;
		}

		AlbumShow pShow = new AlbumShow();
		pShow.initAlbumShow(m_pEngine, m_nPage - 1, nSelected);
		addSubview(pShow);
		m_pEngine.setGamePhase(19);
	}
}
