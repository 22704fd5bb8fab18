package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import store.billing.product.data.ProductData;
import com.zalrinia.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.util.Font;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

/**
 * 游戏引擎类
 */
@SuppressLint("ParserError")
public class GameEngine {

    /**
     * Must equal the number of rows in charNameTableJp, which is 80 now. The compiler does not tie
     * the two, so adding or removing a row means changing this value as well. Each row pairs a key
     * in column 0 with the name shown in column 1. Keys are unique, but display names repeat:
     * twelve rows map to "？？？", so a display name cannot be traced back to a single key. The table
     * is an instance field, so every GameEngine builds its own copy, including the one held in
     * m_pSubThreadEngine.
     */
    public static final int NAME_TABLE_LEN = 80;    // charNameTableJp 的条目数
    /**
     * As a static final String this is a compile-time constant. Classes that reference it keep a
     * copied value and see an edit only after they are recompiled.
     */
    public static final String CALCMOVE = "#CalcMove SW_BG3POSY_OFS";
    // ////////////////////////////////////////////////////////////////////////////
    // 人员数据
    /**人员名识别ID*/
    public int m_nActor;
    public int m_nMarkAct;
    public boolean m_bTitle;
    public boolean m_bVoiceRequest;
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
    /**初始化计数值*/
    public int m_initCount = 0;
    // ////////////////////////////////////////////////////////////////////////////
    /**脚本解析器*/
    public ScriptParser m_pScriptParser;
    /**SteinsGateMain实例*/
    public SteinsGateMain m_pGameMain = null;
    // /////////////////////////////////////////////////////////////////////////////
    // 控制变量
    /**x坐标值*/
    public int m_nTextX;
    /**y坐标值*/
    public int m_nTextY;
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
    /** SE结构 */
    public GlobalMacro.SEDATA[] m_sndEFF = new GlobalMacro.SEDATA[3];
    /** Voc结构 */
    public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA();
    // /////////////////////////////////////////////////////////////////////////////
    /**淡入淡出时间*/
    public double m_nFadeTime;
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
    /**GameEngine子线程变量表*/
    public Vector m_threadVariables;
    /**文字信息结构体*/
    public GameEngine.MESDATA m_stMess = new GameEngine.MESDATA();
    // ////////////////////////////////////////////////////////////////////////////
    // 中断运行变量
    /**脚本运行停止标志*/
    public boolean m_bScriptRunDisable;
    public String m_strName;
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
    public Vector macrosysScript;
    public Vector macrosys2Script;
    // ////////////////////////////////////////////////////////////////////////////
    /**网页加载对象*/
    public WebView m_webView;
    /**是否打开WebView*/
    public boolean m_OpenWebView = false;
    public boolean m_bStartLine;
    /**网页URL*/
    public String m_strWebUrl;

    // RollBack关联
    /**缓存值*/
    public int m_cacheNumber = 0;
    /**需要赋值的类型*/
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
     * Also a compile-time constant, so code that uses 100 through this name keeps the old value
     * until it is rebuilt.
     */
    public static final int MSG_BGM_SEEK = 100;
    // ////////////////////////////////////////////////////////////////////////////
    public int m_isViewBackuped = 0;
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
     * Has the same length, 12, as m_arrProductData, so an index that is valid in one is valid in
     * the other. Every slot of both arrays starts null, so readers must allow for entries that are
     * not filled yet.
     */
    public String[] g_arrProductList = new String[12];
    public boolean m_bGetPurchaseData;

    // Game Achieve
    public long m_lAchieveFlag;
    public int m_nCurrSlot;
    public int m_nPreNewSlot;

    // 表达式解析用栈
    public Stack operandStack;
    /**
     * operandStack and operatorStack have no initializer and stay null until assigned. Both are
     * raw Stack types, so every pop needs a cast, and a wrong element type fails only at run time.
     */
    public Stack operatorStack;

    public boolean isRetinaDisplay;

    // ////////////////////////////////////////////////////////////////////////////
    public AbsoluteLayout m_phoneweblayout;

    public boolean m_bSuspend = false;

    // ////////////////////////////////////////////////////////////////////////////

    public boolean m_bPhoneAutoDisable;

    /**
     * Null until assigned, and the same holds for m_bgmSeekTimer and vibrationTimer. A
     * java.util.Timer runs its tasks on its own background thread, not the Android UI thread, so
     * its tasks must not touch views directly. After cancel() it accepts no new tasks, so a fresh
     * Timer must be created to schedule again.
     */
    public Timer m_engineTimer;

    public boolean m_bBackStore;

    public boolean m_fAutoSaveForPhoneCall;
    public boolean m_fAutoSaveForScene;
    public boolean m_fAutoSaveForNewMail;

    public boolean m_fSensorDetect;
    public boolean m_fTipsInfo;

    public boolean m_fAdjustVolume;

    public boolean m_fPhoneTrigger;

    public Timer m_bgmSeekTimer;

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
}
