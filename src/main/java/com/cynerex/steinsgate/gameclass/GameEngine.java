/*
 * Interprets the game's script one command per timer tick and links the results to the display,
 * the sound players and the save data. runScript schedules runScriptCallback, which parses the
 * current line and finds the engine method of the same name by reflection. It then runs that
 * method at once, or leaves the method, or the display update it caused, for runScriptOnProcess,
 * which onProcess calls from the drawing side. Commands read and write GameDatabase variables and
 * flags through evaluate and calculate, a small right-to-left expression evaluator, and writes to
 * display-linked keys reach GameView through scriptVariableChanded and scriptFlagChanged. The
 * engine also holds the BGM, three effect channels, the voice player, a stack of game phases that
 * eventProcess uses to route input, and the save and load steps; start must run first, since it
 * creates the parser, database, sound slots and phase stack.
 */
package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import app.paths.StoragePaths;
import app.script.ScriptHelper;
import app.texture.KDNode;
import com.cynerex.steinsgate.interfaceclass.AlbumShow;
import com.cynerex.steinsgate.interfaceclass.AlertView;
import com.cynerex.steinsgate.interfaceclass.CheckView;
import com.cynerex.steinsgate.interfaceclass.PhoneAttachView;
import com.cynerex.steinsgate.util.Font;
import com.zalrinia.steinsgate.SteinsGateMain;
import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.types.Point;
import store.billing.client.core.BillingManager;
import store.billing.product.data.ProductData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 游戏引擎类
 * <p>
 * Runs the script's expression language and its variable writes, and owns the movie player. The
 * setters return 1 only when setValueForVar or setFlag and then isRequireKDProcess both return
 * true, with the pending write left in the m_needAssign fields, and 0 otherwise.
 * <p>
 * Maps script flag and variable changes onto display updates and holds the save and flag entry
 * points that scripts call. Flag keys and variable keys are handled by separate switches, so a
 * flag constant and a variable constant may share a number.
 */
@SuppressLint("ParserError")
public class GameEngine {

    /**
     * splitName counts its rows with the literal 80, not with this constant. A table shorter than
     * 80 rows would make that loop fail with an index error, and rows past 80 are never looked at.
     */
    public static final int NAME_TABLE_LEN = 80;    // charNameTableJp 的条目数
    /**
     * runScriptCallback checks the current command against the same text written inline, not
     * against this constant, so changing the text here alone changes nothing.
     */
    public static final String CALCMOVE = "#CalcMove SW_BG3POSY_OFS";
    // ////////////////////////////////////////////////////////////////////////////
    // 人员数据
    /**人员名识别ID*/
    public int m_nActor;
    public int m_nMarkAct;
    /**
     * loadStart sets it to false. While it is true, closing the messages in phases 1009 and 1011
     * returns to phase 2 instead of 1004, unless m_bSuspend asks to resume the script first.
     */
    public boolean m_bTitle;
    /** 声音是否播放或暂停是否请求的标志 */
    public boolean m_bVoiceRequest;
    /**
     * eventProcess picks it from m_nProductID in phases 1004 and 1013, counting product 0 as 1. In
     * phase 1004 a value of 1 deletes the pack files voice01 to voice11, and any other value
     * deletes only that pack.
     */
    public int m_nVoicePak;
    public boolean m_bVoiceDL;
    public boolean m_bText_fl;
    // ////////////////////////////////////////////////////////////////////////////
    // 语音数据
    /**语音ID*/
    public int m_nAcVoice;
    /**已读模式*/
    public int m_nReadMode;
    /**快速读取模式*/
    public boolean m_bQuickRead;
    // ////////////////////////////////////////////////////////////////////////////
    public GameView m_pDisplay;
    /**音量表*/
    public HashMap volumeTable;
    /**宏标签表*/
    public HashMap macrosysLabelTable;
    // ////////////////////////////////////////////////////////////////////////////
    // 数据库管理
    public GameDatabase m_database;
    /** 文字速度 */
    public int m_messageSpeed;
    // ////////////////////////////////////////////////////////////////////////////
    // 游戏标志
    /**游戏暂停标志*/
    public static boolean m_bGamePause = false;
    /**游戏销毁标志*/
    public static boolean m_bGameDestory;
    /**游戏界面动画播放标志*/
    public boolean m_bAnimating = false;
    /**是否处于读字模式标志*/
    public boolean m_bIsReadLetterMode = false;
    /**
     * 初始化计数值
     * Set to 2 just before the web view opens from the first phase.
     */
    public int m_initCount = 0;
    // ////////////////////////////////////////////////////////////////////////////
    /**脚本解析器*/
    public ScriptParser m_pScriptParser;
    /**
     * SteinsGateMain实例
     * Handed on to every sub-thread engine created by CreateThread.
     */
    public SteinsGateMain m_pGameMain = null;
    // /////////////////////////////////////////////////////////////////////////////
    // 控制变量
    /**x坐标值*/
    public int m_nTextX;
    /**y坐标值*/
    public int m_nTextY;
    /**
     * loadGameOption reads it from the "ScreenMode" option, uses 1 when that option is absent, and
     * copies it into GameRenderer.layoutMode; saveGameOption writes it back.
     */
    public int m_nScreenMode;
    /**大文字字库*/
    public Font m_fnLargeFont;
    /**小文字字库*/
    public Font m_fnSmallFont;
    /**Message text font*/
    public Font m_fnMesFont;
    // /////////////////////////////////////////////////////////////////////////////
    // 声音管理对象
    /** BGM结构 */
    public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();
    /**
     * SE结构
     * Three sound-effect slots; an index passed to stopSE must stay in 0..2.
     */
    public GlobalMacro.SEDATA[] m_sndEFF = new GlobalMacro.SEDATA[3];
    /** Voc结构 */
    public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA();
    // /////////////////////////////////////////////////////////////////////////////
    /**淡入淡出时间*/
    public double m_nFadeTime;
    /**
     * serverConnect clears it, and so does event 70 in phases 1003 and 1012.
     */
    public int m_nConTime;
    /**语音播放时间*/
    public int m_nVocTime;
    /**BGM当前音量*/
    public int m_nBGMVolum;
    /**SE当前音量*/
    public int m_nEFFVolum;
    /**VOICE当前音量*/
    public int m_nVOCVolum;
    /**中断标志*/
    public boolean m_bInterruptMes = false;
    // ////////////////////////////////////////////////////////////////////////////
    /**页面更新标志*/
    public boolean m_bUpdatePage;
    // ////////////////////////////////////////////////////////////////////////////
    // 子线程数据
    /**GameEngine数据（子线程）*/
    public GameEngine m_pSubThreadEngine;
    /**
     * GameEngine子线程变量表
     * Indexed by the $T(...) key. Vector.set does not grow the vector, so the index must already
     * exist.
     */
    public Vector m_threadVariables;
    /**文字信息结构体*/
    public GameEngine.MESDATA m_stMess = new GameEngine.MESDATA();
    // ////////////////////////////////////////////////////////////////////////////
    // 中断运行变量
    /**脚本运行停止标志*/
    public boolean m_bScriptRunDisable;
    /**
     * Holds the speaker name of the latest message. mes and mes2v copy m_stMess.strName into it,
     * and SetRevMes and initGameValue clear it.
     */
    public String m_strName;
      /**
       * runScriptCallback sets it before running a command through runCommand and returns early on
       * each tick while it stays set. runCommand clears it after the call, also when the call
       * threw.
       */
      public boolean m_bCommandRunning;
    /**指令执行中标志*/
    public boolean m_bCommandRunningOnProcess;
    /**指令被挂起的时间*/
    public double theadWaitStartTime;
    /**指令暂停时间*/
    public double threadSleeepDuration;
    // ////////////////////////////////////////////////////////////////////////////
    /**等待计数*/
    public int m_nWaitCount;
    // ////////////////////////////////////////////////////////////////////////////
    // 一览关联变量
    /**历史消息*/
    public Vector m_arrHisMess;
    /**游戏阶段*/
    public Vector m_arrGamePhase;
    // ////////////////////////////////////////////////////////////////////////////
    public int m_nDownloadPhase;
    // ////////////////////////////////////////////////////////////////////////////
    // Macro Design
    /** Regular assembly script. */
    public Vector macrosysScript;
    /** Second assembly script. */
    public Vector macrosys2Script;
    // ////////////////////////////////////////////////////////////////////////////
    /**网页加载对象*/
    public WebView m_webView;
    /**是否打开WebView*/
    public boolean m_OpenWebView = false;
    /** 开始新的行标志 */
    public boolean m_bStartLine;
    /**网页URL*/
    public String m_strWebUrl;

    // RollBack关联
    /**缓存值*/
    public int m_cacheNumber = 0;
    /**
     * 需要赋值的类型
     * 0 for a $W value write and 1 for a $F flag write. It tells which of m_needAssignValue or
     * m_needAssignFlagValue holds the pending value.
     */
    public int m_needAssignType = 0;
    /**需要赋值Flag的标志*/
    public boolean m_needAssignFlagValue;
    /**需要赋值Key的标志*/
    public Object m_needAssignKey;
    /**需要赋值Value的标志*/
    public Object m_needAssignValue;
    // ////////////////////////////////////////////////////////////////////////////
    // RollBack
    /**当前Method对象*/
    public Method m_currentMethod = null;
    /**解析结果*/
    public Vector m_parseResult = null;
    /**
     * runBGMSeekCallbackTimer sends the same value, written there as the literal 100.
     */
    public static final int MSG_BGM_SEEK = 100;
    /**
     * Senders choose the what code: 0 from playMovie with the movie data map, 1 from endMovie, 2
     * from loadWebView, 3 from removeWebView, 6 or 7 from showPurchaseDialog, 10 from
     * loadPhoneWebView, 11 from removePhoneWebView, 16 from destroyMoviePlayer and 100 from the
     * BGM seek timer.
     */
    public Handler handler = new GameEventHandler(this);
    // ////////////////////////////////////////////////////////////////////////////
    public int m_isViewBackuped = 0;    // 视频播放时是否替换了比较重的界面
    /**
     * Works like m_isViewBackuped, but for the 3D effect view. check3DEffect sets it to 2 once it
     * has hidden the views behind m_vw3DEffect, and back to 0 after showing them again.
     */
    public int m_isViewBackuped_3D = 0;
    // ////////////////////////////////////////////////////////////////////////////
    // SteinsGate
    public RepeatableVideoView m_movPlayer;
    /** 商品ID */
    public int m_nProductID;
    /** 商品ID字符串 */
    public String m_strProductID;

    public boolean m_bIsPlayVoc;

    /** 商品数据 */
    public ProductData[] m_arrProductData = new ProductData[12];
    /** 购买请求标志 */
    public boolean m_bReqPurchase;
    /**
     * start fills the twelve entries with product id strings: the whole set first, then chapters 1
     * to 11 in order. getIndexProductID maps an id back to its 0 to 11 index.
     */
    public String[] g_arrProductList = new String[12];
    /**
     * start sets it to false. serverConnect sets it to true on the engine that BillingManager
     * holds, just before connecting.
     */
    public boolean m_bGetPurchaseData;

    // Game Achieve
    public long m_lAchieveFlag;
    public int m_nCurrSlot;
    /** 上次新的Slot */
    public int m_nPreNewSlot;

    // 表达式解析用栈
    public Stack operandStack;
    /**
     * operandStack and operatorStack have no initializer and stay null until assigned. Both are
     * raw Stack types, so every pop needs a cast, and a wrong element type fails only at run time.
     * Filled by evaluate and consumed by calculate. Both stacks are replaced on every evaluate
     * call.
     */
    public Stack operatorStack;

    /**是否支持视网膜*/
    public boolean isRetinaDisplay;

    // ////////////////////////////////////////////////////////////////////////////
    public AbsoluteLayout m_phoneweblayout;

    /**
     * loadStart sets it to true and start sets it to false. eventProcess uses it to decide whether
     * closing a store or voice message resumes the script with runScript or goes back to store
     * phase 1004. On event 71, phases 1004 and 1006 call returnPreview while it is set.
     */
    public boolean m_bSuspend = false;

    // ////////////////////////////////////////////////////////////////////////////

    public boolean m_bPhoneAutoDisable;

    /**
     * isRunning reports a script as running when this timer is not null. runScript creates a timer
     * only when this is null, so repeated calls do not stack timers, and stopScript cancels it and
     * sets it back to null.
     */
    public Timer m_engineTimer;

    /**
     * innerThread reads it in download phase 0. When it is set, a finished resource check opens
     * the store view and clears it; otherwise the system scripts load and the game view opens on
     * slot 49.
     */
    public boolean m_bBackStore;

    /**
     * AutoSave saves for scene code 2 only while this is set. It is loaded from the QuickSave2
     * option.
     */
    public boolean m_fAutoSaveForPhoneCall;
    /**
     * AutoSave saves for scene code 1 only while this is set. It is loaded from the QuickSave1
     * option.
     */
    public boolean m_fAutoSaveForScene;
    /**
     * AutoSave saves for scene code 3 only while this is set. It is loaded from the QuickSave3
     * option.
     */
    public boolean m_fAutoSaveForNewMail;

    /**
     * loadGameOption sets it to true when the SensorDetect option has not been saved yet.
     */
    public boolean m_fSensorDetect;
    public boolean m_fTipsInfo;

    /**
     * changeSoundVol returns without changing any volume unless this is set.
     */
    public boolean m_fAdjustVolume;    // 是否自动调节音量

    /**
     * loadGameOption copies it into flag 3998 with setFlag, so the flag follows the option each
     * time options load.
     */
    public boolean m_fPhoneTrigger;

    /**
     * In this class only onDestory touches it: it cancels the timer and drops the reference.
     */
    public Timer m_bgmSeekTimer;

    /**
     * playVib replaces it with a new Timer for each vibration pattern. stopVibration and the next
     * playVib cancel the old timer, which ends the pulses that vibrationCallback sends.
     */
    public Timer vibrationTimer;

    // 角色名对照表（日文）
    public String[][] charNameTableJp = {
            {"倫太郎", "倫太郎"},
            {"倫太郎２", "岡部"},
            {"紅莉栖", "紅莉栖"},
            {"紅莉栖２", "マキセと名乗った女"},
            {"まゆり", "まゆり"},
            {"まゆり２", "ガイダンス"},
            {"萌郁", "萌郁"},
            {"萌郁２", "盗撮女"},
            {"萌郁３", "堂々と写真を撮る女"},
            {"萌郁４", "“機関”のスパイの可能性がある女"},
            {"萌郁５", "どうやらスパイじゃないらしい女"},
            {"萌郁６", "ノーリアクションの女"},
            {"萌郁７", "なんの前触れもなく謝った女"},
            {"萌郁８", "写真を削除しようとしない女"},
            {"萌郁９", "アキバ観光に来たらしい女"},
            {"萌郁Ａ", "変な女"},
            {"るか", "るか"},
            {"鈴羽", "鈴羽"},
            {"鈴羽２", "阿万音"},
            {"鈴羽３", "女"},
            {"鈴羽４", "鈴羽？"},
            {"フェイリス", "フェイリス"},
            {"至", "至"},
            {"天王寺", "天王寺"},
            {"中鉢", "中鉢"},
            {"綯", "綯"},
            {"４℃", "４℃"},
            {
                    "４℃２",
                    "ガイアにもっと輝けとささやかれているっぽい男"},
            {
                    "４℃３",
                    "ガイアにもっと輝けとささやかれているっぽい１０円ハゲの男"},
            {"アナウンサー", "女性レポーター"}, {"インタビューを受けている若い男", "インタビューを受けている若い男"},
            {"インタビューを受けている女子高生", "インタビューを受けている女子高生"},
            {"インタビューを受けている中年女性", "インタビューを受けている中年女性"},
            {"ヴァイラルフリークスＡ", "ヴァイラルフリークスＡ"},
            {"ヴァイラルフリークスＢ", "ヴァイラルフリークスＢ"},
            {"ヴァイラルフリークスＣ", "ヴァイラルフリークスＣ"},
            {"ヴァイラルフリークスＤ", "ヴァイラルフリークスＤ"},
            {"ヴァイラルフリークスＥ", "ヴァイラルフリークスＥ"},
            {"ヴァイラルフリークスＦ", "ヴァイラルフリークスＦ"},
            {"フェイリスパパ", "フェイリスパパ"},
            {"フェイリスファンたち", "フェイリスファンたち"},
            {"マスター", "マスター"}, {"ラウンダーＡ", "襲撃者Ａ"},
            {"ラウンダーＢ", "襲撃者Ｂ"}, {"ラウンダーＣ", "襲撃者Ｃ"},
            {"ラウンダーＤ", "襲撃者Ｄ"}, {"ラウンダーＤ２", "まゆりを刺した男"},
            {"ローアングラーＡ", "ローアングラーＡ"},
            {"ローアングラーＢ", "ローアングラーＢ"}, {"観客Ａ", "観客Ａ"},
            {"観客Ｂ", "観客Ｂ"}, {"観客Ｃ", "観客Ｃ"},
            {"教授", "教授"}, {"警官", "警官"},
            {"警官２", "警官Ａ"}, {"構内アナウンス", "構内アナウンス"},
            {"司会者", "司会者"}, {"執事", "執事"},
            {"漆原父", "漆原父"}, {"実況", "実況"},
            {"生徒", "生徒"}, {"男の子", "男の子"},
            {"男性スタッフ", "男性スタッフ"}, {"中年女性", "西田"},
            {"倫太郎＆紅莉栖", "倫太郎＆紅莉栖"},
            {"まゆり＆フェイリス", "まゆり＆フェイリス"},
            {"まゆり＆フェイリス２", "メイド"},
            {"紅莉栖＆鈴羽", "紅莉栖＆鈴羽"}, {"倫太郎？", "？？？"},
            {"紅莉栖？", "？？？"}, {"まゆり？", "？？？"},
            {"萌郁？", "？？？"}, {"鈴羽？", "？？？"},
            {"天王寺？", "？？？"}, {"綯？", "？？？"},
            {"４℃？", "？？？"}, {"フェイリスパパ？", "？？？"},
            {"マスター？", "？？？"}, {"ラウンダーＣ？", "？？？"},
            {"警官？", "？？？"}};

	/** Character name table (English): lookup name, displayed name. */
	public String[][] charNameTableEn = {
		{"Rintaro", " Rintaro"}, {"Okabe", "Okabe"}, {"Kurisu", "Kurisu"},
		{"Woman Named Makise", "Woman Named Makise"}, {"Mayuri", "Mayuri"}, {"Guidance", "Guidance"},
		{"Moeka", "Moeka"}, {"Lady", "Lady"}, {"Voyeur Lady", "Voyeur Lady"},
		{"Possible Organization Spy", "Possible Organization Spy"},
		{"Probably Not Organization Spy", "Probably Not Organization Spy"},
		{"Lady Ignoring Me", "Lady Ignoring Me"},
		{"Lady Who Apologized out of Nowhere", "Lady Who Apologized out of Nowhere"},
		{"Lady Ignoring Me", "Lady Ignoring Me"},
		{"Lady Ignoring Me and Apparently Sightseeing in Akihabara",
		"Lady Ignoring Me and Apparently Sightseeing in Akihabara"},
		{"Strange Lady Apparently Sightseeing in Akihabara", "Strange Lady Apparently Sightseeing in Akihabara"},
		{"Luka", "Luka"}, {"Suzuha", "Suzuha"}, {"Amane", "Amane"}, {"Woman", "Woman"},
		{"\u9234\u7fbd\uff14", "\u9234\u7fbd\uff1f"}, {"Faris", "Faris"}, {"Itaru", "Itaru"},
		{"Tennouji", "Tennouji"}, {"Nakabachi", "Nakabachi"}, {"Nae", "Nae"}, {"4\u2103", "4\u2103"},
		{"Man Who Seems to Whisper to Gaia to Shine More", "Man Who Seems to Whisper to Gaia to Shine More"},
		{"Man with a Bald Spot Who Seems to Whisper to Gaia to Shine More",
		"Man with a Bald Spot Who Seems to Whisper to Gaia to Shine More"}, {"Female Reporter", "Female Reporter"},
		{"Middle- aged Man", "Middle- aged Man"}, {"Teenage Girl 2", "Teenage Girl 2"},
		{"Teenage Girl", "Teenage Girl"}, {"Viral Attacker A", "Viral Attacker A"},
		{"Viral Attacker B", "Viral Attacker B"}, {"Viral Attacker C", "Viral Attacker C"},
		{"Viral Attacker D", "Viral Attacker D"}, {"Viral Attacker E", "Viral Attacker E"},
		{"Viral Attacker F", "Viral Attacker F"}, {"Faris's Dad", "Faris's Dad"},
		{"\u30d5\u30a7\u30a4\u30ea\u30b9\u30d5\u30a1\u30f3\u305f\u3061",
		"\u30d5\u30a7\u30a4\u30ea\u30b9\u30d5\u30a1\u30f3\u305f\u3061"}, {"Master", "Master"},
		{"Attacker A", "Attacker A"}, {"Attacker B", "Attacker B"},
		{"\u30e9\u30a6\u30f3\u30c0\u30fc\uff23", "\u8972\u6483\u8005\uff23"},
		{"Man Who Stabbed Mayuri", "Man Who Stabbed Mayuri"},
		{"\u30e9\u30a6\u30f3\u30c0\u30fc\uff24\uff12", "\u307e\u3086\u308a\u3092\u523a\u3057\u305f\u7537"},
		{"Low- Angler A", "Low- Angler A"}, {"Low- Angler B", "Low- Angler B"}, {"Spectator A", "Spectator A"},
		{"Spectator B", "Spectator B"}, {"Spectator C", "Spectator C"}, {"Professor", "Professor"},
		{"Policeman", "Policeman"}, {"Officer A", "Officer A"}, {"Premise Announcer", "Premise Announcer"},
		{"Presenter", "Presenter"}, {"Butler", "Butler"}, {"Luka's Father", "Luka's Father"},
		{"Announcer", "Announcer"}, {"Student", "Student"}, {"Boy", "Boy"},
		{"Male Staff- Member", "Male Staff- Member"}, {"Nishida", "Nishida"},
		{"Rintaro & Kurisu", "Rintaro & Kurisu"}, {"Mayuri&Faris", "Mayuri&Faris"}, {"Maids", "Maids"},
		{"Kurisu & Suzuha", "Kurisu & Suzuha"}, {"\u502b\u592a\u90ce\uff1f", "\uff1f\uff1f\uff1f"},
		{"\u7d05\u8389\u6816\uff1f", "\uff1f\uff1f\uff1f"}, {"???", "???"},
		{"\u840c\u90c1\uff1f", "\uff1f\uff1f\uff1f"}, {"Girl", "Girl"},
		{"\u5929\u738b\u5bfa\uff1f", "\uff1f\uff1f\uff1f"}, {"\u7daf\uff1f", "\uff1f\uff1f\uff1f"},
		{"\uff14\u2103\uff1f", "\uff1f\uff1f\uff1f"},
		{"\u30d5\u30a7\u30a4\u30ea\u30b9\u30d1\u30d1\uff1f", "\uff1f\uff1f\uff1f"},
		{"\u30de\u30b9\u30bf\u30fc\uff1f", "\uff1f\uff1f\uff1f"},
		{"\u30e9\u30a6\u30f3\u30c0\u30fc\uff23\uff1f", "\uff1f\uff1f\uff1f"}, {"Officer", "Officer"}
	};

	/** Character name table (Korean): lookup name, displayed name. */
	public String[][] charNameTableKo = {
		{"\ub9b0\ud0c0\ub85c", "\ub9b0\ud0c0\ub85c"},
		{"\ub9b0\ud0c0\ub85c\uff12", "\uc624\uce74\ubca0"}, {"\ud06c\ub9ac\uc2a4", "\ud06c\ub9ac\uc2a4"},
		{"\ud06c\ub9ac\uc2a4\uff12", "\ub9c8\ud0a4\uc138\ub77c\uace0 \uc790\uce6d\ud55c \uc5ec\uc790"},
		{"\ub9c8\uc720\ub9ac", "\ub9c8\uc720\ub9ac"}, {"\ub9c8\uc720\ub9ac2", "\uc74c\uc131\uc548\ub0b4"},
		{"\ubaa8\uc5d0\uce74", "\ubaa8\uc5d0\uce74"}, {"\ubaa8\uc5d0\uce74\uff12", "\ub3c4\ucd2c\ub140"},
		{"\ubaa8\uc5d0\uce74\uff13", "\ub2f9\ub2f9\ud788 \uc0ac\uc9c4\uc744 \ucc0d\ub294 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff14",
		"\u201c\uae30\uad00\u201d\uc758 \uc2a4\ud30c\uc774\uc77c \uac00\ub2a5\uc131\uc774 \uc788\ub294 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff15",
		"\uc544\ubb34\ub798\ub3c4 \uc2a4\ud30c\uc774\uac00 \uc544\ub2cc \uac83 \uac19\uc740 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff16", "\ubc18\uc751\uc774 \uc5c6\ub294 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff17", "\uc544\ubb34\ub7f0 \uc608\uace0\uc5c6\uc774 \uc0ac\uacfc\ud55c \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff18",
		"\uc0ac\uc9c4\uc744 \uc0ad\uc81c\ud558\ub824\uace0 \ud558\uc9c0 \uc54a\ub294 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff19",
		"\uc544\ud0a4\ubc14 \uad00\uad11\uc744 \ud558\ub824 \uc628 \uac83 \uac19\uc740 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff21", "\uc774\uc0c1\ud55c \uc5ec\uc790"}, {"\ub8e8\uce74", "\ub8e8\uce74"},
		{"\uc2a4\uc988\ud558", "\uc2a4\uc988\ud558"}, {"\uc2a4\uc988\ud5582", "\uc544\ub9c8\ub124"},
		{"\uc2a4\uc988\ud5583", "\uc5ec\uc790"}, {"\uc2a4\uc988\ud5584", "\uc2a4\uc988\ud558?"},
		{"\ud398\uc774\ub9ac\uc2a4", "\ud398\uc774\ub9ac\uc2a4"}, {"\uc774\ud0c0\ub8e8", "\uc774\ud0c0\ub8e8"},
		{"\ud150\ub178\uc9c0", "\ud150\ub178\uc9c0"}, {"\ub098\uce74\ubc14\uce58", "\ub098\uce74\ubc14\uce58"},
		{"\ub098\uc5d0", "\ub098\uc5d0"}, {"\uff14\u2103", "\uff14\u2103"},
		{"\uff14\u21032",
		"\uac00\uc774\uc544\uc5d0\uac8c\uc11c \ub354 \ube5b\ub098\ub77c\uace0 \uc18d\uc0ad\uc5ec\uc9c0\uace0 \uc788\ub294 \uac83 \uac19\uc740 \ub0a8\uc790"},
		{"\uff14\u21033",
		"\uac00\uc774\uc544\uc5d0\uac8c\uc11c \ub354 \ube5b\ub098\ub77c\uace0 \uc18d\uc0ad\uc5ec\uc9c0\uace0 \uc788\ub294 \uac83 \uac19\uc740 10\uc5d4 \ub55c\ube75\uc758 \ub0a8\uc790"},
		{"\uc544\ub098\uc6b4\uc11c", "\uc5ec\uc131 \ub9ac\ud3ec\ud130"},
		{"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc80a\uc740 \ub0a8\uc790",
		"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc80a\uc740 \ub0a8\uc790"},
		{"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc5ec\uace0\uc0dd",
		"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc5ec\uace0\uc0dd"},
		{"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc911\ub144\uc5ec\uc131",
		"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc911\ub144\uc5ec\uc131"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4A", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4A"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4B", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4B"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4C", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4C"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4D", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4D"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4E", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4E"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4F", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4F"},
		{"\ud398\uc774\ub9ac\uc2a4 \uc544\ube60", "\ud398\uc774\ub9ac\uc2a4 \uc544\ube60"},
		{"\ud398\uc774\ub9ac\uc2a4 \ud32c\ub4e4", "\ud398\uc774\ub9ac\uc2a4 \ud32c\ub4e4"},
		{"\ub9c8\uc2a4\ud130", "\ub9c8\uc2a4\ud130"}, {"\ub77c\uc6b4\ub354A", "\ub77c\uc6b4\ub354A"},
		{"\ub77c\uc6b4\ub354B", "\ub77c\uc6b4\ub354B"}, {"\ub77c\uc6b4\ub354C", "\ub77c\uc6b4\ub354C"},
		{"\ub77c\uc6b4\ub354D", "\ub77c\uc6b4\ub354D"},
		{"\ub77c\uc6b4\ub354D2", "\ub9c8\uc720\ub9ac\ub97c \ucc0c\ub978 \ub0a8\uc790"},
		{"\ub85c\uc6b0 \uc575\uae00\ub7ecA", "\ub85c\uc6b0 \uc575\uae00\ub7ecA"},
		{"\ub85c\uc6b0 \uc575\uae00\ub7ecB", "\ub85c\uc6b0 \uc575\uae00\ub7ecB"},
		{"\uad00\uac1dA", "\uad00\uac1dA"}, {"\uad00\uac1dB", "\uad00\uac1dB"}, {"\uad00\uac1dC", "\uad00\uac1dC"},
		{"\uad50\uc218", "\uad50\uc218"}, {"\uacbd\ucc30\uad00", "\uacbd\ucc30\uad00"},
		{"\uacbd\ucc30\uad002", "\uacbd\ucc30\uad002"},
		{"\uad6c\ub0b4 \uc544\ub098\uc6b4\uc11c", "\uad6c\ub0b4 \uc544\ub098\uc6b4\uc11c"},
		{"\uc0ac\ud68c\uc790", "\uc0ac\ud68c\uc790"}, {"\uc9d1\uc0ac", "\uc9d1\uc0ac"},
		{"\ub8e8\uce74 \uc544\ubc84\uc9c0", "\ub8e8\uce74 \uc544\ubc84\uc9c0"}, {"\uc2e4\ud669", "\uc2e4\ud669"},
		{"\ud559\uc0dd", "\ud559\uc0dd"}, {"\ub0a8\uc790\uc544\uc774", "\ub0a8\uc790\uc544\uc774"},
		{"\ub0a8\uc131 \uc2a4\ud0ed", "\ub0a8\uc131 \uc2a4\ud0ed"}, {"\ub2c8\uc2dc\ub2e4", "\ub2c8\uc2dc\ub2e4"},
		{"\ub9b0\ud0c0\ub85c&\ud06c\ub9ac\uc2a4", "\ub9b0\ud0c0\ub85c&\ud06c\ub9ac\uc2a4"},
		{"\ub9c8\uc720\ub9ac&\ud398\uc774\ub9ac\uc2a4", "\ub9c8\uc720\ub9ac&\ud398\uc774\ub9ac\uc2a4"},
		{"\ub9c8\uc720\ub9ac&\ud398\uc774\ub9ac\uc2a42", "\uba54\uc774\ub4dc"},
		{"\ud06c\ub9ac\uc2a4&\uc2a4\uc988\ud558", "\ud06c\ub9ac\uc2a4&\uc2a4\uc988\ud558"},
		{"\ub9b0\ud0c0\ub85c?", "\uff1f\uff1f\uff1f"}, {"\ud06c\ub9ac\uc2a4?", "\uff1f\uff1f\uff1f"},
		{"\ub9c8\uc720\ub9ac?", "\uff1f\uff1f\uff1f"}, {"\ubaa8\uc5d0\uce74?", "\uff1f\uff1f\uff1f"},
		{"\uc2a4\uc988\ud558?", "\uff1f\uff1f\uff1f"}, {"\ud150\ub178\uc9c0\uff1f", "\uff1f\uff1f\uff1f"},
		{"\ub098\uc5d0?", "\uff1f\uff1f\uff1f"}, {"\uff14\u2103?", "\uff1f\uff1f\uff1f"},
		{"\ud398\uc774\ub9ac\uc2a4 \uc544\ube60?", "\uff1f\uff1f\uff1f"},
		{"\ub9c8\uc2a4\ud130\uff1f", "\uff1f\uff1f\uff1f"}, {"\ub77c\uc6b4\ub354C?", "\uff1f\uff1f\uff1f"},
		{"\uacbd\ucc30\uad00?", "\uff1f\uff1f\uff1f"}
	};

