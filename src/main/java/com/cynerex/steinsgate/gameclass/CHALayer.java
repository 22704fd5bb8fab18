/*
 * Drives one on-screen character layer from numbered script variables and flags owned by the game
 * engine, turning them into image, position, scale, rotation, opacity and mask state. Each layer
 * reads a block of 20 variables starting at 2600 + 20 × index, and a block of 10 offset variables
 * starting at 1300 + 10 × index. drawCHA is the entry point: refreshLayout and renderContent
 * either apply values at once or queue actions in animationList, and startAnimation then runs them
 * as one action while the current script is paused. Mask fades, lip sync from voice strength, and
 * fade-in or fade-out on insert, remove and visibility changes each run through scheduled
 * callbacks or action callbacks. The m_bAnimating flag blocks overlapping visibility fades.
 */
package com.cynerex.steinsgate.gameclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import engine.core.actions.base.Action;
import engine.core.actions.instant.CallbackAction;
import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.ChainedAction;
import engine.core.actions.interval.MaskValueAction;
import engine.core.actions.interval.MoveToAction;
import engine.core.actions.interval.RotateToAction;
import engine.core.actions.interval.ScaleToAction;
import engine.core.actions.interval.SequenceAction;
import engine.core.actions.interval.ShakeAction;
import app.paths.StoragePaths;
import app.texture.Texture;

import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

import java.util.HashMap;
import java.util.Vector;

/**
 * Slot meanings follow from the reads below: +0/+1 position, +4 angle, +5/+6 scale ×1000, +7
 * alpha, +10 z order, +12 face, +13 extra face, +14 fade counter target, +15 fade type, +16 mask
 * id, +17 mask offset, +18 image name. The offset block uses +0, +1, +5, +6 and +7 in the same
 * way. Flag 2410 + index says whether the character is shown.
 */
public class CHALayer extends ImageViewObserver {
    public int m_nCHAIndex;
    public int m_nCHASVar_CHAPOSX;
    public int m_nCHASVar_CHAPOSX_OFS;
    public GameEngine m_pEngine;
    /**
     * Three frame names, with suffixes a, b and c for face sets. Lip sync and frame cycling run
     * only when all three are set.
     */
    public String[] images;
    /**
     * True while a fade started by setVisible, removeFromParentAndCleanupWithFade or
     * insertLayerWithFade is running. Its callback clears it.
     */
    public boolean m_bAnimating;
    /**
     * Mask texture name, set only by loadMaskImage and read by setCHAMask. Nothing in this class
     * resets it to null after initWithEngine.
     */
    public String maskBuffer;
    /**
     * Current mask or opacity fade counter. renderContent copies it from slot +14, and
     * setMaskValue updates it with each mask value it applies.
     */
    public int nCurrentFadeCT;
    /**
     * Name of an overlay image that getExImage draws onto each frame. It is null when there is no
     * overlay.
     */
    public String exImageName;
    /**
     * Reusable pixel buffer for mask blending. It is reallocated only when the image's pixel count
     * changes.
     */
    public int[] m_nTmpImageData;
    /**
     * Script engine paused by startAnimation or specialFade. It is handed back to the display so
     * the display can resume it.
     */
    public GameEngine m_StopedEngine;
    /**
     * Both frame counters are static, so every CHALayer instance shares them.
     */
    private static int iFace = 0;
    private static int iFace1 = 0;
    /**
     * Actions queued by refreshLayout and renderContent when a duration is given. startAnimation
     * combines them, and animationDidStop clears the list.
     */
    private Vector animationList;

    public CHALayer() {
        this.images = new String[3];
        this.m_bAnimating = false;
        // Maximum fade counter for each fade type, indexed by slot +15. For example, type 3 gives
        // 400. Fade types outside 0..6 make getFadeCTMax throw.
        this.CHAFadeCTMAX = new int[] { 0, 256, 256, 400, 256, 271, 255 };
    }

    /**
     * Loads the base frame only to read its size, then releases it. Returns 0×0 when no base frame
     * is set or the texture reports no size.
     */
    private Size getCHAImageSize() {
        Size sizeZero = Size.make(0.0f, 0.0f);
        Texture img;
        if (this.images[0] != null) {
            img = Texture.load(this.images[0]);
            if (img.getSize() != null)
                sizeZero = img.getSize();
            Texture.releaseTexture(img);
        }
        return sizeZero;
    }


    /**
     * Reads a flag from the shared engine.
     */
    private boolean FLAG(int _flag) {
        boolean b = this.m_pEngine.getFlag(_flag);
        return b;
    }

    /**
     * Reads a script variable converted to int. Used throughout for the numbered slots.
     */
    private int SV(int _var) {
        return GlobalMacro.ObjectToInt(this.m_pEngine.getValueForVariable(_var));
    }

