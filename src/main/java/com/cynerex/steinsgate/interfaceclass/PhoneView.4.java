package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.script.ScriptHelper;
import app.texture.KDNode;
import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameDatabase;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.PhoneButton.PhoneButtonDelegate;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.layers.TitledButton;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

public class PhoneView extends UIViewDraw implements PhoneButtonDelegate, PhoneMailView.PhoneMailViewDelegate {

    public AnimatedImageView displayView;
    public TextLayer musicClock;
    public PhoneButton cancelButton;
    public int mode;
    public float musicClockStartTime;
    public Vector sendMailBox;
    public Vector receiveMailBox;
    public Vector ringTable;
    public static boolean m_bWebViewShow;
    public int nCurrentAttach;
    public GameEngine m_pEngine;

    // Variable 3356 selects the phone theme; themes 1 and 4 draw their text in white.
    public boolean drawPhoneDisplay() {
        // Rebuilds the phone display for the current `mode` and returns true, except in mode 39
        // when there is nothing to offer. Most modes clear `displayView` first. A mode that only
        // fills `subView` is layered on top of what is already shown, because `subView` is added
        // after the switch.
        KDView subView = null;
        Hashtable<Object, Object> mail = null;
        Point pointtemp = null;
        int tagtemp = 0;
        ViewState state = ViewState.Normal;
        // Only language indexes 0, 1 and 2 have strings. Any other index leaves `text` as it
        // already was, which is the empty string here unless a branch below assigns it regardless
        // of language.
        int langIndex = GlobalMacro.getLangIndex();
        String text = "";
        PhoneButton button = null;
        PhoneButton buttonTwo = null;
        Texture sendTexture = null;
        switch (mode) {
            // Idle screen: a full-size `TitledButton` covers the 200 by 250 display so that any
            // touch reaches `touchBegan`.
            case 0: {
                TitledButton menuButton = new TitledButton();
                menuButton.setFrame(Rect2.make(0, 0, 200, 250));
                menuButton.setImage(getBackgroundImage(), state);
                menuButton.addTarget(this, "touchBegan");
                // Clearing happens after the button is configured but before it is attached, so
                // the new button is never removed by this call.
                displayView.removeAllChildren(true);

                displayView.addSubview(menuButton);
                displayView.setVisible(true);
                AnimatedImageView animationReceiveMail = null;
                // The receive-mail icon alternates two frames over one second. When variable 3356
                // is nonzero, two more frames whose names carry the `varIntProduct` suffix are
                // appended, so the cycle has four images.
                if (m_pEngine.FLAG(2604)) {
                    animationReceiveMail = new AnimatedImageView();
                    animationReceiveMail.setFrame(Layout.PHONE_RECT7);
                    animationReceiveMail.addAnimationImages("receive_mail1", "icons");
                    animationReceiveMail.addAnimationImages("receive_mail2", "icons");
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                        animationReceiveMail.addAnimationImages(String.format("receive_mail1%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)), "icons");
                        animationReceiveMail.addAnimationImages(String.format("receive_mail2%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)), "icons");
                    }
                    animationReceiveMail.setAnimationDuration(1.0f);
                    displayView.addSubview(animationReceiveMail);
                    animationReceiveMail.startAnimating();
                }
                // Flag 2605 takes priority over flag 2604. Any receive-mail animation started just
                // above is stopped and detached, and the ring icon takes its place at
                // `PHONE_RECT8`.
                if (m_pEngine.FLAG(2605)) {
                    if (animationReceiveMail != null) {
                        animationReceiveMail.stopAnimating();
                        animationReceiveMail.removeFromParentAndCleanup(true);
                    }
                    AnimatedImageView animationRingIcon = new AnimatedImageView();
                    animationRingIcon.setFrame(Layout.PHONE_RECT8);
                    animationRingIcon.addAnimationImages("ringIcon_1", "icons");
                    animationRingIcon.addAnimationImages("ringIcon_2", "icons");

                    animationRingIcon.setAnimationDuration(1.0f);
                    displayView.addSubview(animationRingIcon);
                    animationRingIcon.startAnimating();
                }
                cancelButton.setVisible(false);
            }
            break;
            case 1: {
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                // Variable 3303 picks which mailbox button starts selected: 0 for incoming, 1 for
                // outgoing. Any other value selects neither button and leaves the guide label
                // empty.
                int status = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3303, 0, 0));

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT11);
                if (langIndex == 0) {
                    text = "\u53d7\u4fe1\u30e1\u30fc\u30eb\uff22\uff2f\uff38";
                } else if (1 == langIndex) {
                    text = "Incoming Mailbox";
                } else if (2 == langIndex) {
                    text = "\ubc1b\uc740 \uba54\uc77c\ud568";
                }
                button.setButtonTitle(text, state);
                // Both titles are grey only while variable 3303 is 0 and flag 2610 is clear. Once
                // 2610 is set, the guide text and the selection below are skipped as well.
                button.setTitleColor(status == 0 && !m_pEngine.FLAG(2610) ? Color2.gray : Color2.black, state);
                button.setTag(12290);
                button.delegate = this;
                displayView.addSubview(button);

                buttonTwo = new PhoneButton();
                buttonTwo.initWithFrame(Layout.PHONE_RECT12);
                if (langIndex == 0) {
                    text = "\u9001\u4fe1\u30e1\u30fc\u30eb\uff22\uff2f\uff38";
                } else if (1 == langIndex) {
                    text = "Outgoing Mailbox";
                } else if (2 == langIndex) {
                    text = "\ubcf4\ub0b8 \uba54\uc77c\ud568";
                }
                buttonTwo.setButtonTitle(text, state);
                buttonTwo.setTitleColor(status == 0 && !m_pEngine.FLAG(2610) ? Color2.gray : Color2.black, state);
                buttonTwo.setTag(12291);
                buttonTwo.delegate = this;
                displayView.addSubview(buttonTwo);

                TextLayer guideLabel = new TextLayer();
                guideLabel.setFrame(Layout.PHONE_RECT13);
                guideLabel.setFont("DroidSans", 8.0f);
                guideLabel.setTextColor(Color2.white);
                guideLabel.setColor(Color2.clear);
                guideLabel.setTag(12292);
                displayView.addSubview(guideLabel);

                if (!m_pEngine.FLAG(2610)) {
                    if (status == 0) {
                        button.setSelected(true);
                        if (langIndex == 0) {
                            text = "\u53d7\u4fe1\u30e1\u30fc\u30eb\uff22\uff2f\uff38\u3092\u958b\u304d\u307e\u3059";
                        } else if (1 == langIndex) {
                            text = "Open the Incoming Mailbox";
                        } else if (2 == langIndex) {
                            text = "\ubc1b\uc740 \uba54\uc77c\ud568\uc744 \uc5fd\ub2c8\ub2e4.";
                        }
                        guideLabel.text = text;
                    } else if (status == 1) {
                        buttonTwo.setSelected(true);
                        if (langIndex == 0) {
                            text = "\u9001\u4fe1\u30e1\u30fc\u30eb\uff22\uff2f\uff38\u3092\u958b\u304d\u307e\u3059";
                        } else if (1 == langIndex) {
                            text = "Open the Outgoing Mailbox";
                        } else if (2 == langIndex) {
                            text = "\ubcf4\ub0b8 \uba54\uc77c\ud568\uc744 \uc5fd\ub2c8\ub2e4.";
                        }
                        guideLabel.text = text;
                    }
                }
            }
            break;
            case 2:
            case 3:
            case 6:
            case 14:
            case 15:
            case 16:
            case 17:
            // These modes all share `PhoneContentView`, which builds its own rows from the mode
            // number. Only modes 2 and 3 restore a scroll position afterwards.
            case 18: {
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                PhoneContentView contentView = new PhoneContentView();
                contentView.initWithMode(mode);
                contentView.setTag(10000);
                contentView.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);
                drawDisplayView(contentView);
                contentView.setBarOffset(0);
                displayView.addSubview(contentView);
                // Opening the received list clears flags 2604 and 2617. This is also what stops
                // the idle-screen receive-mail icon of mode 0 from appearing on the next visit.
                if (mode == 3) {
                    m_pEngine.SET_FLAG(2604, false);
                    m_pEngine.SET_FLAG(2617, false);
                    int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10 + GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306, 0, 0));
                    if (pos < receiveMailBox.size()) {
                        if (pos >= receiveMailBox.size() - 10) {
                            pos = receiveMailBox.size() - 10;
                        }
                        pos += 10001;
                        // The key passed to `getScrollData` is 10001 plus the row index. If no
                        // node answers to that key, the offset is left untouched.
                        KDNode scrollData = (KDView) contentView.getScrollData(pos);
                        if (scrollData != null) {
                            contentView.setScrollContentOffset(Point.make(scrollData.getPosition().x, scrollData.getPosition().y));
                        }
                    }
                }
                if (mode == 2) {
                    m_pEngine.SET_FLAG(2604, false);
                    m_pEngine.SET_FLAG(2617, false);
                    // Same restore as mode 3, but measured against `sendMailBox` instead of
                    // `receiveMailBox`.
                    int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10 + GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306, 0, 0));
                    if (pos < sendMailBox.size()) {
                        if (pos >= sendMailBox.size() - 10) {
                            pos = sendMailBox.size() - 10;
                        }
                        pos += 10001;
                        KDNode scrollData = (KDView) contentView.getScrollData(pos);
                        if (scrollData != null) {
                            contentView.setScrollContentOffset(Point.make(scrollData.getPosition().x, scrollData.getPosition().y));
                        }
                    }
                }
            }
            break;
            case 4: {
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);

                ScrollLayer contentView = new ScrollLayer();
                contentView.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);
                // Variable 3307 holds the database row of the mail being viewed. It is shared by
                // modes 4, 5, 9, 19, 24 and 115.
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));

                mail = m_pEngine.m_database.getMail(mailRowID);
                PhoneMailView mailView = new PhoneMailView();
                mailView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 4, m_pEngine);
                // The row count returned by `setMailData` is stored in variable 3314, and mode 5
                // does the same.
                int nCountRow = mailView.setMailData(mail);
                m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, nCountRow);

                mailView.delegate = this;
                contentView.addScrollData(mailView);
                contentView.setScrollContentSize(Size.make(mailView.getFrame().size.width, mailView.getFrame().size.height));
                displayView.addSubview(contentView);

                // Arrow tags differ by mailbox: 12316 and 12315 here for sent mail, 12314 and
                // 12313 in mode 5 for received mail. Each arrow carries the current mail in
                // `userInfo`.
                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT60);
                button.setImage(Texture.load("next1"), state);
                button.setImage(Texture.load("next1_d"), ViewState.Disabled);
                button.setTag(12316);
                button.delegate = this;
                button.userInfo = mail;
                displayView.addSubview(button);

                buttonTwo = new PhoneButton();
                buttonTwo.initWithFrame(Layout.PHONE_RECT61);
                buttonTwo.setImage(Texture.load("next2"), state);
                buttonTwo.setImage(Texture.load("next2_d"), ViewState.Disabled);
                buttonTwo.setTag(12315);
                buttonTwo.delegate = this;
                buttonTwo.userInfo = mail;
                displayView.addSubview(buttonTwo);
                // Both arrows are enabled first and then disabled individually, so a mailbox
                // holding a single mail ends up with both disabled.
                button.setEnabled(true);
                buttonTwo.setEnabled(true);

                // The ends of the list are found by comparing Subject and Content with the first
                // and last entries, not by identity. Any other mail with the same subject and
                // content also disables that arrow.
                Hashtable arrayCompare = (Hashtable) sendMailBox.get(0);
                if (arrayCompare.get("Subject").equals(mail.get("Subject")) && arrayCompare.get("Content").equals(mail.get("Content"))) {
                    button.setEnabled(false);
                }
                arrayCompare = (Hashtable) sendMailBox.lastElement();
                if (arrayCompare.get("Subject").equals(mail.get("Subject")) && arrayCompare.get("Content").equals(mail.get("Content"))) {
                    buttonTwo.setEnabled(false);
                }
            }
            break;
            case 5: {
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                mail = m_pEngine.m_database.getMail(mailRowID);
                int mailID2 = PhoneMailView.MailData.getMailID(mail);
                GameDatabase database = m_pEngine.m_database;
                // Bit 4 of `mailFlag` is set before `setUnreadMail` runs, so that call already
                // sees this mail with bit 4 set.
                database.mailFlag[mailID2] = (byte) (database.mailFlag[mailID2] | 4);
                database.setUnreadMail(m_pEngine, mailID2);
                // For a mail with bit 2, flag 2606 is set and flag 2610 is cleared before the
                // achievement check further down reads 2610.
                if (GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailID2] & 2)) {
                    m_pEngine.SET_FLAG(2606, true);
                    m_pEngine.SET_FLAG(2610, false);
                }
                m_pEngine.SET_FLAG(2604, false);
                m_pEngine.SET_FLAG(2617, false);
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);

                ScrollLayer contentView = new ScrollLayer();
                contentView.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);

                PhoneMailView mailView = new PhoneMailView();
                mailView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 5, m_pEngine);

                // Bit 8 on the mail turns on `addressEnable` in the mail view. It must be set
                // before `setMailData` so the data is laid out with it.
                if (GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailID2] & 8)) {
                    mailView.addressEnable = true;
                }
                int nCountRow = mailView.setMailData(mail);
                m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, nCountRow);
                mailView.delegate = this;
                contentView.addScrollData(mailView);
                contentView.setScrollContentSize(Size.make(mailView.getFrame().size.width, mailView.getFrame().size.height));
                displayView.addSubview(contentView);

                // Variable 3313 counts lines, not pixels. For example, an offset of 4 with a line
                // height of 20 scrolls to y = 80.
                int contentOffset = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3313, 0, 0));

                contentView.setScrollContentOffset(Point.make(0, mailView.getLineHeigth() * contentOffset));

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT60);
                button.setImage(Texture.load("next1"), state);
                button.setImage(Texture.load("next1_d"), ViewState.Disabled);
                button.setTag(12314);
                button.delegate = this;
                button.userInfo = mail;
                displayView.addSubview(button);
                buttonTwo = new PhoneButton();
                buttonTwo.initWithFrame(Layout.PHONE_RECT61);
                buttonTwo.setImage(Texture.load("next2"), state);
                buttonTwo.setImage(Texture.load("next2_d"), ViewState.Disabled);
                buttonTwo.setTag(12313);
                buttonTwo.delegate = this;
                buttonTwo.userInfo = mail;
                displayView.addSubview(buttonTwo);
                button.setEnabled(true);
                buttonTwo.setEnabled(true);
                Hashtable arrayCompare = (Hashtable) receiveMailBox.get(0);
                if (arrayCompare.get("Subject").equals(mail.get("Subject")) && arrayCompare.get("Content").equals(mail.get("Content"))) {
                    button.setEnabled(false);
                }
                arrayCompare = (Hashtable) receiveMailBox.lastElement();
                if (arrayCompare.get("Subject").equals(mail.get("Subject")) && arrayCompare.get("Content").equals(mail.get("Content"))) {
                    buttonTwo.setEnabled(false);
                }
                // Because flag 2610 may have been cleared just above, a mail with bit 2 submits no
                // achievement on this visit. Otherwise achievement 24 goes out on every visit, and
                // the listed mail IDs each add one more.
                if (m_pEngine.FLAG(2610)) {
                    m_pEngine.submitAchievement(24);
                    switch (mailID2) {
                        case 321:
                            m_pEngine.submitAchievement(35);
                            break;
                        case 624:
                            m_pEngine.submitAchievement(39);
                            break;
                        case 556:
                            m_pEngine.submitAchievement(37);
                            break;
                        case 334:
                            m_pEngine.submitAchievement(12);
                            break;
                        case 447:
                            m_pEngine.submitAchievement(36);
                            break;
                        case 498:
                            m_pEngine.submitAchievement(38);
                    }
                }
            }
            break;
            // The sending screen is composed into an off-screen 200 by 250 bitmap, matching the
            // display size, and then shown as one texture.
            case 9: {
                AnimatedImageView sendingView = new AnimatedImageView();
                sendingView.setFrame(Rect2.make(0, 0, 200, 250));
                Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // `paint_` is red for the caption and switches to white for themes 1 and 4. The
                // colour stays on `paint_` after this mode returns.
                paint_.setColor(0xFFFF0000);
                // The message panel is drawn at y = 85, using the suffixed texture name when
                // variable 3356 is nonzero.
                canvas.drawBitmap(Texture.load(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0 ? String.format("message%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)) : "message").getBitmap(), 0, 85, paint_);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1 || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    paint_.setColor(0xFFFFFFFF);
                }
                if (langIndex == 0) {
                    text = "\u30e1\u30fc\u30eb\u3092\u9001\u4fe1\u4e2d";
                } else if (1 == langIndex) {
                    text = "Sending mail";
                } else if (2 == langIndex) {
                    text = "\uba54\uc77c\uc744 \ubcf4\ub0b4\ub294 \uc911";
                }
                Point textOrigin = Layout.PHONE_RECT16.origin;
                canvas.drawText(text, textOrigin.x, textOrigin.y, paint_);
                sendingView.initWithImage(Texture.fromBitmap(bitmap));

                AnimatedImageView mailIcon = new AnimatedImageView();
                mailIcon.setFrame(Layout.PHONE_RECT17);
                String secondFrame;
                // Only the first icon frame is added inside the branch. The second frame's name is
                // chosen there and added afterwards, so both themes give exactly two frames.
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    mailIcon.addAnimationImages(String.format("receive_mail1%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)), "icons");
                    secondFrame = String.format("receive_mail2%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10));
                } else {
                    mailIcon.addAnimationImages("receive_mail1", "icons");
                    secondFrame = "receive_mail2";
                }
                mailIcon.addAnimationImages(secondFrame, "icons");
                sendingView.addSubview(mailIcon);
                mailIcon.setAnimationDuration(1.0f);
                mailIcon.startAnimating();
                displayView.addSubview(sendingView);
                // The follow-up `performSelector2` is scheduled 1.5 s later, and only while flag
                // 2610 is set.
                if (m_pEngine.FLAG(2610)) {
                    schedule("performSelector2", 1.5f);
                }

                byte[] mailFlag = m_pEngine.m_database.mailFlag;
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                // 65535 marks that no mail is selected
                if (mailRowID != 65535 && GlobalMacro.intToBoolean(mailFlag[mailRowID] & 2)) {
                    m_pEngine.SET_FLAG(2606, true);
                }
                GameDatabase database = m_pEngine.m_database;
                if (database.randomMailActive) {
                    // Each random-mail account keeps its current mail row in variable 3325 plus
                    // the account number, so account 2 uses variable 3327. A value of 999 in
                    // either the account number or that variable disables the replacement.
                    int randomMailAccount = database.randomMailAccount;
                    int accountVar = randomMailAccount + 3325;
                    int accountMailID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(accountVar, 0, 0));
                    // When the sent mail is that account's current mail, the variable is
                    // overwritten with the first reply entry of the mail at row 3317. This
                    // advances the account to its next mail.
                    if (mailRowID == accountMailID && randomMailAccount != 999 && accountMailID != 999) {
                        int replyRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3317, 0, 0));
                        Hashtable replyMail = m_pEngine.m_database.getMail(replyRowID);
                        m_pEngine.SET_VAR_INT_VALUE(accountVar, 0, 0, PhoneMailView.MailData.getMailReply(replyMail, 0));
                    }
                }
            }
            break;
            case 10: {
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                AnimatedImageView animationPhoneBusy = new AnimatedImageView();
                animationPhoneBusy.setFrame(Layout.PHONE_RECT18);
                // Seven frames named `phone_busy_01` to `phone_busy_07` play in 0.5 s. Mode 25
                // uses the same frames at `PHONE_RECT34`.
                for (int i = 1; i <= 7; i++) {
                    animationPhoneBusy.addAnimationImages("phone_busy_0" + i, "icons");
                }

                animationPhoneBusy.setAnimationDuration(0.5f);
                displayView.addSubview(animationPhoneBusy);
                animationPhoneBusy.startAnimating();
                cancelButton.setVisible(false);
            }
            break;
            case 11: {
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                cancelButton.setVisible(false);
            }
            break;
            case 12: {
                // The status bar is rendered into its own 200 by 250 bitmap and placed as a child,
                // while the background goes onto `displayView` itself.
                displayView.removeAllChildren(true);

                // Status Bar
                Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                Texture statusBarTex = Texture.load("status_bar1");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    statusBarTex = Texture.load(String.format("status_bar1%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }

                canvas.drawBitmap(statusBarTex.getBitmap(), 0, 0, paint_);

                // The mail mark is drawn at (145, 2) if at least one received mail lacks bit 4.
                // The loop stops at the first such mail, so the mark is drawn at most once. An
                // empty mailbox draws no mark.
                for (int i = 0; i < receiveMailBox.size(); i++) {
                    int nMailID = PhoneMailView.MailData.getMailID((Hashtable) receiveMailBox.get(i));
                    if (!GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[nMailID] & 4)) {
                        canvas.drawBitmap(Texture.load("mark_mail").getBitmap(), 145, 2, paint_);
                        break;
                    }
                }

                AnimatedImageView statusBar = new AnimatedImageView();
                statusBar.initWithImage(Texture.fromBitmap(bitmap));
                displayView.addSubview(statusBar);

                displayView.setImage(getBackgroundImage());
                cancelButton.setVisible(false);
                // `capturePhoneDisplay` runs last, after the status bar child and the background
                // image are both in place.
                capturePhoneDisplay();
            }
            break;
            case 13: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                // Variable 3343 selects the guide text below: 0 to 2 have text in each language, 3
                // and 4 have a single text used for every language. Any other value adds no label.
                int status = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3343, 0, 0));
                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT19);
                if (langIndex == 0) {
                    text = "\u58c1\u7d19\u5909\u66f4";
                } else if (1 == langIndex) {
                    text = "Change Wallpaper";
                } else if (2 == langIndex) {
                    text = "\ubcbd\uc9c0\ub97c \ubcc0\uacbd";
                }

                button.setButtonTitle(text, state);
                button.setTag(12301);
                button.delegate = this;
                displayView.addSubview(button);

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT20);
                if (langIndex == 0) {
                    text = "\u97f3\u58f0\u7740\u4fe1\u97f3\u8a2d\u5b9a";
                } else if (1 == langIndex) {
                    text = "Ringtone for Call";
                } else if (2 == langIndex) {
                    text = "\uc74c\uc131 \ucc29\uc2e0\uc74c\uc744 \uc124\uc815";
                }
                button.setButtonTitle(text, state);
                button.setTag(12302);
                button.delegate = this;
                displayView.addSubview(button);

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT21);
                if (langIndex == 0) {
                    text = "\u30e1\u30fc\u30eb\u7740\u4fe1\u97f3\u8a2d\u5b9a";
                } else if (1 == langIndex) {
                    text = "Ringtone for Mail";
                } else if (2 == langIndex) {
                    text = "\uba54\uc77c \ucc29\uc2e0\uc74c\uc744 \uc124\uc815";
                }
                button.setButtonTitle(text, state);
                button.setTag(12303);
                button.delegate = this;
                displayView.addSubview(button);

                TextLayer label2 = new TextLayer();
                label2.setColor(Color2.clear);
                label2.setFrame(Layout.PHONE_RECT24);
                label2.setFont("DroidSans", 16.0f);
                label2.setTextColor(Color2.white);
                label2.setTag(12306);

                // Because the menu titles above also write into `text`, every branch of this
                // switch must assign it, or a leftover title would be shown as the guide.
                switch (status) {
                    case 0:
                        if (langIndex == 0) {
                            text = "\u58c1\u7d19\u3092\u5909\u66f4\u3057\u307e\u3059";
                        } else if (1 == langIndex) {
                            text = "This setting changes the Wallpaper.";
                        } else if (2 == langIndex) {
                            text = "\ubcbd\uc9c0\ub97c \ubcc0\uacbd\ud569\ub2c8\ub2e4.";
                        }
                        break;
                    case 1:
                        if (langIndex == 0) {
                            text = "\u97f3\u58f0\u7740\u4fe1\u97f3\u3092\u8a2d\u5b9a\u3057\u307e\u3059";
                        } else if (1 == langIndex) {
                            text = "This setting changes the Ringtone for call.";
                        } else if (2 == langIndex) {
                            text = "\uc74c\uc131 \ucc29\uc2e0\uc74c\uc744 \uc124\uc815\ud569\ub2c8\ub2e4.";
                        }
                        break;
                    case 2:
                        if (langIndex == 0) {
                            text = "\u30e1\u30fc\u30eb\u7740\u4fe1\u97f3\u3092\u8a2d\u5b9a\u3057\u307e\u3059";
                        } else if (1 == langIndex) {
                            text = "This setting changes the Ringtone for mail.";
                        } else if (2 == langIndex) {
                            text = "\uba54\uc77c \ucc29\uc2e0\uc74c\uc744 \uc124\uc815\ud569\ub2c8\ub2e4.";
                        }
                        break;
                    case 3:
                        text = "\u97f3\u58f0\u7740\u4fe1\u6642\u306e\u30d0\u30a4\u30d6\u30d1\u30bf\u30fc\u30f3\u3092\u8a2d\u5b9a\u3057\u307e\u3059";
                        break;
                    case 4:
                        text = "\u30e1\u30fc\u30eb\u7740\u4fe1\u6642\u306e\u30d0\u30a4\u30d6\u30d1\u30bf\u30fc\u30f3\u3092\u8a2d\u5b9a\u3057\u307e\u3059";
                        break;
                    default:
                        // other selections show no guide label
                        text = null;
                        break;
                }
                if (text != null) {
                    label2.text = text;
                    displayView.addSubview(label2);
                }
            }
            break;
            // Mail action submenu. The panel is offset to y = -20, and its menu art is drawn at
            // (15, 100) inside the bitmap.
            case 19: {
                int status = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3316, 0, 0));
                AnimatedImageView sendMailView = new AnimatedImageView();
                sendMailView.setFrame(Rect2.make(0, -20, 200, 250));
                Bitmap image = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);

                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    canvas.drawBitmap(Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10))).getBitmap(), 15, 100, paint_);
                } else {
                    canvas.drawBitmap(Texture.load("phone_submenu").getBitmap(), 15, 100, paint_);
                }
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                int replyRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3317, 0, 0));
                mail = m_pEngine.m_database.getMail(mailRowID);

                int attach = PhoneMailView.MailData.getMailAttach(mail);
                // A reply is offered only when the mail has bit 8 and neither its first reply nor
                // variable 3317 equals 999.
                int nReplyID;
                if (GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailRowID] & 8)) {
                    nReplyID = PhoneMailView.MailData.getMailReply(mail, 0);
                } else {
                    nReplyID = 999;
                }
                // `button` is reset to null so that the attachment button below can tell whether a
                // Reply button exists.
                button = null;

                if (nReplyID != 999 && replyRowID != 999) {
                    button = new PhoneButton();
                    button.initWithFrame(Rect2.make(30, 120, 100, 30));
                    if (langIndex == 0) {
                        text = "\u8fd4\u4fe1\u3059\u308b";
                    } else if (1 == langIndex) {
                        text = "Reply";
                    } else if (2 == langIndex) {
                        text = "\ub2f5\uc7a5\ud558\uae30";
                    }
                    button.setButtonTitle(text, state);
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        button.setTitleColor(Color2.white, state);
                    }
                    // With flag 2610 set, no button starts selected. Otherwise variable 3316
                    // selects: 0 for Reply.
                    if (m_pEngine.FLAG(2610)) {
                        button.setSelected(false);
                    } else if (status == 0) {
                        button.setSelected(true);
                    }
                    sendMailView.addSubview(button);
                    button.setTag(12310);
                    button.delegate = this;
                }
                // An attachment value of 999 means the mail has no attachment. The attachment
                // button moves to `PHONE_RECT25` when Reply is present and to `PHONE_RECT26` when
                // it is alone.
                if (attach != 999) {
                    buttonTwo = new PhoneButton();
                    buttonTwo.initWithFrame(button != null ? Layout.PHONE_RECT25 : Layout.PHONE_RECT26);
                    if (langIndex == 0) {
                        text = "\u6dfb\u4ed8\u3092\u958b\u304f";
                    } else if (1 == langIndex) {
                        text = "Open the attachment";
                    } else if (2 == langIndex) {
                        text = "\ucca8\ubd80\ud30c\uc77c\uc5f4\uae30";
                    }
                    buttonTwo.setButtonTitle(text, state);
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        buttonTwo.setTitleColor(Color2.white, state);
                    }
                    if (m_pEngine.FLAG(2610)) {
                        buttonTwo.setSelected(false);
                    } else if (status == 0 && nReplyID == 999
                            || status == 1 && nReplyID != 999) {
                        buttonTwo.setSelected(true);
                    }
                    buttonTwo.delegate = this;
                    sendMailView.addSubview(buttonTwo);
                    buttonTwo.setTag(12298);
                }

                sendMailView.setImage(Texture.fromBitmap(image));
                displayView.addSubview(sendMailView);
            }
            break;
            case 20: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                // Variable 3312 selects one of the four tiles, 0 to 3. Each tile uses its "off"
                // texture for the normal state and its "on" texture for the selected state, so the
                // selected tile shows "on".
                int status = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3312, 0, 0));

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT28);
                sendTexture = Texture.load("mail_on");
                Texture offTexture = Texture.load("mail_off");
                if (status == 0) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }

                button.setImage(offTexture, state);
                button.setImage(sendTexture, ViewState.Selected);
                button.setTag(12294);
                button.delegate = this;
                displayView.addSubview(button);
                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT29);
                sendTexture = Texture.load("address_on");
                offTexture = Texture.load("address_off");
                if (status == 1) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }

                button.setImage(offTexture, state);
                button.setImage(sendTexture, ViewState.Selected);
                button.setTag(12295);
                button.delegate = this;
                displayView.addSubview(button);
                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT30);
                sendTexture = Texture.load("imode_on");
                offTexture = Texture.load("imode_off");
                if (status == 2) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }

                button.setImage(offTexture, state);
                button.setImage(sendTexture, ViewState.Selected);
                button.setTag(12296);
                button.delegate = this;
                displayView.addSubview(button);
                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT31);
                sendTexture = Texture.load("setting_on");
                offTexture = Texture.load("setting_off");
                if (status == 3) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }

                button.setImage(offTexture, state);
                button.setImage(sendTexture, ViewState.Selected);
                button.setTag(12297);
                button.delegate = this;
                displayView.addSubview(button);
            }
            break;
            case 22: {
                TitledButton topLayer = new TitledButton();
                topLayer.setFrame(Rect2.make(0, 45, 200, 250));
                topLayer.addTarget(this, "touchBegan");
                displayView.removeAllChildren(true);
                displayView.addSubview(topLayer);
                displayView.setImage(getBackgroundImage());
                ScrollLayer layer = new ScrollLayer();
                layer.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3317, 0, 0));
                mail = m_pEngine.m_database.getMail(mailRowID);
                GameDatabase database = m_pEngine.m_database;
                byte[] array = database.mailFlag;
                // Bit 4 is skipped for row 65535, but `setUnreadMail` is still called with that
                // row.
                if (mailRowID != 65535) {
                    array[mailRowID] |= 4;
                }
                database.setUnreadMail(m_pEngine, mailRowID);
                PhoneMailView mailView = new PhoneMailView();
                mailView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 22, m_pEngine);

                mailView.setMailData(mail);
                int contentOffset = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3318, 0, 0));

                mailView.delegate = this;
                layer.addScrollData(mailView);
                // A negative offset from variable 3318 is clamped to 0 before being multiplied by
                // the line height.
                if (contentOffset < 0) {
                    contentOffset = 0;
                }
                layer.setScrollContentSize(Size.make(mailView.getFrame().size.width, mailView.getFrame().size.height));
                layer.setScrollContentOffset(Point.make(0, mailView.getLineHeigth() * contentOffset));
                displayView.addSubview(layer);
                m_pEngine.submitAchievement(25);
            }
            break;
            case 23: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);

                TextLayer number = new TextLayer();
                number.setFrame(Layout.PHONE_RECT32);
                // String variable 2250 is shown right-aligned at 36 pt.
                number.text = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2250, 0, 0));
                number.setTextColor(Color2.white);
                number.setFont("DroidSans", 36.0f);
                number.setAlignment(TextAlignment.RIGHT);
                displayView.addSubview(number);
                cancelButton.setVisible(false);
            }
            break;
            case 24: {
                // The send sound plays only while flag 2610 is set.
                if (m_pEngine.FLAG(2610)) {
                    m_pEngine.playEFF("SGSE164", 100, 2, false);
                }

                AnimatedImageView sendMailView = new AnimatedImageView();
                sendMailView.setFrame(Rect2.make(0, 0, 200, 250));
                Bitmap image = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);
                // Unlike mode 9, the panel is drawn before `paint_` is set to red. The bitmap is
                // drawn with whatever colour `paint_` held from earlier.
                canvas.drawBitmap(Texture.load(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0 ? String.format("message%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)) : "message").getBitmap(), 0, 85, paint_);
                paint_.setColor(0xFFFF0000);

                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1 || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    paint_.setColor(0xFFFFFFFF);
                }
                if (langIndex == 0) {
                    text = "\u30e1\u30fc\u30eb\u3092\u9001\u4fe1\u3057\u307e\u3057\u305f";
                } else if (1 == langIndex) {
                    text = "You sent a mail.";
                } else if (2 == langIndex) {
                    text = "\uba54\uc77c\uc744 \ubcf4\ub0c8\uc2b5\ub2c8\ub2e4.";
                }
                canvas.drawText(text, Layout.PHONE_RECT33.origin.x, Layout.PHONE_RECT33.origin.y, paint_);

                sendMailView.setImage(Texture.fromBitmap(image));
                displayView.addSubview(sendMailView);
                byte[] array = m_pEngine.m_database.mailFlag;
                int n = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                // Sending a mail with bit 8 sets bit 0x10, clears bit 8, and sets bit 1 on the
                // mail at row 3317. Clearing bit 8 means the Reply option of mode 19 is no longer
                // offered for it.
                if (n != 65535 && GlobalMacro.intToBoolean(array[n] & 8)) {
                    array[n] |= 0x10;
                    array[n] &= ~8;
                    array[GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3317, 0, 0))] |= 1;
                }
                // After the mail state changes, flags 2602 and 2620 are cleared, 2615 is set, and
                // `PhoneInit` rebuilds the phone state.
                m_pEngine.m_database.setUnreadAllMail(m_pEngine);
                m_pEngine.setFlag(2602, false);
                m_pEngine.setFlag(2620, false);
                m_pEngine.setFlag(2615, true);
                PhoneInit();
            }
            break;
            case 25: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                AnimatedImageView busyAnimation = new AnimatedImageView();
                busyAnimation.setFrame(Layout.PHONE_RECT34);
                for (int i = 1; i <= 7; i++) {
                    busyAnimation.addAnimationImages("phone_busy_0" + i, "icons");
                }
                busyAnimation.setAnimationDuration(0.5f);
                displayView.addSubview(busyAnimation);
                busyAnimation.startAnimating();
                cancelButton.setVisible(false);
            }
            break;
            case 26:
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                cancelButton.setVisible(false);
                break;
            case 34: {
                // Variable 3347 picks the preselected button: 0 for Send, 1 for Save. Flag 2610
                // overrides this and leaves both unselected.
                int status = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3347, 0, 0));
                AnimatedImageView sendMenu = new AnimatedImageView();
                Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    canvas.drawBitmap(Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10))).getBitmap(), 15, 100, paint_);
                } else {
                    canvas.drawBitmap(Texture.load("phone_submenu").getBitmap(), 15, 100, paint_);
                }
                sendMenu.initWithImage(Texture.fromBitmap(bitmap));

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT35);
                if (langIndex == 0) {
                    text = "\u9001\u4fe1\u3059\u308b";
                } else if (1 == langIndex) {
                    text = "Send";
                } else if (2 == langIndex) {
                    text = "\ubcf4\ub0b4\uae30";
                }
                button.setButtonTitle(text, state);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    button.setTitleColor(Color2.white, state);
                }
                if (m_pEngine.FLAG(2610)) {
                    button.setSelected(false);
                } else if (status == 0) {
                    button.setSelected(true);
                }
                sendMenu.addSubview(button);
                button.setTag(12312);
                button.delegate = this;

                buttonTwo = new PhoneButton();
                buttonTwo.initWithFrame(Layout.PHONE_RECT36);
                if (langIndex == 0) {
                    text = "\u4fdd\u5b58\u3059\u308b";
                } else if (1 == langIndex) {
                    text = "Save";
                } else if (2 == langIndex) {
                    text = "\uc800\uc7a5\ud558\uae30";
                }
                buttonTwo.setButtonTitle(text, state);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    buttonTwo.setTitleColor(Color2.white, state);
                }
                if (m_pEngine.FLAG(2610)) {
                    buttonTwo.setSelected(false);
                } else if (status == 1) {
                    buttonTwo.setSelected(true);
                }
                sendMenu.addSubview(buttonTwo);
                buttonTwo.setTag(12311);
                buttonTwo.delegate = this;
                // The send menu is returned through `subView`, so it is layered over the current
                // display instead of replacing it.
                subView = sendMenu;
            }
            break;
            case 39: {
                // Flags 2603 and 2602 gate the call and mail options respectively. With neither
                // set, there is no menu to show.
                if (!m_pEngine.FLAG(2603) && !m_pEngine.FLAG(2602)) {
                    // Returning false here skips both the `subView` add and the write of variable
                    // 3302 at the end.
                    return false;
                }
                AnimatedImageView callMenu = new AnimatedImageView();
                callMenu.setFrame(Rect2.make(0, 0, 200, 250));
                Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    canvas.drawBitmap(Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10))).getBitmap(), 15, 100, paint_);
                } else {
                    canvas.drawBitmap(Texture.load("phone_submenu").getBitmap(), 15, 100, paint_);
                }
                callMenu.setImage(Texture.fromBitmap(bitmap));
                // `buttonIndex` is 1 when the call button exists, which moves the mail button down
                // to the second slot of `PHONE_RECT38`.
                int buttonIndex;
                if (m_pEngine.FLAG(2603)) {
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT37);
                    if (langIndex == 0) {
                        text = "\u96fb\u8a71\u767a\u4fe1";
                    } else if (1 == langIndex) {
                        text = "Telephone Call";
                    } else if (2 == langIndex) {
                        text = "\uc804\ud654\ud558\uae30";
                    }
                    button.setButtonTitle(text, state);
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        button.setTitleColor(Color2.white, state);
                    }
                    if (m_pEngine.FLAG(2610)) {
                        button.setSelected(false);
                    } else {
                        button.setSelected(true);
                    }
                    button.setTag(12299);
                    button.delegate = this;
                    callMenu.addSubview(button);
                    buttonIndex = 1;
                } else {
                    buttonIndex = 0;
                }
                if (m_pEngine.FLAG(2602)) {
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT38(buttonIndex));
                    if (langIndex == 0) {
                        text = "\u30e1\u30fc\u30eb\u767a\u4fe1";
                    } else if (1 == langIndex) {
                        text = "Outgoing mail";
                    } else if (2 == langIndex) {
                        text = "\uba54\uc77c \ubcf4\ub0b4\uae30";
                    }
                    button.setButtonTitle(text, state);
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        button.setTitleColor(Color2.white, state);
                    }
                    if (m_pEngine.FLAG(2610)) {
                        button.setSelected(false);
                    } else {
                        button.setSelected(true);
                    }
                    button.setTag(12300);
                    button.delegate = this;
                    callMenu.addSubview(button);
                }
                subView = callMenu;
            }
            break;
            case 99:
                cancelButton.setVisible(false);
                displayView.removeAllChildren(true);
                break;
            case 100: {
                // Submenus are placed at (15, 90) and sized to the submenu texture, so a themed
                // texture of another size changes the panel size.
                Texture submenuBackgroundTex = Texture.load("phone_submenu");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    submenuBackgroundTex = Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }
                // phone submenu
                subView = new AnimatedImageView();
                subView.setFrame(Rect2.make(15, 90, submenuBackgroundTex.getSize().width, submenuBackgroundTex.getSize().height));
                ((AnimatedImageView) subView).setImage(submenuBackgroundTex);
                // Tag 1000 marks the submenu panel.
                subView.setTag(1000);

                PhoneButton button1 = new PhoneButton();
                button1.initWithFrame(Layout.PHONE_RECT39);
                if (langIndex == 0) {
                    text = "\u30d7\u30ec\u30d3\u30e6\u30fc";
                } else if (1 == langIndex) {
                    text = "Preview";
                } else if (2 == langIndex) {
                    text = "\ubbf8\ub9ac\ubcf4\uae30";
                }
                button1.setButtonTitle(text, state);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    button1.setTitleColor(Color2.white, state);
                }
                button1.setTag(12317);
                button1.delegate = this;
                ((AnimatedImageView) subView).addSubview(button1);

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT40);
                if (langIndex == 0) {
                    text = "\u8a2d\u5b9a";
                } else if (1 == langIndex) {
                    text = "Setting";
                } else if (2 == langIndex) {
                    text = "\uc124\uc815";
                }
                button.setButtonTitle(text, state);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    button.setTitleColor(Color2.white, state);
                }
                tagtemp = 12318;
                button.setTag(tagtemp);
                button.delegate = this;
                ((AnimatedImageView) subView).addSubview(button);
            }
            break;
            case 101:
            case 102: {
                Texture submenuBackgroundTex = Texture.load("phone_submenu");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    submenuBackgroundTex = Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }

                // phone submenu
                subView = new AnimatedImageView();
                subView.setFrame(Rect2.make(15, 90, submenuBackgroundTex.getSize().width, submenuBackgroundTex.getSize().height));
                ((AnimatedImageView) subView).setImage(submenuBackgroundTex);
                subView.setTag(1000);

                // With variable 3344 at 0, no trial button is made, and Setting takes the first
                // slot (`PHONE_RECT41`). Otherwise the trial button occupies that slot and Setting
                // moves to `PHONE_RECT42`.
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0)) == 0) {
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT41);
                } else {
                    PhoneButton button1 = new PhoneButton();
                    button1.initWithFrame(Layout.PHONE_RECT41);
                    if (langIndex == 0) {
                        text = "\u8a66\u8074";
                    } else if (1 == langIndex) {
                        text = "Trial Listening";
                    } else if (2 == langIndex) {
                        text = "\ubbf8\ub9ac\ub4e3\uae30";
                    }

                    button1.setButtonTitle(text, state);

                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        button1.setTitleColor(Color2.white, state);
                    }
                    // Mode 101 uses tags 12319 and 12320, and mode 102 uses 12321 and 12322, so
                    // one layout serves both with distinct actions.
                    button1.setTag(mode == 101 ? 12319 : 12321);
                    button1.delegate = this;

                    ((AnimatedImageView) subView).addSubview(button1);
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT42);
                }

                if (langIndex == 0) {
                    text = "\u8a2d\u5b9a";
                } else if (1 == langIndex) {
                    text = "Setting";
                } else if (2 == langIndex) {
                    text = "\uc124\uc815";
                }
                button.setButtonTitle(text, state);

                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    button.setTitleColor(Color2.white, state);
                }
                tagtemp = mode == 101 ? 12320 : 12322;
                button.setTag(tagtemp);
                button.delegate = this;
                ((AnimatedImageView) subView).addSubview(button);
            }
            break;
            case 103:
            case 104: {
                Texture submenuBackgroundTex = Texture.load("phone_submenu");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    submenuBackgroundTex = Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }

                // phone submenu
                subView = new AnimatedImageView();
                subView.setFrame(Rect2.make(15, 90, submenuBackgroundTex.getSize().width, submenuBackgroundTex.getSize().height));
                ((AnimatedImageView) subView).setImage(submenuBackgroundTex);
                subView.setTag(1000);

                // Same layout rule as modes 101 and 102, using `PHONE_RECT43` alone, or
                // `PHONE_RECT44` and `PHONE_RECT45`. Mode 103 uses tags 12323 and 12324, and mode
                // 104 uses 12325 and 12326.
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0)) == 0) {
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT43);
                } else {
                    PhoneButton button1 = new PhoneButton();
                    button1.initWithFrame(Layout.PHONE_RECT44);
                    button1.setButtonTitle("\u30d0\u30a4\u30d6\u78ba\u8a8d", state);
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        button1.setTitleColor(Color2.white, state);
                    }
                    button1.setTag(mode == 103 ? 12323 : 12325);
                    button1.delegate = this;
                    ((AnimatedImageView) subView).addSubview(button1);
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT45);
                }

                if (langIndex == 0) {
                    text = "\u8a2d\u5b9a";
                } else if (1 == langIndex) {
                    text = "Setting";
                } else if (2 == langIndex) {
                    text = "\uc124\uc815";
                }
                button.setButtonTitle(text, state);

                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    button.setTitleColor(Color2.white, state);
                }

                tagtemp = mode == 103 ? 12324 : 12326;
                button.setTag(tagtemp);
                button.delegate = this;
                ((AnimatedImageView) subView).addSubview(button);
            }
            break;
            case 105: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);

                // A zero-size button is placed as `subView`, so the display shows only the
                // background while still receiving a child.
                PhoneButton emptyButton = new PhoneButton();
                emptyButton.initWithFrame(Rect2.make(0, 0, 0, 0));
                subView = emptyButton;
            }
            break;
            case 106:
            case 108:
            case 110:
            case 112:
            case 114: {
                // These modes tag `displayView` itself with 1000 and place the panel one pixel to
                // the right of the other submenus, at x = 16.
                displayView.setTag(1000);
                Texture submenuBackgroundTex = Texture.load("phone_submenu");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    submenuBackgroundTex = Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }

                // phone submenu
                subView = new AnimatedImageView();
                subView.setFrame(Rect2.make(16, 90, submenuBackgroundTex.getSize().width, submenuBackgroundTex.getSize().height));
                ((AnimatedImageView) subView).setImage(submenuBackgroundTex);

                TextLayer textLabel = new TextLayer();
                textLabel.setFrame(Layout.PHONE_RECT49);
                textLabel.setTextColor(Color2.black);
                textLabel.setAlignment(TextAlignment.LEFT);
                textLabel.setMultiline(true);
                textLabel.setFont("DroidSans", 16.0f);

                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    textLabel.setTextColor(Color2.white);
                }

                // Modes 112 and 114 have a single text used for every language. The line breaks in
                // each string are kept by the multiline label.
                switch (mode) {
                    case 108:
                        if (langIndex == 0) {
                            text = "\u97f3\u58f0\u7740\u4fe1\u97f3\u306e\u8a2d\u5b9a\n\u3092\u5909\u66f4\u3057\u307e\u3057\u305f";
                        } else if (1 == langIndex) {
                            text = "You changed the setting\nof the ringtone for call.";
                        } else if (2 == langIndex) {
                            text = "\uc74c\uc131 \ucc29\uc2e0\uc74c\uc758 \uc124\uc815\uc744\n\ubcc0\uacbd\ud588\uc2b5\ub2c8\ub2e4.";
                        }
                        textLabel.text = text;
                        break;
                    case 110:
                        if (langIndex == 0) {
                            text = "\u30e1\u30fc\u30eb\u7740\u4fe1\u97f3\u306e\u8a2d\u5b9a\n\u3092\u5909\u66f4\u3057\u307e\u3057\u305f";
                        } else if (1 == langIndex) {
                            text = "You changed the setting\nof the ringtone for mail.";
                        } else if (2 == langIndex) {
                            text = "\uba54\uc77c \ucc29\uc2e0\uc74c\uc758 \uc124\uc815\uc744\n\ubcc0\uacbd\ud588\uc2b5\ub2c8\ub2e4.";
                        }
                        textLabel.text = text;
                        break;
                    case 106:
                        if (langIndex == 0) {
                            text = "\u58c1\u7d19\u306e\u8a2d\u5b9a\u3092\u5909\u66f4\u3057\n\u307e\u3057\u305f";
                        } else if (1 == langIndex) {
                            text = "The wallpaper setting\nwas changed.";
                        } else if (2 == langIndex) {
                            text = "\ubcbd\uc9c0\uc758 \uc124\uc815\uc744\n\ubcc0\uacbd\ud588\uc2b5\ub2c8\ub2e4.";
                        }
                        textLabel.text = text;
                        break;
                    case 112:
                        text = "\u97f3\u58f0\u7740\u4fe1\u6642\u306e\u30d0\u30a4\u30d6\n\u30d1\u30bf\u30fc\u30f3\u306e\u8a2d\u5b9a\u3092\u5909\u66f4\n\u3057\u307e\u3057\u305f";
                        textLabel.text = text;
                        break;
                    case 114:
                        text = "\u30e1\u30fc\u30eb\u7740\u4fe1\u6642\u306e\u30d0\u30a4\u30d6\n\u30d1\u30bf\u30fc\u30f3\u306e\u8a2d\u5b9a\u3092\u5909\u66f4\n\u3057\u307e\u3057\u305f";
                        textLabel.text = text;
                        break;
                }
                ((AnimatedImageView) subView).addSubview(textLabel);
            }
            break;
            case 107:
            case 109: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                // The clock starts from 0 and is shown as 00:00:00. `musicTimerProc` then fires
                // every second.
                musicClockStartTime = 0.0f;

                AnimatedImageView animationPhone = new AnimatedImageView();
                animationPhone.setFrame(Layout.PHONE_RECT46);
                for (int i = 1; i <= 7; i++) {
                    animationPhone.addAnimationImages("phone_busy1_0" + i, "icons");
                }

                animationPhone.setAnimationDuration(0.5f);
                displayView.addSubview(animationPhone);
                animationPhone.startAnimating();

                musicClock = new TextLayer();
                musicClock.setFrame(Layout.PHONE_RECT48);
                musicClock.setTextColor(Color2.white);
                musicClock.setAlignment(TextAlignment.LEFT);
                musicClock.setFont("DroidSans", 32.0f);
                musicClock.text = "00:00:00";
                displayView.addSubview(musicClock);
                // Variable 3344 indexes `ringTable`. Mode 109 plays the entry's `MailRing`, and
                // mode 107 plays its `PhoneRing`.
                int ringID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                text = GlobalMacro.toStringAny(((HashMap) ringTable.get(ringID)).get(mode == 109 ? "MailRing" : "PhoneRing"));
                m_pEngine.playBGM(text, 100);
                // Any earlier `musicTimerProc` schedule is cleared before a new one-second
                // schedule is added.
                unschedule("musicTimerProc");
                schedule("musicTimerProc", 1.0f);
            }
            break;
            case 111:
            case 113: {
                displayView.setTag(1000);
                displayView.removeFromParentAndCleanup(true);
                Texture submenuBackgroundTex = Texture.load("phone_submenu");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    submenuBackgroundTex = Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }
                AnimatedImageView panelView = new AnimatedImageView();
                panelView.setFrame(Rect2.make(16, 90, submenuBackgroundTex.getSize().width, submenuBackgroundTex.getSize().height));
                panelView.setImage(submenuBackgroundTex);

                TextLayer label = new TextLayer();
                label.setFrame(Layout.PHONE_RECT50);
                label.setTextColor(Color2.black);
                label.setFont("DroidSans", 20.0f);
                label.text = "\u30d0\u30a4\u30d6\u30c6\u30b9\u30c8";
                panelView.addSubview(label);
                displayView.addSubview(panelView);

                // Variable 3344 is passed straight to `playVib`.
                int vibrationID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                m_pEngine.playVib(vibrationID);
            }
            break;
            case 115: {
                TitledButton titledButton = new TitledButton();
                titledButton.setFrame(Rect2.make(0, 0, 200, 250));
                titledButton.setImage(getBackgroundImage(), state);
                titledButton.addTarget(this, "touchBegan");
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                displayView.addSubview(titledButton);
                musicClockStartTime = 0.0f;

                AnimatedImageView animationPhone = new AnimatedImageView();
                animationPhone.setFrame(Layout.PHONE_RECT46);
                for (int i = 1; i <= 7; i++) {
                    animationPhone.addAnimationImages("phone_busy1_0" + i, "icons");
                }

                animationPhone.setAnimationDuration(0.5f);
                displayView.addSubview(animationPhone);
                animationPhone.startAnimating();

                musicClock = new TextLayer();
                musicClock.setFrame(Layout.PHONE_RECT48);
                musicClock.setAlignment(TextAlignment.LEFT);
                musicClock.setTextColor(Color2.white);
                musicClock.setFont("DBLCDTempBlack", 32.0f);
                musicClock.text = "00:00:00";
                displayView.addSubview(musicClock);
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                int attach = PhoneMailView.MailData.getMailAttach(m_pEngine.m_database.getMail(mailRowID));
                // The ring is taken from the attachment's "data" list at `nCurrentAttach`, which
                // must be a valid index into that list.
                int ringID = GlobalMacro.ObjectToInt(((ArrayList) m_pEngine.m_database.getAttach(attach).get("data")).get(nCurrentAttach));
                HashMap ringData = (HashMap) m_pEngine.m_database.phoneRingData.get(ringID);
                int flagId = GlobalMacro.ObjectToInt(ringData.get("flag"));
                // Playing an attached ring sets the ring's own flag, taken from its "flag" entry.
                m_pEngine.SET_FLAG(flagId, true);

                text = GlobalMacro.toStringAny(ringData.get("PhoneRing"));
                // `contains` compares maps by content, so the same ring data is never added twice.
                if (!ringTable.contains(ringData)) {
                    ringTable.add(ringData);
                }
                // The check is for exactly 12 entries, so every visit to this mode while the table
                // holds 12 entries submits achievement 32 again.
                if (ringTable.size() == 12) {
                    m_pEngine.submitAchievement(32);
                }
                m_pEngine.playBGM(text, 100);
                unschedule("musicTimerProc");
                schedule("musicTimerProc", 1.0f);
            }
            break;
            case 116: {
                // The web view is anchored 2 units to the right of the display and 50 units below
                // its top, converted to world space.
                pointtemp = convertToWorldSpace(displayView.getPosition().x + displayView.getContentSize().width + 2.0f, displayView.getPosition().y + 50.0f);
                int h = GameRenderer.activity.getWindowManager().getDefaultDisplay().getHeight();
                displayView.removeAllChildren(true);
                displayView.setImage(getBackgroundImage());
                float scaleH = 1.56f;
                // The width scales the display width by the screen height over 480, times 1.56.
                // For example, a 200-wide display on a 720-high screen gives 200 × 720 / 480 ×
                // 1.56 = 468.
                int width = (int) (displayView.getContentSize().width * h / 480.0f * scaleH);
                m_pEngine.loadPhoneWebView(pointtemp, width);
                // `m_bWebViewShow` is static, so it is shared by every `PhoneView`.
                m_bWebViewShow = true;
            }
            break;
        }
        // Menu-type modes return their panel through `subView`. It is added only after the switch,
        // so those modes keep whatever `displayView` already shows.
        if (subView != null) {
            displayView.addSubview(subView);
        }
        // Variable 3302 receives the mode that was just drawn, on every path that returns true.
        m_pEngine.setOnlyVarValue(3302, mode);
        return true;
    }
}
