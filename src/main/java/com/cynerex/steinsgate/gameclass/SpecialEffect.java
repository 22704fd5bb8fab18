/*
 * Runs a time-leap display that moves a month, day, hour and minute back from a start time toward
 * an end time. The digits are drawn into a bitmap on an image view inside a background layer.
 * initSpecailEffect reads the settings map, places and scales the layer from engine variables,
 * loads ten digit textures and draws the first frame. startEffect schedules
 * timeleapEffectCallback, which steps the time back and redraws until the end time is reached and
 * flag 2472 is cleared. endEffect unschedules the callback and releases the digits; the
 * setSpecailEffect methods reapply opacity, priority or scale from engine variables.
 */
package com.cynerex.steinsgate.gameclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

import engine.core.actions.Scheduler;
import engine.core.actions.interval.ScaleToAction;
import app.texture.Texture;

import java.util.Date;
import java.util.HashMap;

import org.kd.layers.AnimatedImageView;
import org.kd.types.Size;

public class SpecialEffect {

    public BGLayer m_buffer;              //タイムリープ用効果エフェクトBGLayer
    public boolean isStarted = false;     //!<热-爆炎效果是否启动
    public AnimatedImageView timeleapLayer; //タイムリープ用メイン
    private Date startDate;               //開始時刻  i.e.1月2号 09:24
    private Date endDate;                 //終了時刻
    /**
     * Extra minutes added to the 2-minute step taken on each callback once the effect has started.
     */
    private int speed;
    private Texture[] digitImages = new Texture[10];     //!< 数字图片数组
    GameEngine m_pEngine;
    /**
     * Settings map passed to initSpecailEffect; it also receives the image view under
     * "timerLayer".
     */
    HashMap effectInfo;
    /**
     * Only SE_TYPE_TIMELEAP gets the layer and image-view setup.
     */
    int m_nType;

    public static final int SE_TYPE_TIMELEAP = 0;
    /**
     * Top edge, in bitmap pixels, at which every digit is drawn.
     */
    public static final int DIGIT_Y = 20;//#digit_y


