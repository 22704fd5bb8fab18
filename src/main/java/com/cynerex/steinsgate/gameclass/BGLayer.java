/*
 * Drives one scripted background layer from a block of engine variables and one engine flag:
 * position, scale, rotation, opacity, fade counter, effect number and mask index are all read from
 * the engine rather than held locally. Script commands enter through bgFadeSub or drawBG, which
 * either detaches the layer or runs refreshLayout and then renderContent or specialFade. With a
 * nonzero duration those steps queue actions in animationList, and startAnimation plays them while
 * the current script is paused. The animationDidStop or bgSpecialFadeDidStop callback resumes the
 * script. Drawing composites the layer image and its children into one bitmap, and a mask image
 * can be combined into it.
 */
package com.cynerex.steinsgate.gameclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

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
import app.texture.KDNode;
import app.texture.Texture;

import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.List;
import java.util.Vector;

import org.kd.layers.KDView;
import org.kd.types.Point;
import org.kd.types.Size;

import app.script.ScriptHelper;

public class BGLayer extends ImageViewObserver
{
    /**
     * Owning engine, used for variable and flag lookups and for reaching the display; it is
     * cleared by cleanup.
     */
    public GameEngine m_pEngine;
    
    /**
     * Queued move, scale, rotate and alpha actions built by refreshLayout and renderContent;
     * startAnimation plays them and animationDidStop empties the queue.
     */
    private Vector animationList;
    /**
     * Name of the background texture; setBGImage and visit reload the image from it on every use
     * instead of keeping a loaded copy.
     */
    public String imageBuffer;
    public String maskBuffer;
  
    public int m_nBGIndex;
    /**
     * Base of this layer's 20-slot block of engine variables; the highest slot read is +16, so
     * blocks of neighbouring layers never overlap.
     */
    private int m_nBGSVar_BGPOSX;
    /**
     * Base of this layer's 10-slot block of pending offsets; the highest slot read is +8.
     * refreshLayout folds these into the main block and then zeroes them.
     */
    private int m_nBGSVar_BGPOSX_OFS;
    
    /**
     * Current fade counter; setMaskValue overwrites it with every mask value it applies.
     */
    public int nCurrentFadeCT;
    

    private static final float BG_ORIGIN_OFFSET_Y = 0.0F;
    /**
     * Reusable pixel buffer for setMaskValue, reallocated only when the image pixel count changes.
     */
    public int[] m_nTmpImageData;
    /**
     * Script engine paused while an animation or special fade runs; the completion callbacks hand
     * it back to the display to resume.
     */
    public GameEngine m_StopedEngine;
    public int index = 0;
    /**
     * Fade counter maximum for each effect number. There are 24 entries, so getFadeCTMax only
     * accepts effect numbers 0 to 23.
     */
    private int[] BGFadeCTMAX = {256,256,256,256,256,256,96,96,61,61,56,56,39,39,336,256,255,255,255,255,256,256,256,256};

    public void initWithEngine(GameEngine engine, int atindex)
    {
        m_nBGIndex = atindex;
        m_pEngine = engine;
        nCurrentFadeCT = 0;
        // For example, atindex 1 gives a variable base of 2420 and an offset base of 1210.
        m_nBGSVar_BGPOSX = 12 * 200 + atindex * 20;
        m_nBGSVar_BGPOSX_OFS = 12 * 100 + atindex * 10;

        animationList = new Vector();

        // Runs after the bases are set, so the layer starts with no image, no mask and no
        // children.
        resetBGLayer();
    }

    private void log(String s) {
    }

    public void resetBGLayer()
    {
        maskBuffer = null;

        setImage(null);
        setFrame((int) 0, (int) 0, (int) 800, (int) 410);

        resetMask();
        
        removeAllChildren(true);
    }

    /**
     * Loads the background image if none is set, then renders the whole layer and its children
     * into an 800x450 bitmap. Effects 4 and 22 use this as their source image.
     */
    public Texture capture(){
        if(getImage() == null){
            setBGImage();
        }

        Bitmap bitmap = Bitmap.createBitmap((int)800, (int)450, Bitmap.Config.ARGB_8888) ;
        Canvas canvas = new Canvas(bitmap) ;
        visit(canvas);
        return Texture.fromBitmap(bitmap);
    }

