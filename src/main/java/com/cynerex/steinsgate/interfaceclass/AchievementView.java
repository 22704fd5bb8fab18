/*
 * Builds the achievement list screen: one scrollable row per achievement record in the engine's
 * database, a yellow completion percentage and two buttons. initWithEngine must run first, because
 * it stores the engine that initLayout and cellForRowAtIndexPath read for every row. A row shows
 * the record's icon, name, wrapped comment and score when its "Check" flag is set, and
 * placeholders when it is not. Button taps and the back key are not acted on here; their tags go
 * to the engine's eventProcess.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.view.KeyEvent;

import app.texture.KDNode;
import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.Vector;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Rect2;
import org.kd.types.Size;

public class AchievementView extends UIViewDraw {
	public static final int GC_BTN_X = 920;
	public static final int GC_BTN_Y = 10;
	public static final int GC_BTN_W = 55;
	public static final int GC_BTN_H = 55;

	public static final int BTN_CLOSE = 100;

	/**
	 * Background loaded in initWithEngine, painted by draw and released in cleanup.
	 */
	private Texture bgImage;

	public ScrollLayer achieveListView;

	GameEngine m_pEngine;

	/**
	 * Builds the view for achievement pRow, which initLayout then frames at 724x80 inside the
	 * scroll layer. Unlocked rows use the record's own icon, name, comment and score. Locked rows
	 * use a shared icon, question marks and "--".
	 */
	public KDView cellForRowAtIndexPath(int pRow) {
		KDView nCell = new KDView();
		KDView nCellBack = new KDView();
		// The stripe takes this view's full frame size. Even rows get the darker blue and odd rows
		// the lighter one, at about half opacity.
		nCellBack.setFrame(0, 0, getFrame().size.width, getFrame().size.height);
		nCellBack.setColor(pRow % 2 == 0 ? new Color2(18, 33, 58) : new Color2(
				23, 43, 73));
		nCellBack.setOpacity(125);
		nCell.addSubview(nCellBack);

		if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getAchievementData(pRow,"Check"))) {

			AnimatedImageView nIcon = new AnimatedImageView();
			// Icon names are one-based, so row 0 loads iconAchive_1.
			nIcon.initWithImage(Texture.load(String.format(
					"iconAchive_%d", pRow + 1)));
			nIcon.setScale(64 / nIcon.getFrame().size.width);
			nIcon.setPosition(20, 15);
			nCell.addSubview(nIcon);

			TextLayer nName = new TextLayer();
			nName.setFrame(Rect2.make(90, 8, 375, 30));
			nName.setFont("Helvetica-Bold", 20);
			nName.setTextColor(Color2.WHITE);
			nName.setAlignment(TextAlignment.LEFT);
			nName.text = GlobalMacro.toStringAny(m_pEngine.m_database.getAchievementData(pRow,"Name"));
			nCell.addSubview(nName);

			TextLayer nComment = new TextLayer();
			nComment.setFrame(Rect2.make(90, 38, 542, 60));
			nComment.setFont("Helvetica-Bold", 15);
			nComment.setMultiline(true);
			nComment.setAlignment(TextAlignment.LEFT);
			nComment.setTextColor(Color2.WHITE);

			// The comment is split to fit 530 pixels in the comment font, then joined with a
			// newline before every line except the first.
			Vector<String> pVector = wrapText(GlobalMacro.toStringAny(m_pEngine.m_database
					.getAchievementData(pRow,"Comment")), 530, "Helvetica-Bold", 15);

			String nStr = "";
			for (int i = 0; i < pVector.size(); i++) {
				nStr += String.format("%s%s", i == 0 ? "" : "\n",
						pVector.get(i));
			}

			nComment.text = nStr;
			nCell.addSubview(nComment);

			TextLayer nScore = new TextLayer();
			nScore.setFrame(Rect2.make(632, 30, 78, 20));
			nScore.setFont("Helvetica-Bold", 20);
			nScore.setTextColor(Color2.WHITE);
			nScore.text = GlobalMacro.toStringAny(m_pEngine.m_database.getAchievementData(pRow,"Score"));
			nCell.addSubview(nScore);

		} else {

			AnimatedImageView nIcon = new AnimatedImageView();
			nIcon.initWithImage(Texture.load(String.format(
					"iconAchive_42", pRow)));
			nIcon.setScale(64 / nIcon.getFrame().size.width);
			nIcon.setPosition(20, 15);
			nCell.addSubview(nIcon);

			TextLayer nName = new TextLayer();
			nName.setFrame(Rect2.make(90, 8, 375, 30));
			nName.setFont("Helvetica-Bold", 20);
			nName.setAlignment(TextAlignment.LEFT);
			nName.setTextColor(Color2.WHITE);
			nName.text = "????????";
			nCell.addSubview(nName);

			TextLayer nComment = new TextLayer();
			nComment.setAlignment(TextAlignment.LEFT);
			nComment.setFrame(Rect2.make(90, 38, 542, 60));
			nComment.setFont("Helvetica-Bold", 15);
			nComment.setMultiline(true);
			nComment.setTextColor(Color2.WHITE);

			// Locked records whose "Private" value is 1 hide their comment behind a fixed hint in
			// the current language, and a language index other than 0, 1 or 2 leaves the text
			// empty. Other locked records still show their real comment.
			if (GlobalMacro.ObjectToInt(m_pEngine.m_database.getAchievementData(
					pRow, "Private")) == 1) {
				String pComments = "";
				switch (GlobalMacro.getLangIndex()) {
				case 0:
					pComments = "秘密の実績です。解除すると内容がわかります。";
					break;
				case 1:
					pComments = "Hidden";
					break;
				case 2:
					pComments = "비밀의 업적입니다. 해제하면 내용을 볼 수 있습니다.";
					break;
				}
				nComment.text = pComments;
			} else {
				Vector<String> pVector = wrapText(GlobalMacro.toStringAny(m_pEngine.m_database
						.getAchievementData(pRow,"Comment")), 530, "Helvetica-Bold", 15);

				String nStr = "";
				for (int i = 0; i < pVector.size(); i++) {
					nStr += String.format("%s%s", i == 0 ? "" : "\n",
							pVector.get(i));
				}
				nComment.text = nStr;
			}
			nCell.addSubview(nComment);

			TextLayer nScore = new TextLayer();
			nScore.setFrame(Rect2.make(632, 30, 78, 20));
			nScore.setFont("Helvetica-Bold", 20);
			nScore.setTextColor(Color2.WHITE);
			nScore.text = "--";
			nCell.addSubview(nScore);

		}

		return nCell;
	}

	/**
	 * Adds the scroll layer, one row per record, the completion label and the two buttons, all
	 * positioned for the 800x480 frame set in initWithEngine.
	 */
	void initLayout() {
		float nCellHeight = 80;
		float fx = (int) 47;
		float fy = (int) 407;

		achieveListView = new ScrollLayer();
		achieveListView.setFrame(Rect2.make(37, 53, 724, 355));
		addSubview(achieveListView);

		TextLayer nRatio = new TextLayer();
		nRatio.setFrame((int) fx, (int) fy, (int) 400, (int) 30);
		nRatio.setFont(m_pEngine.m_fnMesFont.m_strFontPath, (int) 18);
		nRatio.setAlignment(TextAlignment.LEFT);
		nRatio.setTextColor(Color2.YELLOW);

		// pCount must be above zero, because the percentage below divides by it.
		int pCount = m_pEngine.m_database.achievementData.size();
		int nPer = 0;

		for (int i = 0; i < pCount; i++) {
			// The same pass counts unlocked records for the percentage and builds each row.
			if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getAchievementData(i, "Check"))) {
				nPer++;
			}

			KDNode pNode = cellForRowAtIndexPath(i);
			// Rows sit 80 pixels apart, so row 3 starts at y 240.
			pNode.setFrame(Rect2.make(0, i * (int) nCellHeight, 724, nCellHeight));
			achieveListView.addScrollData(pNode);
		}

		// Content height is 80 per row, for example 4000 for 50 records, so the 355-high layer can
		// scroll through all of them.
		achieveListView.setScrollContentSize(Size.make(724, (int) (nCellHeight
				* pCount)));

		int langIndex = GlobalMacro.getLangIndex();
		// Integer percentage padded to three digits after a full-width space: 7 of 50 unlocked
		// gives 700 / 50 = 14 and shows "014%".
		String pHint = String.format("%s　%03d%%", 
				langIndex==0 ? "実績回収率"  :
				langIndex==1 ? "Percentage" :
				langIndex==2 ? "업적회수율" :""
				,(nPer * 100 / pCount));
		nRatio.text = pHint;

		addSubview(nRatio);

		TitledButton pButton = new TitledButton();
		pButton.setImage(Texture.load("btnclose_x"), ViewState.Normal);
		pButton.setImage(Texture.load("btnclose"), ViewState.Selected);

		pButton.setFrame((int) 642, (int) 440, (int) 158, (int) 33);
		// Both buttons route through btnClick, which forwards the button's tag. 12547 is the close
		// button's tag, and the back key sends the same value.
		pButton.addTarget(this, "btnClick");
		pButton.setTag(12547);
		addSubview(pButton);

		TitledButton pButton3 = new TitledButton();
		pButton3.setFrame(Rect2.make(GC_BTN_X, GC_BTN_Y, GC_BTN_W, GC_BTN_H));
		pButton3.setImage(Texture.load("btnOpenFeint"),
				ViewState.Normal);
		pButton3.addTarget(this, "btnClick");
		pButton3.setTag(12546);

		addSubview(pButton3);

	}

	public void initWithEngine(GameEngine pEngine) {
		m_pEngine = pEngine;

		setFrame((int) 0, (int) 0, (int) 800, (int) 480);
		setTag(12544);

		bgImage = Texture.load("bgAchive");

		initLayout();
	}

	/**
	 * Passes the tapped button's tag to the engine, which decides what the tag means.
	 */
	public void btnClick(Object sender) {
		m_pEngine.eventProcess(((TitledButton)sender).getTag());
	}

	@Override
	public void cleanup() {
		super.cleanup();
		// After the base cleanup, the background texture loaded in initWithEngine is released.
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
			m_pEngine.eventProcess(12547);
		}
		return false;
	}
}
