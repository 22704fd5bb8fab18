/*
 * Screen for saving, loading and quick-loading game slots, laid out as eight pages of six SaveCell
 * slots each. initSaveLoadView must be called first: it stores the engine and type, then
 * initLayout adds the background, page buttons and close button, picks the starting page from the
 * database and calls resetLayout to build the page label and cells. Selecting a cell opens a
 * CheckView, and its answer comes back through checkView, which posts an event number derived from
 * the slot to the engine. Page buttons rebuild the cells in place behind a fading screenshot, and
 * the engine's shared m_bAnimating flag blocks input until the fade ends.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import engine.core.actions.instant.CallFuncAction;
import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.SequenceAction;
import app.texture.KDNode;
import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.otherclass.SGView;

import java.util.Hashtable;
import java.util.List;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;

public class SaveLoadView extends SGView implements CheckView.CheckViewProtocol, SaveCell.SaveCellProtocol {
    public static final int SL_TYPE_SAVE = 0;
    public static final int SL_TYPE_LOAD = 1;
    public static final int SL_TYPE_QLOAD = 2;
    GameEngine m_pEngine;
    int m_nType;
    /**
     * Current page, 0 to 7; its slots run from m_nPage * 6 to m_nPage * 6 + 5.
     */
    int m_nPage;
    /**
     * Page whose slot numbers the existing cells still carry as tags; resetLayout finds the cells
     * through it, so it must be set before each resetLayout call.
     */
    int m_nPrePage;
    int BTN_CLOSE = 100;
    int PAGE_X = 384;
    int PAGE_Y = 6;
    int PAGE_W = 31;
    int PAGE_H = 40;
    int NEXT_X = 284;
    int NEXT_Y = 7;
    int NEXT_W = 100;
    int NEXT_H = 40;
    int NEXT_HS = 131;
    int CELL_X = 33;
    int CELL_Y = 58;
    /**
     * Column and row steps: the right column sits at x = 393, and the rows at y = 58, 173 and 288.
     */
    int CELL_HS = 360;
    int CELL_VS = 115;

    void initLayout() {
        ViewState assistedType;
        AnimatedImageView background = new AnimatedImageView();
        if (m_nType == 0) {
            background.initWithImage(Texture.load("bgSave"));
        } else if (m_nType == 1) {
            background.initWithImage(Texture.load("bgLoad"));
        } else {
            background.initWithImage(Texture.load("bgQLoad"));
        }
        background.setTag(100);
        addSubview(background);

        ViewState assistedType1 = ViewState.Selected;
        assistedType = ViewState.Normal;

        // Two page buttons, tag 101 (previous, btnnext1 images) and 102 (next, btnnext2), both
        // handled by btnClick.
        for (int i = 0; i < 2; i++) {
            TitledButton pBtn = new TitledButton();
            pBtn.setImage(Texture.load(String.format("btnnext%d_1", i + 1)), assistedType);
            pBtn.setImage(Texture.load(String.format("btnnext%d_2", i + 1)), assistedType1);
            pBtn.setFrame(NEXT_X + NEXT_HS * i, NEXT_Y, NEXT_W, NEXT_H);
            pBtn.addTarget(this, "btnClick");
            pBtn.setTag(101 + i);
            addSubview(pBtn);
        }

        TitledButton btnCloseButton = new TitledButton();
        btnCloseButton.setImage(Texture.load("btnClose_x"), assistedType);
        btnCloseButton.setImage(Texture.load("btnClose"), assistedType1);
        btnCloseButton.setFrame(Rect2.make(642, 440, 158, 33));
        btnCloseButton.addTarget(this, "btnClick");
        // The close button's tag is also the event number btnClick posts, so it differs by mode.
        int nTag = m_nType != SL_TYPE_SAVE ? 2818 : 3074;
        btnCloseButton.setTag(nTag);
        addSubview(btnCloseButton);

        // Get last save cell Page
        if (m_nType == SL_TYPE_QLOAD) {
            // The quick-save slot is treated as 1-based: 0 keeps page 0, while slot 7 becomes
            // index 6 and so page 1.
            int nLastSaveNo = m_pEngine.m_database.currentQSaveSlot;
            if (nLastSaveNo > 0) {
                nLastSaveNo--;
                m_nPage = nLastSaveNo / 6;
            }
        } else {
            // lastSaveNo is a 0-based slot, or -1 when unset; slot 13 opens page 2.
            int nLastSaveNo = m_pEngine.m_database.lastSaveNo;
            if (nLastSaveNo != -1) {
                m_nPage = nLastSaveNo / 6;
            }
        }

        resetLayout();
    }

    public void initSaveLoadView(GameEngine pEngine, int type) {
        m_pEngine = pEngine;
        setFrame(0, 0, 800, 480);
        setTag(type != SL_TYPE_LOAD && type != SL_TYPE_QLOAD ? 3072 : 2816);
        m_nType = type;
        m_nPage = 0;
        m_nPrePage = 0;
        initLayout();
    }

    public void resetLayout() {
        // Reset Page Label
        TextLayer textLayer = (TextLayer) getChild(55);
        if (textLayer == null) {
            textLayer = new TextLayer();
            textLayer.setFrame(PAGE_X, PAGE_Y, PAGE_W, PAGE_H);
            textLayer.setFont(m_pEngine.m_fnMesFont.m_strFontPath, 30);
            textLayer.setAlignment(TextAlignment.CENTER);
            textLayer.setTextColor(Color2.TEXT);
            textLayer.setShadowColor(Color2.SHADOW);
            textLayer.setShadow(2, Point.make(2, 2));
            textLayer.setTag(55);
            addSubview(textLayer);
        }
        textLayer.setText(Integer.toString(m_nPage + 1));

        // Reset Save Cell
        for (int i = 0; i < 6; i++) {
            // Cells carry their slot number as tag, so the previous page's cells are found through
            // m_nPrePage; moving from page 0 to 1 finds tags 0 to 5, then re-initialises and
            // retags them for slots 6 to 11.
            SaveCell cell = (SaveCell) getChild(m_nPrePage * 6 + i);
            if (cell == null) {
                cell = new SaveCell();
                cell.initSaveCell(m_pEngine, i < 3 ? Point.make(CELL_X, CELL_Y + CELL_VS * i) :
                                Point.make(CELL_X + CELL_HS, CELL_Y + (i - 3) * CELL_VS),
                        m_nPage * 6 + i, m_nType);
                cell.delegate = this;
                cell.m_nType = m_nType;
                cell.setTag(m_nPage * 6 + i);
                addSubview(cell);
            } else {
                // Existing cells are cleared and rebuilt rather than replaced, so they keep their
                // delegate and their place among the subviews.
                cell.removeAllChildren(true);
                cell.initSaveCell(m_pEngine, i < 3 ? Point.make(CELL_X, CELL_Y + CELL_VS * i) :
                                Point.make(CELL_X + CELL_HS, CELL_Y + (i - 3) * CELL_VS),
                        m_nPage * 6 + i, m_nType);
                cell.setTag(m_nPage * 6 + i);
            }
        }
    }

    // -------------------------------------SaveCellProtocol-------------------------------------
    @Override
    public void saveCellDidSelected(SaveCell cell) {
        Hashtable dic;
        // The cell tag is the slot number; the second argument selects quick-save data in
        // quick-load mode.
        dic = m_pEngine.m_database.getGameData(cell.getTag(), m_nType == SL_TYPE_QLOAD);

        // Loading an empty slot does nothing, while saving goes ahead on an empty slot.
        if (m_nType != SL_TYPE_SAVE && dic == null) return;

        // Saving picks type 1, or 3 when the slot already holds data; loading picks type 0
        int nType = m_nType == 0 ? 1 : 0;
        nType = (nType == 1 && dic != null) ? 3 : nType;
        CheckView cView = new CheckView();
        cView.initCheckView(m_pEngine, nType, cell.getTag());
        cView.delegate = this;
        addSubview(cView);
        cView.show();
    }

    // -------------------------------CheckViewProtocol-------------------------------
    @Override
    public void checkView(CheckView view, int nClickType) {
        int nSlotNo = view.m_nSlotNo;
        // Remembering the saved slot makes the next save or load screen open on that slot's page.
        if (m_nType == 0)
            m_pEngine.m_database.lastSaveNo = nSlotNo;
        // Posts the slot plus a base for the mode: saving to slot 13 posts 3089, and loading it
        // posts 2833.
        m_pEngine.eventProcess(nSlotNo + (m_nType == SL_TYPE_SAVE ? 3076 : 2820));
    }

    public void btnClick(Object pSender) {
        // Clicks are ignored while a page fade is still running.
        if (m_pEngine.m_bAnimating) return;

        int t = ((TitledButton) pSender).getTag();
        switch (t) {
            case 2818:
            case 3074:
                m_pEngine.eventProcess(t);
                break;
            case 101:
                m_nPage--;
                m_nPrePage = m_nPage + 1;
                // Going back from page 0 wraps to page 7; m_nPrePage is 0, so the cells now on
                // screen are still found.
                if (m_nPage < 0) m_nPage = 7;

                AnimatedImageView fadeView = new AnimatedImageView();
                // The screen is captured before resetLayout, so the overlay shows the old page on
                // top of the rebuilt one and fades away to reveal it.
                fadeView.initWithImage(Texture.fromBitmap(m_pEngine.m_pDisplay.getScreenCapture()));
                fadeView.setCenter(800 / 2, 480 / 2);
                resetLayout();
                addSubview(fadeView);

                SequenceAction pAction;
                // Half-second fade to transparent, after which onfadeRemoveEnd clears the flag and
                // removes the overlay.
                pAction = SequenceAction.actions(AlphaToAction.action(0.5f, 0), CallFuncAction.action(this, "onfadeRemoveEnd"));
                m_pEngine.m_bAnimating = true;
                fadeView.runAction(pAction);
                break;
            case 102:
                m_nPage++;
                m_nPrePage = m_nPage - 1;
                // Going forward from page 7 wraps to 0, and m_nPrePage stays 7 so it points at the
                // cells now on screen.
                if (m_nPage > 7) m_nPage = 0;

                fadeView = new AnimatedImageView();
                fadeView.initWithImage(Texture.fromBitmap(m_pEngine.m_pDisplay.getScreenCapture()));
                fadeView.setCenter(800 / 2, 480 / 2);
                resetLayout();
                addSubview(fadeView);

                pAction = SequenceAction.actions(AlphaToAction.action(0.5f, 0), CallFuncAction.action(this, "onfadeRemoveEnd"));
                m_pEngine.m_bAnimating = true;
                fadeView.runAction(pAction);
                break;
            default:
                break;
        }
    }

    public void onfadeRemoveEnd(Object pSender) {
        // Clears the flag set when the fade started, then removes the sender from its parent.
        m_pEngine.m_bAnimating = false;
        ((KDNode) pSender).removeFromParentAndCleanup(true);
    }

    public void refreshSaveView(int nShow) {
        if (m_nType != SL_TYPE_SAVE)
            return;

        // With m_nPrePage equal to m_nPage, resetLayout finds the current cells and re-initialises
        // them for the same slots, which refreshes their shown data.
        m_nPrePage = m_nPage;
        resetLayout();
    }

    @Override
    public boolean kdKeyDown(int nKey, KeyEvent e) {
        if (nKey == KeyEvent.KEYCODE_BACK) {

            // Forward Key Event to child objects
            List child = children_;
            if (child != null) {
                // Back is offered to children starting from the last one added, so an open
                // CheckView sees it first; a child that returns false ends handling here.
                for (int i = child.size() - 1; i >= 0; i--) {
                    boolean bIntercept;
                    bIntercept = !((KDView) child.get(i)).kdKeyDown(nKey, e);
                    if (bIntercept == true)
                    { return false; }
                }
            }

            // Phases 5 and 23 post 2818. Phase 6 posts 3074 alone: there 2818 would be a save to
            // slot 2818 - 3076. Any other phase ignores the back key.
            switch (m_pEngine.getGamePhase()) {
                case 5:
                case 23:
                    break;
                case 6:
                    m_pEngine.eventProcess(3074);
                    return false;
                default:
                    return false;
            }
            m_pEngine.eventProcess(2818);
        }

        return false;
    }

    public KDView getCell(int tag) {
        // Cells are tagged with their slot number, so passing a slot on the current page returns
        // its cell.
        KDView resultView = (KDView) getChild(tag);
        return resultView;
    }
}
