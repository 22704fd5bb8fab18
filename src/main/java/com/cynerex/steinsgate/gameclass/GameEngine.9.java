package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import app.paths.StoragePaths;
import app.script.ScriptHelper;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

@SuppressLint("ParserError")
public class GameEngine {
// game state
    public static boolean m_bGamePause = false;
    public static boolean m_bGameDestory = false;

    /// 表示位置
    public int m_nTextX;
    public int m_nTextY;
    /// Wait count
    public int m_nWaitCount;
    public int m_messageSpeed;
    public int m_nBGMVolum;
    public int m_nEFFVolum;

    /// WAV関係
    public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();
    public GlobalMacro.SEDATA[]  m_sndEFF =  new GlobalMacro.SEDATA[3];
    public GlobalMacro.VOCDATA   m_sndVOC = new GlobalMacro.VOCDATA();
    public MESDATA   m_stMess  = new MESDATA();
    public boolean m_bInterruptMes = false;

    public String   m_strName ;
    public Vector        m_arrHisMess;
    public Timer                m_bgmSeekTimer ;
    public boolean m_bPhoneAutoDisable;

    /// db

    public GameDatabase m_database;
    /// テキスト
    public  GameView    m_pDisplay;
    public  GameEngine  m_pSubThreadEngine;

    public  RepeatableVideoView     m_movPlayer;

    /// web表示
    public  WebView m_webView;

    public Timer vibrationTimer;