    /**
     * For null or "NONE", only the frame is reset to 800x410 and imageBuffer keeps its previous
     * name. Otherwise the texture is loaded just to read its size and released at once. The frame
     * takes that size, and the name is stored in variable +16; the image itself is loaded later by
     * setBGImage.
     */
    public void loadBG(String bufferName)
    {
        setFrame((int)0, (int)0, (int) 800, (int) 410);
        if (bufferName == null || bufferName.equals("NONE")) {
            return;
        }

        imageBuffer = bufferName;
        Texture bg = Texture.load(bufferName);
        Size sz = bg.getSize() ;
        Texture.releaseTexture(bg);
        setFrame((int)0, (int)0, (int)sz.width,(int)sz.height);
        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 16, bufferName);
    }

    /**
     * Clears the redraw flag on this layer and on each child that is an ImageViewObserver, once
     * draw has rebuilt the masked bitmap.
     */
    private void resetChildRedrawFlag() 
    {
        setRedrawFlag(false);
        if (children_ != null) {
            for (int i = 0; i < children_.size(); i++)
            {
                KDView widget = (KDView) children_.get(i);
                if (widget instanceof ImageViewObserver) {
                    ((ImageViewObserver)widget).setRedrawFlag(false);
                }
            }
        }
    }
    
    /**
     * True if this layer or any ImageViewObserver child is marked for redraw; other child types
     * are ignored.
     */
    private boolean checkIfChildRedraw() {
        if (getRedrawFlag()) {
            return true;
        }
        
        if (children_ != null) {
            for (int i = 0; i < children_.size(); i++)
            {
                KDView widget = (KDView) children_.get(i);
                if (widget instanceof ImageViewObserver) {
                    if (((ImageViewObserver)widget).getRedrawFlag()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    private void resetMask() {
        setMaskImage(null);
    }

    /**
     * A null image clears every piece of mask state and recycles the masked bitmap, so draw falls
     * back to the plain image.
     */
    @Override
    public void setMaskImage(Texture image) {
        if (image == null) {
            log("setMaskImage null");
            maskValue = 0.0f;
            maskData = null;
            if (maskedBitmap != null) {
                maskedBitmap.recycle();
                maskedBitmap = null;
            }

            orgData = null;
            maskOffset = Point.zero();
        } else {

            // masks smaller than the screen are not used
            if (image.getSize().width < 800 ||
            image.getSize().height < 450 ){
                String fileName = StoragePaths.rootPath ;
            } else {
                // maskData is replaced only when the mask is at least 800x450; a smaller mask
                // leaves the previous maskData as it was.
                maskData = image.getRawPixels();
            }
            // Released in both branches, because maskData now holds its own pixel array from
            // getRawPixels.
            Texture.releaseTexture(image);
        }
    }
    
    /**
     * Rebuilds maskedBitmap from the current image pixels combined with maskData. It does nothing
     * beyond storing the value unless both an image and a mask are present.
     */
    @Override
    public void setMaskValue(float value) {
        super.setMaskValue(value);
        maskValue = value;
        nCurrentFadeCT = (int)value;


        if (getImage() != null && maskData != null) {

            int nMaskIndex = getVariableValue(m_nBGSVar_BGPOSX + 15);
            int nCurrentSpecialEffect = getVariableValue(m_nBGSVar_BGPOSX + 11);

            int offx = 0;
            int offy = 0;
            
            // Only negative offset components become positive pixel offsets; a positive offset
            // counts as zero.
            if (maskOffset.x < 0)
                offx = Math.abs((int)maskOffset.x);
            if (maskOffset.y < 0)
                offy = Math.abs((int)maskOffset.y);
            
            int nWidth = (int)getImage().getSize().width;
            int nHeight = (int)getImage().getSize().height;
            
            int pixelCount = nWidth * nHeight;
            if (m_nTmpImageData == null || m_nTmpImageData.length != pixelCount)
                m_nTmpImageData = new int[pixelCount];

            getImage().readPixels(m_nTmpImageData,nWidth,nHeight) ;

            // orgData points at the reusable buffer only while the native combine runs, and is
            // cleared once the pixels are copied out.
            orgData = m_nTmpImageData;

            // Effect 15 runs the mask value in reverse: a value of 100 passes 156 to combineMask1.
            // Other effects add the mask index, so 100 with index 20 passes 120 to combineMask2.
            if (nCurrentSpecialEffect == 15)
            {
              combineMask1(orgData, maskData, (int)(256 - maskValue), (int) 800, (int) 450, offx, offy, nMaskIndex);
             }
                
            else
            {
                combineMask2(orgData, maskData, (int)(maskValue + nMaskIndex), (int) 800, (int) 450, offx, offy, nMaskIndex);
            }

            // Allocated once at content size and reused; setPixels uses the content width as the
            // row stride.
            if (maskedBitmap == null) {
                maskedBitmap = Bitmap.createBitmap((int) getContentSize().width, (int) getContentSize().height, Bitmap.Config.ARGB_8888);
            }
            maskedBitmap.setPixels(orgData, 0, (int) getContentSize().width, 0, 0, (int) getContentSize().width, (int) getContentSize().height);
            orgData = null;
        }

    }

    private native static void combineMask1(int[] orgData, int[] maskData, int maskValue, int width, int height, int offx, int offy, int nMaskIndex);
    private native static void combineMask2(int[] orgData, int[] maskData, int maskValue, int width, int height, int offx, int offy, int nMaskIndex);

    /**
     * The maximum comes from the table by effect number. Effects 15 to 18 add the mask index from
     * variable +15, so effect 15 with index 20 gives 336 + 20 = 356.
     */
    private int getFadeCTMax()
    {
        int nCurrentSpecialEffect = getVariableValue(m_nBGSVar_BGPOSX + 11);
        
        int nFadeValue = 0;

        nFadeValue = BGFadeCTMAX[nCurrentSpecialEffect];

        if (nCurrentSpecialEffect == 15
            || nCurrentSpecialEffect == 16
            || nCurrentSpecialEffect == 18
            || nCurrentSpecialEffect == 17)
        {
            nFadeValue += getVariableValue(m_nBGSVar_BGPOSX + 15);
        }

        return nFadeValue;
    }
    
    /**
     * Entry point for redrawing after script changes. While the engine is skipping, the duration
     * is forced to 0 so every change is applied at once.
     */
    public void drawBG(int duration)
    {
        if (m_pEngine != null && m_pEngine.isSkipping()) {
            duration = 0;
        }
        
        int nCurrentSpecialEffect = getVariableValue(m_nBGSVar_BGPOSX + 11);
        
        setValue("redrawGLContent", null);
        
        // The per-layer flag 2400 + index decides whether the layer is shown: set means lay out,
        // render and optionally animate; clear means detach.
        if (FLAG(2400+m_nBGIndex)) {
            
            // For the capture layer, the game layer's children are moved into the display's layer
            // list. The snapshot array keeps this loop from iterating a list that insertLayer
            // changes.
            if (this == m_pEngine.m_pDisplay.m_captureLayer) {

                List list = m_pEngine.m_pDisplay.m_gameLayer.getChildren();
                if (list != null) {
                    final Object[] objects = list.toArray();

                    for (Object o : objects) {
                        m_pEngine.m_pDisplay.insertLayer((KDView) o);
                    }
                      
                }
            }
            
            refreshLayout(duration);
            
            // Effects 0 and 1 only need an opacity change. Any other effect goes through
            // specialFade, which may also animate a mask.
            if (nCurrentSpecialEffect == 1 || nCurrentSpecialEffect == 0)
                renderContent(duration);
            else
                specialFade(duration);
            
            // startAnimation runs whatever refreshLayout and renderContent queued, so it must come
            // after both.
            if (duration > 0)
                startAnimation(duration);
        } else {
            
            // When the layer is hidden, its children go back into the game layer in tag order
            // before the layer leaves its parent.
            if (this == m_pEngine.m_pDisplay.m_captureLayer) {
                List list = getChildren();
                if (list != null) {
                    Object[] objects = list.toArray();
                    for (Object o : objects) {
                        KDView w = (KDView)o;
                        m_pEngine.m_pDisplay.m_gameLayer.insertSubviewWithTag(w);
                    }
                }
            }
            
            log("drawBG removeFromParentAndCleanup(false)");
            
            resetMask();
            
            removeFromParentAndCleanup(false);
        }
    }

    /**
     * Chooses the image and target opacity for the current effect. When reached from drawBG,
     * refreshLayout has already folded the opacity offset into variable +13 and zeroed the offset,
     * so afo is 0.
     */
    public void renderContent(int duration) {

        // Reads the counter from variable +10 so that effects 1, 20, 22 and 4 scale against it.
        nCurrentFadeCT = getVariableValue(m_nBGSVar_BGPOSX + 10);

        int af = GlobalMacro.checkOpacity(getVariableValue(m_nBGSVar_BGPOSX + 13));
        int afo = GlobalMacro.checkOpacity(getVariableValue(m_nBGSVar_BGPOSX_OFS + 8));
        int alpha = getOpacity();
        
        if (!FLAG(2400+m_nBGIndex)) return;
        
        int nCurrentSpecialEffect = getVariableValue(m_nBGSVar_BGPOSX + 11);

        switch (nCurrentSpecialEffect) {

            // Scales opacity by the fade counter out of 256: opacity 200 with counter 128 gives
            // 200 * 128 / 256 = 100.
            case 1:
                setBGImage();
                alpha = (int)((af + afo) * nCurrentFadeCT / 256);
                resetMask();
                break;
            case 0:
                setBGImage();
                alpha = (int)((af + afo));
                resetMask();
                break;
            case 3:
                setBGImage();
                resetMask();
                alpha = (int)((af + afo));
                break;

            case 20:
                alpha = (int)((af + afo) * nCurrentFadeCT / 256);
                break;
            // Replaces the image with an overlap of the captured layer, using the fade counter as
            // the strength.
            case 4: {
                Texture tex = UIViewDraw.getOverlapImage(capture(),nCurrentFadeCT);
                setImage(tex);
                alpha = (int)((af + afo));
                resetMask();
            } break;
            case 22: {
                Texture tex = UIViewDraw.getRevColorImage(capture(),256);
                setImage(tex);
                alpha = (int)((af + afo) * nCurrentFadeCT / 256);
                resetMask();
            } break;

            // Mask effects keep full opacity; the transition is carried by the mask value that
            // setBGMask applies.
            case 15:
            case 16:
                setBGMask();
                alpha = (int)((af + afo));
                break;

            default:
                resetMask();
                break;
        }

        alpha = GlobalMacro.checkOpacity(alpha);

        // A nonzero duration queues an alpha action for startAnimation instead of setting opacity
        // now.
        if (duration != 0)
        {
            AlphaToAction lvt = AlphaToAction.action(GlobalMacro.floatFadeTime(duration) , alpha);
            animationList.add(lvt);
        }
        else
            setOpacity(alpha);
    }

    /**
     * Computes position, scale and rotation from the variable block for one of three position
     * modes in variable +9, folds every pending offset into its base variable and zeroes the
     * offset. Calling it again therefore never applies an offset twice.
     */
    public void refreshLayout(int duration_)
    {
        if (!FLAG(2400+m_nBGIndex)) {
            return;
        }
        
        // Detached first so the layer can be inserted again further down under its new order tag.
        removeFromParentAndCleanup(false);

        int scale = getVariableValue(m_nBGSVar_BGPOSX + 4);
        int x = getVariableValue(m_nBGSVar_BGPOSX + 0);
        int y = getVariableValue(m_nBGSVar_BGPOSX + 1);
        int rotation = getVariableValue(m_nBGSVar_BGPOSX + 12);
        int order = getVariableValue(m_nBGSVar_BGPOSX + 8);
        
        int smod = getVariableValue(m_nBGSVar_BGPOSX_OFS + 7);
        
        // Opacity is clamped before the offset is added, so the stored sum in +13 may be out of
        // range until renderContent clamps it again.
        int opacity = GlobalMacro.checkOpacity(getVariableValue(m_nBGSVar_BGPOSX + 13));
        
        int omod = getVariableValue(m_nBGSVar_BGPOSX_OFS + 8);
        
        setTag(order);
        
        int bmod = getVariableValue(m_nBGSVar_BGPOSX + 9);

        Point pos = getPosition();
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        
        // Mode 0 maps script coordinates to view space with a negated offset: x = 512 gives a
        // position x of -512 * 640 / 1024 = -320.
        if (bmod == 0)
        {
            int xmod = getVariableValue(m_nBGSVar_BGPOSX_OFS + 0);
            int ymod = getVariableValue(m_nBGSVar_BGPOSX_OFS + 1);

            x += xmod;
            y += ymod;

            pos = Point.make((float) -x * 640.0f / 1024.0f,
                    (float) -y * 360.0f / 576.0f + BG_ORIGIN_OFFSET_Y * (360.0f / 450.0f));

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 0, x);

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 1, y);

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 0, 0);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 1, 0);
        }
        else if (bmod == 2)
        {
            int xmod = getVariableValue(m_nBGSVar_BGPOSX_OFS + 0);
            int ymod = getVariableValue(m_nBGSVar_BGPOSX_OFS + 1);
            int scale_offset = getVariableValue(m_nBGSVar_BGPOSX_OFS + 4);
            float scaleto = (float)((scale + scale_offset) / 1000.0);
            pos = Point.make((640.0f - x - xmod) * 0.625f * scaleto,
                    (360.0f - y - ymod) * 0.625f * scaleto + BG_ORIGIN_OFFSET_Y * (360.0f / 450.0f));

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX, x + xmod);

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 1, y + ymod);

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 4, scale + scale_offset);
            
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 0, 0);

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 1, 0);

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 4, 0);
            
            
            scaleX = scaleto;
            scaleY = scaleto;
        }
        else if (bmod == 3)
        {
            float l = getVariableValue(m_nBGSVar_BGPOSX + 2);
            float t = getVariableValue(m_nBGSVar_BGPOSX + 3);
            float w = getVariableValue(m_nBGSVar_BGPOSX + 5);
            float h = getVariableValue(m_nBGSVar_BGPOSX + 6);

            float mod_l = getVariableValue(m_nBGSVar_BGPOSX_OFS + 2);
            float mod_t = getVariableValue(m_nBGSVar_BGPOSX_OFS + 3);
            float mod_w = getVariableValue(m_nBGSVar_BGPOSX_OFS + 5);
            float mod_h = getVariableValue(m_nBGSVar_BGPOSX_OFS + 6);

            w = w + mod_w;
            h = h + mod_h;

            scaleX = 1280.0f / w;
            scaleY = 720.0f / h;
            
            pos = Point.make((640.0f - (l + mod_l + w / 2)) * scaleX * 0.625f,
                    (360.0f - (t + mod_t + h / 2)) * scaleY * 0.625f + BG_ORIGIN_OFFSET_Y * (360.0f / 450.0f));

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 2, l + mod_l);//l
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 3, t + mod_t);//t
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 5, w);//w
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 6, h);//h
            
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 2, 0);
            
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 3, 0);
            
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 5, 0);
            
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 6, 0);
        }

        // Rotation and opacity offsets are folded in for every mode, including modes other than 0,
        // 2 and 3, which keep the current position and unit scale.
        rotation += smod;
        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 12, rotation);

        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 7, 0);
        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 13, opacity + omod);
        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS + 8, 0);

        if (getParent() == null)
        {
            m_pEngine.m_pDisplay.insertLayer(this);
        }

        // With a duration, move, scale and rotate actions are queued together; otherwise the
        // values are applied immediately.
        if (duration_ != 0)
        {
            MoveToAction a = MoveToAction.make(GlobalMacro.floatFadeTime(duration_) , pos);
            ScaleToAction s = ScaleToAction.action(GlobalMacro.floatFadeTime(duration_) , scaleX, scaleY);
            RotateToAction r = RotateToAction.create(GlobalMacro.floatFadeTime(duration_) , rotation);
            animationList.add(a);
            animationList.add(s);
            animationList.add(r);
            
        }
        else
        {
            rotation_ = rotation;
            setScale(scaleX, scaleY);
            setPosition(pos);
        }
    }
    
    /**
     * Merges the queued actions into one ChainedAction, with the first action as head and the rest
     * in an array, and gives the whole chain the fade duration. It then pauses the current script
     * and appends a callback to animationDidStop. With an empty queue nothing runs and the script
     * is not paused.
     */
    private void startAnimation(int duration) 
    {
        int count = animationList.size();
        if (count < 1) return;

            Action sequence = null ;
            // Holds the actions after the first; with a single queued action it is empty and the
            // action runs alone.
            Action[] array = new Action[count-1];
            for(int i=1; i<count ;++i){
                array[i-1] = (Action)animationList.get(i);
            }

            if (count>1) {
                sequence = ChainedAction.actions((Action) animationList.get(0), array);
            }else{
                sequence = (Action) animationList.get(0);
            }

            String str = "";
            for (int i = 0; i < count; i ++) {
                str = ScriptHelper.startBuilder(str)
                        .append(animationList.get(i).getClass().getName())
                        .append(" ").toString() ;
            }

            
            sequence.setDuration(GlobalMacro.floatFadeTime(duration));


            // The display records this index as animating until animationDidStop resets it.
            m_pEngine.m_pDisplay.setAnimateFlagWithIndex(m_nBGIndex);
            m_StopedEngine = m_pEngine.m_pDisplay.m_pCurrentEngine;
            m_StopedEngine.stopScript();

            Action seq = SequenceAction.actions(sequence, CallbackAction.action(this,"animationDidStop", m_StopedEngine));
            runAction(seq);

    }
    /**
     * Shakes the layer for 0.6 seconds around its current position, and only while the layer's
     * flag is set.
     */
    public  void  shakeBG() {
        if (!FLAG(2400+m_nBGIndex)) {
            return;
        }

        float shake_duration = 0.6f;
        
        Action shake = ShakeAction.action(shake_duration, getPosition(), 10, 20);
        runAction(shake);
        
    }

    /**
     * Sets the start and target fade counters and then redraws. Type 0 starts at the effect
     * maximum and targets 0; any other type starts at 0 and targets the maximum.
     */
    public void bgFadeSub(int fadeType, int duration) {
        int nCurrentSpecialEffect = getVariableValue(m_nBGSVar_BGPOSX + 11);
        
        if (m_pEngine.isSkipping()) {
            duration = 0;
        }
        
        if (duration != 0)
        {
            // A negative duration stands for the default length of 16.
            if (duration < 0) {
                duration = 16;
            }
            if (fadeType == 0) {
                nCurrentFadeCT = getFadeCTMax();
                m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 10, 0);
            } else {
                nCurrentFadeCT = 0;
                m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 10, getFadeCTMax());
            }
            // change frame content
            drawBG(duration);
        }
        else
        {
            if (fadeType == 0) {
                m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 10, 0);
            }
            else {
                m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 10, getFadeCTMax());
            }
            drawBG(0);
        }
    }

    /**
     * Recomputes both variable bases the same way as initWithEngine, so later reads use the new
     * index's block.
     */
    public void setBGIndex(int value)
    {
        m_nBGIndex = value;
        m_nBGSVar_BGPOSX = 12 * 200 + value * 20;
        m_nBGSVar_BGPOSX_OFS = 12 * 100 + value * 10;
    }

    /**
     * Inserts the view before the first child with a larger tag. Children with an equal tag stay
     * ahead of it, and a view with the largest tag is appended.
     */
    public void insertSubviewWithTag(KDView view) {
        float tag = view.getTag();
        view.removeFromParentAndCleanup(false);
        
        List children = getChildren();
        if (children != null) {
            int i = 0;
            for (Object node : children.toArray()) {
                KDNode nodes = (KDNode) node;
                if (nodes.getTag() > tag) {
                    insertSubview(view, i);
                    return;
                }
                i++;
            }
        }
        
        addSubview(view);
    }

    /**
     * Engine variables are converted to int through GlobalMacro.ObjectToInt.
     */
    private int getVariableValue(int var)
    {
        return GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(var));
    }

    private boolean FLAG(int index) {
        return m_pEngine.getFlag(index);
    }

    /**
     * Callback at the end of startAnimation's sequence: clears the queue so the next command
     * starts empty, drops the display's animate flag and resumes the paused script.
     */
    public void animationDidStop(Object sender, Object data) 
    {
        animationList.clear();
        
        m_pEngine.m_pDisplay.resetAnimateFlagWithIndex(m_nBGIndex);
        m_pEngine.m_pDisplay.runScriptIfAnimationEnded(m_StopedEngine);
    }
    
    /**
     * Stores the last applied mask value from nCurrentFadeCT back into variable +10 and resumes
     * the script paused by specialFade.
     */
    public void bgSpecialFadeDidStop(Object sender, Object data) {
        log("bgSpecialFadeDidStop end");
        
        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 10, nCurrentFadeCT);
        
        m_pEngine.m_pDisplay.runScriptIfAnimationEnded(m_StopedEngine);
    }
    
    private void setBGImage() {
        if (imageBuffer != null) {
            Texture t = Texture.load(imageBuffer);
            setImage(t);
        }
    }

    /**
     * Reloads the background, then looks up the mask name again. maskBuffer is nulled first so
     * that a missing mask index resets the mask instead of reusing an older one.
     */
    private void setBGMask() {
        setBGImage();

        maskBuffer = null;
        loadMaskImage();

        if (maskBuffer != null) {
            setMaskImage(Texture.load(maskBuffer));
            setMaskValue(GlobalMacro.checkMaskValue(nCurrentFadeCT));
        } else {
            resetMask();
        }
    }

    /**
     * Leaves maskBuffer unchanged when the mask index in variable +14 is 0. Only effects 15 and 16
     * build a name, formatted as two digits (index 3 gives "mask03").
     */
    public void loadMaskImage(){
        int maskIndex = getVariableValue(m_nBGSVar_BGPOSX + 14);
        if (maskIndex == 0) return;

        int effect = getVariableValue(m_nBGSVar_BGPOSX + 11);

        if (effect == 16 || effect == 15) {
            maskBuffer = String.format("mask%02d",maskIndex);
        }
    }

    /**
     * Animates the mask value from the current counter toward the target that bgFadeSub left in
     * variable +10. The start value is written into +10 first so that renderContent, which reads
     * +10, sets up the mask at the starting point.
     */
    public void specialFade(int duration) {
        if (m_pEngine.isSkipping()) {
            duration = 0;
        }

        if (duration != 0) {
            int old = getVariableValue(m_nBGSVar_BGPOSX + 10);

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 10, nCurrentFadeCT);
            renderContent(duration);


            // Without an image or a mask there is nothing to animate, so the script is not paused
            // and only the queued alpha action from renderContent runs.
            if(getImage() == null || maskBuffer == null) return;

            m_StopedEngine = m_pEngine.m_pDisplay.m_pCurrentEngine;
            m_StopedEngine.stopScript();

            log(String.format("Special fade (%d, %d)", nCurrentFadeCT, old));
            Action mask = MaskValueAction.create(GlobalMacro.floatFadeTime(duration),GlobalMacro.checkMaskValue(old));
            Action seq = SequenceAction.actions(mask, CallbackAction.action(this, "bgSpecialFadeDidStop" , m_StopedEngine));
            runAction(seq);

        }
        else {
            renderContent(0);
        }
    }

    /**
     * Clears the engine and buffer references after the parent cleanup and frees every child.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        m_pEngine = null;
        imageBuffer = null;
        maskBuffer = null;
        removeAllChildren(true);
    }

    /**
     * A zero result from setDrawOption skips drawing; the canvas state saved above is still
     * restored.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        int ret = setDrawOption(canvas);
        if(ret==0){
            canvas.restore();
            return;
        }
        paint_.setFilterBitmap(true);
        paint_.setDither(true);

        // Without a mask the plain image is drawn, and any leftover masked bitmap is recycled to
        // free memory.
        if(maskData==null && getImage()!=null && getImage().getBitmap()!=null){
            canvas.drawBitmap(getImage().getBitmap(), 0, 0, paint_);
            if(maskedBitmap!=null){
                log("draw bitmap.recycle");
                maskedBitmap.recycle();
                maskedBitmap = null;
            }
        }else{
            // The masked bitmap is rebuilt only when this layer or a child has marked a redraw,
            // and the flags are then cleared.
            if (getChildren() != null && checkIfChildRedraw()) {
                setMaskValue(this.maskValue);
                resetChildRedrawFlag() ;
            }
            if(maskedBitmap!=null){
                canvas.drawBitmap(maskedBitmap, 0, 0, paint_);
            }
        }

        canvas.restore();
    }
    
    /**
     * Same compositing as visit, except that the hidden flag is not checked.
     */
    @Override
    public void visit_all(Canvas canvas) 
    {
        if ( !visible_ )         return;

        canvas.save();
        transform(canvas);
        if(children_!=null){
            Bitmap bitmap ;
            Canvas subcanvas;
            boolean newdraw = false;
            if(getImage()!=null && getImage().getBitmap()!=null && getImage().getBitmap().isMutable() &&
                    imageBuffer==null && getImage().getBitmap().getWidth()==getFrame().size.width &&
                    getImage().getBitmap().getHeight() == 450){
                bitmap = getImage().getBitmap();
            }else{
                bitmap = Bitmap.createBitmap((int)getFrame().size.width, (int)450, Bitmap.Config.ARGB_8888);
                newdraw = true;
            }
            subcanvas = new Canvas(bitmap);
            subcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if(imageBuffer!=null){
                setImage(Texture.load(imageBuffer));
                draw(subcanvas);
            }
            for (int i = 0; i < children_.size(); ++i) 
            {
                KDView child = (KDView) children_.get(i);
                if ( child.getOpacity() != 0 && child.getVisible()) 
                    child.visit(subcanvas);
            }

            if(newdraw){
                setImage(Texture.fromBitmap(bitmap));
            }
        }
        draw(canvas);

        canvas.restore();
    }
    
    /**
     * Composites the layer image and its visible, non-transparent children into one bitmap of
     * frame width and 450 height. That bitmap becomes the layer image and draw paints it.
     */
    @Override
    public void visit(Canvas canvas) 
    {
        if ( !visible_ || getIsHidden())         return;

        canvas.save();
        transform(canvas);

        if(children_!=null){
            Bitmap bitmap ;
            Canvas subcanvas;
            boolean newdraw = false;
            // The current image bitmap is reused as the target only when it is mutable, is not
            // loaded from imageBuffer, and matches the frame width and a height of 450. Otherwise
            // a new bitmap is made.
            if(getImage()!=null && getImage().getBitmap()!=null && getImage().getBitmap().isMutable() &&
                    imageBuffer==null && getImage().getBitmap().getWidth()==getFrame().size.width &&
                    getImage().getBitmap().getHeight() == 450){
                bitmap = getImage().getBitmap();
            }else{
                bitmap = Bitmap.createBitmap((int)getFrame().size.width, (int)450, Bitmap.Config.ARGB_8888);
                newdraw = true;
            }
            subcanvas = new Canvas(bitmap);
            subcanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
            // A layer backed by a named texture reloads it each pass and draws it under the
            // children.
            if(imageBuffer!=null){
                setImage(Texture.load(imageBuffer));
                draw(subcanvas);
            }
            for (int i = 0; i < children_.size(); ++i)
            {
                KDView child = (KDView) children_.get(i);
                if ( child.getOpacity() != 0 && child.getVisible()) {
                   child.visit(subcanvas);
                }
            }

            // Only a newly created bitmap needs installing as the image; a reused one already is.
            if(newdraw){
                setImage(Texture.fromBitmap(bitmap));
            }
        }
        draw(canvas);

        canvas.restore();
    }
}