	/**
	 * runScriptCallback sets it to the text of the command being dispatched, just before it runs
	 * that command.
	 */
	public String m_shareCurrentScript = "";

	/** Script command names treated as safe. */
	public String[] m_safeScripts = {"AddressBookReset", "AddressBookResetAll", "AddressBookSet", "CalcAccel",
			"CalcMove", "DELETE_ALL_RM", "If", "KeyOnJump2", "RandomMail_Active", "SEWait", "SetRevMes", "Thd_WaitTIM",
			"WD_DRIFT", "beginAnimation", "call", "checkCG", "end", "flagOffJump", "flagOffJump_MailReply",
			"flagOffJump_MailView", "flagOnJump", "flagOnJump_MailRecive", "flagOnJump_MailReplySend",
			"flagOnJump_MailView", "flagOnWait", "getSystemStatus", "if", "jump", "label", "mes", "mes2v", "mwait",
			"phoneMailClear", "phone_load", "playSE", "resetFlag_MailRecive", "resetFlag_MailRecive_All",
			"resetFlag_MailReply", "resetFlag_MailReplySend", "resetFlag_MailTrigger", "resetFlag_MailTrigger_All",
			"resetFlag_MailView", "saveSystem", "setEVFlag", "setFlag_MailRecive", "setFlag_MailReply",
			"setFlag_MailReplySend", "setFlag_MailTrigger", "setFlag_MailView", "stop", "wait"};
	/** Script command names treated as half safe. */
	public String[] m_halfSafeScripts = {"add", "assign", "assign1", "assign2", "resetFlag", "setFlag", "sub"};
	/**
	 * Bounds the binary search in isSafeScript. The search only gives correct answers while
	 * m_safeScripts stays sorted by String.compareTo, under which uppercase letters sort before
	 * lowercase ones.
	 */
	public int m_safeScriptCount = 0;
	/**
	 * Bounds isHalfSafeScript in the same way. m_halfSafeScripts must stay sorted by
	 * String.compareTo.
	 */
	public int m_halfSafeScriptCount = 0;

	/** Breaking flag for script-parser process. */
	public boolean breakFlag = false;

	/**
	 * The constructor creates it for this engine. innerThread drives its resource check and
	 * extraction, and purchase asks it whether the product and the voice pack are present.
	 */
	public ResourceDownloader m_resourcedownloader;

	
	/**
	 * Starts a second script engine that runs beside this one. The previous thread engine's timer
	 * is stopped, and the new engine shares this engine's display, database and macro scripts by
	 * reference. It gets its own 100 thread variables and loads its script from the third
	 * parameter. It is then registered as GameRenderer.secondaryEngine and started on its own
	 * timer.
	 */
	public void CreateThread(Vector p)
	{
		// create subthread engine objects.
		// copy shared variables.
		// copy game-scripts.
		// load thread script.
		// execute thread process.
		String m_scriptName = GlobalMacro.toStringAny(PARAM(p,2));
		String m_dir = StoragePaths.rootPath;
		
		// 1.
		if(m_pSubThreadEngine!=null)  
			m_pSubThreadEngine.stopScript();   //stop running thread.
		m_pSubThreadEngine = new GameEngine(m_pGameMain);
		
		// 2.
		m_pSubThreadEngine.m_pDisplay = m_pDisplay;
		// These are shared references, so a write through the thread engine's m_database is seen
		// by this engine at once. This is how the two scripts exchange $W variables and $F flags.
		m_pSubThreadEngine.m_database = m_database;
		m_pSubThreadEngine.macrosysScript = macrosysScript;
		m_pSubThreadEngine.macrosys2Script = macrosys2Script;
		m_pSubThreadEngine.macrosysLabelTable = macrosysLabelTable;

		// The Stack is used as a plain Vector here. set(index, value) in add, assign and
		// getSystemStatus needs the index to exist already, so the 100 zeros provide slots 0 to
		// 99.
		m_pSubThreadEngine.m_threadVariables = new Stack();
		Integer dd = new Integer(0);
		for(int i=0;i<100;i++){
			m_pSubThreadEngine.m_threadVariables.add(dd);
		}
		
		// 3.
		m_pSubThreadEngine.m_pScriptParser = new ScriptParser(m_pSubThreadEngine);   //get new parser for thread script.
		String filename;
		// A name such as "[abc]L1" loads label "L1" from script file "abc". The text in brackets
		// is the file, and the rest is the label passed to loadScript.
		if(m_scriptName.startsWith("["))
		{
			int idx = m_scriptName.indexOf("]");
			filename = m_scriptName.substring(1, idx);   //get filename.
			m_scriptName = m_scriptName.substring(idx+1);  //get parameter.
		}
		else
		{
			// run inside the script currently loaded by this engine.
			filename = "THIS";
			// The command list is shared with this engine's parser instead of being loaded again.
			// "THIS" is the same file name that jump passes to stay in the current script.
			m_pSubThreadEngine.m_pScriptParser.m_arrCommands = this.m_pScriptParser.m_arrCommands;
			m_pSubThreadEngine.m_pScriptParser.m_strCurrentScriptName = this.m_pScriptParser.m_strCurrentScriptName;
		}
		m_pSubThreadEngine.m_pScriptParser.loadScript(filename, m_scriptName.toString(), null);

		// 4.
		// register the thread engine with the renderer, then run it.
		GameRenderer mRenderer = GameRenderer.getInstance();
		// Throws NullPointerException when no renderer exists yet, before the thread engine is
		// registered or started.
		Objects.requireNonNull(mRenderer);
		GameRenderer.secondaryEngine = m_pSubThreadEngine;
		
		// The thread engine runs on its own Timer, separate from this engine's m_engineTimer, so
		// both scripts advance side by side.
		m_pSubThreadEngine.runScript();
	}

    /**
     * Adds the evaluated second parameter to the $W or $T variable named by the first, as in
     * "$W(12)" plus "3". A return of 1 makes runScriptCallback leave the display update to
     * runScriptOnProcess. Keys that lack "$", or have no ")" after index 3, are ignored, and $F
     * keys are not handled here.
     */
    public int add(Vector params)
    {
        String key_macro = GlobalMacro.toStringAny(PARAM(params, 0));
        String value_macro = GlobalMacro.toStringAny(PARAM(params, 1));
        if (!key_macro.startsWith("$"))
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }



        int arrayIndex = 0;
        // Looking for the last ")" lets a nested key keep its inner text. In "$W((1+2))" the
        // closing index is 8, so the name becomes "(1+2)".
        for (int i = key_macro.length() - 1; i >= 0; i--)
        {
            if (key_macro.charAt(i) == ')')
            {
                arrayIndex = i;
                break;
            }
        }