    public void mes2v(Vector param) {

        // Drops the oldest entry before adding, so the history holds at most 102 messages.
        if (m_arrHisMess.size() > 101) {
            m_arrHisMess.remove(0);
        }

        if (null != m_stMess) {
            if (null != m_stMess.strVoc) {
                // sdt voice删除
                File f = new File(StoragePaths.rootPath + "voices/" + m_stMess.strVoc + ".sdt");
                f.delete();
            }

        }
        Object[] param_array = param.toArray();
        String temp = "";
        // join the parameters from index 3 on, separated by commas
        for (int i = 3; i < param_array.length; i++) {
            temp = temp + param_array[i].toString() + ",";
        }


        // Cuts the trailing comma. This needs at least one parameter from index 3 on, because an
        // empty join has no comma to cut.
        temp = temp.substring(0, temp.length() -1);


        // Rebuilds the parameters as exactly four entries, so commas inside the text stay in the
        // text. For example, [v, a, b, "Hi", "there"] becomes [v, a, b, "Hi,there"].
        param = new Vector<Object>(Arrays.asList(param_array[0], param_array[1], param_array[2], temp));

        m_stMess = new MESDATA();
        m_stMess.strVoc = GlobalMacro.toStringAny(PARAM(param, 0));
        m_stMess.strName = splitName(GlobalMacro.toStringAny(PARAM(param, 3)));
        m_stMess.strMes = splitMess(GlobalMacro.toStringAny(PARAM(param, 3)));

        // For language index 1, Japanese corner brackets become ASCII double quotes.
        if (1 == GlobalMacro.getLangIndex()) {
            m_stMess.strMes = m_stMess.strMes.replace("「", "\"");
            m_stMess.strMes = m_stMess.strMes.replace("」", "\"");
        }

        m_stMess.animateChara = ScriptHelper.evaluateIntParam(this, param, 1);

        m_strName= m_stMess.strName;

        m_arrHisMess.add(m_stMess);

        m_nTextX = 0;
        m_nTextY = 0;

        setGamePhase(7);
        m_pDisplay.makeTextPanel();

        // play voice
        playVOC(null);

        // Checked after the voice starts. In phase 1013 the message is never displayed; the
        // database is committed and the script stops.
        if (getGamePhase() == 1013) {
            m_database.commitDataBase();
            stopScript();
            return;
        }

        // Text is displayed at 90% of m_messageSpeed.
        m_pDisplay.messageDisplay((int)(m_messageSpeed * 0.9));

        m_database.commitDataBase();

        // Flag 2623 is read and then cleared, so it affects only this one message.
        m_bPhoneAutoDisable = getFlag(2623);
        setFlag(2623, false);

        if (isAuto())
        {
            int messLength = -1;
            if (!isVocPlaying()) {
                messLength = m_stMess.strMes.length();
            }
            else {
                // 用循环实现等待 voice结束时间
                messLength = (int) ((GlobalMacro.ObjectToInt(getValueForVariable(2178)) + 1.0F) / 0.1F);
            }

            // Blocks the calling thread in 100 ms steps. Without a playing voice there is one step
            // per character, so 20 characters wait 2 s. With a voice there are (variable 2178 + 1)
            // / 0.1 steps, so a value of 3 waits 40 steps, or 4 s. Skipping ends the wait early,
            // but an interrupt does not.
            for (; messLength > 0; messLength --) {
                try {
                    if (isSkipping()) {
                        break;
                    }
                    Thread.sleep(100);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

        int phase = getGamePhase();
        if (getFlag(2610))
{
            return;
        }

        // In phase 8, phase 49 is saved only when no sub-thread engine is running and no movie is
        // playing.
        if (phase == 8)
        {
            if (m_pSubThreadEngine != null && m_pSubThreadEngine.isRunning())
            {

            }
            else
            {
                try {
                    if (m_movPlayer != null && m_movPlayer.isPlaying()) {
                        return;
                    }
                }catch(Exception exception) {

                }
                m_pDisplay.m_pEngine.saveGamePhase(49, true);
            }
        }
    }

    public void messWindowCloseWait(Vector param) {
        m_pDisplay.hideTextPanel();
        m_pDisplay.m_vwTextPanel.initMessageCanvas();
        m_pDisplay.m_vwTextPanel.initOldMessData();

        if (!m_pDisplay.m_pEngine.isSkipping())
        {
            // 500 = 0.5
            m_nWaitCount = 500;
        }
    }

    public void messWindowOpenWait(Vector param) {
        m_pDisplay.makeTextPanel();
        if (!m_pDisplay.m_pEngine.isSkipping())
        {
            // 500 = 0.5
            m_nWaitCount = 500;
        }
    }

    public void mwait(Vector param) {
        Object o1 = evaluate(GlobalMacro.toStringAny(PARAM(param, 0)));
        // The script value is divided by 60 and scaled by 500. For example, 120 gives 2.0, which
        // gives 1000 wait units. A negative value stops the script, and nothing waits while
        // skipping.
        float time = GlobalMacro.ObjectToFloat(o1) / 60;

        if (!m_pDisplay.m_pEngine.isSkipping()) {
            if (time < 0) {
                stopScript();
                return;
            }
            m_nWaitCount = (int) (time * 500);
        }
    }

    public boolean playBGM(String strSound, int nChannelVol) {
        // 子线程 执行
        runBGMCommand runnable = new runBGMCommand(strSound, nChannelVol);
        runnable.start();
        return true;
    }

    public boolean playBGM2(String strSound, int nChannelVol) {

        if (strSound == null || strSound.length() == 0) {
            if (m_sndBGM.pPlayer != null) {
                m_sndBGM.isValid = false;
                try {
                    m_sndBGM.pPlayer.stop();
                } catch (Exception exception) {
                    Log.i("test", "Mediaplayer stop=" + exception.getMessage());
                }
                m_sndBGM.pPlayer.release();
                m_sndBGM.pPlayer = null;
            }

            if (null != m_sndBGM.strSound) {
                m_sndBGM.strSound = null;
            }
            return false;
        }

        String strLower = strSound.toLowerCase();
        strSound = strLower;
        // Names are lowercased and get "nl" unless they already end in "nl" or "st". For example,
        // "BGM01" becomes "bgm01nl". If that file is missing, the plain lowercase name is tried
        // next.
        if (!strSound.endsWith("nl") && !strSound.endsWith("st")) {
            strSound = strSound+  "nl";
        }

        // Asking for the track that is already loaded returns false and does not restart it.
        if ((m_sndBGM.pPlayer != null && m_sndBGM.strSound.equals(strSound))
                ) {
            return false;
        }

        if (m_sndBGM.pPlayer != null)
        {
            m_sndBGM.isValid = false;
            try {
                m_sndBGM.pPlayer.stop();
            } catch (Exception exception) {
                Log.i("test", "Mediaplayer stop=" + exception.getMessage());
            }

            m_sndBGM.pPlayer.release();
            m_sndBGM.pPlayer = null;
        }

        if (null != m_sndBGM.strSound) {
            m_sndBGM.strSound = null;
        }

        // Variable 2195 takes the suffixed name even when no file is found later.
        setOnlyVarValue(2195, strSound);


        String wavName = StoragePaths.rootPath+"sounds/" + strSound + ".sdt";
        File f = new File(wavName);
        if (!f.exists()) {
            wavName = StoragePaths.rootPath+"sounds/"+strLower+".sdt";
            f = new File(wavName);
            if (!f.exists()) {
                return false;
            }
            strSound = strLower;
        }

        m_sndBGM.pPlayer = new MediaPlayer();
        m_sndBGM.pPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        m_sndBGM.strSound = strSound;

        if (nChannelVol == -1) {
            m_sndBGM.nChannelVol = 100;
        }
        else if (nChannelVol > -1){
            m_sndBGM.nChannelVol = nChannelVol;
        }

        int time = GlobalMacro.ObjectToInt(getValueForVariable(1083));
        if (isSkipping() || time == 0) {
            // Master volume times channel volume, both in percent. For example, 80 and 100 give
            // 0.8.
            float number = (float)((float)m_nBGMVolum * ((float)m_sndBGM.nChannelVol) / 100.0f / 100.0);
            m_sndBGM.pPlayer.setVolume(number, number);
        }
        else {
            // Variable 1083 holds a one-shot fade time. It is reset so only this track fades in
            // from 0, on its own thread.
            setOnlyVarValue(1083, 0);	//initFade=0にしておく
            HashMap dic = new HashMap();
            float targetVolume = (float)((float)m_nBGMVolum * ((float)m_sndBGM.nChannelVol) / 100.0f / 100.0);

            dic.put("player", m_sndBGM.pPlayer);
            dic.put("start", 0);
            dic.put("target", targetVolume);
            dic.put("fadeTime", time);
            m_sndBGM.pPlayer.setVolume(0, 0);
            fadeVolumeCallBack selector = new fadeVolumeCallBack(dic);
            new Thread(selector).start();
        }

        try {
            FileInputStream fiss    = new FileInputStream(wavName);
            FileDescriptor fd       = fiss.getFD();
            m_sndBGM.pPlayer.setDataSource(fd);
            // prepare 通俗的意思就是プレイヤーが必要とするメモリを要求して、プレイヤーを実際に動く状態にします。
            m_sndBGM.pPlayer.prepare();
            m_sndBGM.pPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                }

            });

            m_sndBGM.pPlayer.start();
            m_sndBGM.isValid = true;

            // back to start
            m_sndBGM.pPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    try{
                        // Loops by seeking back to 0 and restarting after each completion.
                        arg0.seekTo(0);
                        arg0.start();
                    }
                    catch(Exception exception) {
                        Log.i("test", "onResult=" + exception.getMessage());

                    }
                }

            });

            m_sndBGM.pPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try{
                        m_sndBGM.isValid = false;
                    }
                    catch(Exception exception) {
                        Log.i("test", "onResult=" + exception.getMessage());

                    }
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        String strTrack = strLower;

        // Variable 2194 gets the lowercase name without the added suffix.
        setOnlyVarValue(2194, strLower);
        // These two tracks are recorded in the BGM flags under their "st" names.
        if (strTrack.equals("bgm54nl")) {
            strTrack = "bgm54st";
        }
        if(strTrack.equals("bgm50nl")){
            strTrack = "bgm50st";
        }

        m_database.setBGMFlag(strTrack);

        int msecond = m_sndBGM.pPlayer.getDuration();

        setOnlyVarValue(2172, 0);
        // Variable 2171 takes the length in whole seconds; 125400 ms gives 125.
        setOnlyVarValue(2171, (int) (msecond / 1000));
        return true;
    }

    public boolean playEFF(String strName, int nLevel, int nSeCh, boolean loop) {

        // The channel is always stopped first, so an empty name simply silences it. nSeCh must be
        // 0 to 2.
        if (m_sndEFF[nSeCh].pPlayer != null)
        {
            try
            {
                m_sndEFF[nSeCh].pPlayer.stop();
            }
            catch (Exception exception)
            {
                Log.i("test", "Mediaplayer stop=" + exception.getMessage());
            }

            m_sndEFF[nSeCh].pPlayer.release();
            m_sndEFF[nSeCh].pPlayer = null;
        }

        // Starting anything on channel 2 clears the ring state in 504 and 505.
        if (nSeCh == 2)
        {
            setVarForKey(504, new Vector());
            setVarForKey(505, new Vector());
            // ringtone
        }

        if (null != m_sndEFF[nSeCh].strSound)
            m_sndEFF[nSeCh].strSound = null;

        if (null == strName || strName.length() == 0)
        {
            return false;
        }

        // While skipping, only looping sounds are started.
        if (isSkipping() && !loop)
        {
            // スキップ中の場合、新たに音を立ち上げない
            return false;
        }

        String wavName = StoragePaths.rootPath+"sounds/" + strName + ".sdt";
        File f = new File(wavName);
        if (!f.exists()) {
            return false;
        }

        m_sndEFF[nSeCh].pPlayer = new MediaPlayer();
        try {
            FileInputStream fiss    = new FileInputStream(wavName);
            FileDescriptor fd       = fiss.getFD();
            m_sndEFF[nSeCh].pPlayer.setDataSource(fd);

        }catch(IllegalArgumentException exception) {
            exception.printStackTrace();
        }catch(IllegalStateException exception) {
            exception.printStackTrace();
        }catch(IOException exception) {
            exception.printStackTrace();
        }

        m_sndEFF[nSeCh].strSound = strName;

        if (nLevel == -1)
        {
            m_sndEFF[nSeCh].nChannelVol = 100;
        }
        else if (nLevel > -1)
        {
            m_sndEFF[nSeCh].nChannelVol = nLevel;
        }
        m_sndEFF[nSeCh].bLoop = loop;

        int time = GlobalMacro.ObjectToInt(getValueForVariable(1084));
        if (isSkipping() || time == 0) {
            float number = (float)((float)m_nEFFVolum * ((float)m_sndEFF[nSeCh].nChannelVol) / 100.0f / 100.0);
            m_sndEFF[nSeCh].pPlayer.setVolume(number, number);
        }
        else {
            setOnlyVarValue(1084, 0);	//initFade=0にしておく

            HashMap dic = new HashMap();
            float targetVolume = (float)((float)m_nEFFVolum * ((float)m_sndEFF[nSeCh].nChannelVol) / 100.0f / 100.0);

            dic.put("player", m_sndEFF[nSeCh].pPlayer);
            dic.put("start", 0);
            dic.put("target", targetVolume);
            dic.put("fadeTime", time);
            m_sndEFF[nSeCh].pPlayer.setVolume(0, 0);

            fadeVolumeCallBack selector = new fadeVolumeCallBack(dic);
            setOnlyVarValue(1084, 0);	//initFade=0にしておく
            // Unlike the BGM fade, this fade runs on the calling thread before playback starts.
            selector.run();
        }

        // Looping is set before prepare and start.
        if (m_sndEFF[nSeCh].bLoop) {
            m_sndEFF[nSeCh].pPlayer.setLooping(true);
        }


        try {
            m_sndEFF[nSeCh].pPlayer.prepare();
        }catch(IllegalStateException exception) {
            exception.printStackTrace();
        }catch(IOException exception) {
            exception.printStackTrace();
        }


        m_sndEFF[nSeCh].pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying(this));
        m_sndEFF[nSeCh].pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur(this));

        try {
            m_sndEFF[nSeCh].pPlayer.start();
        }
        catch(Exception exception) {
            Log.i("test", "Mediaplayer start=" + exception.getMessage());

        }

        return true;
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that created this Handler. If a movie player
            // already exists, it is resumed and the new name is ignored.
            switch (msg.what) {
                case 0:
                    HashMap data = (HashMap)msg.obj;
                    String m_movieName = (String)data.get("movieName");
                    boolean bFade = (boolean)data.get("bFade");
                    int _layer = (int)data.get("_layer");
                    int _repeat = (int)data.get("_repeat");

                    String strName = StoragePaths.rootPath + "movies/" + m_movieName + ".sdt";
                    if (m_movPlayer != null) {
                        m_movPlayer.resume();
                        return;
                    }

                    File f = new File(strName);

                    if (!f.exists()) {
                        return;
                    }

                    m_movPlayer = new RepeatableVideoView(m_context, null, m_pAnimation, strName, bFade, _layer, _repeat);



                    m_movPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            myMovieFinishedCallback();
                        }
                    });

                    m_movPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return false;
                        }
                    });

            }

        }
    };

    public boolean playMovie(String m_movieName, boolean bFade, int _layer, int _repeat) {

        try {
            // A failed conversion is only logged; the message is still posted and true is
            // returned.
            convertMovie(m_movieName);
        }catch (IOException exception) {
            exception.printStackTrace();
        }

        HashMap data = new HashMap();
        data.put("movieName", m_movieName);
        data.put("bFade", bFade);
        data.put("_layer", _layer);
        data.put("_repeat", _repeat);


        Message msg = new Message();
        msg.what = 0;
        msg.obj = data;
        handler.sendMessage(msg);

        return true;
    }

    public void myMovieFinishedCallback() {
        destroyMoviePlayer();
    }

    public void onDestory() {
        m_bGameDestory = true;
        m_movPlayer = null;
        m_webView = null;

        if (null != m_database) {
            if (null != m_database.m_constdb) {
                m_database.m_constdb.close();
                m_database.m_constdb = null;
            }

        }
        if (null != m_bgmSeekTimer) {
            m_bgmSeekTimer.cancel();
            m_bgmSeekTimer = null;
        }

    }
    public void onPause() {
        m_bGamePause = true;
    }


    public void onProcess(Canvas g, boolean bStop) {
        // No drawing or script work happens while the message is interrupted.
        if (m_bInterruptMes) {
            return;
        }

        checkVideoPlay(g);

        check3DEffect(g);

        g.save();
        // フルスクリーン表示
        g.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        g.restore();


        // The script runs even when stopped; only innerThread is skipped.
        runScriptOnProcess();
        if (bStop){
            // 通常時に、スレッドを実行
            // 停止状態のときは実行されない
            return ;
        }
        innerThread();
    }

    public void pauseVoc() {
        MediaPlayer pPlayer = m_sndVOC.pPlayer;
        if (pPlayer != null) {
            try {
                if (pPlayer.isPlaying()) {
                    m_sndVOC.pPlayer.pause();
                }
                // Character animation stops whenever a voice player exists, even if it was not
                // playing.
                m_pDisplay.stopCHRAnimation();
            } catch (Exception exception) {
                Log.i("test", "Mediaplayer pause=" + exception.getMessage());
            }
        }
    }

    public void phoneMailClear(Vector param) {
        // mailFlag
        int i = 0;

        // Clears indices 0 to 645, so mailFlag must hold at least 646 entries.
        while(i <= 645) {
            m_database.mailFlag[i] = 0;
            i++;
        }
        m_database.m_unReadMail.clear();
    }

    public void phone_load(Vector param) {
    }

    public void playBGM(Vector param) {
        Integer nLevel = 500;

        // No parameters stops the BGM.
        if (param.size() == 0) {
            playBGM(null, 100);
            param = new Vector();
        }
        else{
                String strName = GlobalMacro.toStringAny(PARAM(param, 0));
                if (strName.startsWith("$W")) {
                    Object result = evaluate(strName);
                    if (0 == GlobalMacro.toStringAny(result).length()) {
                        return;
                    }
                    strName = GlobalMacro.toStringAny(result);
                }

                playBGM(strName, 100);
            }

        // The parameters are stored under key 500; after a stop, that is an empty vector. An empty
        // "$W" result returns before this line.
        setVarForKey(nLevel, param);
    }

    public void playSE(Vector param) {
        if (param.size() == 0) {
            return;
        }
        int nSeCh = GlobalMacro.ObjectToInt(PARAM(param, 0));

        String path = GlobalMacro.toStringAny(PARAM(param, 1));

        boolean add_loop = false;
        int parmSize = param.size();
        if (parmSize > 2) {
            add_loop = GlobalMacro.ObjectToBoolean(GlobalMacro.toStringAny(PARAM(param, parmSize -1)));
            int len = parmSize - 2;
            // With more than two parameters, the last one is the loop flag and the file is picked
            // at random from indices 1 to size-2. For example, [0, a, b, c, true] plays a, b or c.
            int pos = new Random().nextInt(len<=0 ? 1 : len) + 1;
            path = GlobalMacro.toStringAny(PARAM(param, pos));
        }

        // Only a looping SE is stored under 501 + channel; otherwise the entry stays empty.
        setVarForKey(501 + nSeCh, new Vector());


        playEFF(path, 100, nSeCh, add_loop);

        if (add_loop) {
            setVarForKey(501 + nSeCh, param);
        }

    }

    public void playRing(Vector param) {
        if (param.size() == 0) {
            return;
        }
        // One parameter loops an evaluated name on channel 2 after stopSound(0, 0). Two or more
        // play once on the channel given by parameter 0.
        if (param.size() == 1){
            String xxx = GlobalMacro.toStringAny(PARAM(param, 0));
            xxx = GlobalMacro.toStringAny(evaluate(xxx));
            if (xxx.length() == 0) {
                return;
            }

            stopSound(0, 0);
            playEFF(xxx, 100, 2, true);
        }
        else{
            int id = ScriptHelper.evaluateIntParam(this, param, 0);

            String xxx = GlobalMacro.toStringAny(PARAM(param, 1));
            xxx = GlobalMacro.toStringAny(evaluate(xxx));
            if (xxx.length() == 0) {
                return;
            }
            playEFF(xxx, 100, id, false);
        }

        // Set after playEFF, because playEFF on channel 2 clears 504.
        setVarForKey(504, param);
    }

    public void playVibration(Vector param) {
    }

    public void playVib(int id) {

        if (vibrationTimer != null) {
            vibrationTimer.cancel();

        }
        vibrationTimer = null;

        if (isSkipping()) {
            return ;
        }

        long time = 0l;
        // Ids 1, 2 and 3 repeat every 1000, 500 and 300 ms, starting at once. Any other id, or
        // skipping, only cancels the previous timer.
        if (id == 1) {
            time = 1000l;

        }
        else if (id == 2) {
            time = 500l;

        }
        else if (id == 3) {
            time = 300l;
        }

        if (time != 0) {
            Timer timer = new Timer();
            vibrationTimer = timer;
            vibrationTimer.schedule(new vibrationCallback(), 0, time);

        }
    }


}