    /**
     * Reads a script variable as a string. Slot +18 holds the image name.
     */
    private String SVS(int _var) {
        return GlobalMacro.toStringAny(this.m_pEngine.getValueForVariable(_var));
    }

    private static native void combineMask(int[] pixels, int[] mask, int factor, int maskWidth, int maskHeight, int offsetX, int offsetY, int fadeOffset);

    @Override
    public void setMaskImage(Texture _m_maskImage) {
        // A null mask or a missing image clears all mask state and recycles the masked bitmap.
        // After that, draw falls back to the plain texture.
        if (_m_maskImage == null || this.getImage() == null) {
            this.maskValue = 0.0f;
            this.maskData = null;
            if (this.maskedBitmap != null) {
                this.maskedBitmap.recycle();
                this.maskedBitmap = null;
            }
            this.orgData = null;
            this.maskOffset = Point.zero();
        } else {
            // only masks covering the full 800x450 screen are used
            if (_m_maskImage.getSize().width < 800 || _m_maskImage.getSize().height < 450) {
                String rootPath = StoragePaths.rootPath;
            } else {
                this.maskData = _m_maskImage.getRawPixels();
            }
            // The mask texture is released in both branches; only its raw pixels are kept in
            // maskData.
            Texture.releaseTexture(_m_maskImage);
        }
    }

    int[] CHAFadeCTMAX;

    /**
     * Fade types 4 and 5 add the mask offset from slot +17. For example, type 4 with offset 20
     * gives 256 + 20 = 276.
     */
    private int getFadeCTMax() {
        int fadeType = this.SV(this.m_nCHASVar_CHAPOSX + 15);
        int ct = this.CHAFadeCTMAX[fadeType];
        if ((fadeType == 4 || fadeType == 5)) {
            ct += this.SV(this.m_nCHASVar_CHAPOSX + 17);
        }
        return ct;
    }

    private void log(String _msg) {
    }

    /**
     * Sets the plain frame first so that setMaskValue has an image to read pixels from. The mask
     * name is resolved only while maskBuffer is still null.
     */
    private void setCHAMask() {
        this.setCHAImage();
        if (this.maskBuffer == null) {
            this.loadMaskImage();
        }
        if (this.maskBuffer != null) {
            this.setMaskImage(Texture.load(this.maskBuffer));
            this.setMaskValue(GlobalMacro.checkMaskValue(this.nCurrentFadeCT));
        } else {
            this.setMaskImage(null);
        }
    }