        // Rejects keys too short to hold a name. In "$W()" the ")" sits at index 3, while "$W(5)"
        // has it at index 4 and passes.
        if (arrayIndex <= 3)
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }

        // Skips the three prefix characters "$W(" so that only the text inside the brackets is
        // evaluated as the key.
        String variable_name = key_macro.substring(3, arrayIndex);



        // Each of these three evaluate calls replaces operandStack and operatorStack, so they do
        // not interfere with each other. The second call evaluates the whole key and so reads the
        // current stored value.
        Object variable_key = evaluate(variable_name);
        Object variable_value_old = evaluate(key_macro);
        Object value_macro_value = evaluate(value_macro);


        int variable_index = GlobalMacro.ObjectToInt(variable_value_old);
        // Example: variable 12 holding 5, plus a value of "3", gives 8. The result is stored as an
        // Integer whatever type the old value had.
        Integer variable_value_new = Integer.valueOf(variable_index + GlobalMacro.ObjectToInt(value_macro_value));

        if (key_macro.startsWith("$W"))
        {
            // A false result from setValueForVar ends the command with 0 and leaves the pending
            // fields untouched.
            if (m_database.setValueForVar(variable_key, variable_value_new) == true)
            {
                if (isRequireKDProcess(0, variable_key) == true)
                {
                    m_needAssignType  = 0;
                    m_needAssignKey   = variable_key;
                    m_needAssignValue = variable_value_new;
                    return 1;
                }
            }
        }
        else
        if (key_macro.startsWith("$T"))
        {
            // Thread variables are plain Vector slots, so writing them triggers no display
            // notification.
            m_threadVariables.set((Integer) variable_key, variable_value_new);
        }

        return 0;

    }

    /**
     * Stores the evaluated second parameter in the $W, $T or $F target named by the first. For $F,
     * any value other than 0 sets the flag and 0 clears it. m_needAssignType is 0 for a variable
     * write and 1 for a flag write, which tells runScriptOnProcess which notifier to call.
     */
    public int assign(Vector params)
    {
        String key_macro = GlobalMacro.toStringAny(PARAM(params, 0));
        String value_macro = GlobalMacro.toStringAny(PARAM(params, 1));


        if (!key_macro.startsWith("$"))
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }


        int arrayIndex = 0;
        for (int i = key_macro.length() - 1; i >= 0; i--)
        {
            if (key_macro.charAt(i) == ')')
            {
                arrayIndex = i;
                break;
            }
        }

        if (arrayIndex <= 3)
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }

        String variable_name = key_macro.substring(3, arrayIndex);


        Object variable_key = evaluate(variable_name);
        Object variable_value_new = evaluate(value_macro);

        if (key_macro.startsWith("$W"))
        {
            if (m_database.setValueForVar(variable_key, variable_value_new) == true)
            {
                if (isRequireKDProcess(0, variable_key) == true)
                {
                    m_needAssignType  = 0;
                    m_needAssignKey   = variable_key;
                    m_needAssignValue = variable_value_new;
                    return 1;
                }
            }
        }
        else
        if (key_macro.startsWith("$T"))
        {
            m_threadVariables.set(GlobalMacro.ObjectToInt(variable_key), variable_value_new);
        }
        else
        if (key_macro.startsWith("$F"))
        {
            boolean flag_set = false;
            // Example: "$F(2400)" with value "2" sets flag 2400, and with "0" clears it.
            if (GlobalMacro.ObjectToInt(variable_value_new) == 0) flag_set = false;
            else
                flag_set = true;
            if (m_database.setFlag(variable_key, flag_set) == true)
            {
                if (isRequireKDProcess(1, variable_key) == true)
                {
                    m_needAssignType  = 1;
                    m_needAssignKey   = variable_key;
                    m_needAssignFlagValue = flag_set;

                    return 1;
                }
            }
        }


        return 0;
    }

    /**
     * Works like assign, but the stored value comes from GlobalMacro.TB_TABLE1, using the
     * evaluated second and third parameters as row and column. Both indexes must lie inside the
     * table, or the lookup throws.
     */
    public int assign1(Vector params)
    {
        String key_macro = GlobalMacro.toStringAny(PARAM(params, 0));
        String arg1      = GlobalMacro.toStringAny(PARAM(params, 1));
        String value_macro = GlobalMacro.toStringAny(PARAM(params, 2));



        if (!key_macro.startsWith("$"))
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }

        int arrayIndex = 0;
        for (int i = key_macro.length() - 1; i >= 0; i--)
        {
            if (key_macro.charAt(i) == ')')
            {
                arrayIndex = i;
                break;
            }
        }

         if (arrayIndex <= 3)
         {
            String rootPath = StoragePaths.rootPath;
            return 0;
         }

        String variable_name = key_macro.substring(3, arrayIndex);

        Object variable_key = evaluate(variable_name);


        int index1 = GlobalMacro.ObjectToInt(evaluate(arg1));
        int index2 = GlobalMacro.ObjectToInt(evaluate(value_macro));
        Integer variable_value_new = GlobalMacro.TB_TABLE1[index1][index2];

        if (key_macro.startsWith("$W"))
        {
            if (m_database.setValueForVar(variable_key, variable_value_new) == true)
            {
                if (isRequireKDProcess(0, variable_key) == true)
                {
                    m_needAssignType  = 0;
                    m_needAssignKey   = variable_key;
                    m_needAssignValue = variable_value_new;
                    return 1;
                }
            }
        }
        else
        if (key_macro.startsWith("$T"))
        {
            m_threadVariables.set(GlobalMacro.ObjectToInt(variable_key), variable_value_new);
        }
        else
        if (key_macro.startsWith("$F"))
        {
            boolean flag_set = false;
            if (GlobalMacro.ObjectToInt(variable_value_new) == 0) flag_set = false;
            else
                flag_set = true;
            if (m_database.setFlag(variable_key, flag_set) == true)
            {
                if (isRequireKDProcess(1, variable_key) == true)
                {
                    m_needAssignType  = 1;
                    m_needAssignKey   = variable_key;
                    m_needAssignFlagValue = flag_set;

                    return 1;
                }
            }
        }


        return 0;
    }
    /**
     * Works like assign, but reads only the key and the third parameter; the second parameter is
     * ignored. The third is evaluated to an index into GlobalMacro.TB_TimeLeap, and that entry is
     * stored.
     */
    public int assign2(Vector params)
    {
        String key_macro = GlobalMacro.toStringAny(PARAM(params, 0));
        String value_macro = GlobalMacro.toStringAny(PARAM(params, 2));


        if (!key_macro.startsWith("$"))
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }

        int arrayIndex = 0;
        for (int i = key_macro.length() - 1; i >= 0; i--)
        {
            if (key_macro.charAt(i) == ')')
            {
                arrayIndex = i;
                break;
            }
        }

        if (arrayIndex <= 3)
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }

        String variable_name = key_macro.substring(3, arrayIndex);

        Object variable_key = evaluate(variable_name);
        int value_index = GlobalMacro.ObjectToInt(evaluate(value_macro));
        Integer variable_value_new = GlobalMacro.TB_TimeLeap[value_index];

        if (key_macro.startsWith("$W"))
        {
            if (m_database.setValueForVar(variable_key, variable_value_new))
            {
                if (isRequireKDProcess(0, variable_key))
                {
                    m_needAssignType  = 0;
                    m_needAssignKey   = variable_key;
                    m_needAssignValue = variable_value_new;
                    return 1;
                }
            }
        }
        else
        if (key_macro.startsWith("$T"))
        {
            m_threadVariables.set(GlobalMacro.ObjectToInt(variable_key), variable_value_new);
        }
        else
        if (key_macro.startsWith("$F"))
        {
            boolean flag_set = false;
            if (GlobalMacro.ObjectToInt(variable_value_new) == 0) flag_set = false;
            else
                flag_set = true;
            if (m_database.setFlag(variable_key, flag_set) == true)
            {
                if (isRequireKDProcess(1, variable_key) == true)
                {
                    m_needAssignType  = 1;
                    m_needAssignKey   = variable_key;
                    m_needAssignFlagValue = flag_set;
                    return 1;
                }
            }
        }

        return 0;
    }


    /**
     * Reduces operandStack and operatorStack after evaluate has filled them. It pops the last
     * operand and last operator, applies the operator to that operand and the one below it, pushes
     * the result and recurses, so operators apply from right to left with no precedence. A "("
     * ends the reduction for one bracket group, and a "$W", "$T", "$F", "$R" or "$L" below it
     * turns the value into a lookup.
     */
    public Object calculate(){

        Object result = null;

        Object operand = operandStack.pop();
        if (operand == null)
        {
            String rootPath = StoragePaths.rootPath;
            return null;
        }

        Object operator = null;
        if (!operatorStack.isEmpty())
        {
            operator = operatorStack.pop();
        }
        else
        {
            // When no operator is left, the top operand is the answer. For an expression like "7",
            // evaluate's final call ends here.
            return operand;
        }
        String operator_string = GlobalMacro.toStringAny(operator);
        if (operator_string == null) return operand;

        // A "(" on top means evaluate has just met the matching ")". The "(" itself was already
        // popped above.
        if (operator_string.equals("("))
        {
            String operators = null;
            if (!operatorStack.isEmpty())
            {
                operators = GlobalMacro.toStringAny(operatorStack.get(operatorStack.size() - 1));
            }
            else operators = null;

            if (operators != null && operators.startsWith("$"))
            {
                // "$W(10)" turns 10 into the value of variable 10, "$T(3)" into thread variable 3,
                // and "$F(2400)" into the stored state of that flag.
                if (operators.equals("$W"))
                {
                    operand = (Object) m_database.getValueForVar(operand);
                }
                else
                if (operators.equals("$T"))
                {
                    operand = (Object) m_threadVariables.get(GlobalMacro.ObjectToInt(operand));
                }
                else
                if (operators.equals("$F"))
                {
                    operand = (Object) m_database.getFlagWithKey(GlobalMacro.ObjectToInt(operand));
                }
                else if (operators.equals("$R")) {
                    // "$R(6)" gives a random integer from 0 to 5. A bound of 0 or less is raised
                    // to 1, which gives 0.
                    Random rad =new Random();
                    Log.i("random", "operand2="+GlobalMacro.ObjectToInt(operand));
                    int upper=GlobalMacro.ObjectToInt(operand);
                    if(upper<=0) upper=1;
                    operand=rad.nextInt(upper);
                }
                else if (operators.equals("$L"))
                {
                }
                else operand = null;
                // Removes the "$" operator that sat under the "(", so a later reduction does not
                // apply it again.
                operatorStack.pop();


            }
            // The reduced value takes the place of the whole bracket group on the operand stack,
            // where the next operator or the final calculate picks it up.
            operandStack.push(operand);
            result = operand;
        }

        else
        {
            // The left operand is only taken off the stack for a known operator.
            Object operand_old = null;
            // Example of the right-to-left order: "2*3+1" leaves operands 2, 3, 1 and operators *,
            // +. The first pass pops 1, "+" and 3 to get 4, and the next pops 4, "*" and 2 to get
            // 8. In the same way "10-4-3" gives 10-(4-3) = 9.
            boolean equal = false;
            if (operator_string.equals("+"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand) + GlobalMacro.ObjectToInt(operand_old));
            }
            else
            if (operator_string.equals("-"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) - GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals("*"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) * GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals("/"))
            {
                operand_old = operandStack.pop();
                result = operand_old;
                // A divisor whose text is "0" leaves the left operand as the result, so "7/0"
                // gives 7.
                if (!operand.toString().equals("0")) result = Integer.valueOf(GlobalMacro.ObjectToInt(result) / GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals(">>"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) >> GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals("<<"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) << GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals("<="))
            {
                operand_old = operandStack.pop();
                if (GlobalMacro.ObjectToInt(operand_old) <= GlobalMacro.ObjectToInt(operand)) equal = true;
                else equal = false;
                // <=, >=, < and > give a Boolean, while == and != below give Integer 1 or 0.
                // Callers such as If pass either kind through ObjectToBoolean.
                result = Boolean.valueOf(equal);
            }
            else
            if (operator_string.equals(">="))
            {
                operand_old = operandStack.pop();
                if (GlobalMacro.ObjectToInt(operand_old) >= GlobalMacro.ObjectToInt(operand)) equal = true;
                else equal = false;
                result = Boolean.valueOf(equal);
            }
            else
            if (operator_string.equals("=="))
            {
                operand_old = operandStack.pop();
                // Equality compares the text forms, so the Integer 5 and a string "5" count as
                // equal.
                if (GlobalMacro.toStringAny(operand_old).equals(GlobalMacro.toStringAny(operand))) equal = true;
                else equal = false;
                result = Integer.valueOf(equal ? 1 : 0);
            }
            else
            if (operator_string.equals("!=")) {
                operand_old = operandStack.pop();
                if (GlobalMacro.toStringAny(operand_old).equals(GlobalMacro.toStringAny(operand))) equal = false;
                else equal = true;
                result = Integer.valueOf(equal ? 1 : 0);
            }
            else
            if (operator_string.equals(">"))
            {
                operand_old = operandStack.pop();
                if (GlobalMacro.ObjectToInt(operand_old) > GlobalMacro.ObjectToInt(operand)) equal = true;
                else equal = false;
                result = Boolean.valueOf(equal);
            }
            else
            if (operator_string.equals("<"))
            {
                operand_old = operandStack.pop();
                if (GlobalMacro.ObjectToInt(operand_old) < GlobalMacro.ObjectToInt(operand)) equal = true;
                else equal = false;
                result = Boolean.valueOf(equal);
            }
            else if (operator_string.equals("&"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) & GlobalMacro.ObjectToInt(operand));
            }
            else if (operator_string.equals("|"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) | GlobalMacro.ObjectToInt(operand));
            }
            else if (operator_string.equals("^"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) ^ GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals("%"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) % GlobalMacro.ObjectToInt(operand));
            }
            // The result replaces both operands before the next operator is tried. An operator not
            // listed above leaves result null, and the recursive call then returns null at the
            // empty-operand check.
            operandStack.push(result);
            result = calculate();
        }
        return result;
    }


    /**
     * Writes a playable copy of the movie to movies1/<name>.mp4 from its .sdt file. When no movie
     * player exists, the movies1 folder is emptied first, or created if missing. The source folder
     * is movies_<Lang>/ when the "Lang" preference is set and that file exists there, otherwise
     * movies/. For example, "en" and "op" try movies_en/op.sdt first. Errors are only printed.
     */
    void convertMovie(String name)
    {
        try
        {
            String Lang = "";
            if (m_movPlayer == null)
            {
                String sdcardPath = StoragePaths.rootPath + "movies1/";
                File file = new File(sdcardPath);

                if (file.exists()) {

                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++)
                        files[i].delete();

                } else {
                    file.mkdirs();
                }
            }

            // The preference store "O" holds the language suffix under key "Lang". An empty value
            // selects the plain movies folder.
            Lang = GameRenderer.activity.getSharedPreferences("O", 0).getString("Lang", "");
            if ( (!Lang.equals("")))
            {
                Lang = "_" + Lang;
                if (!new File(StoragePaths.rootPath + "movies" + Lang +"/"+ name + ".sdt").exists())
                    Lang = "";
            }

            try (FileInputStream fis = new FileInputStream(StoragePaths.rootPath + "movies" + Lang + "/" + name + ".sdt");
                 DataInputStream dis = new DataInputStream(new BufferedInputStream(fis));
                 FileOutputStream fos = new FileOutputStream(StoragePaths.rootPath + "movies1/" + name + ".mp4");
                 DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos)))
            {
                byte[] tempBuffer = new byte[1024];
                int ret = 0;
                boolean bFirst = true;
                // Copies in 1024-byte chunks until read returns -1 or 0.
                while ( (ret = dis.read(tempBuffer)) > 0)
                {
                    // Only the first 100 bytes of the file are scrambled.
                    if (bFirst)
                    {
                        // The XOR with 0x64 touches positions 0 to 99 of the first chunk only;
                        // later chunks are copied unchanged.
                        for (int i = 0; i < 100; i++)
                            tempBuffer[i] = (byte) ( (int) tempBuffer[i] ^ 0x64);
                        bFirst = false;
                    }

                    dos.write(tempBuffer, 0, ret);
                }
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String rootPath = StoragePaths.rootPath;
    }
    /**
     * Does nothing without a player. The stop is posted as message 16 so it runs on the handler's
     * thread.
     */
    public void destroyMoviePlayer()
    {
        if (m_movPlayer == null) return;

        m_pDisplay.removeMovieControl();
        m_movPlayer.setOnCompletionListener(null);
        // The tag set when the player was created decides the follow-up in the switch below.
        int id = GlobalMacro.ObjectToInt(m_movPlayer.getTag());


        Message msg1 = new Message();
        msg1.what = 16;
        handler.sendMessage(msg1);

        resumeAllSound();

        // Tags 15 and 26 only pop the game phase. Tags 16 and 27 also restart the script timer, so
        // the script continues after the movie. Tag 29 first starts bgm04, where -1 means channel
        // volume 100. Other tags pop nothing.
        switch(id){
            case 15:rollbackGamePhase();break;
            case 16:rollbackGamePhase();runScript();break;
            case 26:rollbackGamePhase();break;
            case 27:rollbackGamePhase();runScript();break;
            case 29:playBGM("bgm04",-1);rollbackGamePhase();break;
        }

        // If the pop leaves phase 1 on top, the preview animation starts again.
        if(getGamePhase() == 1)
            m_pDisplay.animationPreview();

        // scriptFlagChanged has no case for key 1823, so this changes only the stored flag.
        setFlag(1823, false);
        String rootPath = StoragePaths.rootPath;

    }

    /**
     * Evaluates a script expression and returns an Integer, Long, Boolean, String, stored value or
     * null. It scans the text once, pushing "$X" prefixes, "(" and operators onto operatorStack
     * and literals onto operandStack. Each ")" reduces its bracket group through calculate, and a
     * final calculate reduces the rest from right to left. Literals are hex, quoted text, decimal
     * integers or macro names resolved by m_database.getMacroValue. The method is synchronized on
     * the engine because the stacks are fields shared with calculate.
     */
    public Object evaluate(String expression)
    {
        synchronized(this)
        {
            operatorStack = new Stack();
            operandStack = new Stack();
            String operator = null;

            int i = 0, lastCalcResult = 0;

            for (i = 0; i < expression.length(); i++)
            {
                // Each check looks at the rest of the text from position i, and each branch moves
                // i past what it consumed. The loop's own i++ then steps to the next unread
                // character.
                String bits = expression.substring(i);

                if (bits.startsWith("$"))
                {
                    // Takes the two characters "$W", "$T", "$F", "$R" or "$L"; the i += 1 below
                    // skips the letter.
                    operator = bits.substring(0, 2);
                    operatorStack.push(operator);
                    i += 1;
                    lastCalcResult = 0;

                    continue;
                }

                if (bits.startsWith("("))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.push(operator);
                    lastCalcResult = 0;
                    continue;
                }

                if (bits.startsWith(")"))
                {

                    // The ")" is not pushed. calculate pops back to the matching "(" and leaves
                    // the bracket's value as a single operand, and lastCalcResult 1 records that
                    // an operand came last.
                    calculate();

                    lastCalcResult = 1;
                    continue;
                }

                if (bits.startsWith("+"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.push(operator);
                    lastCalcResult = 0;
                    continue;
                }


                if (bits.startsWith("-"))
                {
                    {
                        // A minus right after an operator starts a negative operand.
                        if(lastCalcResult == 0){

                            String name = bits.trim();
                            // This list leaves out "-", so the minus stays part of the literal:
                            // the rest "-5+1" splits into "-5" and "1".
                            char[] delimiters = {'(', ')', '+', '*', '/', '%', '<', '>', '=', '$', '&', '!', '|', '^'};
                            // Builds a regular expression that splits on any one delimiter. Each
                            // character gets a backslash and a following "|", and the last "|"
                            // becomes ")", giving "(\(|\)|\+|...)".
                            String[] tokens = name.split("(" + new String(delimiters).replaceAll("(.)", "\\\\$1|")
                                    .replaceAll("\\|$", ")"));

                            if (tokens.length == 0) {
                                String rootPath = StoragePaths.rootPath;
                                // If the rest of the text splits into no tokens, as text made only
                                // of delimiters can, the whole evaluation stops and returns 0.
                                return 0;
                            }

                            Object value;
                            String first = tokens[0];
                            // An empty first token means the rest starts with a delimiter that no
                            // branch handles, such as a lone "="; that character is skipped.
                            if (first.length() == 0) continue;

                            if (first.startsWith("0x"))
                            {
                                String f = first.substring(2).toUpperCase();
                                // Hex literals are parsed as Long, so "0x1F" becomes 31 and
                                // "0xFFFFFFFF" fits as well; ObjectToInt converts the value later.
                                value = Long.parseLong(f, 16);
                            }
                            else
                            value = (isInteger(first)) ? GlobalMacro.ObjectToInt(first) : (Object)m_database.getMacroValue(first);

                            operandStack.add(value);
                            lastCalcResult = 1;
                            // Moves i to the last character of the literal. With "-12" at i = 3, i
                            // becomes 5 and the loop continues at 6.
                            i += first.length() - 1;


                        }else{

                            operator = bits.substring(0, 1);
                            operatorStack.push(operator);

                            lastCalcResult = 0;
                        }
                        continue;
                    }
                }

                if (bits.startsWith("*"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("/"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }

                // Two-character operators must be tested before their one-character prefixes.
                // ">>", "<=" and ">=" come before ">", and "<<" and "<=" come before "<";
                // otherwise "<=" would be read as "<" followed by a stray "=".
                if (bits.startsWith(">>"))
                {

                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);
                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }

                if (bits.startsWith("<<"))
                {
                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);
                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("<="))
                {

                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);
                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith(">="))
                {
                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);
                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("=="))
                {
                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);
                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("!="))
                {
                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);

                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith(">"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("<"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("&"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("|"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("^"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("%"))
                {

                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }

                {

                    // The default branch reads one operand. Here "-" is a delimiter, so in "8-3"
                    // the token read at the 8 stops before the minus.
                    String name = bits.trim();
                    char[] delimiters = {'(', ')', '+', '-', '*', '/', '%', '<', '>', '=', '$', '&', '!', '|', '^'};
                    String[] tokens = name.split("(" + new String(delimiters).replaceAll("(.)", "\\\\$1|")
                            .replaceAll("\\|$", ")"));

                    if (tokens.length == 0) {
                        String rootPath = StoragePaths.rootPath;
                        return 0;
                    }

                    Object value;
                    String first = tokens[0];
                    if (first.length() == 0) continue;

                    if (first.startsWith("0x"))
                    {
                        String f = first.substring(2).toUpperCase();
                        value = Long.parseLong(f, 16);
                    }
                    else if(first.startsWith("\"")){

                        // A quoted literal loses its opening quote and, if present, its closing
                        // one, so "abc" in quotes becomes abc. Text inside the quotes is still cut
                        // at the first delimiter.
                        value = first.substring(1);
                        if(GlobalMacro.toStringAny(value).endsWith("\""))
                            value = GlobalMacro.toStringAny(value).substring(0, GlobalMacro.toStringAny(value).length()-1);
                    }
                    else
                    value = (isInteger(first)) ? GlobalMacro.ObjectToInt(first) : (Object)m_database.getMacroValue(first);

                    operandStack.add(value);
                    lastCalcResult = 1;
                    i += first.length() - 1;

                    continue;

                }


            }


            Object result;
            // Reduces what is left after the last character. For "$W(10)+1", the ")" has already
            // turned $W(10) into its value v, and this call pops 1, "+" and v and returns v+1.
            result = calculate();
            return result;
        }

    }

	/**
	 * Copies one voice clip out of a voice pack into voices/<fileName>.sdt and returns that path.
	 * It returns null when the pack, its header or the clip is missing. Variable 324 names the
	 * catalog: text that starts with "SG" carries the pack number in characters 2 and 3, and
	 * checkVoicePak must accept the pack's size. nType is not read.
	 */
	public String extractSound(int nType, String fileName) throws IOException{
		RandomAccessFile f;
		byte[] intBuffer = new byte[4];
		byte[] contentBuffer = new byte[8];
		byte[] attributeBuffer = new byte[16];
		byte[] filenameBuffer = new byte[32];
		String path = StoragePaths.rootPath;
		String packetName = null;
		String sdtName = fileName + ".sdt";
		String catalog = GlobalMacro.toStringAny(getValueForVariable(324));
		if(catalog != null && catalog.startsWith("SG")){
			// For a catalog value that starts "SG03", the pack number is 3 and the file is
			// voice03.pak.
			int voicePart = GlobalMacro.ObjectToInt(catalog.substring(2, 4));
			if(!checkVoicePak(voicePart)){
				return null;
			}
			packetName = String.format("voice%02d", voicePart);
		}
		// Entries are matched by the upper-case name plus ".ogg", so "abc_01" is looked up as
		// "ABC_01.ogg".
		String rscName = (fileName.toUpperCase() + ".ogg").trim();
		
		String path_name = path + packetName + ".pak";
		try{
			f = new RandomAccessFile(path_name, "r");
			f.readFully(contentBuffer, 0, 8);
			String headID = new String(contentBuffer).trim();
			// Unless the first 8 bytes read "filemark", the file is not treated as a pack and null
			// is returned.
			if(!headID.equals("filemark")){
				f.close();
				return null;
			}
			
			// The entry count is stored as ASCII digits at byte 56. After a 64-byte header, the
			// table holds one 64-byte entry per clip, so clip data starts at 64 + 64 × count; with
			// 100 entries that is byte 6464.
			f.seek(56);
			f.read(intBuffer);
			String tmp = new String(intBuffer).trim();
			int i4BIHdrSize = GlobalMacro.ObjectToInt(tmp);
			int headSize = 64 + 64 * i4BIHdrSize;
			
			int fSize = 0, index = 0, loc = 0, i = 0;
			int beginLoc = 0, locSize = 0;
			f.seek(64);
			int fil64_len = 0;
			// search the entry table, starting after the last entry found
			for(i = 0; i < i4BIHdrSize; i++){
				int begin = m_cacheNumber;
				// loc runs from 1 to the count. It starts just after the entry found last time and
				// wraps around: with 10 entries and m_cacheNumber 3, the order is 4, 5, ..., 10,
				// 1, 2, 3.
				loc = (begin + i) % i4BIHdrSize + 1;
				locSize = loc * 64;
				// Each entry holds a 32-byte name, then a 16-byte ASCII offset into the data area,
				// then a 16-byte ASCII length.
				f.seek(locSize);
				f.read(filenameBuffer);
				tmp = new String(filenameBuffer).trim();
				if(tmp.equals(rscName)){
					// Records where the next search starts. A hit on the last entry stores 0, so
					// the next search starts at entry 1.
					m_cacheNumber = loc % i4BIHdrSize;
					f.seek(locSize + 32);
					f.read(attributeBuffer);
					tmp = new String(attributeBuffer).trim();
					beginLoc = GlobalMacro.ObjectToInt(tmp);
					
					f.seek(locSize + 32 + 16);
					f.read(attributeBuffer);
					tmp = new String(attributeBuffer).trim();
					fil64_len = GlobalMacro.ObjectToInt(tmp);
					
					fSize = fil64_len;
					index = headSize + beginLoc;
					break;
				}
			}
			
			// i only reaches the count when no entry matched.
			if(i >= i4BIHdrSize){
				f.close();
				return null;
			}
			
			String rescPath = StoragePaths.rootPath + "voices/";
			File dstFile = new File(rescPath + sdtName);
			if(dstFile.exists()){
				// If a copy with the same length already exists, it is reused without copying
				// again.
				if(dstFile.length() == fSize) {
					try{
						f.close();
						return rescPath + sdtName;
					}catch(FileNotFoundException e){
						e.printStackTrace();
						return null;
					}
				}
			}
			FileOutputStream oFileOutputStream = null;
			try {
				oFileOutputStream = new FileOutputStream(dstFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			DataOutputStream output = new DataOutputStream(new BufferedOutputStream(oFileOutputStream));
			try{
				f.seek(index);
			}catch (IOException e){
				e.printStackTrace();
			}
			byte[] ext_buff;
			// Reads at most 1024 bytes at a time and shrinks the buffer to the remainder, so no
			// bytes past the clip are copied. A 2500-byte clip is read as 1024, 1024 and 452.
			if(fSize < 1024){
				ext_buff = new byte[fSize];
			}else{
				ext_buff = new byte[1024];
			}
			while(fSize > 0){
				int _len = f.read(ext_buff);
				if(_len == -1){break;}
				output.write(ext_buff, 0, _len);
				fSize -= _len;
				if(fSize < 1024){
					ext_buff = new byte[fSize];
				}
			}
			
			output.close();
			oFileOutputStream.close();
			f.close();
			return rescPath + sdtName;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}
		
		path_name = StoragePaths.rootPath;
		
		return null;
	}

	/**
	 * Blocks until the evaluated flag is clear, checking every 10 ms. Flag 451 returns at once
	 * when no thread engine exists. runScriptCallback runs this command through runCommand.run on
	 * the script timer's own thread, so that timer makes no progress while it waits; something
	 * else, such as a thread engine, has to clear the flag.
	 */
	public void flagOnWait(Vector parameter){
		String str = GlobalMacro.toStringAny(PARAM(parameter, 0));
		Object key = evaluate(str);
		if(key == null){
			return;
		}
		int flag = GlobalMacro.ObjectToInt(key);
		if(flag == 451 && m_pSubThreadEngine == null){
			return;
		}
		while(m_database.getFlagWithKey(flag)){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String path = StoragePaths.rootPath;
	}
	
	/**
	 * Returns the phase below the current one, or -1 when the stack holds fewer than two entries.
	 * With [1, 8, 11] it returns 8.
	 */
	public int getBackGamePhase(){
		if(m_arrGamePhase.size() < 2){
			String path = StoragePaths.rootPath;
			return -1;
		}
		return GlobalMacro.ObjectToInt(m_arrGamePhase.get(m_arrGamePhase.size() - 2));
	}
	
	/**
	 * Advances the resource download state held in m_nDownloadPhase, once for each onProcess call
	 * that is not stopped. Phase 0 waits for checkResource and then moves to 90. Phase 2002
	 * requests extraction on each call. Phase 2001 reports a download error after 90000 ms (90 s)
	 * without progress, unless messages are interrupted. Phase 2004 returns to 0. Other phases,
	 * such as 90, do nothing here.
	 */
	void innerThread(){
		switch (m_nDownloadPhase) {
		case 0:
		{
			if(m_resourcedownloader.checkResource()){
				if(m_bBackStore){
					m_nDownloadPhase = 90;
					m_pDisplay.loadStoreView();
					m_bBackStore = false;
				} else {
					loadSystemScript();
					m_nDownloadPhase = 90;
					m_pDisplay.loadGameView(49, true, true);
				}
			}
		}
			break;
		case 2002:
		{
			m_resourcedownloader.startExtract();
		}
			break;
		case 2001:
		{
			if(!m_bInterruptMes){
				long idle_time = System.currentTimeMillis();
				if(idle_time - m_resourcedownloader.m_nIdleTime > 90000 ){
					String path = StoragePaths.rootPath;
					m_resourcedownloader.m_pNetManager.errorDownload(true);
				}
			}
		}
			break;
		case 2004:{
			m_nDownloadPhase = 0;
			
		}
			break;
		default:
			{
				//nothing to do;
			}
			break;
		}
	}
	
	/**
	 * Copies saved options from m_database.gameOption into the engine's fields, the reverse of
	 * saveGameOption. The phone trigger option is passed on to flag 3998 and the screen mode to
	 * GameRenderer.layoutMode. When no per-character volume table was saved, a default table is
	 * built with 100 percent for the first family and 70 for the others. It always returns true.
	 */
	public boolean loadGameOption(){
		m_nBGMVolum = GlobalMacro.ObjectToInt(m_database.gameOption.get("BGVolume"));
		m_nEFFVolum = GlobalMacro.ObjectToInt(m_database.gameOption.get("SEVolume"));
		m_nVOCVolum = GlobalMacro.ObjectToInt(m_database.gameOption.get("VoiceVolume"));
		m_messageSpeed = GlobalMacro.ObjectToInt(m_database.gameOption.get("MessageSpeed"));
		m_fPhoneTrigger = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("SkipModeInPhoneTrigger"));
		m_fAdjustVolume = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("AdjustVolume"));
		m_fTipsInfo = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("TipsInfoDisplay"));
		if(m_database.gameOption.get("SensorDetect") == null){
			m_fSensorDetect = true;
		}else{
			m_fSensorDetect = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("SensorDetect"));
		}
		m_fAutoSaveForScene =  GlobalMacro.ObjectToBoolean(m_database.gameOption.get("QuickSave1"));
		m_fAutoSaveForPhoneCall = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("QuickSave2"));
		m_fAutoSaveForNewMail = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("QuickSave3"));
		m_nScreenMode = GlobalMacro.ObjectToInt(m_database.gameOption.get("ScreenMode"));
		// A missing ScreenMode option overrides whatever the conversion above produced with mode
		// 1.
		if(m_database.gameOption.get("ScreenMode") == null){
			m_nScreenMode = 1; //default
		}
		setFlag(3998, m_fPhoneTrigger);
		GameRenderer.getInstance();
		GameRenderer.layoutMode = m_nScreenMode;
		HashMap temp = (HashMap) m_database.gameOption.get("CharaVolumes");
		if(temp != null){
			volumeTable = temp;
		}else{
			volumeTable = new HashMap();
			volumeTable.put("OKA_", 100);
			volumeTable.put("MAY_", 70);
			volumeTable.put("DAR_", 70);
			volumeTable.put("CRS_", 70);
			volumeTable.put("MOE_", 70);
			volumeTable.put("RUK_", 70);
			volumeTable.put("FEI_", 70);
			volumeTable.put("SUZ_", 70);
			volumeTable.put("TEN_", 70);
			volumeTable.put("MAR_", 70);
			volumeTable.put("SDO_", 70);
			volumeTable.put("MAN_", 70);
			volumeTable.put("WOMAN", 70);
		}
		return true;
	}
	
	/**
	 * Clears the pause flag and then continues whichever flow the pause interrupted. Store phase
	 * 1004 resets its view. Download phase 6780 starts the game once a storage path exists. Phase
	 * 217 goes back to download phase 0 when the product is purchased and otherwise calls
	 * returnPreview. m_strProductID is emptied in every case.
	 */
	public void onResume() {
		m_bGamePause = false;
		int gamePhase = getGamePhase();
		if(gamePhase == 1004){
			m_pDisplay.resetStore();
		}else if(m_nDownloadPhase == 6780){
			SteinsGateMain activity = (SteinsGateMain) GameRenderer.activity;
			String rootPath = activity.prefs.getString("USER_PATH", "");
			// With no USER_PATH saved, only the activity's permission check runs, and nothing
			// starts yet.
			if (rootPath.equals("")) {
				Log.i("debug", "showDownloadDialogIfNeed from startDownloadAndGame--------------------------------------");
                activity.ensurePermissions();
			}else {
				// Makes sure the path ends with one slash: "/sd/game" becomes "/sd/game/", and
				// "/sd/game/" stays as it is. The empty case was handled above, so the substring
				// has a character to look at.
				rootPath = rootPath.substring(rootPath.length() - 1, rootPath.length()).equals("/") ? rootPath.trim() : rootPath.trim() + "/";
				StoragePaths.rootPath = rootPath;
				StoragePaths.savePath = StoragePaths.rootPath + "Save/";
				// The activity's engine is started and billing reconnected before the download
				// phase goes back to 0, which lets innerThread check resources on its next run.
				activity.gameEngine.start();
				BillingManager.instance.connect();
				activity.gameEngine.m_nDownloadPhase = 0;
			}
        }else if(gamePhase == 217){
        	if(BillingManager.isPurchased(m_strProductID)){
        		m_nDownloadPhase = 0;
        	}else{
        		returnPreview();
        	}
        }
		m_strProductID = "";
	}
	
	/**
	 * Stops and releases the voice currently held, then plays m_stMess.strVoc unless the engine is
	 * skipping; the argument is not read. The clip is extracted with extractSound, and its volume
	 * is scaled by the voice option and by getVolume. A Visualizer on its audio session feeds lip
	 * frames. Variables 2180, 2179 and 2178 receive the clip name, 0, and the length in whole
	 * seconds capped at 10. A missing clip leads to checkPurchase instead.
	 */
	public void playVOC(Object vocName){
		if(m_sndVOC.pPlayer != null){
			try {
				m_sndVOC.pPlayer.stop();
			} catch (Exception e) {
            	Log.i("test", "Mediaplayer stop=" + e.getMessage());
			}
			m_sndVOC.pPlayer.release();
			m_sndVOC.pPlayer = null;
			m_pDisplay.stopCHRAnimation();
			setOnlyVarValue(2179, 0);
			setOnlyVarValue(2178, 0);
		}
		m_sndVOC.pPlayer = new MediaPlayer();
		
		if(m_stMess.strVoc != null && m_stMess.strVoc.length() != 0){
			if(!isSkipping()){
				// Variable 2181 records the requested name before extraction, so it is set even
				// when the clip cannot be found.
				setOnlyVarValue(2181, m_stMess.strVoc);
				String voicePath = null;
				try {
					voicePath = extractSound(2, m_stMess.strVoc);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(voicePath != null){
					File file = new File(voicePath);
					if(file.exists()){
						try (FileInputStream fin = new FileInputStream(voicePath)) {
							FileDescriptor fd = fin.getFD();
							m_sndVOC.pPlayer.setDataSource(fd);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Both the option and the character's level are percents: 80 and 70 give 0.56.
						float volume = m_nVOCVolum * getVolume(m_stMess.strVoc)/100/100;
						m_sndVOC.pPlayer.setVolume(volume, volume);
						try {
							m_sndVOC.pPlayer.prepare();
							m_sndVOC.pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying(this));
							m_sndVOC.pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur(this));
							m_sndVOC.pPlayer.start();
							Thread.sleep(200);

							// The Visualizer and Equalizer left from the previous clip are
							// disabled and dropped before new ones are bound to this player's
							// session.
							if(m_sndVOC.mVisualizer!=null) {
								m_sndVOC.mVisualizer.setEnabled(false);
								m_sndVOC.mVisualizer = null;
							}
							if(m_sndVOC.mEqualizer!=null) {
								m_sndVOC.mEqualizer.setEnabled(false);
								m_sndVOC.mEqualizer = null;
							}
							m_sndVOC.mVisualizer = new Visualizer(m_sndVOC.pPlayer.getAudioSessionId());
							m_sndVOC.mVisualizer.setEnabled(false);
							m_sndVOC.mEqualizer = new Equalizer(0, m_sndVOC.pPlayer.getAudioSessionId());
							m_sndVOC.mEqualizer.setEnabled(true);
			                // The capture size is set to the largest value getCaptureSizeRange
			                // allows; the waveform handler below reads 1024 samples of it.
			                m_sndVOC.mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
							// The last two arguments ask for FFT captures and not waveform
							// captures, at half the maximum capture rate.
							m_sndVOC.mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
							public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
								int samplingRate) {	
								// The lip frame comes from the mean square of 1024 waveform bytes
								// times 0.05. f from 5 to 8 gives frame 1, 9 to 25 frame 2, 26 to
								// 35 frame 3, above 35 frame 4, and anything lower frame 0. A mean
								// square of 200 gives f = 10 and frame 2.
								int v = 0;
								int channelCount = 1;
								for (int i=0; i < 1024; i+=channelCount) {
									v += (Math.pow(bytes[i],2));
								}
								// map the wave form energy to a lip frame
								int f = (int)(v/(double)1024 * 0.05);
								int lipIndex;
								if(f > 4 && f <= 8) {
									lipIndex = 1;
								}else if(f > 8 && f <= 25) {
									lipIndex = 2;
								}else if(f > 25 && f <= 35) {
									lipIndex = 3;
								}else if(f > 35) {
									lipIndex = 4;
								}else {
									lipIndex = 0;
								}
								setOnlyVarValue(GlobalMacro.SPEAK_LIP_COUNT,lipIndex);
							}
							// VisualizerListener turns the capture into the voice strength that picks the lip frame (CHALayer.redrawFace)
							final VisualizerListener strength = new VisualizerListener(GameEngine.this);

							public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
								strength.onFftDataCapture(visualizer, fft, samplingRate);
							}
						},Visualizer.getMaxCaptureRate()/2,false,true);
						m_sndVOC.mVisualizer.setEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The length is capped at 10000 ms, so a 14-second clip shows as 10 in
						// variable 2178, which mes2v's auto mode turns into its wait.
						int duration = m_sndVOC.pPlayer.getDuration();
						if (duration > 10000){
							duration = 10000;
						}
						// Lowers BGM and sound effects to half while the voice plays, if the
						// AdjustVolume option is on. eventProcess restores them with
						// changeSoundVol(true).
						changeSoundVol(false);
						setOnlyVarValue(2180,m_stMess.strVoc);
						setOnlyVarValue(2179, 0);
						setOnlyVarValue(2178 ,(int)(duration/1000));
						m_pDisplay.startCHRAnimation();
						return;
					}else{
						// no voice file: check whether the voice pack is purchased
						checkPurchase();
					}
				} else {
					// no voice file: check whether the voice pack is purchased
					checkPurchase();
				}
				String path = StoragePaths.rootPath;
				setOnlyVarValue(2180,m_stMess.strVoc);
			}
		}
		
	}

	/**
	 * Pops the current phase. When that empties the stack, setGamePhase(-1) adds nothing, because
	 * getGamePhase already reports -1 for an empty stack; the phase reads -1 either way.
	 */
	public void rollbackGamePhase(){
		if(m_arrGamePhase.size() != 0){
			m_arrGamePhase.remove(m_arrGamePhase.size() - 1);
		}
		if(m_arrGamePhase.size() == 0){
			String path = StoragePaths.rootPath;
			setGamePhase(-1);
		}		
	}
	
	//链接服务器
	public void serverConnect(){
		// Sets up a fetch of purchase data and pending purchases, then connects the billing
		// client; m_nConTime starts again from 0.
		m_nConTime = 0;
		BillingManager manager = BillingManager.getInstance();
		manager.gameEngine.m_bGetPurchaseData = true;
		manager.queryPending = true;
		manager.connect();
	}
	
	/**
	 * Writes a variable straight to the database without calling scriptVariableChanded, so no
	 * display update follows; use setVarForKey when the display must react. Negative ids are
	 * ignored.
	 */
	public void setOnlyVarValue(int varid, Object value){
		if(varid < 0){
			String path = StoragePaths.rootPath;
			return;
		}
		m_database.setValueForVar(varid, value);
	}
	
	/**
	 * Writes a string variable through setVarForKey, so the display reacts when the database
	 * reports a change. Negative ids are ignored.
	 */
	public void setStringValueForVarWithIndex(int flagID, String value){
		if(flagID < 0){
			String path = StoragePaths.rootPath;
			return;
		}
		setVarForKey(flagID, value);
	}
	
	/**
	 * Writes an int variable through setVarForKey, so the display reacts when the database reports
	 * a change. Negative ids are ignored.
	 */
	public void setValueForVarWithIndex(int flagID, int value){
		if(flagID < 0){
			String path = StoragePaths.rootPath;
			return;
		}
		setVarForKey(flagID, value);
	}
	
	/**
	 * Fades the BGM out when variable 1083 is not 0 and the engine is not skipping, then releases
	 * it through removeSound and clears 1083. The fade lowers the channel volume by a tenth of its
	 * starting value ten times and sleeps 1083 / 60 × 100 ms between steps: 30 gives 50 ms per
	 * step, 500 ms in all. The parameter is not read.
	 */
	public void stopBGM(Vector parameter){
		if(!m_pDisplay.m_pEngine.isSkipping()){
			if(m_sndBGM.pPlayer != null){
				float fadeout = GlobalMacro.ObjectToFloat(getValueForVariable(1083));
				float vol = 0;
				float channalVol = m_sndBGM.nChannelVol;
				float delta = channalVol/10;
				if(fadeout != 0){
					for(int i = 0;i < 10; ++i){
						channalVol -= delta;
						synchronized (this) {
							m_sndBGM.pPlayer.setVolume(channalVol, channalVol);
							vol = (float)(fadeout/60*100);
						}
						try {
							Thread.sleep((long)vol);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String path = StoragePaths.rootPath;
					}
				}
				m_sndBGM.pPlayer.setVolume(0, 0);
			}
		}
		removeSound(0, 0);
		setOnlyVarValue(1083, 0);
	}
	
	/**
	 * Fades one sound-effect channel out in the same way as stopBGM, driven by variable 1084.
	 * removeSound(1, channel) then frees the channel and 1084 goes back to 0. The channel is the
	 * first parameter.
	 */
	public void stopSE(Vector parameter){
		int nIndex = GlobalMacro.ObjectToInt(PARAM(parameter, 0));
		if(!m_pDisplay.m_pEngine.isSkipping()){
			if (m_sndEFF[nIndex].pPlayer != null){
				float vol,time,fadeout = GlobalMacro.ObjectToInt(getValueForVariable(1084));
				float channalVol = m_sndEFF[nIndex].nChannelVol;
				float delta = channalVol/10;
				if(fadeout != 0){
					for(int i = 0; i < 10; ++i){
						channalVol -= delta;
						synchronized(this){
							m_sndEFF[nIndex].pPlayer.setVolume(channalVol, channalVol);
							vol = fadeout;
							time = (float) (vol/60 * 100);
						}
						try {
							Thread.sleep((long)time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String path = StoragePaths.rootPath;
					}
				}
				m_sndEFF[nIndex].pPlayer.setVolume(0, 0);
			}
		}
		removeSound(1, GlobalMacro.ObjectToInt(PARAM(parameter,0)));
		setOnlyVarValue(1084, 0);
	}
	
	/**
	 * Subtracts the evaluated second parameter from a $W or $T variable, the same way add adds:
	 * variable 20 holding 10, with "3", becomes 7. $W writes can return 1 and leave a pending
	 * display update. $F keys and malformed keys change nothing and return 0.
	 */
	public int sub(Vector parameter){
		String ref = GlobalMacro.toStringAny(PARAM(parameter, 0));
		String num = GlobalMacro.toStringAny(PARAM(parameter, 1));
		if(!ref.startsWith("$")){
			String path = StoragePaths.rootPath;
		}else{
			int pos = ref.length() - 1;
			while(pos >= 0 && ref.charAt(pos) != ')'){
				--pos;
			}
			if(pos <= 3){
				String path = StoragePaths.rootPath;
			}else{
				Object key = evaluate(ref.substring(3, pos));
				Object src = evaluate(ref);
				Object minors = evaluate(num);
				Integer minos = GlobalMacro.ObjectToInt(src) - GlobalMacro.ObjectToInt(minors);
				
				if(ref.startsWith("$W")){
					if(m_database.setValueForVar(key, minos)){
						if(isRequireKDProcess(0, key)){
							m_needAssignType = 0;
							m_needAssignKey = key;
							m_needAssignValue = minos;
							return 1;
						}
					}
				}else if(ref.startsWith("$T")){
					int index = GlobalMacro.ObjectToInt(key);
					m_threadVariables.set(index, minos);
				}
			}
		}
		return 0;
	}


    
    /**
     * Pauses the script for a time given in 60ths. The value divided by 60 and multiplied by 500
     * goes into m_nWaitCount, which runScriptCallback counts down once per timer tick, so "120"
     * gives 1000 ticks. A negative value stops the script timer instead.
     */
    public void wait(Vector args1)
    {
        float waittime = GlobalMacro.ObjectToFloat(
                evaluate(GlobalMacro.toStringAny(PARAM(args1, 0)))) / 60.0f;
        if (waittime < 0)
        {
            stopScript();
            return;
        }
        m_nWaitCount = (int)(waittime * 500);
        String abc = StoragePaths.rootPath;
    }

    /**
     * Only the safe-list sizes and the downloader are set here. start builds the parser, database,
     * sound slots and phase stack, so it must run before scripts or sounds are used.
     */
    public GameEngine (SteinsGateMain theMain)
    {
        m_pGameMain = theMain;
        m_safeScriptCount = m_safeScripts.length;
        m_halfSafeScriptCount = m_halfSafeScripts.length;

        m_resourcedownloader = new ResourceDownloader(this);
    }

    // Converts a sample count at 44.1 kHz to milliseconds.
    private int getMilliSecFromWave(int nWave)
    {
        // The long constants keep nWave × 1000 from overflowing an int when counts exceed about
        // 2.1 million. 44100 samples give 1000 ms.
        return (int) (nWave * 1000L / 44100L);
    }
    
    // Tells whether a change of the given variable (type 0) or flag (type 1) needs extra processing.
    private boolean isRequireKDProcess(int nVarIndex, Object nOldValue )
    {
         int nIndex = nVarIndex;
         if (nIndex == 0)
         {
              int nKeyCode = GlobalMacro.ObjectToInt(nOldValue);
              // While the display collects changed variables in m_changedVarArray, the key is
              // queued there and false is returned, so the caller records no pending update. The
              // database write has already happened by this point.
              Vector<Object> changedVarArray = m_pDisplay.m_changedVarArray;
              if (changedVarArray != null) {
            	  changedVarArray.add(nOldValue);
            	  return false;
              }
              // Keys listed here are passed to scriptVariableChanded through runScriptOnProcess. A
              // new display-linked variable needs both an entry here and a case there. Keys 1482
              // to 1484 are listed but have no case there.
              switch (nKeyCode)
              {
                 case 2354:
                 case 2343:
                 case 2344:
                 case 2345:
                 case 2336:
                 case 2408:
                 case 2428:
                 case 2448:
                 case 2468:
                 case 2488:
                 case 2508:
                 case 2528:
                 case 2548:
                 case 2414:
                 case 2434:
                 case 2454:
                 case 2474:
                 case 2494:
                 case 2514:
                 case 2534:
                 case 2554:
                 case 2305:
                 case 2883:
                 case 3335:
                 case 3334:
                 case 2329:
                 case 2338:
                 case 2337:
                 case 2330:
                 case 2331:
                 case 2884:
                 case 430:
                 case 2610:
                 case 2630:
                 case 2650:
                 case 2670:
                 case 2690:
                 case 2710:
                 case 2730:
                 case 2750:
                 case 2611:
                 case 2631:
                 case 2651:
                 case 2671:
                 case 2691:
                 case 2711:
                 case 2731:
                 case 2751:
                 case 2612:
                 case 2632:
                 case 2652:
                 case 2672:
                 case 2692:
                 case 2712:
                 case 2732:
                 case 2752:
                 case 2613:
                 case 2633:
                 case 2653:
                 case 2673:
                 case 2693:
                 case 2713:
                 case 2733:
                 case 2753:
                 case 1482:
                 case 1483:
                 case 1484:
                 case 3313:
                 case 3312:
                 case 3355:
                 case 3351:
                 case 3352:
                 case 3353:
                 case 3302:
                 case 3272:
                 case 3273:
                 case 3274:
                 case 3270:
                 case 3271:
                 case 3342:
                 case 3336:
                 case 3318:
                        return true; //処理あり
                 default: break;
              }
         }
         else if (nIndex == 1)
         {
              int nKeyCode = GlobalMacro.ObjectToInt(nOldValue);
              // Flag keys are checked against a separate list, and each key in it has a case in
              // scriptFlagChanged. A flag with the same number as a key in the variable list above
              // is a separate entry.
              switch (nKeyCode)
              {
                  case 2610:
                  case 2611:
                  case 2612:
                  case 2400:
                  case 2401:
                  case 2402:
                  case 2403:
                  case 2404:
                  case 2405:
                  case 2406:
                  case 2407:
                  case 2410:
                  case 2411:
                  case 2412:
                  case 2413:
                  case 2414:
                  case 2415:
                  case 2416:
                  case 2417:
                  case 2470:
                  case 2472:
                  case 1205:
                  case 2604:
                  case 2605:
                  case 2616:
                  case 2617:
                  case 2600:
                  case 2620:
                      return true;
                  default: break;
              }
         }
        return false;
    }
    
    /// ----------------------------------------------------
    /// address book
    /// ----------------------------------------------------
    
    public void AddressBookReset(Vector args)
    {
          // Clears one of the 13 address book entries. The evaluated index must be 0 to 12.
          int nIndex = ScriptHelper.evaluateIntParam(this, args, 0);
          m_database.addressBook[nIndex] = false;
    }
    
    
    /// *AddressBookResetAll
    public void AddressBookResetAll(Vector args)
    {
          // Clears entries 0 to 12, the whole book.
          int nIndex = 0;
          while(nIndex <13){
              m_database.addressBook[nIndex] = false;
              nIndex += 1;
          }

    }

    
    /// *AddressBookSet
    public void AddressBookSet(Vector args)
    {
          // Sets the evaluated entry, which must be 0 to 12, to true.
          int nIndex = ScriptHelper.evaluateIntParam(this, args, 0);
          m_database.addressBook[nIndex] = true;

    }

    
    
    /// *AutoSave
    public void AutoSave(Vector args)
    {
        // Scene codes 1, 2 and 3 save only while the matching QuickSave option is on. A save
        // stores the parser position, commits the database, saves icon data and writes slot 0x30
        // (48) with bNeedShot true, the same slot the menu save in phase 9 uses.
        int nSceneCode = ScriptHelper.evaluateIntParam(this, args, 0);
        if (nSceneCode == 1  &&  m_fAutoSaveForScene)
        {
              m_pScriptParser.setParserState();
              m_database.commitDataBase();
              m_pDisplay.saveIconData();
              saveGamePhase(0x30, true);
        }
        else if (nSceneCode == 2 && m_fAutoSaveForPhoneCall)
        {
              m_pScriptParser.setParserState();
              m_database.commitDataBase();
              m_pDisplay.saveIconData();
              saveGamePhase(0x30, true);
        }
        else if (nSceneCode == 3 && m_fAutoSaveForNewMail)
        {
              m_pScriptParser.setParserState();
              m_database.commitDataBase();
              m_pDisplay.saveIconData();
              saveGamePhase(0x30, true);
        }
    }

    public void BgFadeInSub(Vector args)
    {
        // The index and time are evaluated. BGFadeSub's first argument is 1 here, and 0 in
        // BgFadeOutSub.
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        int time = ScriptHelper.evaluateIntParam(this, args, 1);
        m_pDisplay.BGFadeSub(1, dicIndex, time);
    }

    public void BgFadeOutSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        int time = ScriptHelper.evaluateIntParam(this, args, 1);
        m_pDisplay.BGFadeSub(0, dicIndex, time);
    }

    public void CAL_DSP(Vector args)
    {
        // The parameter is converted as it stands and not evaluated, so it must be a plain number.
        int visiable = GlobalMacro.ObjectToInt(PARAM(args,0));
        m_pDisplay.showDate(GlobalMacro.intToBoolean(visiable));
    }

    public void CAL_ERS(Vector args)
    {

    }

    public void CHAFadeOutSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        int time = ScriptHelper.evaluateIntParam(this, args, 1);
        m_pDisplay.CHAFadeSub(0, dicIndex, time);
    }

    public void CHAPRI(Vector pArgs)
    {
        // Script slot numbers start at 1, so the first parameter is lowered by one; the priority
        // is passed unchanged.
        this.m_pDisplay.setCHAPri(GlobalMacro.ObjectToInt(PARAM(pArgs,0)) -1, GlobalMacro.ObjectToInt(PARAM(pArgs,1)));
    }

    public String COMMAND(Vector pArgs)
    {
        // The first element of a parse result is the command name with its leading "#".
        // runScriptCallback strips that character to find the method.
        String ret = (String) pArgs.get(0);
        return ret;
    }

    /**
     * Stores 2va/f − va²/f² in the variable whose key is the macro named by the first parameter.
     * v, a and f are the next three evaluated parameters. With v 10, a 3 and f 6 this is 10 − 2.5,
     * stored as 7 after truncation. The write goes through setVarForKey, so a listed display
     * variable updates at once.
     */
    public void CalcAccel(Vector args)
    {
        Object varName = m_database.getMacroValue(GlobalMacro.toStringAny(PARAM(args,0)));
        float velocity = ScriptHelper.evaluateIntParam(this, args, 1);
        float acceleration = ScriptHelper.evaluateIntParam(this, args, 2);
        float frame = ScriptHelper.evaluateIntParam(this, args, 3);
        float acceleration2 = 2.0f * velocity * acceleration;
        float acceleration3 = velocity * acceleration * acceleration;

        int outResult = (int)(acceleration2/frame - acceleration3/frame/frame);
        setVarForKey(varName, new Integer(outResult));
        Log.i("fadetime", "CalcAccel m="+ frame);
    }

    /**
     * Stores v × a / f, truncated, in the variable keyed by the macro named in the first
     * parameter: 10, 3 and 6 give 5. runScriptCallback turns on read-letter mode for one CalcMove
     * line, the one in CALCMOVE.
     */
    public void CalcMove(Vector args)
    {
        Object varName = m_database.getMacroValue(GlobalMacro.toStringAny(PARAM(args, 0)));
        float velocity = ScriptHelper.evaluateIntParam(this, args, 1);
        float acceleration = ScriptHelper.evaluateIntParam(this, args, 2);
        float frame = ScriptHelper.evaluateIntParam(this, args, 3);
        Integer outResult = new Integer((int) (velocity*acceleration/frame));
        Log.i("fadetime", "calcmove mflm="+frame);
        setVarForKey(varName, outResult);
    }

    public void CaptureSC(Vector args)
    {
        // Screen image 35 is copied into an image named "SCREEN", which is then loaded as the
        // background at the 0-based index.
        int dicIndex = GlobalMacro.ObjectToInt(PARAM(args,0)) -1;
        String v = "SCREEN";

        m_pDisplay.printScreen(v, m_pDisplay.getScreenImage(35).getBitmap());
        m_pDisplay.loadBG(dicIndex, v);
    }

    public void ChaFadeInSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        int time = ScriptHelper.evaluateIntParam(this, args, 1);
        m_pDisplay.CHAFadeSub(1, dicIndex, time);
    }

    public void CharaClr(Vector args)
    {
        // After the slot is cleared, SyncBNO rebuilds the character bits in variables 400 to 412
        // from the slot names.
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        m_pDisplay.clearChara(dicIndex);

        SyncBNO(args);
    }

    public void CharaDisp(Vector args)
    {
        // Any nonzero first parameter shows the characters. SyncBNO then rebuilds the character
        // bits.
        boolean visiable = ScriptHelper.evaluateIntParam(this, args, 0) != 0;
        m_pDisplay.charaDisp(visiable, args);

        SyncBNO(args);
    }

    public void CharaFadeSub(Vector args)
    {
        m_pDisplay.charaFadeSub();
    }

    public void Check_UnRead_Mail(Vector args)
    {
        // Sets flag 604 when a mail among entries 0 to 645 has the received bit 0x01 but not the
        // viewed bit 0x04. FLAG(604) | true is always true, so this loop only ever sets the flag
        // and never clears it.
        for (int key = 0; key <646 ; key++) {
            if((m_database.mailFlag[key] &  0x01) != 0){
                if((m_database.mailFlag[key] & 0x04) == 0){
                    setFlag(604, FLAG(604) | true);
                }
            }
        }

    }

    public void DELETE_ALL_RM(Vector args)
    {
        // Clears the received bit on mails 297 to 645, leaves mails 0 to 296 as they are, and then
        // rebuilds the unread list.
        for (int key = 297; key <=645 ; key++) {
            m_database.mailFlag[key] &= ~0x01;
        }
        m_database.setUnreadAllMail(this);
    }

    public boolean FLAG(int nIdx)
    {
        return getFlag(nIdx);
    }

    public void FadeInSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        m_pDisplay.FadeInSub(dicIndex);
    }

    public void FadeOutSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        int time = ScriptHelper.evaluateIntParam(this, args, 1);
        m_pDisplay.FadeOutSub(dicIndex, time);
    }

    /**
     * Stops the script and saves the parser position, the database and the icon data. Only the
     * argument "TITLE" then opens the preview view.
     */
    public void INTERFACE(Vector args)
    {
        stopScript();
        m_pScriptParser.setParserState();
        m_database.commitDataBase();
        m_pDisplay.saveIconData();

        if(GlobalMacro.toStringAny(PARAM(args,0)).equals("TITLE")){
            m_pDisplay.loadPreviewView();
        }
    }

    /**
     * Jumps to the label when the evaluated condition is true. Comparisons give either a Boolean
     * or an Integer 1/0, and both kinds pass through ObjectToBoolean.
     */
    public void If(Vector args)
    {
        String condition = GlobalMacro.toStringAny(PARAM(args,0));
        String label = GlobalMacro.toStringAny(PARAM(args, 1));
        if(GlobalMacro.ObjectToBoolean(evaluate(condition)) != false){
            m_pScriptParser.gotoLabel(label);
        }
    }

    public void KeyOnJump2(Vector args)
    {
        // The label is the third parameter, and the first two are not read. The jump happens only
        // while the display's touch count is above 0.
        String label = GlobalMacro.toStringAny(PARAM(args,2)) ;
        if(m_pDisplay.m_iTouchCount > 0){
            m_pScriptParser.gotoLabel(label);
        }
    }

    public void LP_UP(Vector args)
    {
        lpUp();
    }

    public void LoadMovie(Vector args)
    {
        String movieName = GlobalMacro.toStringAny(PARAM(args,0));
        m_pDisplay.loadEffectMovie(movieName);
    }

    public Object PARAM(Vector args, int nIdx)
    {
        // Returns the raw parameter at nIdx, without evaluating it. An index past the end throws
        // ArrayIndexOutOfBoundsException, which aborts the command.
        return args.get(nIdx);
    }

    /**
     * Puts the layers of a post-work screen back in place, using the masks in variables 50 and 52.
     * Flag keys are written as 0x960 + n, and 0x960 is 2400, OBJFLAG_BG1, so 0x960 + i is
     * background flag i and 0x960 + 10 + i is character flag i. Each setFlag passes through
     * scriptFlagChanged, which redraws that layer. Per-layer variables repeat every 0x14 (20)
     * keys, from 2408 for backgrounds and 2600 for characters.
     */
    public void POSTWORK_SCREEN(Vector args)
        {
        // Variable 0x35 (53) names the post screen's background slot, which is cleared and
        // initialized first.
        int postScreenID = SV(0x35);
        int param = 1;
        int cha=0;
        int val=0;
        setValueForVarWithIndex(3271, 0);
        setFlag(0x960+postScreenID, false);
        m_pDisplay.initBG(postScreenID);
        val = SV(50);
        // For each set bit i in the low byte of variable 50, background flag i is cleared and its
        // 2408 + 20i variable remembered. The highest set bit wins and supplies cha and param.
        // Bits in the high byte clear character flags.
        for(int i = 0; i<=7; i++){
            int k = (1<<i);
            if((k & val) != 0){
                setFlag(0x960+i, false);
                param = SV(2408+(0x14*i));
                cha = i;
            }
            if((k << 8 & val) != 0){
                setFlag(0x960+10+i, false);
            }
        }
        // i1 becomes the lowest set bit in the low byte of variable 52, or 8 when none is set.
        val = SV(52);
        int i1 = 0;
        while (i1 < 8){
            int k = (1 << i1);
            if ((k & val) != 0){
                break;
            }
            else{
                i1++;
            }
        }
        // Background cha takes slot i1's place, gets its remembered 2408 value back and is shown,
        // and slot i1's flag is cleared.
        m_pDisplay.swapBG(cha, i1);
        setOnlyVarValue(cha * 0x14+2408, param);
        setFlag(0x960+cha, true);
        setFlag(0x960+i1, false);
        // For each set bit i in the high byte of variable 52, the character at slot i moves to
        // slot i − 4. Its 2610 + 20i value drops by 21, undoing SET_POST_SCREEN's +21. Offsets 0,
        // 1, 4, 5 and 6 are copied and offset 10 is swapped. Offsets 11 to 13, variables 1300 +
        // 10i and 1301 + 10i, and 2870 + i are reset.
        for (int i =0;i <=7;i++){
            int k = (256<<i);
            int nIndex1= 0;
            int nIndex2 = 0;
            if ((k & val) != 0){
                nIndex1 = i*20;
                nIndex2 = nIndex1 + 2610;
                int snass = SV(nIndex2);
                setValueForVarWithIndex(nIndex2, snass - 21);
                m_pDisplay.swapCHA(i-4, i);

                int SW = (i-4)*20 + 2600;
                int nSrc = nIndex1 + 2600;
                setOnlyVarValue(SW, SV(nSrc));
                setOnlyVarValue(SW+1, SV(nSrc+1));
                setOnlyVarValue(SW+5, SV(nSrc+5));
                setOnlyVarValue(SW+6, SV(nSrc+6));
                setOnlyVarValue(SW+4, SV(nSrc+4));
                int sas = SV(SW + 0xa);
                setOnlyVarValue(SW+0xa, SV(nSrc+0xa));
                setOnlyVarValue(nSrc+0xa, sas);
                setOnlyVarValue(nSrc+11, 0);
                setOnlyVarValue(nSrc+12, 1);
                setOnlyVarValue(nSrc+13, 0);
                setOnlyVarValue(i*10 + 0x514, 0);
                setOnlyVarValue(i*10 + 0x515, 0);
                setOnlyVarValue(i+2870, 0xFFFF);
            }
        }
    }

    /**
     * Sets flags 2603 and 2620 and replaces the call list with the evaluated arguments, leaving
     * out 0xFF (255). Flag 2620 is OBJFLAG_CHANGCOMMATYPE, so a change to it reaches
     * scriptFlagChanged.
     */
    public void PhoneCallActive(Vector args)
    {
        setFlag(2603, true);
        setFlag(2620, true);
        m_database.callActivedAddress = new ArrayList<Integer>();
        Iterator<Object> ite = args.iterator();
        while (ite.hasNext()){
            Object arg = ite.next();
            int address = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(arg)));
            if(address != 0xFF){
                m_database.callActivedAddress.add(address);
            }
        }
    }

    public void PhoneGetAdrMenuInfo(Vector args)
    {
        m_pDisplay.phoneGetAdrMenuInfo();
    }

    /**
     * Any argument at all passes true to phoneGetMailInfo; a call with no arguments passes false.
     */
    public void PhoneGetMailInfo(Vector args)
    {
        boolean clearMailIrlvFlg = true;
        if (args.size() == 0)
        {
            clearMailIrlvFlg = false;
        }
        m_pDisplay.phoneGetMailInfo(clearMailIrlvFlg);
     }

    public void PhoneInit(Vector args)
    {
        m_pDisplay.phoneInit();
    }

    /**
     * After the input opens, the script timer stops. The script resumes only when runScript is
     * called again.
     */
    public void PhoneNumInput(Vector args)
    {
        m_pDisplay.phoneInput();
        stopScript();
    }

    public void PhoneSDreset(Vector args)
    {
        m_pDisplay.phoneSDreset();
    }

    /**
     * Does the same as PhoneCallActive, but for the send list and with flag 2602.
     */
    public void PhoneSendActive(Vector args)
    {
        setFlag(2602, true);
        setFlag(2620, true);

        m_database.sendActivedAddress = new ArrayList<Integer>();
        Iterator<Object> ite = args.iterator();
        while(ite.hasNext())
        {
            Object arg = ite.next();
            int address = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(arg)));
            if(address != 0xFF)
            {
                m_database.sendActivedAddress.add(address);
            }
        }

    }

    public void PhoneSetMailViewInfo(Vector args)
    {
        m_pDisplay.phoneSetMailViewInfo();
    }

    public void PhoneSetMailViewInfo2(Vector args)
    {
        m_pDisplay.phoneSetMailViewInfo2();
    }

    /**
     * The evaluated index, 0 to 6, picks the ending movie. Variable 0xB42 (2882) supplies the
     * layer, and phase 28 is pushed. After playMovie posts the movie, the matching BGM name is
     * recorded with setBGMFlag: indexes 1 and 2 have their own tracks and the others share one.
     */
    public void PlayEndMovie(Vector args)
    {
        String[] endMovieNames = {"ending_c", "imv041", "imv042",
                "ending_m", "ending_r", "ending_s", "ending_f"};

        m_pDisplay.setReadModeMark(0);
        int movieIdx = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(args, 0))));
        String movieName = endMovieNames[movieIdx];
        int movieType = GlobalMacro.ObjectToInt(getValueForVariable(0xB42));

        setGamePhase(28);
        playMovie(movieName, true, movieType, 0);
        String bgmName = null;

        if (movieIdx == 0  ||  movieIdx == 3  ||
            movieIdx == 4  ||  movieIdx == 5  ||  movieIdx == 6)
        {
            bgmName = "bgm52st";
        }
        else if (movieIdx == 1)
        {
            bgmName = "bgm36nl";
        }
        else if (movieIdx == 2)
        {
            bgmName = "bgm51st";
        }
        else {
            return;    // nothing to do
        }

        m_database.setBGMFlag(bgmName);
    }

    /**
     * Names starting with "TL" keep the current read mode mark; other names reset it to 0. Phase
     * 16 is pushed, and in that phase eventProcess lets event 28677 stop the movie.
     */
    public void PlayMovie(Vector args)
    {
        String movieName = GlobalMacro.toStringAny(PARAM(args,0));
        if(movieName.startsWith("TL")==false){
            m_pDisplay.setReadModeMark(0);
        }

        setGamePhase(16);
        playMovie(movieName, true, 41, 0);
    }

    /**
     * Pushes phase 26 and plays with repeat 1, taking the layer from variable 0xB42.
     */
    public void PlayMovieLoopNoBGM(Vector args)
    {
        String movieName = GlobalMacro.toStringAny(PARAM(args,0));

        setGamePhase(26);
        playMovie(movieName, true, GlobalMacro.ObjectToInt(getValueForVariable(0xB42)), 1);
    }

    /**
     * Needs at least two parameters and acts only when the second is 2. The whole parameter list
     * is stored in variable 0x1fb (507) through setVarForKey, phase 12 is pushed, and the movie
     * plays without fade and repeating.
     */
    public void PlayMovieMemoryExLoopNoAudio(Vector args)
    {
        if(args == null || args.size() < 2)
            return;
        String movieName = GlobalMacro.toStringAny(PARAM(args,0));
        int type = GlobalMacro.ObjectToInt(PARAM(args, 1));
        if(type == 2){
            setVarForKey(0x1fb, args);
            setGamePhase(12);
            int movieType = GlobalMacro.ObjectToInt(getValueForVariable(0xB42));
            playMovie(movieName, false, movieType, 1);
        }
    }

    /**
     * Stops the script timer. Something else must call runScript when the movie ends, for example
     * destroyMoviePlayer for tags 16 and 27.
     */
    public void PlayMovieWait(Vector args)
    {
        stopScript();
    }

    public void QUA_WIN(Vector args)
    {
        m_pDisplay.quakeTextPanel(true);
    }

    public void QuaALL(Vector args)
    {
        m_pDisplay.shakeAll(30.0f);
    }

    /**
     * Shakes for Integer.MAX_VALUE converted to a float, about 2.1 × 10^9, and records flag 3101
     * without notification. stopQua ends the quake and clears the flag.
     */
    public void QuaAllRepeat(Vector args)
    {
        m_pDisplay.shakeAll((float)Integer.MAX_VALUE);
        setOnlyFlag(3101,true);
        m_pDisplay.m_pEngine.m_bAnimating = false;
    }

    public void QuaBG(Vector args)
    {
        // Script numbers start at 1, so 1 shakes background 0.
        int param = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(args,0))))-1;
        m_pDisplay.shakeBG(param);
    }

    public void QuaBgAll(Vector args)
    {
        m_pDisplay.shakeBGAll();
    }

    public void QuaCHA(Vector args)
    {
        int param = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(args,0))))-1;
        m_pDisplay.shakeCHA(param);
    }

    public void QuaChaAll(Vector args)
    {
        m_pDisplay.shakeCHAAll();
    }

    /**
     * Packs background flags 0x960 to 0x967 into bits 0 to 7 and character flags 0x96A to 0x971
     * into bits 8 to 15 of variable 0x32 (50), the mask that POSTWORK_SCREEN reads. Flags 0x960
     * and 0x96C set give 1 + 1024 = 1025.
     */
    public void REC_PRESENT_SCREEN(Vector args)
    {
        int val = 0;
        for(int i=0; i<=7; i++){
            if(FLAG(0x960+i) == true){
                val |= (1<<i);
            }
            if(FLAG(0x96A+i) == true){
                val |= (1<<(i+8));
            }
        }
        setValueForVarWithIndex(0x32, val);
    }

    /**
     * Marks the mail as received (0x01) and in reply (0x08), adds it to the unread list, and
     * remembers the evaluated address as the active random-mail account.
     */
    public void RandomMail_Active(Vector args)
    {
        int address = ScriptHelper.evaluateIntParam(this, args, 0);
        int mailNo = ScriptHelper.evaluateIntParam(this, args, 1);
        m_database.mailFlag[mailNo] |= 0x01;
        m_database.mailFlag[mailNo] |= 0x08;
        m_database.setUnreadMail(this, mailNo);
        m_database.randomMailActive = true;
        m_database.randomMailAccount = address;
    }

    /**
     * The received mail number comes from variable 0xCEE (3310). If that mail lacks the reply-sent
     * bit 0x10 and an account is active, variable 0xCFD + account (3325 + account) is set to 999.
     * Then the reply bit is cleared and the account is reset to 999, which this code uses to mean
     * no account.
     */
    public void RandomMail_End(Vector args)
    {
        int addrNum = m_database.randomMailAccount;
        int recvMailNo = GlobalMacro.ObjectToInt(getValueForVariable(0xCEE));
        if (((m_database.mailFlag[recvMailNo] & 0x10) == 0) )
        {
            if(addrNum != 999){
                setValueForVarWithIndex(0xCFD + addrNum, 999);
            }
        }
        m_database.mailFlag[recvMailNo] &= ~0x08;
        m_database.randomMailActive = false;
        m_database.randomMailAccount = 999;
     }

    public void SEDelayStop(Vector args)
    {
        // Frees sound-effect channel 0 only while skipping; otherwise the sound keeps playing.
        if(m_pDisplay.m_pEngine.isSkipping())
        {
            removeSound(1, 0);
        }
    }

    public void SET_FLAG(int nIdx, boolean flag)
    {
        setFlagWithKey(nIdx,flag);
    }

	// for every bit set in SV(52), update the post screen variables and flags of that slot
	public void SET_POST_SCREEN(Vector params) {
		// Only the lowest set bit in the low byte of variable 52 counts: its 2408 + 20n variable
		// becomes 21 and background flag 2400 + n is set. Each set bit in the high byte adds 21 to
		// 2610 + 20n and sets character flag 2410 + n; POSTWORK_SCREEN subtracts the same 21.
		int nMask = SV(52);
		int nSlot = 0;
		for (int nFirst = 0; nFirst < 8; nFirst++) {
			if ((1 << nFirst & nMask) != 0) {
				setOnlyVarValue(nFirst * 20 + 2408, 21);
				setFlag(nFirst + 2400, true);
				break;
			}
		}
		for (; nSlot < 8; nSlot++) {
			if ((256 << nSlot & nMask) != 0) {
				int nVarID = nSlot * 20 + 2610;
				setOnlyVarValue(nVarID, SV(nVarID) + 21);
				setFlag(nSlot + 2410, true);
			}
		}
	}

	public void SET_VAR_INT_VALUE(int nBase, int nIndex, int nStride, int nValue) {
		// Example: base 2408, index 2 and stride 20 write variable 2448, with the same
		// notification as setValueForVarWithIndex.
		setValueForVarWithIndex(nIndex * nStride + nBase, nValue);
	}

	public void SET_VAR_STRING_VALUE(int nBase, int nIndex, int nStride, String strValue) {
		setStringValueForVarWithIndex(nIndex * nStride + nBase, strValue);
	}

	public void SEWait(Vector params) {
		m_pDisplay.m_pEngine.isSkipping();
	}

	public void SEWaitHalf(Vector params) {
		m_pDisplay.m_pEngine.isSkipping();
	}

	/**
	 * Reads a variable as an int through ObjectToInt. SVS below returns the stored object
	 * unchanged.
	 */
	public int SV(Integer nVarID) {
		return GlobalMacro.ObjectToInt(getValueForVariable(nVarID));
	}

	public Object SVS(Integer nVarID) {
		return getValueForVariable(nVarID);
	}

	public void SetCharaBodyType(Vector params) {
		m_pDisplay.setCharaBody();
	}

	public void SetPlayMode(Vector params) {
		// Maps script modes to read mode marks: 0 to 0, 1 and 4 to 2, 2 to 3, and 3 to 1. Other
		// values leave the mark unchanged.
		int nMode = ScriptHelper.evaluateIntParam(this, params, 0);
		switch (nMode) {
		case 0:
			m_pDisplay.setReadModeMark(0);
			break;
		case 1:
			m_pDisplay.setReadModeMark(2);
			break;
		case 2:
			m_pDisplay.setReadModeMark(3);
			break;
		case 3:
			m_pDisplay.setReadModeMark(1);
			break;
		case 4:
			m_pDisplay.setReadModeMark(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds a history entry with text only, with no name or voice. The oldest entry is dropped when
	 * more than 101 are held, so the history stays at 102 entries at most. The previous message's
	 * extracted voice file is deleted.
	 */
	public void SetRevMes(Vector params) {
		if (m_arrHisMess.size() > 101) {
			m_arrHisMess.remove(0);
		}
		String strVoc = m_stMess != null ? m_stMess.strVoc : null;
		if (strVoc != null) {
			new File(StoragePaths.rootPath + "voices/" + strVoc + ".sdt").delete();
		}
		m_stMess = new MESDATA();
		m_stMess.strMes = GlobalMacro.toStringAny(PARAM(params, 0));
		m_arrHisMess.add(m_stMess);
		m_strName = null;
	}

	// rebuild variables 400-412: one bit per screen slot showing the character
	public void SyncBNO(Vector params) {
		// Variables 400 to 412 are cleared first. Then each of the 8 slots whose name variable,
		// 2618 + 20 × slot, is not "NONE" adds its slot bit to the variable of the character its
		// prefix names; "CRS_" in slot 2 sets bit 4 of variable 400. Prefixes not listed add
		// nothing.
		for (int i = 0; i < 13; i++) {
			setValueForVarWithIndex(i + 400, 0);
		}
		for (int nSlot = 0; nSlot < 8; nSlot++) {
			String strName = GlobalMacro.toStringAny(getValueForVariable(nSlot * 20 + 2618));
			if (strName.equals("NONE")) {
				continue;
			}
			int nChara;
			if (strName.startsWith("CRS_")) {
				nChara = 0;
			}
			else if (strName.startsWith("DAR_")) {
				nChara = 7;
			}
			else if (strName.startsWith("FEI_")) {
				nChara = 5;
			}
			else if (strName.startsWith("MAY_")) {
				nChara = 1;
			}
			else if (strName.startsWith("MOE_")) {
				nChara = 2;
			}
			else if (strName.startsWith("NAE_")) {
				nChara = 9;
			}
			else if (strName.startsWith("NAK_")) {
				nChara = 10;
			}
			else if (strName.startsWith("RUK_")) {
				nChara = 3;
			}
			else if (strName.startsWith("SUZ_")) {
				nChara = 4;
			}
			else if (strName.startsWith("TEN_")) {
				nChara = 8;
			}
			else {
				nChara = -1;
			}
			if (nChara != -1) {
				int nVarID = nChara + 400;
				setValueForVarWithIndex(nVarID, GlobalMacro.ObjectToInt(getValueForVariable(nVarID)) | 1 << nSlot);
			}
		}
	}

	public void SystemMesSetMes(Vector params) {
		String strMes = GlobalMacro.toStringAny(PARAM(params, 0));
		m_pDisplay.drawSystemMes(strMes);
	}

	public void Thd_WaitTIM(Vector params) {
		// Starts a timed wait that runScriptCallback checks. Thread variable 47, in 60ths, gives
		// the seconds, and the start time is taken in ms; WD_DRIFT's 870 waits 14.5 s. The wait
		// holds only while flag 449 stays set.
		threadSleeepDuration = GlobalMacro.ObjectToInt(m_threadVariables.get(47)) / 60.0f;
		theadWaitStartTime = Calendar.getInstance().getTime().getTime();
	}

	public void TimeLeapInit(Vector params) {
		int nParam1 = ScriptHelper.evaluateIntParam(this, params, 0);
		int nParam2 = ScriptHelper.evaluateIntParam(this, params, 1);
		int nParam3 = ScriptHelper.evaluateIntParam(this, params, 2);
		int nParam4 = ScriptHelper.evaluateIntParam(this, params, 3);
		int nParam5 = ScriptHelper.evaluateIntParam(this, params, 4);
		int nParam6 = ScriptHelper.evaluateIntParam(this, params, 5);
		m_pDisplay.TimeLeapInit(nParam1, nParam2, nParam3, nParam4, nParam5, nParam6);
	}

	/**
	 * Computes the key as nIndex × nStride + nBase, like SET_VAR_INT_VALUE. VAR_STRING_VALUE below
	 * is the same.
	 */
	public Object VAR_INT_VALUE(int nBase, int nIndex, int nStride) {
		return getValueForVariable(nIndex * nStride + nBase);
	}

	public Object VAR_STRING_VALUE(int nBase, int nIndex, int nStride) {
		return getValueForVariable(nIndex * nStride + nBase);
	}

	/**
	 * Looks up a movie and a wait value for the evaluated drift number; numbers not listed give
	 * neither. A wait value that intToBoolean accepts goes into thread variable 47, and the movie
	 * plays in phase 27 on layer 38 without fade. Case 17 plays its movie with a wait value of 0.
	 */
	public void WD_DRIFT(Vector params) {
		int nDrift = ScriptHelper.evaluateIntParam(this, params, 0);
		int nWaitValue;
		String strMovie;
		switch (nDrift) {
		case 4:
			nWaitValue = 870;
			strMovie = "imv002";
			break;
		case 8:
			nWaitValue = 872;
			strMovie = "imv006";
			break;
		case 9:
			nWaitValue = 873;
			strMovie = "imv007";
			break;
		case 10:
			nWaitValue = 874;
			strMovie = "imv008";
			break;
		case 11:
			nWaitValue = 875;
			strMovie = "imv009";
			break;
		case 12:
			nWaitValue = 876;
			strMovie = "imv010";
			break;
		case 13:
			nWaitValue = 877;
			strMovie = "imv018";
			break;
		case 14:
			nWaitValue = 878;
			strMovie = "imv023";
			break;
		case 15:
			nWaitValue = 879;
			strMovie = "imv027";
			break;
		case 16:
			nWaitValue = 880;
			strMovie = "imv034";
			break;
		case 17:
			nWaitValue = 0;
			strMovie = "imv034b";
			break;
		case 18:
			nWaitValue = 881;
			strMovie = "imv036";
			break;
		case 19:
			nWaitValue = 882;
			strMovie = "imv037";
			break;
		case 21:
			nWaitValue = 883;
			strMovie = "imv039";
			break;
		default:
			nWaitValue = 0;
			strMovie = null;
			break;
		}
		// thread variable 47 is the wait read by Thd_WaitTIM
		if (GlobalMacro.intToBoolean(nWaitValue)) {
			m_threadVariables.set(47, nWaitValue);
		}
		if (strMovie != null) {
			setGamePhase(27);
			playMovie(strMovie, false, 38, 0);
		}
	}

	public void attachKeyWait(Vector params) {
		m_pDisplay.attachKeyWait();
	}

	public void backupGamePhase() {
		// 父类的根据其他参数判断是否把阶段存入历史
	}

	public void beginAnimation(Vector params) {
		m_pDisplay.initAnimateValues();
	}

	public void buyProduct(int ii) {

	}

	/**
	 * Saves the parser position with push and then loads the script at the label; end pops back to
	 * the saved position.
	 */
	public void call(Vector params) {
		String strScript = GlobalMacro.toStringAny(PARAM(params, 0));
		String strLabel = GlobalMacro.toStringAny(PARAM(params, 1));
		m_pScriptParser.push();
		m_pScriptParser.loadScript(strScript, strLabel, null);
	}

	public boolean canOpenExtra() {
		return false;
	}

	// adjust audio volume
	public void changeSoundVol(boolean bRecover) {
		// Without the AdjustVolume option nothing changes. Otherwise BGM and the three effect
		// channels are set to option × factor × channel volume / 10000, where the factor is 0.5
		// while a voice plays and 1.0 when recovering. A BGM option of 80 at channel 100 ducks to
		// 0.4.
		if (!m_fAdjustVolume)
			return;

		try {
			// change BGM`s volum
			float fVolume;
			if (bRecover == true)
				fVolume = 1.0f;
			else
				fVolume = 0.5f;

			if (m_sndBGM.pPlayer != null) {
				float fBgmVolume = (float) (m_nBGMVolum * fVolume * m_sndBGM.nChannelVol / 100.0f
						/ 100.0);
				m_sndBGM.pPlayer.setVolume(fBgmVolume, fBgmVolume);
			}
			// change EFF`s volume
			for (int i = 0; i < 3; i++) {
				if (m_sndEFF[i].pPlayer != null) {
					float fEfVolume = m_nEFFVolum * fVolume * m_sndEFF[i].nChannelVol
							/ 100.0f / 100.0f;
					m_sndEFF[i].pPlayer.setVolume(fEfVolume, fEfVolume);
				}
			}
		}
		catch (Exception e) {
			Log.i("test", "setvolume exeption=" + e.getMessage());
		}

	}

	/**
	 * The first onProcess call that finds a 3D effect view hides the views behind it, clears the
	 * canvas, and sets m_isViewBackuped_3D to 2 so that this runs once. Child 265 is kept visible.
	 * When the view is gone, the hidden views come back and the marker returns to 0.
	 */
	public void check3DEffect(Canvas canvas) {
		GLSurfaceView vw3DEffect = m_pDisplay.m_vw3DEffect;
		if (vw3DEffect != null) {
			if (m_isViewBackuped_3D == 0) {
				int nViewTag = (Integer) vw3DEffect.getTag();
				m_pDisplay.hideViewBehindVideo(nViewTag);
				canvas.save();
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.restore();
				KDNode vwTextPanel = m_pDisplay.m_vwTextPanel;
				if (vwTextPanel != null && !vwTextPanel.getIsHidden()) {
					m_pDisplay.m_vwTextPanel.setIsHidden(false);
					KDNode vwReadMode = m_pDisplay.m_vwReadMode;
					if (vwReadMode != null) {
						vwReadMode.setIsHidden(false);
					}
				}
				KDNode child = m_pDisplay.getChild(265);
				if (child != null) {
					child.setIsHidden(false);
				}
				m_isViewBackuped_3D = 2;
			}
		}
		else if (m_isViewBackuped_3D != 0) {
			m_pDisplay.showViewOverVideo();
			m_isViewBackuped_3D = 0;
		}
	}

	public void checkCG(Vector params) {
		String strLabel = GlobalMacro.toStringAny(PARAM(params, 0));
		// Jumps only when exactly 104 event images have been released.
		if (m_database.getEVReleaseCount() == 104) {
			m_pScriptParser.gotoLabel(strLabel);
		}
	}

	/**
	 * True while the channel's player is playing and its position has not reached its duration. A
	 * missing player or an exception gives false.
	 */
	public boolean checkEFF(int cid) {
		try {
			if (m_sndEFF[cid].pPlayer != null) {
				if (m_sndEFF[cid].pPlayer.isPlaying()) {
					double duration = m_sndEFF[cid].pPlayer.getDuration();
					double position = m_sndEFF[cid].pPlayer.getCurrentPosition();
					if (duration > position) {
						return true;
					}
				}
				else {
					return false;
				}
			}
		}
		catch (Exception e) {

		}
		return false;
	}

	/**
	 * True only during the first half of the clip: a 4000 ms clip counts until position 2000.
	 */
	public boolean checkEFFHalf(int cid) {
		try {
			if (m_sndEFF[cid].pPlayer != null) {
				if (m_sndEFF[cid].pPlayer.isPlaying()) {
					double duration = m_sndEFF[cid].pPlayer.getDuration();
					double position = m_sndEFF[cid].pPlayer.getCurrentPosition();
					if (duration / 2 > position) {
						return true;
					}
				}
			}
		}
		catch (Exception e) {

		}
		return false;
	}

	public boolean checkGCServer() {
		return true;
	}

	public void checkPurchase() {

	}

	public boolean checkVOCPlaying() {
		boolean result = false;
		return result;
	}

	/**
	 * Follows the same pattern as check3DEffect for the movie player and keeps more overlays
	 * visible. The views come back once m_movPlayer is null, not when the player merely stops; an
	 * exception also brings them back.
	 */
	public void checkVideoPlay(Canvas canvas) {
		try {
			if (m_movPlayer != null && m_movPlayer.isPlaying()) {
				if (m_isViewBackuped == 0) {
					m_pDisplay.hideViewBehindVideo();
					canvas.save();
					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					canvas.restore();
					KDNode vwTextPanel = m_pDisplay.m_vwTextPanel;
					if (vwTextPanel != null) {
						vwTextPanel.setIsHidden(false);
						KDNode vwReadMode = m_pDisplay.m_vwReadMode;
						if (vwReadMode != null) {
							vwReadMode.setIsHidden(false);
						}
					}
					KDNode child = m_pDisplay.getChild(265);
					if (child != null) {
						child.setIsHidden(false);
					}
					KDNode phoneMovieView = m_pDisplay.phoneMovieView;
					if (phoneMovieView != null) {
						phoneMovieView.setIsHidden(false);
					}
					KDNode phoneAttachView = m_pDisplay.phoneAttachView;
					if (phoneAttachView != null) {
						phoneAttachView.setIsHidden(false);
					}
					KDNode dateView = m_pDisplay.m_dateView;
					if (dateView != null) {
						dateView.setIsHidden(false);
					}
					SpecialEffect specialEffect = m_pDisplay.m_specialEffect;
					if (specialEffect != null && specialEffect.timeleapLayer != null) {
						BGLayer[] bgBuf = m_pDisplay.m_BGBUF;
						if (bgBuf[7] != null) {
							bgBuf[7].setIsHidden(false);
							m_pDisplay.m_specialEffect.timeleapLayer.setIsHidden(false);
						}
						MASKLayer[] maskBuf = m_pDisplay.m_MASKBUF;
						if (maskBuf[2] != null) {
							maskBuf[2].setIsHidden(false);
						}
					}
					m_isViewBackuped = 2;
				}
			}
			else if (m_isViewBackuped != 0 && m_movPlayer == null) {
				m_pDisplay.showViewOverVideo();
				m_isViewBackuped = 0;
			}
		}
		catch (Exception e) {
			if (m_isViewBackuped != 0) {
				m_pDisplay.showViewOverVideo();
				m_isViewBackuped = 0;
			}
		}
	}

	/**
	 * A pack counts as valid only when the file exists and its length equals the size in
	 * GlobalMacro.gResourceData. The index is label + 4 for labels 0 and 1 and label + 5 from 2
	 * on, so pack 3 is checked against entry 8.
	 */
	public boolean checkVoicePak(int voiceLabel) {
		File file = new File(StoragePaths.rootPath
				+ String.format("voice%02d.pak", voiceLabel));
		if (!file.exists())
			return false;

		long fileSize = file.length();
		int nOffset = voiceLabel >= 2 ? 5 : 4;
		return fileSize == GlobalMacro.gResourceData[voiceLabel + nOffset];
	}

	public void clearGamePhase() {
		m_arrGamePhase.removeAllElements();
	}

	/**
	 * Ends an animation block. The view is redrawn with animation unless skipping, the pending
	 * values are cleared, and the read-letter mode set in runScriptCallback ends.
	 */
	public void commitAnimation(Vector params) {
		m_pDisplay.m_pEngine.isSkipping();
		m_pDisplay.redrawGameView(!m_pDisplay.m_pEngine.isSkipping());
		m_pDisplay.clearAnimateValues();
		m_bIsReadLetterMode = false;
	}

	public void copyBG(Vector params) {
		// Both slot numbers are 1-based in the script.
		int nFrom = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 0)))) - 1;
		int nTo = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 1)))) - 1;
		m_pDisplay.copyBG(nFrom, nTo);
	}

	public void copyCHA(Vector params) {
		int nFrom = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 0)))) - 1;
		int nTo = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 1)))) - 1;
		m_pDisplay.copyCHA(nFrom, nTo);
	}

	public void copyCHAPri(Vector params) {

	}

	public void downloadVoice(int voiceLabel) {

	}

	// return from a called script, or stop when nothing is left on the stack
	public void end(Vector params) {
		// Reads the keys "SciptName", "lineNumber" and "ScriptContent", spelled as here, from the
		// popped map; a null map means no call is pending and the script stops.
		HashMap map = m_pScriptParser.pop();
		if (map == null) {
			stopScript();
			return;
		}
		String strScript = GlobalMacro.toStringAny(map.get("SciptName"));
		Object lineNumber = map.get("lineNumber");
		Vector scriptContent = (Vector) map.get("ScriptContent");
		m_pScriptParser.loadScript(strScript, GlobalMacro.ObjectToInt(lineNumber), scriptContent);
	}

	public void endMovie(Vector params) {
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}


    /**
     * Routes a UI event code according to the phase on top of the phase stack. In auto or skip
     * mode, an event only resets the read mode mark, and events are dropped while the display
     * animates. Each phase reacts only to its own codes: message phases 7 and 8 advance, change
     * read mode or open the menu; load and save phases turn codes into slot numbers; store phases
     * close message views and move between phases; movie phases stop playback.
     */
    public void eventProcess(int nEvent) {
        int nPhase = getGamePhase();
        if(isAuto() || isSkipping()){
            m_pDisplay.setReadModeMark(0);
            return;
        }
        if(m_pDisplay.isAnimating()) {
            return;
        }
        switch (nPhase) {
            case 1: {
                switch (nEvent) {
                    case 28673: {
                        m_pDisplay.loadTitleView();
                        break;
                    }
                    case 30010: {
                        if (!GameRenderer.isNetworkAvailable()) {
                            setGamePhase(8000);
                            m_pDisplay.loadMessageView(17);
                        } else {
                            m_initCount = 2;
                            loadWebView("https://game.example/smapho/");
                        }
                        break;
                    }

                    default:
                        break;
                }
                break;
            }
            case 2: {
                m_pDisplay.titleEventProcess(nEvent);
                break;
            }
            case 3: {
                if(nEvent == 2306){
                    m_pDisplay.removeHelpView();
                }
                break;
            }
            case 4: {
                if(nEvent == 2562){
                    m_pDisplay.removeView(2560);
                }else if(nEvent == 2580){
                    m_pDisplay.reLayoutView();
                }
                break;
            }
            case 5:
            case 23: {
                // Codes from 28673 up are ignored here. The slot is the code minus 2820, so 2823
                // loads slot 3. Phase 5 passes false and phase 23 true as loadGameView's second
                // argument.
                if(nEvent >= 28673) return;
                if(nEvent == 2818){
                    m_pDisplay.removeView(2816);
                }else{
                    int SlotID = nEvent - 2820;
                    if(getGamePhase() == 5){
                        m_pDisplay.loadGameView(SlotID,false,false);
                    }else{
                        m_pDisplay.loadGameView(SlotID,true,false);
                    }
                }
                break;
            }
            case 6: {
                if(nEvent >= 28673) return;
                if(nEvent == 3074){
                    m_pDisplay.removeView(3072);
                }else{
                    // The slot is the code minus 3076, so 3079 saves slot 3 without bNeedShot, and
                    // the view then refreshes that slot.
                    int SlotID = nEvent - 3076;
                    saveGamePhase(SlotID,false);
                    m_pDisplay.refreshSaveView(SlotID);
                }
                break;
            }
            case 9: {
                switch (nEvent) {
                    case 2050:{
                        // The menu save writes slot 48 with bNeedShot true, the same slot AutoSave
                        // uses.
                        saveGamePhase(48,true);
                        break;
                    }
                    case 2051:{
                        m_pDisplay.loadSaveLoadView(2);
                        break;
                    }
                    case 2052:{
                        m_pDisplay.loadSaveLoadView(0);
                        break;
                    }
                    case 2053:{
                        m_pDisplay.loadSaveLoadView(1);
                        break;
                    }
                    case 2054:{
                        m_pDisplay.loadConfigView();
                        break;
                    }
                    case 2055:{
                        m_pDisplay.loadTipsView();
                        break;
                    }
                    case 2056:{
                        m_pDisplay.loadHelpView();
                        break;
                    }
                    case 2057:{
                        // Event 2057 stops the movie if one exists and starts a fresh game:
                        // loadStart(-1, true) sets up new game data instead of loading a slot.
                        if (m_movPlayer != null) {
                            try {
                                if (m_movPlayer.isPlaying()) {
                                    m_movPlayer.stopPlayback();
                                }
                                destroyMoviePlayer();
                            } catch (Exception e) {
                            }
                        }
                        loadStart(-1,true);
                        m_pDisplay.transitionFade(0.5);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 13: {
                switch (nEvent) {
                    case 3586: {
                        loadWebView("https://game.example/smapho/");
                        break;
                    }
                    case 3587: {
                        loadWebView("http://www.apps.example/touch/");
                        break;
                    }
                    case 3588: {
                        loadWebView("https://play.google.com/store/apps/developer?id=Example+Studio&hl=jahttps://play.google.com/store/apps/developer?id=Example+Studio&hl=ja");
                        break;
                    }
                    case 3589: {
                        loadWebView("https://market.android.com/developer?pub=Example+Developer");
                        break;
                    }
                    case 3590: {
                        loadWebView("http://www.google.com");
                        break;
                    }
                    case 3592: {
                        m_pDisplay.removeInfoView();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 14: {
                if (nEvent == 5378) {
                    m_pDisplay.removeView(5376);
                }
                break;
            }
            case 15:
            case 29: {
                if (nEvent == 770) {
                    m_pDisplay.removeView(8448);
                } else if (nEvent == 28677) {
                    // A movie that has already stopped is only destroyed; a playing one is stopped
                    // first.
                    if (m_movPlayer != null) {
                        if (m_movPlayer.isPlaying() == false) {
                            destroyMoviePlayer();
                            return;
                        }
                        m_movPlayer.stopPlayback();
                        destroyMoviePlayer();
                    }
                }
                break;
            }
            case 16: {
                if (nEvent == 28677) {
                    if (m_movPlayer != null) {
                        m_movPlayer.stopPlayback();
                        destroyMoviePlayer();
                    } else {
                        destroyMoviePlayer();
                    }
                }
                break;
            }
            case 17: {
                if (nEvent == 5890) {
                    m_pDisplay.removeView(5888);
                }
                break;
            }
            case 18: {
                m_pDisplay.removeView(9984);
                break;
            }
            case 19: {
                if (nEvent == 30000) {
                    AlbumShow show = (AlbumShow) m_pDisplay.getDescentChild(5632);
                    if (show != null) {
                        show.closeShow();
                    }
                }
                break;
            }
            case 20: {
                if (nEvent == 9730) {
                    m_pDisplay.removeView(9728);
                }
                break;
            }
            case 21: {
                if (nEvent == 30000) {
                    CheckView j = (CheckView) m_pDisplay.getDescentChild(3328);
                    if (j != null) {
                        KDView jj = (KDView) j.getChild(3331);
                        if (jj != null) {
                            j.btnAction(jj);
                        }
                    }
                }
                break;
            }
            case 24: {
                if (nEvent == 12547) {
                    m_pDisplay.removeView(12544);
                }
                break;
            }
            case 25: {
                if (nEvent == 12802) {
                    m_pDisplay.removeView(12800);
                }
                break;
            }
            case 7:
            case 8: {
                switch (nEvent) {
                    case 28673: {
                        // Flag 2610, OBJFLAG_PHONEMANUALMODE, blocks advancing and read mode
                        // changes while it is set.
                        if (getFlag(2610)) {
                            return;
                        }
                        int mode = getGamePhase();
                        // In phase 7, which mes pushes, the key only sets m_bQuickRead. In phase 8
                        // it first shows a hidden text panel again; only the next key removes the
                        // voice, restores volumes, clears the panel unless variable 2305 is 1, and
                        // runs the script.
                        if (mode == 7) {
                            m_bQuickRead = true;
                        } else if (mode == 8) {
                            if (!m_pDisplay.m_vwTextPanel.getVisible()) {
                                m_pDisplay.m_vwTextPanel.setVisible(true);
                                return;
                            } else {
                                removeSound(2, 0);
                                changeSoundVol(true);
                                if (GlobalMacro.ObjectToInt(getValueForVariable(2305)) != 1) {
                                    m_pDisplay.clearTextPanel();
                                }
                                runScript();
                            }
                        }
                        break;
                    }
                    case 28674: {
                        if (getFlag(2610)) {
                            return;
                        }
                        // 28674, 28677 and 28676 set read mode marks 1, 2 and 3 and then resume
                        // the script timer.
                        m_pDisplay.setReadModeMark(1);
                        this.runScript();
                        break;
                    }
                    case 28677: {
                        if (getFlag(2610)) {
                            return;
                        }
                        m_pDisplay.setReadModeMark(2);
                        this.runScript();
                        break;
                    }
                    case 28676: {
                        if (getFlag(2610)) {
                            return;
                        }
                        m_pDisplay.setReadModeMark(3);
                        this.runScript();
                        break;
                    }
                    case 28678: {
                        if (nPhase == 8) {
                            m_pDisplay.m_vwTextPanel.setVisible(false);
                        }
                        break;
                    }
                    case 28679: {
                        if (nPhase == 8) {
                            m_pDisplay.loadTextLog();
                        }
                        break;
                    }
                    case 28675:
                    case 28682: {
                        if (getFlag(2610)) {
                            return;
                        }
                        if (nPhase == 8) {
                            // While a thread engine runs, the menu key clears flag 449 instead,
                            // which ends a Thd_WaitTIM wait in runScriptCallback. A playing movie
                            // also keeps the menu closed.
                            if (m_pSubThreadEngine != null && m_pSubThreadEngine.isRunning()) {
                                setFlag(449, false);
                                return;
                            }
                            try {
                                if (m_movPlayer != null && m_movPlayer.isPlaying()) {
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            stopAllSound();
                            m_pDisplay.saveIconData();
                            m_pDisplay.showGameMenu(true);
                        } else if (nPhase == 7) {
                            m_bQuickRead = true;
                        }
                    }
                    break;
                    default:
                        break;
                }
                break;
            }
            case 30: {
                if (nEvent == 30000) {
                    AlertView j = (AlertView) m_pDisplay.getDescentChild(13568);
                    if (j != null) {
                        KDView jj =  (KDView) j.getChild(1003);
                        if (jj != null) {
                            j.btnClick(jj);
                        }
                    }
                }
                break;
            }
            case 502: {
                if (nEvent == 28673) {
                    m_pDisplay.nextAttachView();
                }
                break;
            }
            case 503: {
                switch (nEvent) {
                    case 28673:
                    case 28678: {
                        m_pDisplay.phoneAttachView.scrollUP();
                        break;
                    }
                    case 28679: {
                        m_pDisplay.phoneAttachView.scrollDown();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 1002: {
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(4);
                }
                break;
            }
            case 1003: {
                if (nEvent == 70) {
                    this.m_nConTime = 0;
                    m_pDisplay.removeMessageView(1);
                    setGamePhase(1000);
                } else if (nEvent == 71) {
                    this.m_pDisplay.removeMessageView(0);
                }
                break;
            }
            case 1004: {
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(7);
                    setGamePhase(1005);
                    this.stopScript();
                } else if (nEvent == 71) {
                    if (m_bSuspend) {
                        this.returnPreview();
                    } else {
                        m_pDisplay.removeMessageView(0);
                        setGamePhase(1004);
                    }
                } else if (nEvent == 72) {
                    // Product 0 counts as pack 1, and pack 1 means delete voice01 to voice11.
                    if (m_nProductID == 0)
                        m_nVoicePak = 1;
                    else m_nVoicePak = m_nProductID;
                    if (m_nVoicePak == 1) {
                        // delete every voice pack
                        for (int i = 1; i < 12; i++) {
                            String file = StoragePaths.rootPath + String.format("voice%02d.pak", i);
                            File pakFile = new File(file);
                            pakFile.delete();
                        }
                        m_pDisplay.removeMessageView(12);
                        setGamePhase(1008);
                    } else {
                        // Only the selected pack is deleted. Pack 3, for example, gives
                        // "voice03.pak" under the root path.
                        String file = StoragePaths.rootPath + String.format("voice%02d.pak", m_nVoicePak);
                        File pakFile = new File(file);
                        pakFile.delete();
                        m_pDisplay.removeMessageView(12);
                        setGamePhase(1008);
                    }
                } else if (nEvent == 73) {
                    m_pDisplay.removeMessageView(0);
                    setGamePhase(1004);
                } else if (nEvent == 82) {
                    setGamePhase(30);
                    m_pDisplay.removeMessageView(82);
                } else if (nEvent == 83) {
                    setGamePhase(30);
                    m_pDisplay.removeMessageView(0);
                } else if (nEvent == 50) {
                    m_pDisplay.removeStoreView();
                }
            }
            break;
            case 1006: {
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(7);
                    setGamePhase(1005);
                } else if (nEvent == 71) {
                    if (m_bSuspend) {
                        returnPreview();
                    } else {
                        m_pDisplay.removeMessageView(0);
                        setGamePhase(1004);
                    }
                }
            }
            break;
            case 1007: {
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(10);
                    if (m_bSuspend) {
                        runScript();
                    } else {
                        setGamePhase(1004);
                    }
                }
            }
            break;
            case 1009: {
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(12);
                    setGamePhase(1008);
                } else if (nEvent == 71) {
                    m_pDisplay.removeMessageView(0);
                    if (m_bSuspend) {
                        runScript();
                    } else if (m_bTitle) {
                        setGamePhase(2);
                    } else {
                        setGamePhase(1004);
                    }
                }
            }
            break;
            case 1011:{
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(10);
                    if(m_bSuspend){
                        this.runScript();
                    }else if(m_bTitle){
                        setGamePhase(2);
                    }else{
                        setGamePhase(1004);
                    }
                }
            }
            break;
            case 1012:{
                if (nEvent == 70) {
                    this.m_nConTime=0;
                    this.m_pDisplay.removeMessageView(1);
                    setGamePhase(1000);
                } else if (nEvent == 71) {
                    m_pDisplay.removeMessageView(0);
                }

            }break;
            case 1013:{
                if (nEvent == 72) {
                    // Uses the same mapping as event 72 in phase 1004, but deletes nothing. The
                    // pack number is kept and phase 1008 follows.
                    int resumeID = 0;
                    if (m_nProductID == 0)
                        resumeID = 1;
                    else resumeID = m_nProductID;
                    m_nVoicePak=resumeID;
                    m_pDisplay.removeMessageView(12);
                    setGamePhase(1008);
                }else if (nEvent == 73) {
                    if (m_bSuspend) {
                        m_bVoiceRequest = true;
                        m_pDisplay.removeMessageView(0);
                        this.runScript();
                    } else {
                        m_pDisplay.removeMessageView(0);
                        if(getGamePhase()!=2){
                            setGamePhase(1004);
                        }
                    }
                }
            }break;
            case 8000:{
                if (nEvent == 80) {
                    m_pDisplay.removeMessageView(0);
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * Jumps to the label in the second parameter when the evaluated flag is clear. A null key does
     * nothing.
     */
    public void flagOffJump(Vector vParam) {
        Object eFlag = evaluate(GlobalMacro.toStringAny(PARAM(vParam, 0)));
        if (eFlag == null) return;
        int iFlag = GlobalMacro.ObjectToInt(eFlag);
        if (!m_database.getFlagWithKey(iFlag)) {
            Object Logh = PARAM(vParam, 1);
            String label = GlobalMacro.toStringAny(Logh);
            m_pScriptParser.gotoLabel(label);
        }
    }

    public void flagOffJump_MailReply(Vector vParam)
    {
        // Jumps when the mail lacks the reply bit 0x08.
        int iParam = ScriptHelper.evaluateIntParam(this, vParam, 0);
        int nMailIndex = iParam;

        if (!((m_database.mailFlag[nMailIndex] & 0x08)!=0))
        {
            Object Logh = PARAM(vParam, 1);
            String label = GlobalMacro.toStringAny(Logh);
            m_pScriptParser.gotoLabel(label);
        }
    }
    public void finishDownLoad(){}

	// binary search over the sorted script name table
	public int isSafeScript(String key){
		// Returns the index when the key is found, otherwise -(insertion point + 1), so a miss is
		// always negative; a name sorting between entries 3 and 4 gives -5. runScriptCallback only
		// tests the sign.
		int count = m_safeScriptCount;
		int first = 0;
		for (; first < count; ) {
			int it = (first + count) / 2;
			if (key.compareTo(m_safeScripts[it]) < 0) {
				count = it;
			} else if (key.compareTo(m_safeScripts[it]) > 0) {
				first = it + 1;
			} else {
				return it;
			}
		}
		return - (first+1);
	}
	
	public int isHalfSafeScript(String key){
		// Uses the same search and return values over m_halfSafeScripts.
		int count = m_halfSafeScriptCount;
		int first = 0;
		for (; first < count; ) {
			int it = (first + count) / 2;
			if (key.compareTo(m_halfSafeScripts[it]) < 0) {
				count = it;
			} else if (key.compareTo(m_halfSafeScripts[it]) > 0) {
				first = it + 1;
			} else {
				return it;
			}
		}
		return - (first+1);
	}

	public void flagOffJump_MailView(Vector paramVector) {
		// Jumps when the mail lacks the viewed bit 0x04. The flagOnJump_Mail methods below jump
		// when their bit is set: 0x01 received, 0x10 reply sent, 0x04 viewed.
		int mailIndex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		if ((this.m_database.mailFlag[mailIndex] & 4) == 0) {
			this.m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(this.PARAM(paramVector, 1)));
		}
	}
	
	/**
	 * Jumps when the evaluated flag is set; a null key does nothing.
	 */
	public void flagOnJump(Vector paramVector)  {
		Object flagKey = this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0)));
		if (flagKey == null) {
			return;
		}
		if (this.m_database.getFlagWithKey(GlobalMacro.ObjectToInt(flagKey))) {
			this.m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(this.PARAM(paramVector, 1)));
		}
	}

	public void flagOnJump_MailRecive(Vector paramVector) {
		int mailIndex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		if ((this.m_database.mailFlag[mailIndex] & 1) != 0) {
			this.m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(this.PARAM(paramVector, 1)));
		}
	}

	public void flagOnJump_MailReplySend(Vector paramVector) {
		int mailIndex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		if ((this.m_database.mailFlag[mailIndex] & 0x10) != 0) {
			this.m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(this.PARAM(paramVector, 1)));
		}
	}

	public void flagOnJump_MailView(Vector paramVector) {
		int mailIndex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		if ((this.m_database.mailFlag[mailIndex] & 4) != 0) {
			this.m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(this.PARAM(paramVector, 1)));
		}
	}

	public void getBGMPos(Vector paramVector) {
		// Stores the BGM position in ms in variable 2179. A BGM player must exist when this runs.
		this.setOnlyVarValue(2179, this.m_sndBGM.pPlayer.getCurrentPosition());
	}

	public int get5pbScoreFromServer(){
		return 0;
	} 
	public int getOwnScoreFromServer(){
		return 0;
	}	
	public boolean getAchievementInOffline(int e) {
		return true;
	}

	/**
	 * Returns the first product index whose purchaseState is not 2, or 12 when all twelve are 2.
	 */
	public int getBuyProduct() {
		for (int i = 0; i < 12; i++) {
			if (this.m_arrProductData[i].purchaseState != 2) return i;
		}
		return 12;
	}
	
	public boolean getBuyStatus(int e) {
		return true;
	}

	/**
	 * Read mode 1 is auto mode; isSkipping covers modes 2 and 3.
	 */
	public boolean isAuto(){
		if(this.m_nReadMode == 1){
			return true;	
		}
		return false;
	}
	public boolean getFlag(int key){
		return this.m_database.getFlagWithKey(key);
	}
	/**
	 * Returns the phase on top of the stack. A missing or empty stack reads as -1.
	 */
	public int getGamePhase() {
		if (this.m_arrGamePhase == null) return -1;
		if (this.m_arrGamePhase.size() != 0) {
			return GlobalMacro.ObjectToInt(this.m_arrGamePhase.lastElement());
		}
		return -1;
	}

	/**
	 * Returns the id's index in g_arrProductList, or -1. All twelve entries must be filled, as
	 * start does, or equals fails on a null entry.
	 */
	public int getIndexProductID(String e) {
		for ( int f = 0; f < 12; f++) {
			if (this.g_arrProductList[f].equals(e)) return f;
		}
		return -1;
	}

	public int getMessageLength(String a){	
		return 0;
	}

	/**
	 * Returns a value from 0 to range − 1, or 0 when range is 0 or less.
	 */
	public int getRandomInt(int range) {
		if (range <= 0) return 0;
		return (int)new Random().nextInt(range);
	}

	/**
	 * Writes a status, converted with boolToInt, into thread variable 7 for the script to test.
	 * Code 1 asks whether no voice is playing, 2 whether no BGM is playing, and 5 whether the
	 * engine is skipping; other codes write 0. An exception leaves the variable unchanged.
	 */
	public void getSystemStatus(Vector paramVector){
		boolean retB=true;
		int retI=0;
		try{
			int iParam = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(PARAM(paramVector, 0))));
			switch(iParam){
			case 1:
				if(this.m_sndVOC.pPlayer==null){
					retB=true;
				}else{
					retB = (this.m_sndVOC.pPlayer.isPlaying()?false:true);
				}
				retI=GlobalMacro.boolToInt(retB);
				break;
			case 2:
				if(this.m_sndBGM.pPlayer==null){
					retB=true;
				}else{
					retB = (this.m_sndBGM.pPlayer.isPlaying()?false:true);
				}
				retI=GlobalMacro.boolToInt(retB);
				break;
			case 5:
				retB=this.m_pDisplay.m_pEngine.isSkipping();
				retI=GlobalMacro.boolToInt(retB);
				break;
			}
			this.m_threadVariables.set(7, retI);
		}catch(Exception e){
		
		}
	}

	public Object getValueForVariable(int key) {
		return this.m_database.getValueForVar(key);
	}

	public void getVoicePos(Vector paramVector) {
		// Stores the voice position in variable 2172, the same variable playBGM2 resets to 0. A
		// voice player must exist when this runs.
		setOnlyVarValue(2172, this.m_sndVOC.pPlayer.getCurrentPosition());
	}
	
	public float getVolume(String soundName){
		// Names shorter than four characters have no family and play at full volume (100 percent,
		// the scale of volumeTable).
		if(soundName.length() < 4) return 100;
		float volume = 1.0f;
		Vector woman = new Vector();
		woman.add("ANA_");
		woman.add("INA_");
		woman.add("INC_");
		woman.add("MIX_");
		woman.add("STU_");
		woman.add("WOMA");
		
		// The family is the first four characters. A family listed in volumeTable uses its own
		// percent. Otherwise the six prefixes above use the "WOMAN" entry and all other names the
		// "MAN_" entry, which the default table sets to 70.
		String soundFamily = soundName.substring(0,4);
		Object target = volumeTable.get(soundFamily);
		if(target != null){
			volume = GlobalMacro.ObjectToFloat(target);
		}else{
			if(woman.contains(soundFamily)){
				volume = GlobalMacro.ObjectToFloat(volumeTable.get("WOMAN"));
			}else{
				volume = GlobalMacro.ObjectToFloat(volumeTable.get("MAN_"));
			}
		}
			
		return volume;
	}

	public void initBG(Vector paramVector) {
		int bgindex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		this.m_pDisplay.initBG(bgindex);
	}

	public void initCHA(Vector paramVector) {
		int chaindex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		this.m_pDisplay.initCHA(chaindex);
	}

	/**
	 * Resets per-game state before a new or loaded game: counters, message state, history, sounds,
	 * vibration, the phase stack and 100 zeroed thread variables. A thread engine is stopped and
	 * dropped. m_nAcVoice gets a random value from 0 to 11406.
	 */
	public void initGameValue() {
		this.m_pDisplay.m_iTouchCount = -1;
		this.m_pDisplay.m_nTouchTime = 0;
		this.m_bQuickRead = false;
		this.m_nMarkAct = 0;
		m_nVocTime = 0;
		this.m_bIsPlayVoc = false;
		this.m_bCommandRunning = false;
		this.m_bCommandRunningOnProcess = false;
		this.m_pDisplay.setReadModeMark(0);
		this.m_nTextX = 0;
		this.m_nTextY = 0;
		this.m_bText_fl = false;
		this.m_nActor = -1;
		this.m_nAcVoice = getRandomInt(11407);
		this.m_bStartLine = true;
		this.m_bUpdatePage = false;
		// m_stMess becomes null, and mes, mes2v and SetRevMes check for that before deleting the
		// previous voice file.
		this.m_stMess = null;
		this.m_arrHisMess.removeAllElements();
		if (this.m_strName != null){
			this.m_strName = null;
		}
		this.m_bScriptRunDisable = false;
		removeAllSound();
		// The ring's vibration goes with it (loadSound starts the loaded one again).
		stopVibration();
		clearGamePhase();
		
		m_threadVariables =  new Vector(100);
		for (int i = 0; i < 100; ++i)
			m_threadVariables.add(0);
		if(null != m_pSubThreadEngine){
			m_pSubThreadEngine.stopScript();
			m_pSubThreadEngine = null;
		}
		theadWaitStartTime = threadSleeepDuration = 0;
	}

	public void initProductDatas()
	{
		// Creates twelve empty product records, gives the first purchaseState 1, and then
		// initializes the billing manager.
		for (int i = 0; i < 12; ++i)
		{
			ProductData p = new ProductData();
			if (i == 0)	p.purchaseState = 1;
			m_arrProductData[i] = p;
		}
		BillingManager.getInstance().init();
	}

	public void initSE(Vector paramVector) {
		removeSound(1, GlobalMacro.ObjectToInt(this.PARAM(paramVector, 0)));
	}

	/**
	 * Frees the three effect channels and the voice, and leaves the BGM playing.
	 */
	public void initSound(Vector paramVector) {
		removeSound(1, 0);
		removeSound(1, 1);
		removeSound(1, 2);
		removeSound(2, 0);
	}

	public void initVoice(Vector paramVector) {
		removeSound(2, 0);
	}

	
	public boolean isExistWebView() {
		return ((this.m_webView != null) && (this.m_webView.getParent() != null));
	}

	/**
	 * True for any text parseInt accepts, including "-5". Hex such as "0x10" gives false, which is
	 * why evaluate checks for hex first.
	 */
	public boolean isInteger(String input) { 
		try { 
			Integer.parseInt(input); 
			return true; 
		} catch(Exception e) { 
			return false; 
		} 
	} 

	public boolean isRunning(){
		if(m_engineTimer==null)
			return false;
		return true;
	}

	/**
	 * Requires flag 3100. Skip type 2 also needs the current line to have been read before, while
	 * other types skip regardless.
	 */
	public boolean isSkipable(int skipType)
	{
		if (!this.getFlag(3100)) return false;
		if (skipType == 2){
			return this.m_pScriptParser.isHadReaded();
		}else
			return true;
	}

	public boolean isSkipping() {
		return (m_nReadMode == 2)||(m_nReadMode == 3);
	}

	/**
	 * True whenever a voice player object exists, whether it is playing or not.
	 */
	public boolean isVocPlaying() {
		if(this.m_sndVOC.pPlayer == null){
			return false;
		}
		return true;
	}

	// commands
	public void jump(Vector paramVector)  {
		String str0 =   GlobalMacro.toStringAny(PARAM(paramVector, 0));
		// "THIS" keeps the current script and moves to the label.
		this.m_pScriptParser.loadScript("THIS", str0, null);
	}

	public void label(Vector paramVector) {
	}
	
	public void loadBG(Vector paramVector) {
		// The slot is 1-based. A file name starting with "$W" is evaluated to the variable's text;
		// other names are passed as written.
		int bgindex = GlobalMacro.ObjectToInt(PARAM(paramVector, 0))-1;
		String paramFileName = GlobalMacro.toStringAny(PARAM(paramVector,1));
		if(paramFileName.startsWith("$W")){
			String eval = GlobalMacro.toStringAny(evaluate(paramFileName));
			this.m_pDisplay.loadBG(bgindex, eval);
		}else{
			this.m_pDisplay.loadBG(bgindex, GlobalMacro.toStringAny(PARAM(paramVector,1)));
		}
	}

	public void loadCHA(Vector paramVector) {
		int chaindex = GlobalMacro.ObjectToInt(this.PARAM(paramVector, 0))-1;
		this.m_pDisplay.loadCHA(chaindex, GlobalMacro.toStringAny(this.PARAM(paramVector,1)));
		
	}

	public boolean loadGamePhase(int index, boolean hadStartScript){
		// Loads the slot's data, then restores the saved display state with 1.0 as its argument,
		// and returns whether the load worked.
		boolean loadSuccess = this.m_database.loadGameData(index, hadStartScript);
		this.m_pDisplay.loadLastGameState(1.0d);
		return loadSuccess;
	}
	
	public void loadPhoneWebView(Point imgSize, int currentPhase) {
		// The URL is fixed. The handler receives the phase in arg1 and the image size in obj.
		m_strWebUrl = "http://www.google.com";

			Message m = new Message();
			m.what = 10;
			m.arg1 =  currentPhase;
			m.obj = (Object) imgSize;
			handler.sendMessage(m);
			return;
	
	}

	public void loadResume(){
		// Restores the save in slot 49, the slot mes and purchase write, and resumes the script
		// and sounds. A thread engine must exist, because its timer is stopped without a null
		// check.
		this.stopScript();
		this.m_pSubThreadEngine.stopScript();
		this.m_database.loadGameData(49,true);
		this.m_pScriptParser.loadParserState();
		this.runScript();
		this.loadSound();
	}

	/**
	 * Restarts the sounds whose parameters are saved in variables: BGM from 500, the ring from
	 * 504, vibration from 505, and effect channels 0 to 2 from 501 to 503. playBGM, playRing,
	 * playVibration and playSE store these parameters, and playSE keeps them only for looping
	 * effects. Empty vectors are skipped.
	 */
	public void loadSound() {
		Vector voice1 = (Vector)getValueForVariable(500);
		if(null!=voice1){
			playBGM(voice1);
		}

		Vector voice3 = (Vector)getValueForVariable(504);
		if(null!=voice3 && voice3.size()!=0){
			playRing(voice3);
		}

		Vector voice4 = (Vector)getValueForVariable(505);
		if(null!=voice4 && voice4.size()!=0){
			playVibration(voice4);
		}

		Vector voice5 = (Vector)getValueForVariable(501);
		if(null!=voice5 && voice5.size()!=0){
			playSE(voice5);
		}
		Vector voice6 = (Vector)getValueForVariable(502);
		if(null!=voice6 && voice6.size()!=0){
			playSE(voice6);
		}

		Vector voice2 = (Vector)getValueForVariable(503);
		if(null!=voice2 && voice2.size()!=0){
			playSE(voice2);
		}
	}

	/**
	 * Stops both engines and resets game values and the view. num −1 starts fresh data and returns
	 * false; any other value loads slot num and returns whether the load worked. Variable 2250 is
	 * emptied, the parser position restored, and the script and sounds restarted.
	 */
	public boolean loadStart(int num,boolean ifHideTitle) {
		this.stopScript();
		if(null != this.m_pSubThreadEngine){
			this.m_pSubThreadEngine.stopScript();
		}
		this.m_bTitle = false;
	 	this.m_bSuspend = true;
		this.initGameValue();
		this.m_pDisplay.resetGameView();
		boolean ret = true;
		if(num == -1){
			this.m_database.initGameData();
			ret = false;
		}else{
			ret = this.loadGamePhase(num,ifHideTitle);
		}

		this.setVarForKey(2250,new String("")); 
		this.m_pScriptParser.loadParserState();
		this.runScript();
		this.loadSound();
		return ret;
	}

	public void loadSystemScript(){
		macrosysLabelTable = new HashMap(1000);
		macrosysScript = GlobalMacro.getResourceText(GameRenderer.activity, "macrosys.src", "UTF-8");
		macrosys2Script = GlobalMacro.getResourceText(GameRenderer.activity, "macrosys2.src", "UTF-8");

		for (int i = 0; i < macrosysScript.size(); i++) {
			String lineString = macrosysScript.get(i).toString();
			if (lineString.startsWith("#label ")) {
				lineString = lineString.substring("#label ".length()).trim();
				macrosysLabelTable.put(String.format("macrosys:%s", lineString.toUpperCase()),i);
			}
		}
		
		for (int i = 0; i < macrosys2Script.size(); i++) {
			String lineString = macrosys2Script.get(i).toString();
			if (lineString.startsWith("#label ")) {
				lineString = lineString.substring("#label ".length()).trim();
				macrosysLabelTable.put(String.format("macrosys2:%s", lineString.toUpperCase()),i);
			}
		}
	}

	/**
	 * Shows the page in the game's web view (handler case 2). Its close button (case 3) rolls back
	 * the phase pushed here, back to the screen that opened it.
	 */
	public void loadWebView(String url){
		m_strWebUrl = url;
		setGamePhase(11);
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	public void lpUp() {
	}


	/**
	 * Shows one message line. The name before the marker goes through splitName and the text
	 * through splitMess. The message joins the history, phase 7 is pushed, the panel is drawn and
	 * the database committed. In auto mode it waits 100 ms per character and stops early when
	 * skipping begins. In phase 8, unless flag 2610 is set, a thread engine is running or a movie
	 * is playing, it saves slot 49.
	 */
	public void mes(Vector paramVector) {
		
		// The history is capped the same way as in SetRevMes, at 102 entries.
		if (m_arrHisMess.size() > 101) m_arrHisMess.remove(0);
		// remove the voice file kept for the previous message
		if (this.m_stMess != null) {
			String fileName = this.m_stMess.strVoc;
			if (fileName != null) {
				File file = new File(StoragePaths.rootPath + "voices/" +fileName+".sdt");
				file.delete();			
				
		}
		}
		
		this.m_stMess = new MESDATA();
		this.m_stMess.strName = splitName(GlobalMacro.toStringAny(this.PARAM(paramVector, 0)));
		// join all parameters back into one comma-separated message
		Object[] str = paramVector.toArray();
		int i=0;
		String allString="";
		for( i=0;i<str.length;i++){
			allString=allString + str[i].toString() + ",";
		}
		
		
		// The script parser split the line at commas, so the loop above joins the parameters back
		// with commas: "＠A＠「x" and "y」" become "＠A＠「x,y」".
		Object[]objs=new Object[]{allString.substring(0, allString.length() - 1)};  
		paramVector=new Vector(Arrays.asList(objs));
		// A message with no name marker keeps its full text; a named one keeps the part from "「"
		// on.
		if (this.m_stMess.strName.equals("")) {
			this.m_stMess.strMes = GlobalMacro.toStringAny(this.PARAM(paramVector, 0));
		} else {
			this.m_stMess.strMes = splitMess(GlobalMacro.toStringAny(this.PARAM(paramVector, 0)));
		}
		this.m_arrHisMess.add(this.m_stMess);
		this.m_strName = this.m_stMess.strName;
		this.m_nTextX = 0;
		this.m_nTextY = 0;
		this.setGamePhase(7);
		this.m_pDisplay.makeTextPanel();
		
		this.playVOC(null);
		m_pDisplay.messageDisplay((int)(m_messageSpeed*0.9));
		this.m_database.commitDataBase();
		
		m_bPhoneAutoDisable = getFlag(2623);
		setFlag(2623, false);
		
		if (isAuto()) {
			int length = this.m_stMess.strMes.length();
			while (length > 0 && !isSkipping()) {
				try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
				length--;
			}
		}
		
		int phase = getGamePhase();
		if(getFlag(2610)){
			return;
		}
		if(phase == 8){	
			if(this.m_pSubThreadEngine != null){
				if(this.m_pSubThreadEngine.isRunning()){
					return;
				}
			}
			try{
				if(this.m_movPlayer!=null){
					if(this.m_movPlayer.isPlaying()){
						return;
					}
				}
					
			}catch(Exception e){
				
			}
		this.m_pDisplay.m_pEngine.saveGamePhase(49,true);
		}
		
		}


    public void mes2v(Vector param) {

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


        temp = temp.substring(0, temp.length() -1);


        param = new Vector<Object>(Arrays.asList(param_array[0], param_array[1], param_array[2], temp));

        m_stMess = new MESDATA();
        m_stMess.strVoc = GlobalMacro.toStringAny(PARAM(param, 0));
        m_stMess.strName = splitName(GlobalMacro.toStringAny(PARAM(param, 3)));
        m_stMess.strMes = splitMess(GlobalMacro.toStringAny(PARAM(param, 3)));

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

        if (getGamePhase() == 1013) {
            m_database.commitDataBase();
            stopScript();
            return;
        }

        m_pDisplay.messageDisplay((int)(m_messageSpeed * 0.9));

        m_database.commitDataBase();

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
        runBGMCommand runnable = new runBGMCommand(this, strSound, nChannelVol);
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
        if (!strSound.endsWith("nl") && !strSound.endsWith("st")) {
            strSound = strSound+  "nl";
        }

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
            float number = (float)((float)m_nBGMVolum * ((float)m_sndBGM.nChannelVol) / 100.0f / 100.0);
            m_sndBGM.pPlayer.setVolume(number, number);
        }
        else {
            setOnlyVarValue(1083, 0);	//initFade=0にしておく
            HashMap dic = new HashMap();
            float targetVolume = (float)((float)m_nBGMVolum * ((float)m_sndBGM.nChannelVol) / 100.0f / 100.0);

            dic.put("player", m_sndBGM.pPlayer);
            dic.put("start", 0);
            dic.put("target", targetVolume);
            dic.put("fadeTime", time);
            m_sndBGM.pPlayer.setVolume(0, 0);
            fadeVolumeCallBack selector = new fadeVolumeCallBack(this, dic);
            new Thread(selector).start();
        }

        try {
            try (FileInputStream fiss = new FileInputStream(wavName)) {
                FileDescriptor fd       = fiss.getFD();
                m_sndBGM.pPlayer.setDataSource(fd);
            }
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

        setOnlyVarValue(2194, strLower);
        if (strTrack.equals("bgm54nl")) {
            strTrack = "bgm54st";
        }
        if(strTrack.equals("bgm50nl")){
            strTrack = "bgm50st";
        }

        m_database.setBGMFlag(strTrack);

        int msecond = m_sndBGM.pPlayer.getDuration();

        setOnlyVarValue(2172, 0);
        setOnlyVarValue(2171, (int) (msecond / 1000));
        return true;
    }

    public boolean playEFF(String strName, int nLevel, int nSeCh, boolean loop) {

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

            fadeVolumeCallBack selector = new fadeVolumeCallBack(this, dic);
            setOnlyVarValue(1084, 0);	//initFade=0にしておく
            selector.run();
        }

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

    public boolean playMovie(String m_movieName, boolean bFade, int _layer, int _repeat) {

        try {
            convertMovie(m_movieName);
        }catch (Exception exception) {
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
        if (m_bInterruptMes) {
            return;
        }

        checkVideoPlay(g);

        check3DEffect(g);

        g.save();
        // フルスクリーン表示
        g.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        g.restore();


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
                m_pDisplay.stopCHRAnimation();
            } catch (Exception exception) {
                Log.i("test", "Mediaplayer pause=" + exception.getMessage());
            }
        }
    }

    public void phoneMailClear(Vector param) {
        // mailFlag
        int i = 0;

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
            int pos = new Random().nextInt(len<=0 ? 1 : len) + 1;
            path = GlobalMacro.toStringAny(PARAM(param, pos));
        }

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

        setVarForKey(504, param);
    }

    public void playVibration(Vector param) {
        if (param.size() == 0) {
            return;
        }
        // The evaluated parameter is playVib's type; the parameters are kept under 505, which
        // loadSound plays again and removing channel 2 clears with the ring's 504.
        playVib(ScriptHelper.evaluateIntParam(this, param, 0));
        setVarForKey(505, param);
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
	
	
	public void purchase(Vector param) {
     	m_nProductID = GlobalMacro.ObjectToInt(PARAM(param,0));
    	if (m_nProductID == 1) return;
    	
     	m_pScriptParser.setParserState();
      	m_database.commitDataBase();  //save database progress
      	saveGamePhase(49,true);
      	
      	m_strProductID = "steins_chapter_all";
      
      	//purchase is not completed
      	if (! m_resourcedownloader.checkPurchase(m_strProductID)) {
      		stopScript();
      		setGamePhase(217);
      		m_pDisplay.setReadModeMark(0);
      	}else if (ResourceDownloader.m_bDownLoadSkip) { 
      		ResourceDownloader.m_bDownLoadSkip = false;
      	}else if (! m_resourcedownloader.checkVoicePak(m_nProductID)) {	   
      		//voice item is not completed
      		setGamePhase(217);
      		m_nDownloadPhase = 0;
      		stopScript();
      		m_pDisplay.setReadModeMark(0);    
      	}
	}
	
	public void reloadDatabase() {
		m_database.getDatabaseData();
	}
	
	public void removeAllSound() {	
		removeSound(0, 0);
		
		removeSound(1, 0);
		removeSound(1, 1);
		removeSound(1, 2);
		
		removeSound(2, 0);
	}
	
	
	public void removePhoneWebView() {
		Message message1 = new Message();
		message1.what = 11;
		handler.sendMessage(message1);
	}
	
	public void removeSound(int nType, int channel) {
		try {
			switch (nType) {
			case 0: // BGM
				if (m_sndBGM.pPlayer != null){
					m_sndBGM.isValid =false;
					try{
						m_sndBGM.pPlayer.stop();
					}catch(Exception e){
						Log.i("test", "Mediaplayer stop="+e.getMessage());
					}
					m_sndBGM.pPlayer.release();
					m_sndBGM.pPlayer = null;
				}
				if (m_sndBGM.strSound != null) {
					m_sndBGM.strSound = null;
				}
				m_sndBGM.nChannelVol = 100;
				
				setVarForKey(500, new Vector());   //set variant
				break;
			case 1: // sound effect
				if (m_sndEFF[channel].pPlayer != null) {
	
					m_sndEFF[channel].pPlayer.stop();
					m_sndEFF[channel].pPlayer.release();
					m_sndEFF[channel].pPlayer = null;
				}
				if (m_sndEFF[channel].strSound != null) {
					m_sndEFF[channel].strSound = null;
				}
				m_sndEFF[channel].nChannelVol = 100;
				m_sndEFF[channel].bLoop = false;
			
				setVarForKey(501+channel, new Vector()); //set variant
				if (channel == 2) {
					setVarForKey(504, new Vector());
					setVarForKey(505, new Vector());
				}
				break;
			case 2: // voice
				if (m_sndVOC.pPlayer == null) break;
								
				m_pDisplay.stopCHRAnimation();
					
				try{
					m_sndVOC.pPlayer.stop();
					m_sndVOC.pPlayer.release();
					m_sndVOC.pPlayer = null;
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			};
		}catch (IllegalStateException e) {
			Log.i("mediaplayer", "removeSound="+e.getMessage());
		}
	}
	
	public void removeWebView() {
		Message message = new Message();
		message.what = 3;
		handler.sendMessage(message);
	}
	
	public void resetEFFLoop(int nChannel) {
		if (m_sndEFF[nChannel].pPlayer != null) m_sndEFF[nChannel].pPlayer.setLooping(false);
	}
	
	public int resetFlag(Vector param) {
		Object key = PARAM(param,0);
		if ( !GlobalMacro.toStringAny(key).startsWith("(") && !GlobalMacro.toStringAny(key).startsWith("$") ) {
			key = m_database.getMacroValue(GlobalMacro.toStringAny(key));
		}else{
			key = evaluate(GlobalMacro.toStringAny(key));	// get evaluate value
		}
		if (	m_database.setFlag( key, false )
			&& isRequireKDProcess( 1, key) ) {
			
			m_needAssignType = 1;
			m_needAssignKey = key;
			m_needAssignFlagValue = false;
			return 1;
		}
		return 0;
	}
	
	public void resetFlag_MailRecive(Vector param) {
		int nIndex = ScriptHelper.evaluateIntParam(this, param, 0);
		m_database.mailFlag[nIndex] = (byte) (m_database.mailFlag[nIndex] & ~0x01);	//MAILFLAG_RECIEVED 0x1
		m_database.setUnreadMail(this, nIndex);
	}
	
	public void resetFlag_MailRecive_All(Vector param) {
		for (int i=0; i<=645; i++) {
			m_database.mailFlag[i] = (byte) (m_database.mailFlag[i] & ~0x01);	//MAILFLAG_RECIEVED
		}
		m_database.setUnreadAllMail(this);
	}

	public void resetFlag_MailReply(Vector param) {
		int nIndex = ScriptHelper.evaluateIntParam(this, param, 0);
		m_database.mailFlag[nIndex] = (byte) (m_database.mailFlag[nIndex] & ~0x08);	//MAILFLAG_REPLED 0x08
	}
	
	public void resetFlag_MailReplySend(Vector param) {
		int nIndex = ScriptHelper.evaluateIntParam(this, param, 0);
		m_database.mailFlag[nIndex] = (byte) (m_database.mailFlag[nIndex] & ~0x10);	//MAILFLAG_REPLEYSEND 0x10
	}
	
	public void resetFlag_MailTrigger(Vector param) {
		int nIndex = ScriptHelper.evaluateIntParam(this, param, 0);
		m_database.mailFlag[nIndex] = (byte) (m_database.mailFlag[nIndex] & ~0x02);	//MAILFLAG_TRIGGER 0x2
	}
	
	public void resetFlag_MailTrigger_All(Vector param) {
		for (int i=0; i<=645; i++) {
			m_database.mailFlag[i] = (byte) (m_database.mailFlag[i] & ~0x02);	//MAILFLAG_TRIGGER
		}
	}
	
	public void resetFlag_MailView(Vector param) {
		int nIndex = ScriptHelper.evaluateIntParam(this, param, 0);
		m_database.mailFlag[nIndex] = (byte) (m_database.mailFlag[nIndex] & ~0x04);	//MAILFLAG_VIEWED 0x4
		m_database.setUnreadMail(this, nIndex);
	}

	public void resumeAllSound() {
		resumeSound(0 , 0);
		
		resumeSound(1, 0);
		resumeSound(1, 1);
		resumeSound(1, 2);
		
		resumeSound(2, 0);
	}
	
	public boolean resumeSound(int nType, int nChannel) {

		if (nType == 0){ // BGM
			if (m_sndBGM.pPlayer != null){
				try{
					m_sndBGM.pPlayer.start();
				}catch(Exception e){
					Log.i("test", "Mediaplayer start="+e.getMessage());
				}
				m_sndBGM.isValid =true;
				return true;
			}
			else{
				if (m_sndBGM.strSound == null) return false;
				return playBGM(m_sndBGM.strSound, (int)m_sndBGM.nChannelVol);
			}
		}else if (nType == 1) { // sound effect
			if (m_sndEFF[nChannel].pPlayer != null){
				try {
					m_sndEFF[nChannel].pPlayer.start();
				}catch(IllegalStateException e){
					 Log.i("EFF", "resume sound eff="+e.getMessage());
				}
			}
			else{ 
				if (m_sndEFF[nChannel].strSound == null)   return false;
				if (m_sndEFF[nChannel].bLoop == false)   return false;
				String strPath = StoragePaths.rootPath + "sounds/" + m_sndEFF[nChannel].strSound + ".sdt";
	    		File file = new File(strPath);  
	    		if (file.exists()== false) {
	    			return false;
	    		}else {
	    			m_sndEFF[nChannel].pPlayer = new MediaPlayer();
			        FileInputStream fis;
			        try
			        {
			            FileDescriptor fd = null;
			            fis = new FileInputStream(strPath);
			            fd = fis.getFD();
			            m_sndEFF[nChannel].pPlayer.setDataSource(fd);
			        }
			        catch (Exception e) 
			        { 
			            e.printStackTrace(); 
			        }
			        float vol = (float)((double)((double)(m_nEFFVolum * m_sndEFF[nChannel].nChannelVol / 100.0f)/100.0));
			        m_sndEFF[nChannel].pPlayer.setVolume(vol, vol);
			        if (m_sndEFF[nChannel].bLoop) m_sndEFF[nChannel].pPlayer.setLooping(true);            
			        try 
			        {
			            m_sndEFF[nChannel].pPlayer.prepare();
			        }
			        catch (Exception e) 
			        { 
			            e.printStackTrace(); 
			        }
			        
			    	m_sndEFF[nChannel].pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying(this));
			    	m_sndEFF[nChannel].pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur(this));
			    	try {
						 m_sndEFF[nChannel].pPlayer.start();
					}catch(Exception e){
						Log.i("test", "Mediaplayer start="+e.getMessage());
					}
			       return true;
	    		}
			}
		 }else if (nType == 2) { // voice

			// start CHR ANIMATE
    		if (m_sndVOC.pPlayer != null) {
    			m_pDisplay.startCHRAnimation();

    			try{
    				m_sndVOC.pPlayer.start();
    			}catch(Exception e){
    				Log.i("test", "Mediaplayer start="+e.getMessage());
    			}
    		}
		}
		return true;
	}
	
	public void resumeVoc() {
		if (m_sndVOC.pPlayer != null) {
			try{
				 m_sndVOC.pPlayer.start();
			}catch(Exception e){
				Log.i("test", "Mediaplayer start="+e.getMessage());
			}
		}
	}

	public void returnPreview(){
		removeAllSound();
		loadStart(-1, true);
		m_pDisplay.transitionFade(1.0);
		clearGamePhase();
		setGamePhase(1);
	}
	
	public void runBGMSeekCallback(){  // rewinds the BGM once its position has passed the end
		if (m_sndBGM == null || m_sndBGM.isValid == false) return;
		
		if (m_sndBGM.pPlayer != null){
			try{
				Log.i("test", String.format("cur=%d dur=%d", m_sndBGM.pPlayer.getCurrentPosition(), m_sndBGM.pPlayer.getDuration()));
				if (m_sndBGM.pPlayer.getCurrentPosition() > m_sndBGM.pPlayer.getDuration()){
					m_sndBGM.pPlayer.seekTo(0);
				}
			}catch(Exception e){
				Log.i("LOOP", " "+e.getMessage());
			}

		}
		
	}
	
	public void runScript() {
		if (m_engineTimer == null) {
			m_engineTimer = new Timer();
			m_engineTimer.schedule(new runScriptCallbackTimer(this), 0, 1);
		}
	}
	
	public void runScriptCallback() {
		if (m_nWaitCount > 0) { m_nWaitCount--; return; }
		if (m_bScriptRunDisable || m_bCommandRunning || m_bCommandRunningOnProcess) return;
		
		if (theadWaitStartTime != 0) {
			if ( ! (getFlag(449)) ) {
				theadWaitStartTime = 0;
				threadSleeepDuration = 0;
			}
			if (Calendar.getInstance().getTime().getTime()-theadWaitStartTime < threadSleeepDuration * 1000) return;
		}
		
		if (m_pScriptParser.m_strCurrentScriptName.equals("SG06_23")
				&& m_pScriptParser.m_strCurrentCommand.startsWith("#CalcMove SW_BG3POSY_OFS") ) {
			m_bIsReadLetterMode = true;
		}
	
		
		GlobalMacro.logToFile(String.format("%s(%d)=%s", m_pScriptParser.m_strCurrentScriptName, m_pScriptParser.m_nCurrentLine, m_pScriptParser.m_strCurrentCommand));

		m_parseResult = m_pScriptParser.parseCommand(m_pScriptParser.m_strCurrentCommand);
		if (m_parseResult == null){
			if (this != m_pDisplay.m_pEngine){
				m_database.commitDataBase();  
			}
			stopScript();
			return;
		}	
		if (m_bPhoneAutoDisable) {
			m_bPhoneAutoDisable = false;
			 setFlag(2612, true);
		}
		
		String fName = COMMAND(m_parseResult);
		String selector = fName.substring(1);

		boolean findfunc = true;
        m_currentMethod = null;
		try {
            m_currentMethod = getClass().getDeclaredMethod(selector, Vector.class);
        } catch (Exception e) {
        	findfunc = false;
        	e.printStackTrace();
        }
		
        if (findfunc) {
	        m_shareCurrentScript = m_pScriptParser.m_strCurrentCommand;
	        m_needAssignType = -1;
	        m_parseResult.remove(0);
	        
	        if (isHalfSafeScript(selector) >= 0) {
	        	// called directly
				try {
					if ( GlobalMacro.ObjectToInt(m_currentMethod.invoke(this, m_parseResult)) != 0) {
						// not finished yet, continue in runScriptOnProcess
						m_bCommandRunningOnProcess = true;
						return ;
					}else {
						m_pScriptParser.nextLine();
						return ;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return ;
				} 
	        }else if( isSafeScript(selector) < 0 ){
	        	// let runScriptOnProcess call it
		        m_bCommandRunningOnProcess = true;
		        return ;
	        }else {
	        	// run the command through runCommand
	        	m_bCommandRunning = true;
	            if (! shouldRunOnMainThread(fName)) {
	            	m_pScriptParser.setParserState();
	            }
	            HashMap map = new HashMap();
	            map.put("selector", selector);
	            map.put("param", m_parseResult);
	            runCommand command = new runCommand(this, map);
	        	command.run();
	        }
        }       
        m_pScriptParser.nextLine();
	}
	
	public void runScriptOnProcess() {
		if (m_bCommandRunningOnProcess) {
			if (m_needAssignType != -1) {
				if (m_needAssignType == 0) {
					scriptVariableChanded(m_needAssignKey, m_needAssignValue);
				}else {
					scriptFlagChanged(m_needAssignKey, m_needAssignFlagValue);
				}
			}else {
				m_pDisplay.m_pCurrentEngine = this;
				try{
					 m_currentMethod.invoke(this, m_parseResult);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			m_pScriptParser.nextLine();
			m_bCommandRunningOnProcess = false;
		};
	}
	
	public void runscript(Vector param) {
		m_pDisplay.m_pEngine.runScript();
	}
	
	@SuppressWarnings("unchecked")
	public void saveGameOption() {
		m_database.gameOption.put("BGVolume",m_nBGMVolum);
		m_database.gameOption.put("SEVolume",m_nEFFVolum);
		m_database.gameOption.put("VoiceVolume", m_nVOCVolum);
		m_database.gameOption.put("MessageSpeed", m_messageSpeed);
		m_database.gameOption.put("SkipModeInPhoneTrigger", m_fPhoneTrigger);
		m_database.gameOption.put("AdjustVolume", m_fAdjustVolume);
		m_database.gameOption.put("TipsInfoDisplay", m_fTipsInfo);
		m_database.gameOption.put("SensorDetect", m_fSensorDetect);
		m_database.gameOption.put("QuickSave1", m_fAutoSaveForScene);
		m_database.gameOption.put("QuickSave2", m_fAutoSaveForPhoneCall);
		m_database.gameOption.put("QuickSave3", m_fAutoSaveForNewMail);
		m_database.gameOption.put("CharaVolumes", volumeTable);
		m_database.gameOption.put("ScreenMode", m_nScreenMode);
	}


    private static final int OBJFLAG_HIDECOMMA = 1205;//隐藏"」"
    private static final int OBJFLAG_START3DEFFECT = 2470;//播放3d效果
    private static final int OBJFLAG_WIPE = 2472;//播放特效WIPE
    private static final int OBJFLAG_OPENPHONE = 2600;//开关电话打开按钮
    private static final int OBJFLAG_STOPVIBRATION = 2604;//震动
    private static final int OBJFLAG_DATEVIBRATION = 2605;//刷新时间后停止震动
    private static final int OBJFLAG_PHONEMANUALMODE = 2610;//电话手动模式
    private static final int OBJFLAG_RUNSCRIPT = 2611;//继续执行脚本
    private static final int OBJFLAG_PHONETRIGGER = 2612;//禁用电话触发
    private static final int OBJFLAG_DISPDATE = 2616;//显示时间值
    private static final int OBJFLAG_DISPDATEEFFECT = 2617;//显示日期动效
    private static final int OBJFLAG_CHANGCOMMATYPE = 2620;//改变"」"类型

    private static final int OBJFLAG_BG1 = 2400;//背景1
    private static final int OBJFLAG_BG2 = 2401;//背景2
    private static final int OBJFLAG_BG3 = 2402;//背景3
    private static final int OBJFLAG_BG4 = 2403;//背景4
    private static final int OBJFLAG_BG5 = 2404;//背景5
    private static final int OBJFLAG_BG6 = 2405;//背景6
    private static final int OBJFLAG_BG7 = 2406;//背景7
    private static final int OBJFLAG_BG8 = 2407;//背景8

    private static final int OBJFLAG_CHA1 = 2410;//立绘1
    private static final int OBJFLAG_CHA2 = 2411;//立绘2
    private static final int OBJFLAG_CHA3 = 2412;//立绘3
    private static final int OBJFLAG_CHA4 = 2413;//立绘4
    private static final int OBJFLAG_CHA5 = 2414;//立绘5
    private static final int OBJFLAG_CHA6 = 2415;//立绘6
    private static final int OBJFLAG_CHA7 = 2416;//立绘7
    private static final int OBJFLAG_CHA8 = 2417;//立绘8


    private static final int OBJVAR_DATE = 430;//改变时间
    private static final int OBJVAR_CLEARTEXTPANEL = 2305;//清理对话框
    private static final int OBJVAR_CHANGEBACKPANEL = 2329;//改变背景遮罩颜色
    private static final int OBJVAR_CHANGEBACKPANELALPHA = 2330;//改变背景透明度

    private static final int OBJVAR_CHANGEBACKPANELPRI= 2331;//改变背景临时遮罩优先度

    private static final int OBJVAR_CHANGEBACKPANEL83 = 2336;//改变背景遮罩颜色
    private static final int OBJVAR_CHANGEBACKPANELALPHA83 = 2337;//改变背景透明度
    private static final int OBJVAR_CHANGEBACKPANELPRI83 = 2338;//改变背景临时遮罩优先度

    private static final int OBJVAR_CHANGEBACKPANEL3 = 2343;//改变背景遮罩颜色
    private static final int OBJVAR_CHANGEBACKPANELALPHA3 = 2344;//改变背景透明度
    private static final int OBJVAR_CHANGEBACKPANELPRI3 = 2345;//改变背景临时遮罩优先度

    private static final int OBJVAR_FEATHERINGLAYER = 2354;//羽化层

    // 背景重绘 / 背景遮罩，每层间隔20
    private static final int OBJVAR_REDRAWBG = 2408;
    private static final int OBJVAR_LOADBGMASK = 2414;

    // 立绘相关变量，每个立绘间隔20
    private static final int OBJFLAG_DISPLAYEFFECT = 2610;
    private static final int OBJVAR_LOADPOSE = 2611;
    private static final int OBJVAR_LOADFACE = 2612;
    private static final int OBJVAR_LOADMASK = 2613;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYEFFECT43 = 2630;
    private static final int OBJVAR_LOADPOSE43 = 2631;
    private static final int OBJVAR_LOADFACE43 = 2632;
    private static final int OBJVAR_LOADMASK43 = 2633;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYEFFECT75 = 2650;
    private static final int OBJVAR_LOADPOSE75 = 2651;
    private static final int OBJVAR_LOADFACE75 = 2652;
    private static final int OBJVAR_LOADMASK75 = 2653;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYEFFECT69 = 2670;
    private static final int OBJVAR_LOADPOSE69 = 2671;
    private static final int OBJVAR_LOADFACE69 = 2672;
    private static final int OBJVAR_LOADMASK69 = 2673;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYEFFECT58 = 2690;
    private static final int OBJVAR_LOADPOSE58 = 2691;
    private static final int OBJVAR_LOADFACE58 = 2692;
    private static final int OBJVAR_LOADMASK58 = 2693;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYEFFECT51 = 2710;
    private static final int OBJVAR_LOADPOSE51 = 2711;
    private static final int OBJVAR_LOADFACE51 = 2712;
    private static final int OBJVAR_LOADMASK51 = 2713;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYMOVIE = 2730;
    private static final int OBJVAR_MOVIEFILENUM = 2731;
    private static final int OBJVAR_MOVIEFACE = 2732;
    private static final int OBJVAR_MOVIEMASKMODE = 2733;

    private static final int OBJFLAG_DISPLAYMOVIE43 = 2750;
    private static final int OBJVAR_MOVIEFILENUM43 = 2751;
    private static final int OBJVAR_MOVIEFACE43 = 2752;
    private static final int OBJVAR_MOVIEMASKMODE43 = 2753;

    private static final int OBJVAR_MOVIEPRI = 2883;
    private static final int OBJVAR_MOVIEALPHA = 2884;


    private static final int OBJFLAG_SPECIALEFFECT = 3270;//特殊效果
    private static final int OBJFLAG_SPECIALEFFECTMODE = 3271;//特殊效果类型
    private static final int OBJVAR_SPECIALEFFECTPRI = 3272;//优先度
    private static final int OBJVAR_SPECIALEFFECTALPHA = 3273;//透明度
    private static final int OBJVAR_SPECIALEFFECTFADETIME = 3274;//大小

    private static final int OBJVAR_MAILDISPLINE = 3313;//mail行数
    private static final int OBJVAR_MAILDISPLINE43 = 3318;//mail行数

    private static final int OBJVAR_PHONEMODE = 3312;//phone
    private static final int OBJVAR_PHONEPRI = 3342;//phone优先度

    private static final int OBJVAR_MAILMODE = 3302;//mail
    private static final int OBJVAR_PHONEMOVIEALPHA = 3351;
    private static final int OBJVAR_ATTACHALPHA = 3334;//mail
    private static final int OBJVAR_ATTACHALPHA43 = 3352;//mail
    private static final int OBJVAR_ATTACHPRI = 3335;//mail
    private static final int OBJVAR_ATTACHMODE = 3336;//mail
    private static final int OBJVAR_ATTACHMODE43 = 3353;//mail
    private static final int OBJVAR_ATTACHMODE69 = 3355;//mail

    public void saveGamePhase(int saveIndex, boolean bNeedShot) {

        byte[] tmpMailFlag = new byte[646];
        boolean[] tmpAddressBook = new boolean[13];

        Hashtable tmpSystemVariables = (Hashtable) (m_database.systemVariables
                .clone());

        Hashtable tmpSystemFlags = (Hashtable) (m_database.systemFlags.clone());

        Hashtable tmpScriptVariables = (Hashtable) (m_database.scriptVariables
                .clone());

        Hashtable tmpScriptFlags = (Hashtable) (m_database.scriptFlags.clone());

        Stack tmpScriptRunStack = (Stack) (m_database.scriptRunStack
                .clone());

        String tmpCurrentScriptName = new String(m_database.currentScriptName);

        int tmpCurrentScriptLine = m_database.currentScriptLine;

        ArrayList tmpCallActivedAddress = (ArrayList) m_database.callActivedAddress
                .clone();
        ArrayList tmpSendActivedAddress = (ArrayList) m_database.sendActivedAddress
                .clone();
        boolean tmpRandomMailActive = m_database.randomMailActive;
        int tmpRandomMailAccount = m_database.randomMailAccount;

        GlobalMacro.memcpy(tmpAddressBook, m_database.addressBook, 0,
                13);
        GlobalMacro.memcpy(tmpMailFlag, m_database.mailFlag, 0, 646);

        boolean bSucceed = true;
        m_pScriptParser.saveReadCheckData();
        bSucceed = m_database.rollBackDataBase();

        // 自动存档：先把已有的存档复制到下一个存档位
        if (saveIndex == 49 && bNeedShot) {
            String language = GlobalMacro.getLangFolderName();
            String filePath = String.format(StoragePaths.savePath + "QS" + saveIndex
                    + language + ".dat");

            if (new File(filePath).exists()) {

                String oldName = "QS" + saveIndex + language + ".dat";

                String newName = "QS"
                        + (saveIndex + 1)
                        + language + ".dat";
                GameDatabase.copyfile(oldName, newName, StoragePaths.savePath);
            }
        }

        m_database.saveGameData(saveIndex, bNeedShot);

        m_database.saveSystemData();

        if (bSucceed) {

            m_database.systemVariables = tmpSystemVariables;

            m_database.systemFlags = tmpSystemFlags;

            m_database.scriptVariables = tmpScriptVariables;

            m_database.scriptFlags = tmpScriptFlags;

            m_database.scriptRunStack = tmpScriptRunStack;

            m_database.currentScriptName = tmpCurrentScriptName;

            m_database.currentScriptLine = tmpCurrentScriptLine;

            m_database.callActivedAddress = tmpCallActivedAddress;
            m_database.sendActivedAddress = tmpSendActivedAddress;

            m_database.randomMailActive = tmpRandomMailActive;
            m_database.randomMailAccount = tmpRandomMailAccount;

            GlobalMacro.memcpy(m_database.addressBook, tmpAddressBook, 0,
                    13);

            GlobalMacro.memcpy(m_database.mailFlag, tmpMailFlag, 0,
                    646);
        }
    }

    public void saveSystem(Vector param) {

        this.saveSystemData();
    }

    public void saveSystemData() {
        this.saveGameOption();
        m_database.saveSystemData();
    }

    public void scriptFlagChanged(Object key, boolean newValue) {
        int keyValue = GlobalMacro.ObjectToInt(key);
        switch (keyValue) {
            case OBJFLAG_STOPVIBRATION:
                if (!newValue) {
                    stopVibration();
                }
                this.m_pDisplay.redrawDateView();
                break;

            case OBJFLAG_DATEVIBRATION:
                this.m_pDisplay.redrawDateView();
                if (!newValue) {
                    stopVibration();
                }
                break;

            case OBJFLAG_HIDECOMMA:
                this.m_pDisplay.hideComma(!newValue);
                break;

            case OBJFLAG_CHANGCOMMATYPE:
                this.m_pDisplay.changCommaType(newValue);
                break;
            case OBJFLAG_DISPDATE:
                this.m_pDisplay.showDate(newValue);
                break;
            case OBJFLAG_OPENPHONE:
                this.m_pDisplay.openPhone(newValue);
                break;
            case OBJFLAG_DISPDATEEFFECT:
                this.m_pDisplay.redrawDateView();
                break;

            case OBJFLAG_BG1:
            case OBJFLAG_BG2:
            case OBJFLAG_BG3:
            case OBJFLAG_BG4:
            case OBJFLAG_BG5:
            case OBJFLAG_BG6:
            case OBJFLAG_BG7:
            case OBJFLAG_BG8:
                m_pDisplay.redrawBG(keyValue - OBJFLAG_BG1);
                break;

            case OBJFLAG_CHA1:
            case OBJFLAG_CHA2:
            case OBJFLAG_CHA3:
            case OBJFLAG_CHA4:
            case OBJFLAG_CHA5:
            case OBJFLAG_CHA6:
            case OBJFLAG_CHA7:
            case OBJFLAG_CHA8:
                m_pDisplay.redrawCHA(keyValue - OBJFLAG_CHA1);
                break;

            case OBJFLAG_WIPE:
                if (newValue) {
                    m_pDisplay.startSpecailEffect();
                } else {
                    m_pDisplay.stopSpecailEffect();
                }
                break;

            case OBJFLAG_PHONEMANUALMODE:
                m_pDisplay.changePhoneManualMode(newValue);
                break;

            case OBJFLAG_PHONETRIGGER:
                m_pDisplay.disablePhoneTrigger(newValue);
                break;

            case OBJFLAG_START3DEFFECT:
                m_pDisplay.run3DEffect(newValue, 0);

                break;

            case OBJFLAG_RUNSCRIPT:
                if (newValue) {
                    runScript();
                    setOnlyFlag(OBJFLAG_RUNSCRIPT, false);
                }
                break;
            default:
                break;
        }
    }

    public void scriptVariableChanded(Object variableKey,
                                      Object variableValue) {
        int keyValue = GlobalMacro.ObjectToInt(variableKey);
        if (m_needAssignType == -1) {
            if (this.m_pDisplay.m_changedVarArray != null) {
                this.m_pDisplay.m_changedVarArray.add(variableKey);
                return;
            }

        }
        switch (keyValue) {
            case OBJVAR_CLEARTEXTPANEL:
                m_pDisplay.clearTextPanel();
                break;

            case OBJVAR_FEATHERINGLAYER:
                m_pDisplay.drawFeatheringLayer();
                break;

            case OBJVAR_CHANGEBACKPANELPRI:
            case OBJVAR_CHANGEBACKPANELPRI83:
            case OBJVAR_CHANGEBACKPANELPRI3:
                m_pDisplay.setMaskPri(keyValue,
                        GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_CHANGEBACKPANEL:
            case OBJVAR_CHANGEBACKPANEL83:
            case OBJVAR_CHANGEBACKPANEL3:

                m_pDisplay.setMaskColor(keyValue,
                        GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_CHANGEBACKPANELALPHA:
            case OBJVAR_CHANGEBACKPANELALPHA83:
            case OBJVAR_CHANGEBACKPANELALPHA3:

                m_pDisplay.setMaskAlpha(keyValue,
                        GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_DATE:

                m_pDisplay.redrawDateView();

                break;

            case OBJVAR_REDRAWBG:
            case OBJVAR_REDRAWBG + 20:
            case OBJVAR_REDRAWBG + 40:
            case OBJVAR_REDRAWBG + 60:
            case OBJVAR_REDRAWBG + 80:
            case OBJVAR_REDRAWBG + 100:
            case OBJVAR_REDRAWBG + 120:
            case OBJVAR_REDRAWBG + 140:
                m_pDisplay.redrawBG((keyValue - OBJVAR_REDRAWBG) / 20);
                break;

            case OBJVAR_LOADBGMASK:
            case OBJVAR_LOADBGMASK + 20:
            case OBJVAR_LOADBGMASK + 40:
            case OBJVAR_LOADBGMASK + 60:
            case OBJVAR_LOADBGMASK + 80:
            case OBJVAR_LOADBGMASK + 100:
            case OBJVAR_LOADBGMASK + 120:
            case OBJVAR_LOADBGMASK + 140:
                m_pDisplay.loadMask((keyValue - OBJVAR_LOADBGMASK) / 20,
                        GlobalMacro.ObjectToInt(variableValue));
                break;

            case OBJFLAG_DISPLAYEFFECT:
            case OBJFLAG_DISPLAYEFFECT43:
            case OBJFLAG_DISPLAYEFFECT75:
            case OBJFLAG_DISPLAYEFFECT69:
            case OBJFLAG_DISPLAYEFFECT58:
            case OBJFLAG_DISPLAYEFFECT51:
            case OBJFLAG_DISPLAYMOVIE:
            case OBJFLAG_DISPLAYMOVIE43:
                m_pDisplay.redrawCHA((keyValue - OBJFLAG_DISPLAYEFFECT) / 20);
                break;

            case OBJVAR_LOADPOSE:
            case OBJVAR_LOADPOSE43:
            case OBJVAR_LOADPOSE75:
            case OBJVAR_LOADPOSE69:
            case OBJVAR_LOADPOSE58:
            case OBJVAR_LOADPOSE51:
            case OBJVAR_MOVIEFILENUM:
            case OBJVAR_MOVIEFILENUM43:
                m_pDisplay
                        .loadPose(
                                (keyValue - OBJVAR_LOADPOSE) / 20,
                                GlobalMacro
                                        .ObjectToInt(variableValue));
                m_pDisplay.redrawCHA((keyValue - OBJVAR_LOADPOSE) / 20);
                break;

            case OBJVAR_LOADFACE:
            case OBJVAR_LOADFACE43:
            case OBJVAR_LOADFACE75:
            case OBJVAR_LOADFACE69:
            case OBJVAR_LOADFACE58:
            case OBJVAR_LOADFACE51:
            case OBJVAR_MOVIEFACE:
            case OBJVAR_MOVIEFACE43:
                m_pDisplay.loadFace(
                        (keyValue - OBJVAR_LOADFACE) / 20,
                        GlobalMacro
                                .ObjectToInt(variableValue));
                break;

            case OBJVAR_LOADMASK:
            case OBJVAR_LOADMASK43:
            case OBJVAR_LOADMASK75:
            case OBJVAR_LOADMASK69:
            case OBJVAR_LOADMASK58:
            case OBJVAR_LOADMASK51:
            case OBJVAR_MOVIEMASKMODE:
            case OBJVAR_MOVIEMASKMODE43:
                m_pDisplay.loadFace(
                        (keyValue - OBJVAR_LOADMASK) / 20,
                        GlobalMacro
                                .ObjectToInt(variableValue));
                break;

            case OBJFLAG_SPECIALEFFECT:
            case OBJFLAG_SPECIALEFFECTMODE:
                m_pDisplay.drawCaptureLayer(false);
                break;

            case OBJVAR_MOVIEPRI:
                m_pDisplay.setMoivePri(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_MOVIEALPHA:
                m_pDisplay.setMoiveAlpha(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_SPECIALEFFECTPRI:
                m_pDisplay.setSpecailEffectPRI(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_SPECIALEFFECTALPHA:
                m_pDisplay.setSpecailEffectAlpha(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_SPECIALEFFECTFADETIME:
                m_pDisplay.setSpecailEffectSize(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_MAILMODE:
                m_pDisplay.setPhoneMode(GlobalMacro.ObjectToInt(variableValue), true);
                break;
            case OBJVAR_PHONEMODE:
                m_pDisplay.setPhoneMode(GlobalMacro.ObjectToInt(getValueForVariable(OBJVAR_MAILMODE)), false);
                break;
            case OBJVAR_PHONEPRI:
                m_pDisplay.setPhonePRI(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_PHONEMOVIEALPHA:
                m_pDisplay.setPhoneMovieAlpha(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_MAILDISPLINE:
            case OBJVAR_MAILDISPLINE43:
                m_pDisplay.setMailDispLine(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_ATTACHALPHA:
            case OBJVAR_ATTACHALPHA43:
                m_pDisplay.setPhoneAttachAlpha(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_ATTACHPRI:
                m_pDisplay.setPhoneAttachPRI(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_ATTACHMODE:
                m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_TEXT, GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_ATTACHMODE43:
            case OBJVAR_ATTACHMODE69:
                m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_CG, GlobalMacro.ObjectToInt(variableValue));
                break;
            default:
                break;
        }
    }

    public void scriptVariableWillChange(Object variableKey,
                                         Object variableNewValue) {

    }

    public boolean set5pbScoreToServer(int score) {

        return true;
    }

    public void setAchievement(Vector param) {

        submitAchievement(GlobalMacro.ObjectToInt(PARAM(param, 0)) - 1);
    }

    public void setDic(Vector param) {

        int dicIndex = GlobalMacro.ObjectToInt(this.PARAM(param, 0));
        if (!GlobalMacro
                .ObjectToBoolean(this.m_database.getTipsData(dicIndex, "Check"))) {
            m_pDisplay.displayNewTipsMark(GlobalMacro.toStringAny(this.m_database
                    .getTipsData(dicIndex, "Name")));
        }

        this.m_database.setTipsFlag(dicIndex);
    }

    public void setEVFlag(Vector param) {

        int nFalgIndex = GlobalMacro.ObjectToInt(this.PARAM(param, 0));

        m_database.setEvFlag(nFalgIndex);

        int achievementIndex = -1;

        if (this.m_database.getEVReleasePercent() >= 100.0f) {

            achievementIndex = 22;
        } else if (this.m_database.getEVReleasePercent() >= 75.0f) {

            achievementIndex = 21;
        } else if (this.m_database.getEVReleasePercent() >= 50.0f) {

            achievementIndex = 20;
        } else if (this.m_database.getEVReleasePercent() >= 25.0f) {

            achievementIndex = 19;
        }

        if (achievementIndex != -1) {

            submitAchievement(achievementIndex);
        }
    }

    public int setFlag(Vector param) {

        Object param0Value = PARAM(param, 0);
        String param0Str = GlobalMacro.toStringAny(param0Value);

        Object param0ValueRealValue;

        if (param0Str.startsWith("(") || param0Str.startsWith("$")) {

            param0ValueRealValue = evaluate(param0Str);
        } else {

            param0ValueRealValue = m_database.getMacroValue(param0Str);
        }

        boolean bPreviousValue = m_database.setFlag(param0ValueRealValue, true);

        if (bPreviousValue
                && isRequireKDProcess(1, param0ValueRealValue)) {

            m_needAssignType = 1;
            m_needAssignKey = param0ValueRealValue;
            m_needAssignFlagValue = true;
            return 1;
        }
        return 0;
    }

    public void setFlag(int nFalgIndex, boolean value) {
        setFlagWithKey(nFalgIndex, value);
    }

    public void setFlagWithKey(Object key, boolean value) {

        boolean bPreviousValue = m_database.setFlag(key, value);

        if (bPreviousValue) {

            this.scriptFlagChanged(key, value);
        }
    }

    public void setFlag_MailRecive(Vector param) {

        int index = ScriptHelper.evaluateIntParam(this, param, 0);

        m_database.mailFlag[index] |= 0x01;

        m_database.setUnreadMail(this, index);
    }

    public void setFlag_MailReply(Vector param) {

        int index = ScriptHelper.evaluateIntParam(this, param, 0);

        m_database.mailFlag[index] |= 0x08;
    }

    public void setFlag_MailReplySend(Vector param) {

        int index = ScriptHelper.evaluateIntParam(this, param, 0);

        m_database.mailFlag[index] |= 0x10;
    }

    public void setFlag_MailTrigger(Vector param) {

        int index = ScriptHelper.evaluateIntParam(this, param, 0);
        m_database.mailFlag[index] |= 0x02;
    }

    public void setFlag_MailView(Vector param) {

        int index = ScriptHelper.evaluateIntParam(this, param, 0);
        m_database.mailFlag[index] |= 0x04;

        m_database.setUnreadMail(this, index);
    }

    public void setGamePhase(int gamePhase) {

        if (getGamePhase() == gamePhase) {

            return;
        }

        m_arrGamePhase.add(new Integer(gamePhase));
    }

	public boolean shouldRunOnMainThread(String key) {
		if (key.equals("#mes2v"))
			return false;
		if (key.equals("#mes"))
			return false;
		if (key.equals("#flagOnWait"))
			return false;
		if (key.equals("#stopBGM"))
			return false;
		if (key.equals("#stopSE"))
			return false;
		if (key.equals("#playSE"))
			return false;
        
		return true;
	}

	public void stopQua(Vector head) {
		m_pDisplay.stopQuake();
		setOnlyFlag(3101, false);
		m_pDisplay.m_pEngine.m_bAnimating = false;
	}

	public void stopVoice(Vector head)	{
		removeSound(2, 0);
	}

	public void swapCHA(Vector paramVector)
	{
		int i = ScriptHelper.evaluateIntParam(this, paramVector, 0);
		int j = ScriptHelper.evaluateIntParam(this, paramVector, 1);
		m_pDisplay.swapCHA(i, j);
	}
	
	public void swapBG(Vector paramVector)
	{
		// 脚本中的编号从1开始
		int i = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(paramVector, 0)))) - 1;
		int j = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(paramVector, 1)))) - 1;
		m_pDisplay.swapBG(i,j);
	}
	
	public void writeDownLoad(Object object) {
		
	}
	
	public void startDownLoad() {
		
	}
	

	/**
	 * 设置音量
	 * 
	 * @param volume
	 * @param file
	 */
	public void setVolume(float volume, String file) {
		volumeTable.put(file, volume);
	}

	/**
	 * 设置声音
	 * 
	 * @param level
	 */

	public void setGlobalVolum(int flag, int level){
		
		float fVolume;
		
		switch(flag){
        case 0:
			m_nBGMVolum = level;

			if(	m_sndBGM.pPlayer != null )
			{
				fVolume = (float)((float)m_nBGMVolum * (float)m_sndBGM.nChannelVol / 100 / 100);
				m_sndBGM.pPlayer.setVolume(fVolume, fVolume);
			}
				
			break;
        case 1:
			m_nEFFVolum = level;

			if(m_sndEFF[0].pPlayer != null)
			{
				fVolume = (float)((float)m_nEFFVolum * (float)m_sndEFF[0].nChannelVol / 100 / 100);
				m_sndEFF[0].pPlayer.setVolume(fVolume, fVolume);
			}
			if(m_sndEFF[1].pPlayer != null)
			{
				fVolume = (float)((float)m_nEFFVolum * (float)m_sndEFF[1].nChannelVol / 100 / 100);
				m_sndEFF[1].pPlayer.setVolume(fVolume, fVolume);
			}
			if(m_sndEFF[2].pPlayer != null)
			{
				fVolume = (float)((float)m_nEFFVolum * (float)m_sndEFF[2].nChannelVol / 100 / 100);
				m_sndEFF[2].pPlayer.setVolume(fVolume, fVolume);
			}
			
			break;
        case 2:
			m_nVOCVolum = level;

			if (m_sndVOC.pPlayer != null) {
				fVolume = (float) ((float) m_nVOCVolum / 100);
				m_sndVOC.pPlayer.setVolume(fVolume, fVolume);
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 设置变量值
	 * 
	 * @param key
	 * @param obj
	 */
	public void setVarForKey(Object key, Object obj) {
		scriptVariableWillChange(key, obj);

		if ((m_database.setValueForVar(key, obj)))
			scriptVariableChanded(key, obj);
	}

	/**
	 * 设置数据库Flag
	 * 
	 * @param key
	 */
	public void setOnlyFlag(int key, boolean value){
    	m_database.setFlag(key, value);
	}

	public boolean setOwnScoreToServer(int category, long score) {
		return true;
	}
	
	public void showSystemMes(String string) {
		
	}

	public void stop(Vector head) {
		breakFlag = true;
	}

	public void stopAllSound() {
		stopSound(0, 0);
		stopSound(1, 0);
		stopSound(1, 1);
		stopSound(1, 2);
		stopSound(2, 0);
	}

	public void stopScript() {
		if (m_engineTimer != null) {
			m_engineTimer.cancel();
			m_engineTimer = null;
		}
	}

	/**
	 * 停止声音：0 --> BGM ; 1 --> SE ; 2 --> VOICE
	 */
	public void stopSound(int id, int type) {
		try {
			if (id == 0) {
				if (m_sndBGM.pPlayer != null)
					m_sndBGM.pPlayer.pause();
			} else if (id == 1) {
				if (m_sndEFF[type].pPlayer == null)
					return;
				if (m_sndEFF[type].bLoop) {
					m_sndEFF[type].pPlayer.pause();
				} else {
					m_sndEFF[type].pPlayer.stop();
					m_sndEFF[type].pPlayer.release();
					m_sndEFF[type].pPlayer = null;
					if (m_sndEFF[type].strSound != null)
						m_sndEFF[type].strSound = null;
					setVarForKey(type + 501, new Vector());
					if (type == 2)
						setVarForKey(504, new Vector());
				}
			} else if (id == 2) {
				pauseVoc();
			}
		} catch (IllegalStateException e) {
			Log.i("mediaplayer", ScriptHelper.startBuilder("stopSound=").append(e.getMessage()).toString());
		}
	}

	public void stopVibration() {
		// Cancelling the timer that playVib scheduled ends the pulses.
		if (vibrationTimer != null) {
			vibrationTimer.cancel();
			vibrationTimer = null;
		}
	}

	public void submitAchievement(int id) {
		if (!GlobalMacro.ObjectToBoolean(m_database.getAchievementData(id, "Check"))) {
			m_pDisplay.displayNewAchievementMark(GlobalMacro.toStringAny(m_database.getAchievementData(id, "Name")));
		}
		m_database.setAchievementFlag(id);
	}
	
	public void showMessage(int what) {
		
	}
	
	public void showPurchaseDialog(boolean isLocked){
		Message msg = new Message();
        msg.what = isLocked ? 6 : 7;
        handler.sendMessage(msg);
	};
	
	public String splitMess(String str) {
		
		String lStr = str.toLowerCase();
		int ret = lStr.indexOf("＠「".toLowerCase());
		if (ret == -1) {
			ret = lStr.indexOf("＠&cPhC;「".toLowerCase());
		}
		if (ret == -1) {
			ret = lStr.indexOf("＠&lc「".toLowerCase());
		}
		
		if (ret != -1) {
			return str.substring(ret + 1);
		}
		
		return str;
	}
	
	public String splitName(String str) {
		String ret = "";
		String lStr = str.toLowerCase();

		int idx = lStr.indexOf("＠「".toLowerCase());
		if (idx == -1) {
			idx = lStr.indexOf("＠&cPhC;「".toLowerCase());
		}
		if (idx == -1) {
			idx = lStr.indexOf("＠&lc「".toLowerCase());
		}
		
		if (idx != -1) {
			ret =  str.substring(1, idx);
		}
		
		String[][] charNameTable = charNameTableJp;
		
		int langIdx = GlobalMacro.getLangIndex();
		
		if (1 == langIdx) {
		    charNameTable = charNameTableEn;
		}
		else if (2 == langIdx) {
		    charNameTable = charNameTableKo;
		}
		
		for (int i = 0; i < 80; i++) {
		   	
			if (charNameTable[i][0].equals(ret)) {
				ret = charNameTable[i][1];
				break;
			}
	    }
		
		return ret;
	}

	public void start() {
    	m_bSuspend = false;
    	m_initCount = 0;
    	m_OpenWebView = false;
    	/* 创建解析器 */
		m_pScriptParser = new ScriptParser(this);	
		m_database = new GameDatabase();
		/**设置开始时间为现在 */
		m_database.gameStartTime = new Date();
		
        /** 创建声音 */
		
        m_sndBGM.pPlayer = null;
        m_sndBGM.strSound = null;
        m_sndBGM.nChannelVol = 100;
        
        // 创建曰志信息历史记录
        m_arrHisMess = new Vector(101);
        
        m_sndEFF[0] = new GlobalMacro.SEDATA();
    	m_sndEFF[0].pPlayer = null;
    	m_sndEFF[0].strSound = null;
    	m_sndEFF[0].nChannelVol = 100;
    	m_sndEFF[0].bLoop = false;
    	
    	m_sndEFF[1] = new GlobalMacro.SEDATA();
    	m_sndEFF[1].pPlayer = null;
    	m_sndEFF[1].strSound = null;
    	m_sndEFF[1].nChannelVol = 100;
    	m_sndEFF[1].bLoop = false;
    	
    	m_sndEFF[2] = new GlobalMacro.SEDATA();
    	m_sndEFF[2].pPlayer = null;
    	m_sndEFF[2].strSound = null;
    	m_sndEFF[2].nChannelVol = 100;
    	m_sndEFF[2].bLoop = false;
        
		m_sndVOC.pPlayer = null;
		m_bIsPlayVoc = false;

		m_movPlayer = null;
		
		m_fnSmallFont = new Font(GameRenderer.activity, "DroidSans", 25);
		m_fnLargeFont = new Font(GameRenderer.activity, "DroidSans", 30);
		m_fnMesFont = new Font(GameRenderer.activity, "DroidSans", 21);

		m_nFadeTime = 1;
		m_bQuickRead = false;
		m_nMarkAct = 0;
		m_nReadMode = 0;

		// 文字的坐标
		m_nCurrSlot = 0;
		m_nPreNewSlot = 0;

		// 支持文字定位
		m_nTextX = -1;
		m_nTextY = 0;

		m_bText_fl = false;

		// 扬声器编号(角色的Number)
		m_nActor = -1;
		m_nAcVoice = 0;
		m_bReqPurchase = false;
		// 文本数据结构体
		m_stMess.strVoc = null;
		m_stMess.strName = null;
		m_stMess.strMes = null;

		m_strName = null;

		// 换页命令标志
		m_bUpdatePage = false;
		// 开始新的行标志
		m_bStartLine = true;
		
		// 声音是否请求的标志
		m_bVoiceRequest = false;
		// 创建游戏流程信息历史记录
		m_arrGamePhase = new Vector();
		setGamePhase(-1);
		
		loadGameOption();

        // 成就
        m_lAchieveFlag = 0;
		
    	String[] szAchievedChapterName = new String[] {
    			"steins_chapter_all",
    			String.format("steins_chapter_%d", 1),
    			String.format("steins_chapter_%d", 2),
    			String.format("steins_chapter_%d", 3),
    			String.format("steins_chapter_%d", 4),
    			String.format("steins_chapter_%d", 5),
    			String.format("steins_chapter_%d", 6),
    			String.format("steins_chapter_%d", 7),
    			String.format("steins_chapter_%d", 8),
    			String.format("steins_chapter_%d", 9),
    			String.format("steins_chapter_%d", 10),
    			String.format("steins_chapter_%d", 11),
    	};
		for (int ach = 0; ach < g_arrProductList.length; ach++) {
			g_arrProductList[ach] = new String(szAchievedChapterName[ach]);
		}
		
		
    	initProductDatas();
    	m_bGetPurchaseData = false;
    	isRetinaDisplay = false;
    	
		// 创建语音目录
    	String path = ScriptHelper.appendTwo(new StringBuilder(), 
    			StoragePaths.rootPath, "voices/");
        File dir = new File(path);
        if (!dir.exists())
        	dir.mkdir();
    }

	public static class MESDATA
	{
		public String strMes;
		public String strName;
		public String strVoc;
		public int animateChara;

		public MESDATA()
		{
			animateChara = 0;
		}
	}

	static class audioPlayerDidFinishPlaying implements MediaPlayer.OnCompletionListener
	{
		final GameEngine outer;
	
		audioPlayerDidFinishPlaying(GameEngine ge)
		{
			this.outer = ge;
		}
	
		@Override
		public void onCompletion(MediaPlayer pPlayer) 
		{
			// restart looping sound effects
			if( outer.m_sndEFF[0].pPlayer == pPlayer && outer.m_sndEFF[0].bLoop == true
			 || outer.m_sndEFF[1].pPlayer == pPlayer && outer.m_sndEFF[1].bLoop == true
			 || outer.m_sndEFF[2].pPlayer == pPlayer && outer.m_sndEFF[2].bLoop == true)
			{
				try
				{
					pPlayer.stop();
					pPlayer.reset();

					String OrgFileName = "";
					if( outer.m_sndEFF[0].pPlayer == pPlayer )
			        	OrgFileName = StoragePaths.rootPath + "sounds/"+outer.m_sndEFF[0].strSound+".sdt";
					else if( outer.m_sndEFF[1].pPlayer == pPlayer )
			        	OrgFileName = StoragePaths.rootPath + "sounds/"+outer.m_sndEFF[1].strSound+".sdt";
					else if( outer.m_sndEFF[2].pPlayer == pPlayer )
			        	OrgFileName = StoragePaths.rootPath + "sounds/"+outer.m_sndEFF[2].strSound+".sdt";
	        	
		        	FileInputStream lFis = new FileInputStream(OrgFileName);
		            FileDescriptor lFd = lFis.getFD();
		     		pPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		            pPlayer.setDataSource(lFd);
		            pPlayer.prepare();
		            pPlayer.start();
				} 
				catch (Exception e) 
				{
					Log.i("test", "onCompletion IOException=" + e.getMessage());
					e.printStackTrace();
				} 
			}
		
			Log.i("test","onCompletion");
		
			// players other than the BGM
			if(outer.m_sndBGM.pPlayer != pPlayer || outer.m_sndBGM.pPlayer == null)
			{
				if(outer.m_sndEFF[0].pPlayer == pPlayer)
				{
					outer.setVarForKey(501, new Vector<Object>());
				}
				else if(outer.m_sndEFF[1].pPlayer == pPlayer)
				{
					outer.setVarForKey(502, new Vector<Object>());
				}
				else if(outer.m_sndEFF[2].pPlayer == pPlayer)
				{
					outer.setVarForKey(503, new Vector<Object>());
					outer.setVarForKey(504, new Vector<Object>());
				}
				else
				{
					if(outer.m_sndVOC.pPlayer == pPlayer)
					{
						outer.m_pDisplay.stopCHRAnimation();
						if (outer.m_sndVOC != null && outer.m_sndVOC.pPlayer != null)
						{
							outer.m_sndVOC.pPlayer.release();
							outer.m_sndVOC.pPlayer = null;
						}
						try{
							if (outer.m_sndVOC.mVisualizer != null)
								outer.m_sndVOC.mVisualizer.setEnabled(false);
						}
						catch(Exception e)
						{
							Log.i("test", "visualization" );
						}
					}
				}
			}
		}
	}

	static class audioPlayerDecodeErrorDidOccur implements MediaPlayer.OnErrorListener
	{
		final GameEngine outer;
	
		audioPlayerDecodeErrorDidOccur(GameEngine ge)
		{
			this.outer = ge;
		}
	
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			return false;
		}
	}

	static class fadeVolumeCallBack implements Runnable
	{
		final GameEngine outer;
		HashMap data;
	
		@Override
		public void run() 
		{
			MediaPlayer player = (MediaPlayer)data.get("player");
		
			final float fadeTime = GlobalMacro.ObjectToFloat(data.get("fadeTime"));
			final float volStart = GlobalMacro.ObjectToFloat(data.get("start"));
			final float volEnd = GlobalMacro.ObjectToFloat(data.get("target"));
			float curVol = volStart;

			// fade in ten equal steps
			float steps = (volEnd - volStart) / 10;

			if (fadeTime != 0)
			{
				for (int i = 0; i < 10; i++)
				{
					curVol += steps;
				
					synchronized(this)
					{
						player.setVolume(curVol,curVol);
					}
				
					try 
					{
						Thread.sleep((long)((long)(fadeTime / 60.f / 10)));							
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				
					String lock = StoragePaths.rootPath;
				}
			}
		
			player.setVolume(volEnd,volEnd);
		}
	
		public fadeVolumeCallBack(GameEngine ge,HashMap d)
		{
			this.outer = ge;
			this.data = d;
		}
	}

	static class runBGMCommand extends Thread
	{
		final GameEngine outer;
		String fileName = "";
		int lVolume = 100;
	
		public runBGMCommand(GameEngine ge,String name,int vol)
		{
			this.outer = ge;
			this.fileName = name;
			this.lVolume = vol;
		}
	
		public void run()
		{
			outer.playBGM2(fileName,lVolume);
		}
	}

	static class runBGMSeekCallbackTimer extends TimerTask
	{
		final GameEngine outer;
		GameEngine pEngine = null;
	
		public runBGMSeekCallbackTimer(GameEngine ge,GameEngine obj)
		{
			this.outer = ge;
			pEngine = obj;
		}
	
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 100;
			outer.handler.sendMessage(msg);
		}
	}

	/**
	 * One tick of the script timer: runs runScriptCallback on the engine.
	 */
	static class runScriptCallbackTimer extends TimerTask
	{
		final GameEngine outer;

		runScriptCallbackTimer(GameEngine ge)
		{
			this.outer = ge;
		}

		@Override
		public void run()
		{
			outer.runScriptCallback();
		}
	}

	/**
	 * Runs one safe script command: calls the engine method named by "selector" with the Vector
	 * in "param", then clears m_bCommandRunning so the script goes on.
	 */
	static class runCommand implements Runnable
	{
		final GameEngine outer;
		HashMap data;

		runCommand(GameEngine ge, HashMap d)
		{
			this.outer = ge;
			this.data = d;
		}

		@Override
		public void run()
		{
			String selector = GlobalMacro.toStringAny(data.get("selector"));
			Vector param = (Vector) data.get("param");
			try
			{
				Method method = outer.getClass().getDeclaredMethod(selector, Vector.class);
				method.invoke(outer, param);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			outer.m_bCommandRunning = false;
		}
	}

	/**
	 * One vibration pulse per timer period; playVib schedules it and cancelling vibrationTimer
	 * stops it.
	 */
	class vibrationCallback extends TimerTask
	{
		@Override
		public void run()
		{
			Vibrator vibrator = (Vibrator) GameRenderer.activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

	/**
	 * Waits on its own thread until the movie player is playing or gone, then lets the script run
	 * again (handler case 0 set m_bScriptRunDisable).
	 */
	static class waitUntilMoviePlaying implements Runnable
	{
		final GameEngine outer;

		waitUntilMoviePlaying(GameEngine ge)
		{
			this.outer = ge;
		}

		@Override
		public void run()
		{
			while (outer.m_movPlayer != null && !outer.m_movPlayer.isPlaying())
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
			outer.m_bScriptRunDisable = false;
		}
	}
}
