/*
 * Shows a modal yes/no confirmation dialog whose message and button captions come from tables
 * picked by the language index and the type index m_nType. The caller runs initCheckView, sets
 * delegate, then calls show. show marks the engine as animating, enters game phase 21 and plays a
 * grow-and-fade-in that ends by clearing the animating flag. Either button, or the back key,
 * shrinks and fades the view out. remomveViewDidStop then removes the view and rolls back the game
 * phase, and it notifies the delegate only when the yes button (tag 3330) was pressed.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import engine.core.actions.instant.CallbackAction;
import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.ChainedAction;
import engine.core.actions.interval.ScaleToAction;
import engine.core.actions.interval.SequenceAction;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.util.Font;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLabelLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.TextAlignment;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Rect2;

public class CheckView extends KDView {
   
	

		/**
		 * These values are used as indexes into the text tables: 0 picks the load texts, 1 the
		 * save texts and 3 the overwrite texts, while index 2 holds the back-to-title texts.
		 */
		public static final int CHECKMODE_LOAD		= 0;
		public static final int CHECKMODE_SAVE		= 1;
		public static final int CHECKMODE_OVER		= 3;

		GameEngine m_pEngine;
		private TitledButton cancelBtn;
		
		/**
		 * Index into the message table (five entries) and the button tables (four entries), so
		 * only 0 to 3 yields captions for every part.
		 */
		int m_nType;
		
		/**
		 * Yes sits at x 220 and No at 220 + 180 = 400, both at y 230 and 180 by 40; BTN_BTN_VS is
		 * used as an opacity value of 180, not as a size.
		 */
		public static final int BTN_POS_X		=  220;
		public static final int BTN_POS_Y		=  230;
		public static final int BTN_BTN_W		=  180;
		public static final int BTN_BTN_H		=  40;
		public static final int BTN_BTN_VS		=  180;
		
		int m_nSlotNo;

		/**
		 * Called only for the yes button, with its tag 3330 passed as selectedIndex.
		 */
		public interface CheckViewProtocol {
			void checkView(CheckView checkview, int selectedIndex);
		}
		
		
		CheckViewProtocol delegate;
		
		/**
		 * m_nType is assigned before initLayout because the layout reads it to pick texts; the
		 * view stays hidden until show.
		 */
		public Object initCheckView(GameEngine pEng, int nType, int nSlot) {
			setFrame(0f, 0f, 800f, 480f);
		
			m_pEngine = pEng;
			m_nType = nType;
			
			m_nSlotNo = nSlot;
			
			setColor(Color2.BACKGROUND);

			setTag(3328);
			setVisible(false); 
			setIsTouchEnabled(true);
		
			initLayout();
			
			return this;
		}
		
		public void initLayout() {
			String[] checkTxt = {
					"このデータをロードしますか？",
					"このデータをセーブしますか？",
					"タイトル画面に戻りますか？",
					"セーブデータを上書きしますか？",
					"checkScene"
			};

			String[] checkTxt_en = {
					"Load this data?",
					"Save this data?",
					"Back to title screen?",
					"Overwrite this data?",
					"checkScene"

			};

			String[] checkTxt_ko = {
					"이 데이터를 불러오시겠습니까?",
					"이 데이터를 저장하시겠습니까?",
					"타이틀 화면으로 돌아가시겠습니까?",
					"저장 데이터를 덮어쓰시겠습니까?",
					"checkScene"

			};

			String[] btnYesTxt = {
					"ロードする",
					"セーブする",
					"はい",
					"はい"
			};

			String[] btnYesTxt_en = {
					"Yes",
					"Yes",
					"Yes",
					"Yes"

			};

			String[] btnYesTxt_ko = {
					"불러온다",
					"저장한다",
					"예",
					"예"

			};

			String[] btnNoTxt = {
					"ロードしない",
					"セーブしない",
					"いいえ",
					"いいえ"
			};

			String[] btnNoTxt_en = {
					"No",
					"No",
					"No",
					"No"

			};

			String[] btnNoTxt_ko = {
					"불러오지 않다",
					"저장하지 않다",
					"아니오",
					"아니오"

			};
			
			Font font = new Font(GameRenderer.activity, "DroidSans", 21);
			String[] pMes = null;
			String[] pYes = null;
			String[] pNo = null;
			
			AnimatedImageView bgCheckMes = new AnimatedImageView();
			bgCheckMes.initWithImage(Texture.load("bgCheckMes"));
			bgCheckMes.setFrame(172f, 172f, 456f, 105f);
			addSubview(bgCheckMes);
			
			ScrollLabelLayer scrollLabel = new ScrollLabelLayer();
			scrollLabel.setFrame(20f, 10f, 456f, 95f);
			scrollLabel.setLabelColor(Color2.LABEL_TEXT);
			scrollLabel.label.setFont("DroidSans", 21.0f);
			scrollLabel.setLabelAlignment(TextAlignment.LEFT);
			
			switch (GlobalMacro.getLangIndex()) {
			case 0:
				pMes = checkTxt;
				pYes = btnYesTxt;
				pNo = btnNoTxt;
				break;
				
			case 1:
				pMes = checkTxt_en;
				pYes = btnYesTxt_en;
				pNo = btnNoTxt_en;
				break;
			case 2:
				pMes = checkTxt_ko;
				pYes = btnYesTxt_ko;
				pNo = btnNoTxt_ko;
				break;
				
			// Each string in these arrays is null.
			default:
				// Unsupported language: empty texts
				pMes = new String[checkTxt.length];
				pYes = new String[btnYesTxt.length];
				pNo = new String[btnNoTxt.length];
				break;
			}
			
			scrollLabel.setLabelText(pMes[m_nType]);
			bgCheckMes.addSubview(scrollLabel);
			
			// はい
			Rect2 rect = Rect2.make(CheckView.BTN_POS_X, CheckView.BTN_POS_Y, CheckView.BTN_BTN_W,
					CheckView.BTN_BTN_H);
			TitledButton btnYes = new TitledButton();
			btnYes.setFrame(rect);
			btnYes.setTitle(pYes[m_nType], ViewState.Normal);
			btnYes.titleLabel.setFont(font.m_strFontPath, font.m_strFontSize);
			btnYes.titleLabel.setOpacity(BTN_BTN_VS);
			btnYes.titleLabel.setFrame(Rect2.make(0, 0, CheckView.BTN_BTN_W,
					CheckView.BTN_BTN_H));
			// Both buttons route to btnAction, which tells them apart later only by tag.
			btnYes.addTarget(this, "btnAction");
			btnYes.setTag(3330);
			addSubview(btnYes);
			
			// いいえ
			rect = Rect2.make(CheckView.BTN_POS_X + 180, CheckView.BTN_POS_Y, CheckView.BTN_BTN_W,
					CheckView.BTN_BTN_H);
			cancelBtn = new TitledButton();
			cancelBtn.setFrame(rect);
			cancelBtn.setTitle(pNo[m_nType], ViewState.Normal);			
			cancelBtn.titleLabel.setOpacity(BTN_BTN_VS);
			cancelBtn.titleLabel.setFont(font.m_strFontPath, font.m_strFontSize);
			cancelBtn.titleLabel.setFrame(Rect2.make(0, 0, CheckView.BTN_BTN_W,
					CheckView.BTN_BTN_H));
			cancelBtn.addTarget(this, "btnAction");
			cancelBtn.setTag(3331);
			addSubview(cancelBtn);
		}
		
		
		// Anim
		public void animationCheckStart(Object obj) {}
		/**
		 * Runs as the callback at the end of show's 1.1 grow, settles the scale back to 1.0, and
		 * ends in effectDidStop, which clears the animating flag.
		 */
		public void animationCheckStop(Object obj) {
			runAction(SequenceAction.actions(
					ChainedAction.actions(
							ScaleToAction.action(0.05f, 1.0f, 1.0f),
							AlphaToAction.action(0.05f, CheckView.BTN_BTN_VS)
							), 
						CallbackAction.action(this, "effectDidStop")
						));
		}
		
		
		/**
		 * Shrinks and fades the view out, then calls remomveViewDidStop with the pressed button.
		 * @param sender
		 */
		public void btnAction(Object sender){
			// The 0.3 second shrink to 0.1 and fade to 0 run together, and the pressed button is
			// passed on so remomveViewDidStop can read its tag.
			setColor(Color2.DISMISSED);
			runAction(SequenceAction.actions(
					ChainedAction.actions(
							ScaleToAction.action(0.3f, 0.1f, 0.1f),
							AlphaToAction.action(0.3f, 0)
							), 
						CallbackAction.action(this, "remomveViewDidStop", sender)
						));
		}
		
		/**
		 * Re-enables touch handling, which kdTouchesBegan and kdTouchesEnded block while this flag
		 * is set.
		 */
		public void effectDidStop(Object sender){
			m_pEngine.m_bAnimating = false;
		}
			
		@Override
		public boolean kdKeyDown(int keyCode, KeyEvent event){
			switch (keyCode) {
			// Back counts as pressing No, so the dialog closes without notifying the delegate.
			case KeyEvent.KEYCODE_BACK:
				btnAction(cancelBtn);
				break;
			default:
				break;
			}
			
			return false;
		}

		@Override
		public boolean kdTouchesBegan(android.view.MotionEvent event) {
			
			// Swallow touches while animating or hidden
			if (m_pEngine.m_bAnimating)
				return true;
		
			// Touches are also swallowed while the view is hidden or fully transparent, for
			// example before show or after the fade-out.
			if (getOpacity() == 0 || !getVisible())
					return true;
			
			return false;
		};
		
		@Override
		public boolean kdTouchesEnded(android.view.MotionEvent event) {
			
			if (m_pEngine.m_bAnimating)
				return true;
			
			// Release the button held by the renderer
			Object state = GameRenderer.getInstance().getUserData();
			if (state instanceof TitledButton)
				((TitledButton)state).setSelected(false);
			GameRenderer.getInstance().setUserData(null);
			GameRenderer.getInstance().setState(1);
			
			return false;
		};

		
		/**
		 * Runs only after the fade-out ends; rollbackGamePhase undoes the setGamePhase(21) made in
		 * show, and delegate must be set before the yes button is pressed.
		 */
		public void remomveViewDidStop(Object sender, Object obj) {
			removeFromParentAndCleanup(false);
			m_pEngine.rollbackGamePhase();
		
			TitledButton btn = (TitledButton)obj;
			if (btn.getTag() == 3330) {
				delegate.checkView(this, btn.getTag());
			}
		};
		
		
		public void show() {
			// The flag is set first so touches are ignored until the opening animation ends in
			// effectDidStop.
			m_pEngine.m_bAnimating = true;
			
			setVisible(true);
			setOpacity(0);
			
			runAction(SequenceAction.actions(
					ChainedAction.actions(
							ScaleToAction.action(0.05f, 1.1f, 1.1f),
							AlphaToAction.action(0.05f, CheckView.BTN_BTN_VS)
							), 
						CallbackAction.action(this, "animationCheckStop")
						));
			
			m_pEngine.setGamePhase(21);
		}
		
	}