    /**
     * Without a mask, returns the current texture object itself. With a mask, renders through draw
     * into a new bitmap of the image's size, so the result shows the masked pixels.
     */
    public Texture capture() {
        if (this.maskedBitmap == null) {
            return this.getImage();

        } else {
            Size contentSize = this.getImage().getSize();
            Bitmap bitmap = Bitmap.createBitmap((int) contentSize.width,
                    (int) contentSize.height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            this.draw(canvas);
            return Texture.fromBitmap(bitmap);
        }
    }

    /**
     * Prepares a fade. Mode 0 starts at the maximum counter with target 0; any other mode starts
     * at 0 with target the maximum. The start value goes into nCurrentFadeCT and the target into
     * slot +14.
     */
    public void CHAfadeSub(int _mode, int _duration) {
        // the fade type is read but does not change the result
        this.SV(this.m_nCHASVar_CHAPOSX + 15);

        int duration = _duration;
        if (duration != 0) {
            if (duration < 0) {
                // A negative duration means the default of 16.
                duration = 16;
            }
            if (_mode == 0) {
                this.nCurrentFadeCT = this.getFadeCTMax();
                this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 14, 0);
            } else {
                this.nCurrentFadeCT = 0;
                this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 14, this.getFadeCTMax());
            }
            this.drawCHA(duration);
        } else {
            // With zero duration only the target is written. renderContent, reached through
            // drawCHA(0), then copies slot +14 into nCurrentFadeCT, so the layer jumps straight to
            // the end state.
            if (_mode == 0) {
                this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 14, 0);
            } else {
                this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 14, this.getFadeCTMax());
            }
            this.drawCHA(0);
        }
    }

    /**
     * Computes the same target opacity as renderContent but without changing images or masks. A
     * hidden character returns 255.
     */
    public int getAlphaLikeRendercontent() {
        if (!this.FLAG(this.m_nCHAIndex + 2410)) {
            return 255;
        }

        int sopa = 0;
        int opac0 = this.SV(this.m_nCHASVar_CHAPOSX + 14);
        int opac1 = this.SV(this.m_nCHASVar_CHAPOSX + 7);
        int ofpa0 = this.SV(this.m_nCHASVar_CHAPOSX_OFS + 7);
        int opop = this.getOpacity();

        int fadeType = this.SV(this.m_nCHASVar_CHAPOSX + 15);
        switch (fadeType) {
            case 0:
            case 4:
            case 5: {
                sopa = opac1 + ofpa0;
                break;
            }
            case 1: {
                sopa = opac0;
                break;
            }
            default: {
                sopa = opop;
            }
        }

        // For fade type 1 the fade counter itself is the opacity. Types 0, 4 and 5 use base alpha
        // plus offset alpha; other types keep the layer's current opacity.
        sopa = GlobalMacro.checkOpacity(sopa);
        return sopa;
    }

    /**
     * Must run before any other method, because it creates animationList and computes both
     * variable bases. For example, index 2 gives 2640 and 1320.
     */
    public void initWithEngine(GameEngine _pEngine, int _nIndex) {
        this.animationList = new Vector();
        this.m_nCHAIndex = _nIndex;
        this.m_pEngine = _pEngine;
        for (int i = 0; i < 3; ++i) {
            this.images[i] = null;
        }
        this.nCurrentFadeCT = 0;
        this.m_nCHASVar_CHAPOSX = 2600 + this.m_nCHAIndex * 20;
        this.m_nCHASVar_CHAPOSX_OFS = 1300 + this.m_nCHAIndex * 10;
        this.maskBuffer = null;
    }

    /**
     * Runs every 0.13 s while lip sync is scheduled, and does nothing unless all three mouth
     * frames are set. Skipping cancels lip sync and restores the base frame.
     */
    public void redrawFace(float f) {
        synchronized (this) {
            if (this.images[2] == null || this.images[1] == null || this.images[0] == null) {
                return;
            }

            if (this.m_pEngine.isSkipping()) {
                this.stopAnimating1();
                return;
            }

            // pick the mouth frame from the current voice volume
            int power = this.m_pEngine.m_sndVOC.voiceStrength;
            // Voice strength picks the frame. For example, 40 gives frame c, 20 gives frame b, and
            // 5 gives frame a.
            if (power > 30L) {
                iFace1 = 2;
            } else if (power > 7L) {
                iFace1 = 1;
            } else {
                iFace1 = 0;
            }
            Texture image = this.exImageName == null ? Texture.load(this.images[iFace1]) : this.getExImage(this.images[iFace1]);
            this.setImage(image);
        }
    }

    /**
     * Unscheduling first prevents a second schedule of redrawFace from stacking.
     */
    public void startAnimating1() {
        this.unschedule("redrawFace");
        this.schedule("redrawFace", 0.13f);
    }

    /**
     * Cancels lip sync and puts the base frame back, provided one is set.
     */
    public synchronized void stopAnimating1() {
        this.unschedule("redrawFace");
        if (this.images[0] != null) {
            this.setCHAImage();
        }
        if (this.m_pEngine.isSkipping()) {
            return;
        }
    }

    /**
     * Applies position, scale, rotation and z order from the variables. The layer is detached
     * first and reinserted through the display each time.
     */
    public void refreshLayout(int duration) {
        if (!this.FLAG(this.m_nCHAIndex + 2410)) {
            return;
        }
        boolean wasAttached = this.getParent() != null;
        super.removeFromParentAndCleanup(false);

        float m_posx = SV(this.m_nCHASVar_CHAPOSX + 0);
        float m_posy = SV(this.m_nCHASVar_CHAPOSX + 1);
        float m_angle = SV(this.m_nCHASVar_CHAPOSX + 4);
        float m_scalex = SV(this.m_nCHASVar_CHAPOSX + 5);
        float m_scaley = SV(this.m_nCHASVar_CHAPOSX + 6);
        int m_zorder = SV(this.m_nCHASVar_CHAPOSX + 10);
        int m_alpha = SV(this.m_nCHASVar_CHAPOSX + 7);

        float ofs_m_posx = SV(this.m_nCHASVar_CHAPOSX_OFS + 0);
        float ofs_m_posy = SV(this.m_nCHASVar_CHAPOSX_OFS + 1);
        float ofs_m_scalex = SV(this.m_nCHASVar_CHAPOSX_OFS + 5);
        float ofs_m_scaley = SV(this.m_nCHASVar_CHAPOSX_OFS + 6);
        float ofs_m_alpha = SV(this.m_nCHASVar_CHAPOSX_OFS + 7);

        // Non-BGC images are shifted vertically by 300 − height / 2. For example, an 800 px tall
        // image moves up by 100, and a 600 px one is not moved.
        float imageHeight = this.getCHAImageSize().height;
        float offset = imageHeight / 2 - (imageHeight - 300);
        Point posAttach = null;
        if (SVS(this.m_nCHASVar_CHAPOSX + 18).startsWith("BGC")) {
            // Script coordinates are scaled by 0.625, and the frame is centred on the result. For
            // example, x = 640 with a 200 px wide frame gives 400 − 100 = 300.
            posAttach = Point.make((int) ((ofs_m_posx + m_posx) * 0.625f) - getFrame().size.width / 2,
                    (int) ((ofs_m_posy + m_posy) * 0.625f) - getFrame().size.height / 2);
        } else {
            posAttach = Point.make((int) ((ofs_m_posx + m_posx) * 0.625f) - getFrame().size.width / 2,
                    offset + (int) ((ofs_m_posy + m_posy) * 0.625f) - getFrame().size.height / 2);
        }

        // The z order value is stored as the tag before the layer is reinserted.
        this.setTag(m_zorder);
        m_scalex += ofs_m_scalex;
        // Scales are stored ×1000. For example, 1000 becomes 1.0 and 1500 becomes 1.5.
        float mm_scalex = m_scalex / 1000.0f;
        m_scaley += ofs_m_scaley;
        float mm_scaley = m_scaley / 1000.0f;
        if (0 < duration) {
            // The 1.0 s length is a placeholder; startAnimation sets the duration on the combined
            // action.
            Action ma = MoveToAction.make(1.0f, posAttach);
            Action sa = ScaleToAction.action(1.0f, mm_scalex, mm_scaley);
            Action ra = RotateToAction.create(1.0f, m_angle);
            this.animationList.add(ma);
            this.animationList.add(sa);
            this.animationList.add(ra);
        } else {
            this.setScale(mm_scalex, mm_scaley);
            this.setRotation(m_angle);
            this.setPosition(posAttach);
        }

        if (this.getParent() == null) {
            this.m_pEngine.m_pDisplay.insertLayer(this);
            // Fades in only when the layer was not already attached before this call, so
            // repositioning an existing character does not flash it.
            if (!wasAttached) {
                this.insertLayerWithFade();
            }
        }

        // fold the offsets into the base values and clear them
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 0, m_posx + ofs_m_posx);
        // Without this folding, the next refresh would add the same offsets a second time.
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 1, m_posy + ofs_m_posy);
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 5, m_scalex);
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 6, m_scaley);
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 7, m_alpha + ofs_m_alpha);
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX_OFS + 0, 0);
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX_OFS + 1, 0);
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX_OFS + 5, 0);
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX_OFS + 6, 0);
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX_OFS + 7, 0);
    }

    /**
     * Loads frame a, with the overlay drawn on when exImageName is set. A null image is passed
     * through when no frame is set.
     */
    private void setCHAImage() {
        Texture image = null;
        if (this.images[0] != null) {
            if (this.exImageName == null) {
                image = Texture.load(this.images[0]);
            } else {
                image = this.getExImage(this.images[0]);
            }
        }
        this.setImage(image);
    }

    // draws the extra image centred at the bottom of the base image
    private Texture getExImage(String _fn) {
        Texture img0 = Texture.load(_fn);
        Texture img1 = Texture.load(exImageName);
        Bitmap bitmap = Bitmap.createBitmap((int) img0.getSize().width,
                (int) img0.getSize().height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmap);
        cv.drawBitmap(img0.getBitmap(), 0.0f, 0.0f, this.paint_);
        cv.drawBitmap(img1.getBitmap(), (img0.getSize().width - img1.getSize().width) / 2, (img0.getSize().height - img1.getSize().height), this.paint_);
        Texture retImg = Texture.fromBitmap(bitmap);
        Texture.releaseTexture(img0);
        Texture.releaseTexture(img1);
        return retImg;
    }

    /**
     * Runs every second and shows frames a, b and c in turn through the shared static counter. A
     * value of 65535 in variable 2870 + index stops the cycle.
     */
    public void animateCharacter(float f) {
        if (SV(this.m_nCHAIndex + 2870) == 65535) {
            this.unschedule("animateCharacter");
            return;
        }

        if (images[2] != null && images[1] != null && images[0] != null) {
            if (iFace >= 3) iFace = 0;
            Texture image = this.exImageName == null ? Texture.load(this.images[iFace]) : getExImage(this.images[iFace]);
            this.setImage(image);
            ++iFace;
        }
    }

    /**
     * Callback at the end of startAnimation's sequence. It clears the queue, resets the animate
     * flag and lets the display resume the paused script.
     */
    public void animationDidStop(Object _node, Object _data) {
        this.animationList.clear();
        this.m_pEngine.m_pDisplay.resetAnimateFlagWithIndex(this.m_nCHAIndex + 8);
        this.m_pEngine.m_pDisplay.runScriptIfAnimationEnded(this.m_StopedEngine);
    }

    /**
     * The first queued action is passed on its own and the rest as an array. For example, with 4
     * queued actions the array holds items 1..3. A single action is run directly.
     */
    private void startAnimation(int _duration) {
        int cnt = this.animationList.size();
        if (cnt < 1) {
            return;
        }

        Action[] array = new Action[cnt - 1];
        for (int i = 1; i < cnt; ++i) {
            array[i - 1] = (Action) this.animationList.get(i);
        }

        Action a = null;
        if (cnt > 1) {
            a = ChainedAction.actions((Action) this.animationList.get(0), (Action[]) array);
        } else {
            a = ((Action) this.animationList.get(0));
        }

        String logstr = "";
        for (int i = 0; i < cnt; ++i) {
            Action aa = (Action) this.animationList.get(i);
            String name = aa.getClass().getName();
            logstr = new StringBuilder().append(logstr).append(name).append(" ").toString();
        }
        this.log(String.format("animation size=%d %s", cnt, logstr));

        // The single duration covers the whole combined action, as converted by floatFadeTime.
        a.setDuration(GlobalMacro.floatFadeTime(_duration));

        // the running script waits until the animation has finished
        this.m_StopedEngine = this.m_pEngine.m_pDisplay.m_pCurrentEngine;
        this.m_StopedEngine.stopScript();
        this.m_pEngine.m_pDisplay.setAnimateFlagWithIndex(this.m_nCHAIndex + 8);

        Action b = SequenceAction.actions(a, CallbackAction.action(this, "animationDidStop", this.m_StopedEngine));
        this.runAction(b);
    }

    /**
     * The fade type and cycle marker are read before refreshLayout, so any values this call writes
     * do not change which path it takes.
     */
    public void drawCHA(int _duration) {
        int varfade = SV(this.m_nCHASVar_CHAPOSX + 15);
        int varchaindex = SV(this.m_nCHAIndex + 2870);
        setValue("redrawGLContent", null);

        int duration = _duration;
        // Skipping forces everything to apply at once, with nothing queued.
        if (this.m_pEngine.isSkipping()) {
            duration = 0;
        }

        if (FLAG(this.m_nCHAIndex + 2410)) {
            // refreshLayout queues its move, scale and rotate actions before renderContent queues
            // alpha, so startAnimation runs all of them together.
            this.refreshLayout(duration);

            if (varfade == 0 || varfade == 1) {
                this.renderContent(duration);
            } else {
                this.specialFade(duration);
            }

            if (duration > 0) {
                this.startAnimation(duration);

            }
            if (varchaindex != 65535) {
                this.unschedule("animateCharacter");
                this.schedule("animateCharacter", 1f);
            }
        } else {
            // A hidden character stops both image animations, drops its mask and fades out if a
            // transition fade length is set.
            this.unschedule("animateCharacter");
            this.stopAnimating1();
            this.setMaskImage(null);
            this.removeFromParentAndCleanupWithFade(false);
        }
        this.m_pEngine.m_pDisplay.drawPhoneCapture();
    }

    /**
     * Used for mask fade types. It swaps the counters: the start value from CHAfadeSub is rendered
     * first, then the mask animates toward the value previously held in slot +14.
     */
    public void specialFade(int _duration) {
        int duration = _duration;
        if (this.m_pEngine.isSkipping()) {
            duration = 0;
        }

        if (duration != 0) {
            int oldvalue = this.SV(this.m_nCHASVar_CHAPOSX + 14);
            // renderContent copies slot +14 into nCurrentFadeCT, so writing the start value here
            // keeps the start value instead of the target.
            this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 14, this.nCurrentFadeCT);
            this.renderContent(duration);

            // The script is paused and the mask animated only when both an image and a mask name
            // exist. Otherwise the first frame is simply left as rendered.
            if (this.getImage() != null && this.maskBuffer != null) {
                this.m_StopedEngine = this.m_pEngine.m_pDisplay.m_pCurrentEngine;
                this.m_StopedEngine.stopScript();
                this.log(String.format("Special fade (%d, %d)", this.nCurrentFadeCT, oldvalue));
                // Example: mode 0 with type 4 and offset 0 renders at 400, then animates the mask
                // value toward 0 over the converted duration.
                Action mvaction = MaskValueAction.create( 1.0f * GlobalMacro.floatFadeTime(duration), GlobalMacro.checkMaskValue(oldvalue));
                Action b = SequenceAction.actions(mvaction, CallbackAction.action(this, "chaSpecialFadeDidStop", this.m_StopedEngine));
                this.runAction(b);
            }
        } else {
            this.renderContent(0);
        }
    }

    /**
     * Stores the last applied fade counter back into slot +14, then resumes the paused script.
     */
    public void chaSpecialFadeDidStop(Object _node, Object _data) {
        this.m_pEngine.setOnlyVarValue(this.m_nCHASVar_CHAPOSX + 14, this.nCurrentFadeCT);
        this.m_pEngine.m_pDisplay.runScriptIfAnimationEnded(this.m_StopedEngine);
    }

    /**
     * Sets the image and mask for the fade type and works out the target opacity. This queues an
     * alpha action or applies it at once.
     */
    public void renderContent(int _duration) {
        if (!FLAG(this.m_nCHAIndex + 2410)) {
            return;
        }

        int nextFadeCT = 0;
        int m_nOpacity = 255;
        nextFadeCT = SV(this.m_nCHASVar_CHAPOSX + 14);
        int opac1 = SV(this.m_nCHASVar_CHAPOSX + 7);
        int ofpa0 = SV(this.m_nCHASVar_CHAPOSX_OFS + 7);
        int opop = this.getOpacity();

        this.nCurrentFadeCT = nextFadeCT;
        int fadeType = SV(this.m_nCHASVar_CHAPOSX + 15);
        switch (fadeType) {
            case 0: {
                this.setCHAImage();
                m_nOpacity = opac1 + ofpa0;
                this.setMaskImage(null);
                break;
            }
            case 4:
            case 5: {
                // Fade types 4 and 5 go through the mask path, which also applies the current
                // counter as the mask value.
                this.setCHAMask();
                m_nOpacity = opac1 + ofpa0;
                break;
            }
            case 1: {
                this.setCHAImage();
                m_nOpacity = nextFadeCT;
                this.setMaskImage(null);
                break;
            }
            default: {
                this.setMaskImage(null);
                m_nOpacity = opop;
            }
        }

        m_nOpacity = GlobalMacro.checkOpacity(m_nOpacity);
        this.log(String.format("rendercontent (%d, %d), nCurrentFadeCT=%d", this.getOpacity(), m_nOpacity, this.nCurrentFadeCT));

        if (_duration > 0) {
            Action a = AlphaToAction.action( GlobalMacro.floatFadeTime(_duration), m_nOpacity);
            this.animationList.add(a);
        } else {
            // Skipped while a visibility fade is running, so that fade's alpha is not overwritten.
            if (!m_bAnimating) {
                this.setOpacity(m_nOpacity);
            }
        }
    }

    /**
     * Clears frames, overlay and mask, and stops both image schedules. maskBuffer and the layout
     * are left as they are.
     */
    public void resetCHALayer() {
        this.stopAnimating1();
        this.unschedule("animateCharacter");
        this.exImageName = null;
        for (int i = 0; i < 3; ++i) {
            this.images[i] = null;
        }
        this.setMaskImage(null);
    }

    public void loadMaskImage() {
        int nMaskID = this.SV(this.m_nCHASVar_CHAPOSX + 16);
        // A mask id of 0 means no mask. Only fade types 4 and 5 build a name; for example, id 3
        // gives "mask03".
        if (nMaskID == 0) {
            return;
        }

        int m_TRANS = this.SV(this.m_nCHASVar_CHAPOSX + 15);
        if (m_TRANS == 5 || m_TRANS == 4) {
            this.maskBuffer = String.format("mask%02d", nMaskID);
        }
    }

    /**
     * Only names starting with "IBGC" and poses above 0 are loaded. For example, name "IBGC7" with
     * pose 2 gives frame "IBGC72", with no b/c frames and no overlay.
     */
    public void loadPose(int _pose) {
        String name = this.SVS(this.m_nCHASVar_CHAPOSX + 18);
        int pose = _pose;
        if (name == null || name.equals("NONE")) {
            return;
        }
        if (name.startsWith("IBGC") == false) {
            return;
        } else {
            if (pose <= 0) return;
        }

        this.resetCHALayer();
        if (this.images[0] != null) {
            this.images[0] = null;
        }
        this.images[0] = String.format("%s%d", name, pose);
        this.exImageName = null;

        // The frame is sized from the image only while the layer is detached.
        if (this.getParent() == null) {
            Rect2 f = getFrame();
            f.size = getCHAImageSize();
            setFrame(f);
        }

        if (this.FLAG(this.m_nCHAIndex + 2410)) {
            this.renderContent(0);

        }
    }

    /**
     * The reset happens before the name checks, so a "NONE" name still leaves the layer empty.
     */
    public void loadFace(int _face) {
        this.resetCHALayer();
        String name = this.SVS(this.m_nCHASVar_CHAPOSX + 18);
        int face = _face;
        if (name == null || name.equals("NONE")) {
            return;
        }

        if (name.startsWith("IBGC")) {
            this.images[0] = String.format("%s%d", name, face);
        } else if (name.startsWith("EVC_")) {
            // "EVC_" names load a single frame, so lip sync and frame cycling stay inactive for
            // them.
            this.images[0] = name;
        } else {
            if (name.length() > 7) {
                // Names longer than 7 characters carry the face number from position 7, and only
                // the first 6 characters are kept. For example, "ABC_01_5" gives face 5 and base
                // "ABC_01", which yields "ABC_0105a". A non-numeric tail throws
                // NumberFormatException.
                face = Integer.parseInt(name.substring(7));
                name = name.substring(0, 6);
            }
            if (name.startsWith("MAR_")) {
                name = new StringBuilder().append("NAE_").append(name.substring(4)).toString();
            }
            this.images[0] = String.format("%s%02da", name, face);
            this.images[1] = String.format("%s%02db", name, face);
            this.images[2] = String.format("%s%02dc", name, face);

            int exFace = this.SV(this.m_nCHASVar_CHAPOSX + 13);
            // A non-zero extra face adds an overlay. For example, 5 gives name + "X05".
            this.exImageName = exFace != 0 ? String.format("%sX%02d", name, exFace) : null;
        }

        if (this.getParent() == null) {
            Rect2 f = getFrame();
            f.size = getCHAImageSize();
            setFrame(f);
        }

        if (this.FLAG(this.m_nCHAIndex + 2410)) {
            this.renderContent(0);
        }
    }

    /**
     * Always stores the name in slot +18, but loads frames only for "BGC" and "EVC_" prefixes,
     * with the face taken from slot +12. Names starting with "IBGC" are stored without loading.
     */
    public void loadCHA(String _cha) {
        String cha = _cha;
        int XPOS = this.m_nCHASVar_CHAPOSX + 18;
        this.m_pEngine.setOnlyVarValue(XPOS, cha);
        if (cha.startsWith("BGC")) {
            this.loadFace(this.SV(this.m_nCHASVar_CHAPOSX + 12));
        }

        if (cha.startsWith("EVC_")) {
            this.loadFace(this.SV(this.m_nCHASVar_CHAPOSX + 12));
        }
    }

    @Override
    public void setVisible(boolean _visible) {
        // Applies at once when the fade length is 0, when the visibility already matches, or when
        // another fade is running.
        if (this.m_pEngine.m_pDisplay.m_transitionFadeChara == 0.0 ||
                this.getVisible() == _visible ||
                this.m_bAnimating) {
            super.setVisible(_visible);
            return;
        }

        int opac = 0;
        if (_visible) {
            opac = this.getOpacity();
        } else {
            opac = 0;
        }

        // Showing starts from opacity 0 and fades back up to the opacity held before the call.
        if (false == this.getVisible() && _visible) {
            this.setOpacity(0);
            super.setVisible(_visible);
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("visible", _visible);
        Action a = AlphaToAction.action((float) this.m_pEngine.m_pDisplay.m_transitionFadeChara,
                opac);
        Action c = CallbackAction.action(this, "kdFadeCharaVisible", map);
        Action b = SequenceAction.actions(a, c);
        this.runAction(b);
        this.m_bAnimating = true;
    }

    /**
     * Hiding needs a final setVisible(false) after the fade to 0. Showing was already made visible
     * before its fade started.
     */
    public void kdFadeCharaVisible(Object _node, Object _data) {
        m_bAnimating = false;
        HashMap<String, Object> data = (HashMap<String, Object>) _data;
        boolean visible = GlobalMacro.ObjectToBoolean(data.get("visible"));
        if (!visible) {
            super.setVisible(visible);
        }
    }

    /**
     * A call made while another fade is running is ignored, so the layer stays attached. Detached
     * layers, or a zero fade length, are removed at once.
     */
    public void removeFromParentAndCleanupWithFade(boolean _cleanup) {
        if (m_bAnimating) {
            return;
        }

        if (this.m_pEngine.m_pDisplay.m_transitionFadeChara == 0.0 ||
                this.getParent() == null) {

            super.removeFromParentAndCleanup(_cleanup);
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("cleanup", _cleanup);
        Action a = AlphaToAction.action((float) this.m_pEngine.m_pDisplay.m_transitionFadeChara, 0);
        Action c = CallbackAction.action(this, "kdFadeCharaRemove", map);
        Action b = SequenceAction.actions(a, c);
        this.runAction(b);

        this.m_bAnimating = true;
    }

    /**
     * Performs the removal after the fade, using the cleanup choice passed through the map.
     */
    public void kdFadeCharaRemove(Object _node, Object _data) {
        m_bAnimating = false;
        HashMap<String, Object> data = (HashMap<String, Object>) _data;
        boolean cleanup = GlobalMacro.ObjectToBoolean(data.get("cleanup"));
        super.removeFromParentAndCleanup(cleanup);
    }

    /**
     * Fades from 0 up to the opacity renderContent would choose. Nothing happens when the fade
     * length is 0 or a fade is already running.
     */
    public void insertLayerWithFade() {
        if (this.m_pEngine.m_pDisplay.m_transitionFadeChara == 0.0) {
            return;
        }

        if (m_bAnimating) {
            return;
        }

        int tOpac = getAlphaLikeRendercontent();
        this.setOpacity(0);
        Action a = AlphaToAction.action((float) this.m_pEngine.m_pDisplay.m_transitionFadeChara, tOpac);
        Action c = CallbackAction.action(this, "kdFadeCharaEnd", null);
        Action b = SequenceAction.actions(a, c);
        this.runAction(b);

        this.m_bAnimating = true;
    }

    public void kdFadeCharaEnd(Object _node, Object _data) {
        m_bAnimating = false;
    }

    public void shakeCHA() {
        // Shakes around the current position for 0.6 s.
        Action a = ShakeAction.action(0.6f, getPosition(), 5.0f, 20);
        this.runAction(a);
    }

    /**
     * Recomputes both variable bases the same way initWithEngine does. For example, index 3 gives
     * 2660 and 1330.
     */
    public void setCHAIndex(int _index) {
        this.m_nCHAIndex = _index;

        this.m_nCHASVar_CHAPOSX = 2600 + this.m_nCHAIndex * 20;
        this.m_nCHASVar_CHAPOSX_OFS = 1300 + this.m_nCHAIndex * 10;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // When setDrawOption returns 0 nothing is drawn, and restore still balances the save.
        if (this.setDrawOption(canvas) == 0 || this.getImage() == null) {
            canvas.restore();
            return;
        }

        this.paint_.setFilterBitmap(true);
        this.paint_.setDither(true);
        // Without mask data the plain texture is drawn and any stale masked bitmap is freed. With
        // mask data only the bitmap built by setMaskValue is drawn, so nothing shows until it
        // exists.
        if (this.maskData == null && this.getImage() != null && this.getImage().getBitmap() != null) {
            canvas.drawBitmap(this.getImage().getBitmap(), 0, 0, this.paint_);
            if (this.maskedBitmap != null) {
                this.maskedBitmap.recycle();
                this.maskedBitmap = null;
            }
        } else {
            if (this.maskedBitmap != null) {
                canvas.drawBitmap(this.maskedBitmap, 0, 0, this.paint_);
            }
        }
        canvas.restore();
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void setMaskValue(float _value) {
        super.setMaskValue(_value);
        this.maskValue = _value;
        this.nCurrentFadeCT = (int) _value;

        if (this.getImage() != null) {
            if (this.maskData != null) {
                int m_OFS = SV(m_nCHASVar_CHAPOSX + 17);
                // For example, value 100 with mask offset 20 gives a blend factor of 255 − 120 =
                // 135.
                float factor = 255.0f - (_value + m_OFS);
                int maskOffsetX = 0;
                int maskOffsetY = 0;

                if (maskOffset.y < 0) {
                    maskOffsetX = Math.abs((int) maskOffset.y);
                }

                if (maskOffset.x < 0) {
                    maskOffsetY = Math.abs((int) maskOffset.x);
                }

                int width = (int) this.getImage().getSize().width;
                int height = (int) this.getImage().getSize().height;

                if (null == m_nTmpImageData
                        || m_nTmpImageData.length != width * height) {
                    m_nTmpImageData = new int[width * height];
                }
                // The image's pixels are copied into the reused buffer before blending, so the
                // texture itself is not changed.
                getImage().readPixels(m_nTmpImageData, width, height);
                this.orgData = m_nTmpImageData;

                // blend the 800x450 mask into the character pixels
                combineMask(
                        this.orgData,
                        this.maskData,
                        (int) factor,
                        800,
                        450,
                        maskOffsetX,
                        maskOffsetY,
                        m_OFS);

                // The bitmap is created once at content size and reused, until setMaskImage(null)
                // or draw recycles it.
                if (this.maskedBitmap == null) {
                    this.maskedBitmap = Bitmap.createBitmap(
                            (int) this.getContentSize().width,
                            (int) this.getContentSize().height,
                            Bitmap.Config.ARGB_8888);

                }
                // Copies the buffer as it stands after combineMask into the bitmap, then drops the
                // reference held in orgData.
                maskedBitmap.setPixels(
                        this.orgData,
                        0,
                        (int) this.getContentSize().width,
                        0,
                        0,
                        (int) this.getContentSize().width,
                        (int) this.getContentSize().height);
                this.orgData = null;
            }
        }
    }


}
