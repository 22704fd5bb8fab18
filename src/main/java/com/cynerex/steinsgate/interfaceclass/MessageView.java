/*
 * Shows a modal message box over an 800x480 screen for connection prompts, busy spinners, purchase
 * confirmations, results, voice-download prompts and download progress. initMessageView stores the
 * engine and message type and calls initLayout, which builds the background, label, spinner,
 * progress bar and two buttons, then calls resetLayout to set text, button titles, tags and
 * visibility for that type and the current language. Button taps go through btnAction to the
 * engine's eventProcess with the button's tag. startProcess schedules progressTimerCallback, which
 * polls the engine's game phase and its m_nConTime counter, and stopProgress ends that polling.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.graphics.Bitmap;

import engine.core.actions.base.RepeatForeverAction;
import engine.core.actions.interval.RotateToAction;
import app.texture.Texture;

import store.billing.client.core.BillingManager;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.SGView;

import java.util.Objects;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.ProgressBarView;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;

public class MessageView extends SGView {
    /**
     * Source of button event handling, game phase, product and voice-pack numbers, and the
     * m_nConTime counter that the timer methods share with the engine.
     */
    public GameEngine m_pEngine;
    public TextLayer m_lbMessage;
    /**
     * Index 0 is the first (affirmative or single) button and index 1 the second; both are created
     * in initLayout and must exist before resetLayout runs.
     */
    public TitledButton[] m_btnRespone = new TitledButton[2];
    /**
     * Selects the layout and text; types 11 and 20 use the taller layout (LB1_*, BTN1_*), and
     * every other type uses the standard one.
     */
    public int m_nType;
    public AnimatedImageView m_uiWatting;
    public ProgressBarView m_pgDownLoad;

    /**
     * Label frame for the standard layout; the label's height is later replaced by 126 (standard)
     * or 315 (types 11 and 20).
     */
    public static final int LB_MSG_X = 162;
    public static final int LB_MSG_Y = 187;
    public static final int LB_MSG_W = 474;
    public static final int LB_MSG_H = 63;

    /**
     * Label frame for the tall layout of types 11 and 20.
     */
    public static final int LB1_MSG_X = 144;
    public static final int LB1_MSG_Y = 146;
    public static final int LB1_MSG_W = 507;
    public static final int LB1_MSG_H = 200;

    /**
     * BTN_POS_X and BTN_BTN_VS place the two standard buttons at x 244 and 244+183 = 427;
     * BTN_POS0_X is the x given to button 0 when it is shown alone in types 17, 3, 9 and 14.
     */
    public static final int BTN_POS_X  = 244;
    public static final int BTN_POS0_X = 332;
    public static final int BTN_POS_Y  = 245;
    /**
     * Tall-layout buttons sit at x 236 and 236+150 = 386, at y 270.
     */
    public static final int BTN1_POS_X  = 236;
    public static final int BTN1_POS_Y  = 270;
    public static final int BTN_BTN_W  = 142;
    public static final int BTN_BTN_H  = 48;
    public static final int BTN_BTN_VS = 183;
    public static final int BTN1_BTN_VS = 150;


    /**
     * Reads m_nType, so it must run after m_nType is set, as initMessageView does; calling it
     * twice would add a second set of subviews.
     */
    public void initLayout() {

        AnimatedImageView msgBG = new AnimatedImageView();
        // Types 11 and 20 get a 475x175 background at y 153; every other type gets 475x120 at y
        // 180, both at x 163 and scaled from the same "bgSysMes" texture.
        if (m_nType != 11 && m_nType != 20) {
            Bitmap bitmap = Texture.load("bgSysMes").getBitmap();
            Bitmap croppedBmp = Bitmap.createScaledBitmap(bitmap, 475, 120, true);
            Texture texture = Texture.fromBitmap(croppedBmp);
            msgBG.setImage(texture);
            msgBG.setFrame(Rect2.make(0.0f, 0.0f, 475, 120));
            Activity activity = GameRenderer.activity;
            int y = 180;
            msgBG.setPosition(Point.make((int) 163, (int) y));
        } else {
            Bitmap bitmap = Texture.load("bgSysMes").getBitmap();
            Bitmap croppedBmp = Bitmap.createScaledBitmap(bitmap, 475, 175, true);
            Texture texture = Texture.fromBitmap(croppedBmp);
            msgBG.setImage(texture);
            msgBG.setFrame(Rect2.make(0.0f, 0.0f, 475, 175));
            Activity activity = GameRenderer.activity;
            int y = 153;
            msgBG.setPosition(Point.make((int) 163, (int) y));
        }

        addSubview(msgBG);

        msgBG.setTag(3328);

        // Message label
        m_lbMessage = new TextLayer();
        // This frame is overwritten a few lines below, so only the second setFrame decides the
        // label's size when initLayout finishes.
        if (m_nType == 11 || m_nType == 20) {
            m_lbMessage.setFrame(Rect2.make(LB1_MSG_X, LB1_MSG_Y, LB1_MSG_W, LB1_MSG_H));
        } else
            m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, LB_MSG_H));
        m_lbMessage.setAlignment(TextAlignment.CENTER);
        m_lbMessage.setShadowColor(Color2.labelShadow);
        m_lbMessage.setMultiline(true);

        // Final label size here is 474 wide and 315 high for types 11 and 20, or 126 high
        // otherwise; resetLayout sets these frames again.
        if (m_nType == 11 || m_nType == 20) {
            m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, 315));
            m_lbMessage.setAlignment(TextAlignment.CENTER);
        } else {
            m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, 126));
        }

        m_lbMessage.setShadow(1, Point.make(1, 1));
        // Font size 21 is temporary, because resetLayout sets 17 and then a size for each type.
        m_lbMessage.setFont("", 21);
        m_lbMessage.text = "";
        m_lbMessage.setTag(200);
        addSubview(m_lbMessage);

        m_uiWatting = new AnimatedImageView();
        m_uiWatting.setFrame(0, 0, 50, 50);
        m_uiWatting.setCenter(400, 240+20);
        m_uiWatting.setTag(201);
        // The spinner gets a one-second 360-degree rotation repeated forever, but animation is
        // stopped straight away; resetLayout starts it only for types 1 and 7.
        m_uiWatting.runAction(RepeatForeverAction.create(RotateToAction.create(1.0f, 360.0f)));
        m_uiWatting.stopAnimating();
        addSubview(m_uiWatting);

        // The progress bar shares the spinner's centre (400, 260) and starts at 0; resetLayout
        // shows it only for type 12.
        m_pgDownLoad = new ProgressBarView();
        m_pgDownLoad.setFrame(0, 0, 500, 50);
        m_pgDownLoad.setCenter(400, 240+20);
        m_pgDownLoad.setProgress(0);
        m_pgDownLoad.setTag(202);
        addSubview(m_pgDownLoad);


        // These first titles stay only for types that resetLayout does not retitle, such as type
        // 0.
        String[] title={"はい", "いいえ"};
        for (int i=0; i<2; i++) {
            Rect2 rc;

            if (m_nType == 11 || m_nType == 20) {
                // Example: for type 11 the second button (i = 1) starts at x 236+150*1 = 386,
                // while for type 0 it starts at 244+183*1 = 427.
                rc = Rect2.make(BTN1_POS_X+BTN1_BTN_VS*i, BTN1_POS_Y, BTN_BTN_W, BTN_BTN_H);
            }
            else {
                rc = Rect2.make(BTN_POS_X+BTN_BTN_VS*i, BTN_POS_Y, BTN_BTN_W, BTN_BTN_H);
            }

            m_btnRespone[i] = new TitledButton();
            m_btnRespone[i].setFrame(rc);
            m_btnRespone[i].titleLabel.setFrame(Rect2.make(0, 0, rc.size.width, rc.size.height));
            m_btnRespone[i].setColor(Color2.buttonInitial);
            m_btnRespone[i].setTitle(title[i], ViewState.Normal);
            // Both buttons call btnAction by name; the tags 70 and 71 set next are what btnAction
            // forwards unless resetLayout changes them.
            m_btnRespone[i].addTarget(this, "btnAction");
            m_btnRespone[i].setTag(i+70);
            addSubview(m_btnRespone[i]);
        }

        // Text, titles and visibility depend on the type, so they are filled only at this point.
        resetLayout();
    }

    /**
     * Makes the view full screen (800x480 centred at 400, 240), and must set m_nType before
     * initLayout because the layout branches on it; returns this so the caller can keep the
     * result.
     */
    public Object initMessageView(GameEngine pEngine, int nType) {
        Activity activity = GameRenderer.activity;
        setFrame((int) 0, (int) 0, (int) 800, (int) 480);
        setCenter((int) 400, (int) 240);

        m_pEngine = pEngine;
        m_nType = nType;
        setTag(13312);

        initLayout();

        return this;
    }

    /**
     * Relies on the label, spinner, progress bar and both buttons from initLayout. It resets the
     * button frames and tags to 70 and 71 each time, so tags changed by a previous type do not
     * carry over before the switch sets its own.
     */
    public void resetLayout() {
        Rect2 r2 = null;

        TextAlignment ANCHOR = TextAlignment.CENTER;
        ViewState VIEW_STATE = ViewState.Normal;

        // Background image is built and positioned here but never attached
        AnimatedImageView msgBG = new AnimatedImageView();
        msgBG.setTag(3328);
        if (m_nType == 11 || m_nType == 20) {
            msgBG.setFrame(Rect2.make(0.0f, 0.0f, 546, 175));
            Activity activity = GameRenderer.activity;
            int y = 153;
            msgBG.setPosition(Point.make((int) 127, (int) y));
        } else {
            msgBG.setFrame(Rect2.make(0.0f, 0.0f, 475, 120));
            Activity activity = GameRenderer.activity;
            int y = 180;
            msgBG.setPosition(Point.make((int) 163, (int) y));
        }

        for (int i=0; i<2; i++) {
            if (m_nType == 11 || m_nType == 20) {
                r2 = Rect2.make(BTN1_POS_X+BTN1_BTN_VS*i, BTN1_POS_Y, BTN_BTN_W, BTN_BTN_H);
            }
            else {
                r2 = Rect2.make(BTN_POS_X+BTN_BTN_VS*i, BTN_POS_Y, BTN_BTN_W, BTN_BTN_H);
            }
            m_btnRespone[i].setFrame(r2);
            m_btnRespone[i].titleLabel.setFrame(Rect2.make(0, 0, r2.size.width, r2.size.height));
        }
        m_btnRespone[0].setTag(70);
        m_btnRespone[1].setTag(71);

        if (m_nType == 11 || m_nType == 20) {
            m_lbMessage.setFrame(Rect2.make(LB1_MSG_X, LB1_MSG_Y, LB1_MSG_W, LB1_MSG_H));
            m_lbMessage.setAlignment(ANCHOR);
        } else {
            m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, LB_MSG_H));
            m_lbMessage.setAlignment(ANCHOR);
        }

        if (m_nType == 11 || m_nType == 20) {
            m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, 315));
        } else {
            m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, 126));
        }

        m_lbMessage.setFont("", 17);

        // Indices used below: 2 is OK, 3 is Retry and 4 is Cancel in every language; 0 and 1 are
        // the yes and no titles.
        String[] title={"はい", "いいえ", "OK", "Retry", "Cancel"};
        String[] title2={"YES", "NO", "OK", "Retry", "Cancel"};

 		String[] title3={"예", "아니오", "OK", "Retry", "Cancel"};


        	// Index 0 selects the Japanese titles, 1 English and 2 Korean; for any other index dst
        	// keeps its five null entries and the language-branched texts below are not set.
        	int nIndex = GlobalMacro.getLangIndex();
		String[] dst= new String[5];

		if(0==nIndex) {
			dst = title;
		} else if(1==nIndex) {
			dst = title2;
		} else if(2==nIndex) {  //text ko 
			dst = title3;
		}

        m_btnRespone[0].setTag(70);
        m_btnRespone[1].setTag(71);

        if (m_nType == 11 || m_nType == 20) {
            m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, 315));
        } else {
            m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, 126));
        }
        m_lbMessage.setAlignment(ANCHOR);
        m_lbMessage.setFont("", 17);

        // Types with no case here keep their label text, visibility and tags from earlier, and
        // only the button colours at the end are applied.
        switch(m_nType)
        {
            case 0:
                if(0==nIndex) {
                    m_lbMessage.text = "サーバーに接続します。よろしいですか?\n" + "It connects it with the server.";
                } else if(1==nIndex) {
                    m_lbMessage.text = "It connects it with the server.";
                } else if(2==nIndex) {
                    m_lbMessage.text = "서버에 연결\n" + "It connects it with the server.";
                }
                // Type 0 keeps the buttons visible with the yes/no titles from initLayout.
                m_uiWatting.setVisible(false);
                m_uiWatting.stopAnimating();
                break;
            case 1:
            case 7:
                m_lbMessage.setFont("", 25);
                if(m_nType==1)
                    m_lbMessage.text = "iTunes Connecting...";
                else if(m_nType==7)
                    m_lbMessage.text = "Product Purchasing...";


                // Types 1 and 7 are busy states: only the spinning indicator and the text remain,
                // so the user has no button to press.
                m_uiWatting.setVisible(true);
                m_uiWatting.startAnimating();

                m_btnRespone[0].setVisible(false);
                m_btnRespone[1].setVisible(false);

                m_pgDownLoad.setVisible(false);

                break;
            case 5:
                m_lbMessage.setFont("", 25);
                // Example: getBuyProduct() returning 4 gives a Japanese text with 4 chapters
                // bought; 0 or less gives a bulk-purchase question in the current language; 12 or
                // more is shown as 11 chapters.
                int nProduct = m_pEngine.getBuyProduct();
                if(nProduct<1) {
                    m_lbMessage.setFont("", 25);
                    if(0==nIndex) {
                        m_lbMessage.text = "ー括購入いたしますか？";
                    } else if(1==nIndex) {
                        m_lbMessage.text = "Bulk purchase?";
                    } else if(2==nIndex) {
                        m_lbMessage.text = "일괄 구매하시겠습니까?";
                    }

                }
                else if(nProduct<12) {
                    m_lbMessage.text = String.format("%d章まで購入していますが、ー括購入し\nてもよろしいですか？", nProduct);
                }
                else {
                    m_lbMessage.text = "11章まで購入していますが、ー括購入し\nてもよろしいですか？";
                }

                m_uiWatting.setVisible(false);
                m_uiWatting.stopAnimating();
                m_btnRespone[0].setVisible(true);
                m_btnRespone[0].setTitle(dst[2], VIEW_STATE);
                m_btnRespone[1].setVisible(true);
                m_btnRespone[1].setTitle(dst[4], VIEW_STATE);
                m_pgDownLoad.setVisible(false);

                break;
            case 6:
                m_lbMessage.setFont("", 25);
                // A product ID of 0 is shown as chapter 1.
                if(m_pEngine.m_nProductID==0)
                    m_lbMessage.text = String.format("%d章購入をよろしいですか？", 1);
                else
                    m_lbMessage.text = String.format("%d章購入をよろしいですか？", m_pEngine.m_nProductID);
                m_uiWatting.setVisible(false);
                m_uiWatting.stopAnimating();
                m_btnRespone[0].setVisible(true);
                m_btnRespone[0].setTitle(dst[2], VIEW_STATE);
                m_btnRespone[1].setVisible(true);
                m_btnRespone[1].setTitle(dst[4], VIEW_STATE);

                m_pgDownLoad.setVisible(false);

                break;
            case 2:
            case 8:
            case 13:
                m_lbMessage.setFont("", 25);
                if(m_nType==2)
                    m_lbMessage.text = "iTunes Connect Failed!!!";
                else if(m_nType==8)
                    m_lbMessage.text = "Product Purchase Failed!!!";
                else if(m_nType==13)
                    m_lbMessage.text = String.format("%d章 Voice DownLoad Failed!!!", m_pEngine.m_nVoicePak);

                // Failure types 2, 8 and 13 offer Retry and Cancel; type 13 shows the engine's
                // voice-pack number.
                m_uiWatting.setVisible(false);
                m_uiWatting.stopAnimating();
                m_btnRespone[0].setVisible(true);
                m_btnRespone[0].setTitle(dst[3], VIEW_STATE);
                m_btnRespone[1].setVisible(true);
                m_btnRespone[1].setTitle(dst[4], VIEW_STATE);

                m_pgDownLoad.setVisible(false);

                break;
            case 3:
            case 9:
            case 14:
                m_lbMessage.setFont("", 25);
                if(m_nType==3)
                    m_lbMessage.text = "iTunes Connect Successed!!!";
                else if(m_nType==9)
                    m_lbMessage.text = "Product Purchase Successed!!!";
                else if(m_nType==14) {
                    // For type 14, a non-zero product ID reports one chapter's voice pack, while 0
                    // reports that all voices are downloaded.
                    if(m_pEngine.m_nProductID!=0)
                        m_lbMessage.text = String.format("%d章 Voice DownLoad Successed!!!", m_pEngine.m_nVoicePak);
                    else
                        m_lbMessage.text = "All Voices DownLoad Successed!!!";
                }

                m_uiWatting.setVisible(false);
                m_uiWatting.stopAnimating();
                // Both buttons are hidden, yet button 0 is still moved to BTN_POS0_X and titled
                // OK.
                m_btnRespone[0].setVisible(false);
                m_btnRespone[0].setFrame(Rect2.make(BTN_POS0_X, BTN_POS_Y, BTN_BTN_W, BTN_BTN_H));
                m_btnRespone[0].setTitle(dst[2], VIEW_STATE);
                m_btnRespone[1].setVisible(false);

                m_pgDownLoad.setVisible(false);

                break;
            case 11:
                m_lbMessage.setFont("", 25);

                if(0==nIndex) {
                    m_lbMessage.text = "「音声データをダウンロードします。容量が大きいためWi-Fi接続を推奨します。ダウンロードせずに進めると音声が再生されませんがアプリ再起動後に再度この確認画面が表示されます。ダウンロードしますか？」";
                } else if(1==nIndex) {
                    m_lbMessage.text = "Download audio data. Wi-Fi connection is recommended due to the large capacity. If you proceed without downloading, audio will not be played.";
                } else if(2==nIndex) {
                    m_lbMessage.text = "음성 데이터를 다운로드합니다. 용량이 크기 때문에 Wi-Fi 연결을 권장합니다. 다운로드하지 않고 진행하면 오디오가 재생되지 않습니다.";
                }

                m_uiWatting.setVisible(false);
                m_uiWatting.stopAnimating();
                m_btnRespone[0].setVisible(true);
                m_btnRespone[0].setTitle(dst[2], VIEW_STATE);
                // Type 11 uses tags 72 and 73 instead of 70 and 71, so eventProcess receives
                // different values for the download prompt.
                m_btnRespone[0].setTag(72);
                m_btnRespone[1].setVisible(true);
                m_btnRespone[1].setTitle(dst[4], VIEW_STATE);
                m_btnRespone[1].setTag(73);
                m_pgDownLoad.setVisible(false);

                break;
            case 17:
                m_lbMessage.setFont("", 21);

                if(0==nIndex)
                    m_lbMessage.text = "接続に失敗しました。再度お試しください。";
                else if(1==nIndex)
                    m_lbMessage.text = "Failed to connect. Reconnect?";
                else if(2==nIndex)
                    m_lbMessage.text = "연결 실패. 재연결?";

                // The reconnect message is placed 10 units below the standard label y of 187 and
                // keeps the original 63-unit height, instead of the 126 set above.
                m_lbMessage.setFrame(Rect2.make(LB_MSG_X, 197, LB_MSG_W, 63));

                m_uiWatting.setVisible(false);
                m_uiWatting.stopAnimating();

                m_btnRespone[0].setVisible(true);
                m_btnRespone[0].setTitle(dst[2], VIEW_STATE);
                m_btnRespone[0].setFrame(Rect2.make(BTN_POS0_X, BTN_POS_Y, BTN_BTN_W, BTN_BTN_H));
                // Only button 0 is shown, at BTN_POS0_X with tag 80; button 1 stays hidden.
                m_btnRespone[0].setTag(80);
                m_btnRespone[1].setVisible(false);

                m_pgDownLoad.setVisible(false);

                break;
            case 12:
                m_lbMessage.setFont("", 25);
                // The text always shows 0%; updateProgress changes only the bar, not this label.
                m_lbMessage.text = String.format("%d章 Voice DownLoading... %d%%", m_pEngine.m_nVoicePak, 0);
                m_uiWatting.setVisible(false);
                m_uiWatting.stopAnimating();
                m_btnRespone[0].setVisible(false);
                m_btnRespone[1].setVisible(false);

                m_pgDownLoad.setProgress(0);
                m_pgDownLoad.setVisible(true);

                break;
            case 20:
                m_lbMessage.setFont("", 17);

                if(0==nIndex)
                    m_lbMessage.text = "「既にダウンロード済みですが、音声がうまく再生さ\nれない場合は再ダウンロードしてください。\n再ダウンロードいたしますか？」";
                else if(1==nIndex)
                    m_lbMessage.text = "Downloaded. If the audio does not \nplay well, please re-download. \nDo you want to re-download?";
                else if(2==nIndex)
                    m_lbMessage.text = "다운로드되었습니다. 오디오가 잘 \n재생되지 않으면 다시 다운로드하세요. \n다시 다운로드하시겠습니까";
                m_uiWatting.setVisible(false);
                m_uiWatting.stopAnimating();
                m_btnRespone[0].setVisible(true);
                m_btnRespone[0].setTitle(dst[2], VIEW_STATE);
                // Type 20 uses tags 82 and 83 for its re-download choice.
                m_btnRespone[0].setTag(82);
                m_btnRespone[1].setVisible(true);
                m_btnRespone[1].setTitle(dst[4], VIEW_STATE);
                m_btnRespone[1].setTag(83);
                m_pgDownLoad.setVisible(false);

                break;
        }

        // Applied after every type, including types with no case, so both buttons always end with
        // this colour.
        m_btnRespone[0].setColor(Color2.buttonReset);
        m_btnRespone[1].setColor(Color2.buttonReset);
    }

    /**
     * Taps are ignored while the engine's m_bAnimating flag is set; otherwise the tapped button's
     * current tag (70 to 83, depending on the type) goes to eventProcess.
     */
    public void btnAction(Object sender) {
        if (!m_pEngine.m_bAnimating) {
            TitledButton btn = (TitledButton)sender;
            int nTag = btn.getTag();
            m_pEngine.eventProcess(nTag);
        }
    }

    /**
     * Runs on the schedule set by startProcess. Phases other than the three below do nothing and
     * leave the timer running; the two counting phases return early, keeping it scheduled, until
     * their limit is passed.
     */
    public void progressTimerCallback(float dt) {
        switch(m_pEngine.getGamePhase()) {
            case 1008:
                // The counter is incremented before the test, so the view is removed with code 13
                // on the 501st tick after startProcess zeroed it.
                if(++m_pEngine.m_nConTime>500) {
                    m_pEngine.m_pDisplay.removeMessageView(13);
                } else
                    return;

                stopProgress();
                break;
            case 1000:
                m_pEngine.m_nConTime++;
                // Throws NullPointerException if the billing manager instance is null, ending this
                // tick before the timeout check.
                Objects.requireNonNull(BillingManager.getInstance());

                // After more than 300 ticks (the 301st) the view is removed with code 2 and the
                // phase moves to 1003.
                if(m_pEngine.m_nConTime>300) {
                    m_pEngine.m_pDisplay.removeMessageView(2);
                    m_pEngine.setGamePhase(1003);
                } else
                    return;

                stopProgress();
                break;
            case 1010:
                // Phase 1010 finishes the download and stops polling on the first tick it sees.
                m_pEngine.finishDownLoad();
                stopProgress();
                break;
        }
    }

    /**
     * Replaces only the label text; layout, buttons and the type are unchanged.
     */
    public void resetMessage(String tag) {
        m_lbMessage.text = tag;
    }

    /**
     * The counter is zeroed after scheduling but before any tick runs, so the timeout counts start
     * from 0.
     */
    public void startProcess() {
        schedule("progressTimerCallback", (float) 0.1);
        m_pEngine.m_nConTime = 0;
    }

    /**
     * Zeroing the counter here means a later startProcess or a reused counter starts fresh.
     */
    public void stopProgress() {
        unschedule("progressTimerCallback");
        m_pEngine.m_nConTime = 0;
    }

    /**
     * The fraction is truncated by the int cast, so 57.9 sets the bar to 57.
     */
    public void updateProgress(float perc) {
        m_pgDownLoad.setProgress((int)perc);
    }
}
