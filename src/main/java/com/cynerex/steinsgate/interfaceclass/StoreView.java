/*
 * Store screen listing products in a scrolling list, with a close button. initStoreView sets the
 * frame and tag and calls initLayout, which reads purchase state from BillingManager. Until the
 * first product is bought, only its cell is listed, placed lower on the screen; after that, every
 * product except index 1 is listed. Buttons and the back key post their tag to the engine as an
 * event, and resetProductCell reloads billing data and rebuilds the whole layout.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import app.texture.Texture;

import store.billing.client.core.BillingManager;

import com.cynerex.steinsgate.gameclass.GameEngine;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

public class StoreView extends KDView{
    GameEngine m_pEngine;
    public static final int BTN_CLOSE = 50;
    public static final int CELL_W = 728;
    public static final int CELL_H = 63;
    public static final int CELL_VS = 80;
    public static final int SAVELST_X = 36;
    public static final int SAVELST_Y = 30;
    public static final int SAVELST_W = 760;
    public static final int SAVELST_H = 400;
    public static final int SAVELST_Y_CENTER = 220;
    /**
     * Top of the scroll list: 220 while only the first product is shown, 30 otherwise.
     */
    public int scrollYOffset = SAVELST_Y;

    public void initLayout() {
        AnimatedImageView pBg = new AnimatedImageView();
        pBg.setImage(Texture.load("bgBuyin"));
        pBg.setFrame(0, 0, 800, 480);
        addSubview(pBg);
        pBg.setTag(100);

        ScrollLayer pSave = new ScrollLayer();

        if (BillingManager.isPurchased(m_pEngine.g_arrProductList[0]) == false) {
            scrollYOffset = SAVELST_Y_CENTER;
        } else {
            scrollYOffset = SAVELST_Y;
        }

        pSave.setFrame(SAVELST_X, scrollYOffset, SAVELST_W, SAVELST_H);
        pSave.setClipsToBound(true);

        int arrayIndex = 0;
        int hiddenIndex = -1;

        for (int i = 0; i < 11; i++) {
            // Index 1 is never listed; before the first purchase, the loop stops there.
            if (i == 1) {
                if (BillingManager.isPurchased(m_pEngine.g_arrProductList[0]) == false) {
                    // Only the first product is listed until it has been purchased
                    break;
                }
            } else {
                ProductCell pCell = new ProductCell();
                // Rows are placed by the count of cells added, not by i, so skipping index 1
                // leaves no gap: product 2 lands at y = 80.
                pCell.initProductCell(m_pEngine, Point.make(0, (arrayIndex * CELL_VS)), i, m_pEngine.m_arrProductData[i]);
                pSave.addScrollData(pCell);
                arrayIndex++;
                // hiddenIndex becomes the first product after index 0 whose status is 1, and every
                // later cell has m_btnDown hidden; status 1 at index 4 hides it on cells 5 to 10,
                // while cell 4 keeps it.
                if ((m_pEngine.m_arrProductData[i].status == 1)
                        && hiddenIndex == -1
                        && i != 0) {
                    hiddenIndex = i;
                }
                if ((i > hiddenIndex) && (hiddenIndex != -1)) {
                    pCell.m_btnDown.setVisible(false);
                }
            }

        }

        if (BillingManager.isPurchased(m_pEngine.g_arrProductList[0]) == true) {
            // Ten rows of 80 when all products are listed, one row otherwise.
            pSave.setScrollContentSize(Size.make(pSave.getFrame().size.width, 80 * 10));
        } else {
            pSave.setScrollContentSize(Size.make(pSave.getFrame().size.width, 80));
        }

        pSave.setTag(200);
        pSave.setBarOffset(0);
        addSubview(pSave);

        Rect2 rtClose = Rect2.make(642, 440, 158, 33);
        TitledButton btnCloseButton = new TitledButton();
        btnCloseButton.setFrame(rtClose);
        btnCloseButton.setImage(Texture.load("btnClose_x"), ViewState.Normal);
        btnCloseButton.setImage(Texture.load("btnClose"), ViewState.Selected);
        btnCloseButton.addTarget(this, "btnAction");
        btnCloseButton.setTag(BTN_CLOSE);
        addSubview(btnCloseButton);
    }

    public void initStoreView(GameEngine pEngine) {
        setFrame(0, 0, 800, 480);
        m_pEngine = pEngine;
        setTag(13056);
        initLayout();
    }

    public void btnAction(Object pSender) {
        KDView pView = (KDView)pSender;
        if (m_pEngine.m_bAnimating == true) return;
        m_pEngine.eventProcess(pView.getTag());
    }

    public void resetProductCell() {
        BillingManager.sharedBillingManager().reloadData();
        // Billing data is reloaded before the rebuild, and all children are removed first so the
        // rebuilt layout does not sit on top of the old one.
        this.removeAllChildren(true);
        initLayout();
    }

    @Override
    public boolean kdKeyDown(int nKey, KeyEvent e) {
        if (nKey == KeyEvent.KEYCODE_BACK) {
            // Back acts like the close button unless an animation is running.
            if (!m_pEngine.m_bAnimating) this.m_pEngine.eventProcess(BTN_CLOSE);
        }
        return false;
    }
}
