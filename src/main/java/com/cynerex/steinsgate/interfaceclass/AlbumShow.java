/*
 * Full-screen black viewer that steps through the unlocked images of one album thumbnail. Each tap
 * on the full-screen button, or the back key, fades in the next image whose "Check" flag is set.
 * After the last one, the viewer fades out, removes itself and rolls back the engine's game phase.
 * m_bAnimating belongs to this view alone and drops input during each fade.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import app.texture.Texture;

import engine.core.actions.instant.CallbackAction;
import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.SequenceAction;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.TitledButton;
import org.kd.types.Color2;

public class AlbumShow extends UIViewDraw {
	public GameEngine m_pEngine;

	public boolean m_bAnimating;
	public int m_nPage;
	public int m_nThumb;
	/**
	 * Position within the thumbnail's run of images from which the next search starts; it only
	 * grows.
	 */
	public int m_nCurrImgNo;

	public TitledButton pButton;
	public AlbumScroll m_vwImgData;
	/**
	 * Image being replaced, removed once the new one has faded in.
	 */
	public AnimatedImageView m_prevView;

	public void initAlbumShow(GameEngine pEngine, int page, int thumb) {
		m_pEngine = pEngine;
		setFrame((int) 0, (int) 0, (int) 800, (int) 480);
		setTag(5632);

		m_nCurrImgNo = 0;
		m_bAnimating = false;
		m_nPage = page;
		m_nThumb = thumb;

		pButton = new TitledButton();
		pButton.setFrame((int) 0, (int) 0, (int) 800, (int) 480);
		addSubview(pButton);

		pButton.addTarget(this, "btnClick");


		setColor(Color2.BLACK);

		initLayout();
	}

	/**
	 * The first image has no predecessor, so m_prevView can be null here.
	 */
	public void animationDidStop(Object target) {
		// remove old view
		if (null != m_prevView) {
			m_prevView.removeFromParentAndCleanup(true);
		}

		m_bAnimating = false;
	}

	public void btnClick(Object sender) {
		if (!m_bAnimating) {
			nextImage();
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		GlobalMacro.releaseMemory("");
	}

	/**
	 * Removing the full-screen button first stops taps during the 0.3-second fade-out.
	 */
	public void closeShow() {
		if (m_bAnimating) {
			return;
		}

		pButton.removeFromParentAndCleanup(true);

		SequenceAction a = SequenceAction.actions(AlphaToAction.action(0.3f, 0),
				CallbackAction.action(this, "onfadeRemoveEnd"));

		m_bAnimating = true;
		runAction(a);

	}

	public void initLayout() {
		m_vwImgData = new AlbumScroll();
		m_vwImgData.initAlbumScroll(this);
		addSubview(m_vwImgData);
		nextImage();
	}

	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btnClick(null);
		}
		return false;
	}

	/**
	 * Row page * 12 + thumb of cgDataTable gives the first image number and the image count, so
	 * page 1, thumb 2 reads row 14. Locked images are skipped. With start 100, count 3 and checks
	 * true, false, true, the calls show 100, then 102, and the third call closes the viewer.
	 */
	public void nextImage() {
		int nCGStart = AlbumThumb.cgDataTable[m_nPage
				* AlbumPage.THUMB_COUNT_PER_PAGE + m_nThumb][0];
		int nCGCount = AlbumThumb.cgDataTable[m_nPage
				* AlbumPage.THUMB_COUNT_PER_PAGE + m_nThumb][1];

		while (m_nCurrImgNo < nCGCount) {
			if (!GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getEvData(nCGStart
					+ m_nCurrImgNo, "Check"))) {
				++m_nCurrImgNo;
			} else {
				break;
			}
		}

		if (m_nCurrImgNo == nCGCount) {
			pButton.removeFromParentAndCleanup(true);

			SequenceAction a = SequenceAction.actions(AlphaToAction.action(0.3f, 0),
					CallbackAction.action(this, "onfadeRemoveEnd"));

			m_bAnimating = true;
			runAction(a);
			return;
		}

		String nStr = GlobalMacro.toStringAny(m_pEngine.m_database.getEvData(nCGStart
				+ m_nCurrImgNo, "Name"));

		// Looked up before the new image takes the same tag 201, so this finds the image being
		// replaced.
		m_prevView = (AnimatedImageView) m_vwImgData.getChild(201);
		AnimatedImageView nImage = new AnimatedImageView();
		nImage.initWithImage(Texture.load(nStr));

		nImage.setTag(201);
		nImage.setPosition(0, 0);
		m_vwImgData.addScrollData(nImage);
		m_vwImgData.setScrollContentSize(nImage.getContentSize());

		nImage.setOpacity(0);
		SequenceAction a = SequenceAction.actions(AlphaToAction.action(0.3f, 255),
				CallbackAction.action(this, "animationDidStop"));

		m_bAnimating = true;
		nImage.runAction(a);
		
		// Moves past the image just shown, so the next call starts after it.
		m_nCurrImgNo++;
	}

	/**
	 * Reached from both fade-out paths. It removes the viewer and rolls back the phase, pairing
	 * with the setGamePhase(19) in AlbumPage.showImage.
	 */
	public void onfadeRemoveEnd(Object target) {
		m_bAnimating = false;
		removeFromParentAndCleanup(true);
		m_pEngine.rollbackGamePhase();
	}
}