    //#管理系 98init1
    public void initSpecailEffect(int type, HashMap sequenceDict)
    {
        // Stops any running effect first; this also releases the digit textures and nulls the
        // array, which loadDigitImages rebuilds at the end.
        endEffect();
        m_nType = type;
        effectInfo = sequenceDict;
        int tmp;
        // Dates come as MMDD and times as HHMM integers; for example, startDate 1225 with
        // startTime 930 becomes December 25, 09:30 in the current year.
        tmp = getIntForKey("startDate");
        int startDay = tmp;
        tmp = getIntForKey("startTime");
        int startTime = tmp;
        tmp = getIntForKey("endDate");
        int endDay = tmp;
        tmp = getIntForKey("endTime");
        int endTime = tmp;
        speed = getIntForKey("speed");
        startDate  = dateFromStr(startDay, startTime);
        endDate    = dateFromStr(endDay, endTime);

        m_buffer = (BGLayer)effectInfo.get("buffer");
        int bufferIndex = getIntForKey("buffer_index");
        if (m_nType == SE_TYPE_TIMELEAP)
        {
            int op;
            int size;
            int pri;
            op   = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3273));
            size = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3274));
            pri  = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3272));
            // Size is 16.16 fixed point, so 65536 scales to 1.0 and 98304 to 1.5.
            float univala = (float)(size/65536.0);
            ScaleToAction sizeAction = ScaleToAction.action(1.3f, univala, univala);
            m_buffer.runAction(sizeAction);
            m_buffer.setOpacity(GlobalMacro.checkOpacity(op));
            m_buffer.setTag(pri);
            m_buffer.setVisible(true);
            // The flag index is 2400 plus the buffer index taken from the settings.
            m_pEngine.setOnlyFlag(2400 + bufferIndex, true);
            m_buffer.renderContent(0);
            m_pEngine.m_pDisplay.insertLayer(m_buffer);

            //define image
            AnimatedImageView imageView = new AnimatedImageView();
            int x = 0;
            int y = 0;
            int imageWidth = 800;
            int imageHeight = 164;
            // The view is 800 by 164, centred on (400, 240), and carries the layer's tag.
            imageView.setFrame(x, y, imageWidth, imageHeight);
            imageView.setCenter(800/2, 480/2);
            imageView.setTag(m_buffer.getTag());
            m_buffer.addSubview(imageView);
            timeleapLayer = imageView;
            effectInfo.put("timerLayer",timeleapLayer);

        }
        loadDigitImages();
        // The first frame is drawn at once. isStarted is still false after endEffect, so this
        // frame shows the start time without stepping.
        timeleapEffectCallback(0);
    }


    //#push-pull 98timeFunc
    public void timeleapEffectCallback(float dt)
    {
        // Once the clamp below has made startDate the same object as endDate, every later call
        // returns here without drawing.
        if (startDate.equals(endDate))
            return;
        log();

        long time = startDate.getTime();
        // Only a started effect moves the time: each call subtracts 2 + speed minutes, so speed 3
        // moves the clock back 5 minutes per call.
        if(isStarted) {
            int minutesTime = 60 * 1000;
            time -= (2 + speed) * minutesTime;
        }
        startDate.setTime(time);
        // Going past the end clamps startDate to endDate itself, which shows the exact end time on
        // this frame.
        if (startDate.before(endDate))
            startDate = endDate;

        AnimatedImageView lay = timeleapLayer;
        Canvas canvas;
        Size size = Size.make(lay.getFrame().size.width, lay.getFrame().size.height);
        Texture layImage = timeleapLayer.getImage();
        Bitmap bitmap;
        // The view's bitmap is reused only if it is mutable and matches the frame size; otherwise
        // a new ARGB_8888 bitmap is wrapped in a Texture and set on the view.
        if (layImage != null
                && layImage.getBitmap() != null
                && layImage.getBitmap().isMutable())
        {
            if (layImage.getBitmap().getWidth() == (int) size.width
                    && layImage.getBitmap().getHeight() == (int) size.height)
            {
                bitmap = lay.getImage().getBitmap();
            }
            else
            {
                bitmap = Bitmap.createBitmap((int) size.width, (int) size.height,Bitmap.Config.ARGB_8888 );
                layImage = Texture.fromBitmap(bitmap);
                lay.setImage(layImage);
            }
        }
        else
        {
            bitmap = Bitmap.createBitmap((int) size.width, (int) size.height , Bitmap.Config.ARGB_8888);
            layImage = Texture.fromBitmap(bitmap);
            lay.setImage(layImage);
        }
        canvas = new Canvas(bitmap);
        // Each frame first clears the whole bitmap to transparent.
        canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint mPaint = new Paint();

        //month
        int numX;
        int numY = DIGIT_Y;

        // Date months are 0-based, hence the +1. A leading zero is left blank for month and day
        // but drawn for hour and minute, so 3 May 09:05 draws 5, 3, 09, 05.
        int mon_hi = (startDate.getMonth() +1) / 10;

        // Each value uses two slots 65 pixels apart: month at x 2 and 67, day 157 and 222, hour
        // 411 and 476, minute 575 and 640.
        numX = 2;
        if (mon_hi != 0)
            canvas.drawBitmap(	 digitImages[mon_hi].getBitmap(), (float)numX,(float)numY, mPaint);	//数字十位月
        numX = 67;
        int mon_lo = (startDate.getMonth() +1) % 10;
        canvas.drawBitmap(	 digitImages[mon_lo].getBitmap(), (float)numX,(float)numY, mPaint);	//数字个位月

        //day
        numX = 157;
        int day_hi = startDate.getDate() /10;
        if(day_hi !=0)			{
            canvas.drawBitmap(digitImages[day_hi].getBitmap(), (float)numX,(float)numY, mPaint);
        }
        numX = 222;
        int day_lo = startDate.getDate()%10;
        canvas.drawBitmap(digitImages[day_lo].getBitmap(),(float)numX,(float)numY, mPaint);

        //hour
        numX = 411;
        int hour_hi = startDate.getHours()/10;
        canvas.drawBitmap(digitImages[hour_hi].getBitmap(),(float)numX,(float)numY, mPaint);
        numX = 476;
        int hour_lo= startDate.getHours()%10;
        canvas.drawBitmap(digitImages[hour_lo].getBitmap(),(float)numX,(float)numY, mPaint);

        //minute
        numX = 575;
        int min_hi = startDate.getMinutes()/10;
        canvas.drawBitmap(digitImages[min_hi].getBitmap(), (float)numX,(float)numY, mPaint);
        numX = 640;
        int min_lo = startDate.getMinutes()%10;
        canvas.drawBitmap(digitImages[min_lo].getBitmap(), (float)numX,(float)numY, mPaint);


        // Reaching the end time clears flag 2472; later calls return at the top before getting
        // here.
        if (startDate.equals(endDate))				{
            SET_FLAG(2472, false);
        }
    }

    private void SET_FLAG(int flag, boolean value)
    {
        m_pEngine.setFlag(flag, value);
    }

    /**
     * Builds a Date in the current year from MMDD and HHMM values; the current seconds and
     * milliseconds are kept.
     */
    private Date dateFromStr(int month_day, int hour_min)
    {
        int month = month_day/100;
        int day   = month_day%100;
        int hour  = hour_min/100;
        int minute = hour_min%100;

        month -= 1;

        Date result =   new Date();
        // The day is set to 1 before the month so that a current day such as the 31st cannot roll
        // the new month over, for example into March when February is set.
        result.setDate(1);
        result.setMonth(month);
        result.setDate(day);
        result.setHours(hour);
        result.setMinutes(minute);
        return result;
    }


    private int getIntForKey(String key)
    {
        Object obj = effectInfo.get(key);
        return GlobalMacro.ObjectToInt(obj);
    }


    private Object getObjectForKey(String key) {
        return effectInfo.get(key);
    }




    private void log()
    {
        String time_p = String.format("%s = %s",strFromDate(startDate),strFromDate(endDate));
        Log.i("time", time_p);
    }

    /**
     * A null date gives an empty string.
     */
    private String strFromDate(Date date)
    {
        String tmp;

        if (date != null) {
            tmp = String.format("%d月%d日 %d時 %d分",date.getMonth() + 1, date.getDate(),date.getHours(), date.getMinutes());
        }
        else {
            tmp = "";
        }
        return tmp;
    }

    /**
     * Releases all ten textures and drops the array, so loadDigitImages must run before the next
     * frame is drawn.
     */
    public void cleanDigitImages()
    {
        if(digitImages != null)
        {
            for(int lp1=0;lp1<digitImages.length;lp1++)
                Texture.releaseTexture(digitImages[lp1]);
            digitImages = null;
        }
    }

    //#prg.end
    public void endEffect()
    {
        // Unschedules with the same name and target that startEffect uses; timeleapLayer and the
        // digits are dropped, but m_buffer is not removed here.
        Scheduler.getInstance().unschedule("timeleapEffectCallback", this);
        isStarted = false;

        timeleapLayer = null;
        cleanDigitImages();
    }


    //#init
    public void initWithEngine(GameEngine engine)
    {
        // Must run before initSpecailEffect, which reads engine variables through m_pEngine; this
        // empty map is replaced there by the settings map.
        this.m_pEngine = engine;
        this.effectInfo = new HashMap();
    }

    /**
     * 加载数字图片
     */
    //	#loadNumKDKing
    public void loadDigitImages()
    {
        // Rebuilds the array after cleanDigitImages and loads "timeleap_digit_0" to
        // "timeleap_digit_9", so index i draws digit i.
        if(digitImages	== null)
        {
            digitImages = new Texture[10];
        }
        for (int i = 0; i < 10; i++) {
            digitImages[i] = Texture.load(String.format("timeleap_digit_%d", i));
        }
    }


    //#pData 98setAlpha
    public void setSpecailEffectAlpha(int val)
    {
        // The layer comes from the settings map, so nothing happens until one is stored there;
        // opacity is re-read from engine variable 3273, as at init.
        AnimatedImageView buffer = (AnimatedImageView)effectInfo.get("buffer");
        if(buffer== null)
            return;
        if (m_nType == SE_TYPE_TIMELEAP)
        {
            int op = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3273));
            buffer.setOpacity(GlobalMacro.checkOpacity(op));
        }
    }

    //#pData 98setPri
    public void setSpecailEffectPRI(int val)
    {
        // Priority is re-read from engine variable 3272; the layer is detached without cleanup,
        // retagged and handed back to insertLayer, as at init.
        AnimatedImageView buffer = (AnimatedImageView)effectInfo.get("buffer");
        if(buffer== null)
            return;
        if (m_nType == SE_TYPE_TIMELEAP)
        {
            int pri = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3272));
            buffer.removeFromParentAndCleanup(false);
            buffer.setTag(pri);
            m_pEngine.m_pDisplay.insertLayer(buffer);
        }
    }


    //#pData 98setSize
    public void setSpecailEffectSize(int val)
    {
        // Rescales the layer to engine variable 3274, in the same 16.16 form used at init.
        AnimatedImageView buffer = (AnimatedImageView)effectInfo.get("buffer");
        if(buffer== null)
            return;
        if (m_nType == SE_TYPE_TIMELEAP)
        {
            int size = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3274));
            float univala = (float)(size/65536.0);
            ScaleToAction sizeAction = ScaleToAction.action(1.3f, univala, univala);
            buffer.runAction(sizeAction);
        }
    }





    //#prg-start start timeleaping effect
    //タイムリープを流し - 爆炎。
    public void startEffect()
    {
        // Unscheduling first leaves a single registration after repeated starts. Only the
        // time-leap type is scheduled and marked started, which turns on the time step in the
        // callback.
        Scheduler.getInstance().unschedule("timeleapEffectCallback", this);
        if (m_nType == SE_TYPE_TIMELEAP)
        {
            Scheduler.getInstance().schedule("timeleapEffectCallback", this,0.02f,false);
            isStarted = true;
        }
    }

}
