package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

import app.paths.StoragePaths;
import app.texture.Texture;

import com.cynerex.steinsgate.util.LogFormatter;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared tables, value conversions, language helpers and the plain data structs of the game.
 */
public class GlobalMacro
{
	/**
	 * Downloadable resources. Indices 0-3 and 6 are base paks extracted to their folders; 4, 5 and
	 * 7-16 are the voice paks voice00..voice11; 17 is the folder the voice paks extract to.
	 */
	public static String[] gResourceType = {
		"images", "movies", "sounds", "constants", "voice00", "voice01", "scripts",
		"voice02", "voice03", "voice04", "voice05", "voice06", "voice07", "voice08",
		"voice09", "voice10", "voice11", "voices"
	};

	/** Minimum number of files each extract folder must hold. */
	public static int[] gResourceCount = {
		7, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/** Exact byte size of each pak. */
	public static long[] gResourceData = {
		13152L, 0L, 47492L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L
	};

	/** Variable that playVOC fills with the lip frame (0-4) of the playing voice. */
	public static final int SPEAK_LIP_COUNT = 2399;

	/** Lookup table of the script command assign1, [row][column]. */
	public static int[][] TB_TABLE1 = new int[16][16];

	/** Lookup table of the script command assign2. */
	public static int[] TB_TimeLeap = new int[32];

	/**
	 * Text colours (0xRRGGBB) chosen by "&cNN;" in messages: [NN][0] is the normal colour and
	 * [NN][1] the alternative one. NN has two digits.
	 */
	public static int[][] colorTable = new int[100][2];

	private static final int[] COLOR_BASE = {
		0xFFFFFF, 0xFF6060, 0x60A0FF, 0x60FF60, 0xFFFF60, 0xFF60FF, 0x60FFFF, 0xA0A0A0
	};

	static
	{
		for (int i = 0; i < colorTable.length; i++)
		{
			colorTable[i][0] = COLOR_BASE[i % COLOR_BASE.length];
			colorTable[i][1] = i == 0 ? 0xFFE080 : colorTable[i][0];
		}
	}

	/** Held while message text is drawn. */
	public static final Lock m_drawTextLock = new ReentrantLock();

	private static final Logger m_logger = Logger.getLogger("com.cynerex.steinsgate");

	// ---------------------------------------------------------------- conversions

	/**
	 * Numbers give their int value, Booleans 1/0, strings are parsed (decimal, "0x" hex,
	 * "YES"/"NO", "true"/"false"); null and anything unreadable give 0.
	 */
	public static int ObjectToInt(Object obj)
	{
		if (obj == null)
			return 0;
		if (obj instanceof Number)
			return ((Number) obj).intValue();
		if (obj instanceof Boolean)
			return ((Boolean) obj) ? 1 : 0;
		String s = obj.toString().trim();
		if (s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("true"))
			return 1;
		if (s.length() == 0 || s.equalsIgnoreCase("NO") || s.equalsIgnoreCase("false"))
			return 0;
		try
		{
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			return Long.decode(s).intValue();
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			return (int) Double.parseDouble(s);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Booleans as they are; numbers are true when not 0; strings "YES", "true" or a non-zero
	 * number are true. null is false.
	 */
	public static boolean ObjectToBoolean(Object obj)
	{
		if (obj == null)
			return false;
		if (obj instanceof Boolean)
			return (Boolean) obj;
		if (obj instanceof Number)
			return ((Number) obj).doubleValue() != 0;
		String s = obj.toString().trim();
		if (s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("true"))
			return true;
		return ObjectToInt(s) != 0;
	}

	/** Numbers give their float value, strings are parsed; null and unreadable text give 0. */
	public static float ObjectToFloat(Object obj)
	{
		if (obj == null)
			return 0.0f;
		if (obj instanceof Number)
			return ((Number) obj).floatValue();
		if (obj instanceof Boolean)
			return ((Boolean) obj) ? 1.0f : 0.0f;
		try
		{
			return Float.parseFloat(obj.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return ObjectToInt(obj);
		}
	}

	/** The text of the value, or null for null. */
	public static String toStringAny(Object obj)
	{
		if (obj == null)
			return null;
		return obj.toString();
	}

	/** Parses the ASCII number of a pak header field; 0 when it is not a number. */
	public static int toInt(String s)
	{
		return ObjectToInt(s);
	}

	public static boolean intToBoolean(int value)
	{
		return value != 0;
	}

	public static int boolToInt(boolean value)
	{
		return value ? 1 : 0;
	}

	/**
	 * A Hashtable as it is, a Map (a plist dict) copied into a new Hashtable; null or anything
	 * else gives null.
	 */
	public static Hashtable getHashtableFromObject(Object obj)
	{
		if (obj instanceof Hashtable)
			return (Hashtable) obj;
		if (obj instanceof Map)
			return new Hashtable((Map) obj);
		return null;
	}

	/** Equality that also holds for two nulls. */
	public static boolean CompareString(String a, String b)
	{
		if (a == null)
			return b == null;
		return a.equals(b);
	}

	public static List emptyIfNull(List list)
	{
		return list == null ? Collections.EMPTY_LIST : list;
	}

	public static void memset(byte[] a, int value, int n)
	{
		for (int i = 0; i < n; i++)
			a[i] = (byte) value;
	}

	/** Copies n entries from src[off..] to dst[off..]. */
	public static void memcpy(byte[] dst, byte[] src, int off, int n)
	{
		System.arraycopy(src, off, dst, off, n);
	}

	public static void memcpy(boolean[] dst, boolean[] src, int off, int n)
	{
		System.arraycopy(src, off, dst, off, n);
	}

	/** Clamps an opacity to 0..255. */
	public static int checkOpacity(int value)
	{
		if (value < 0)
			return 0;
		if (value > 255)
			return 255;
		return value;
	}

	/** Keeps a mask value from going below 0; the fade counts run above 255 (up to 400). */
	public static int checkMaskValue(int value)
	{
		if (value < 0)
			return 0;
		return value;
	}

	/** Script durations count frames at 60 per second. */
	public static float floatFadeTime(float frames)
	{
		return frames / 60.0f;
	}

	public static int RED(int color)
	{
		return (color >> 16) & 0xFF;
	}

	public static int GREEN(int color)
	{
		return (color >> 8) & 0xFF;
	}

	public static int BLUE(int color)
	{
		return color & 0xFF;
	}

	// ---------------------------------------------------------------- language

	/** The "Lang" preference: "" (Japanese), "en" or "ko". Without an activity yet, "". */
	public static String getLang()
	{
		if (GameRenderer.activity == null)
			return "";
		return GameRenderer.activity.getSharedPreferences("O", Context.MODE_PRIVATE).getString("Lang", "");
	}

	/** 0 Japanese, 1 English, 2 Korean. */
	public static int getLangIndex()
	{
		String lang = getLang();
		if (lang.equals("en"))
			return 1;
		if (lang.equals("ko"))
			return 2;
		return 0;
	}

	/** Suffix of the language's files and folders: "", "_en" or "_ko". */
	public static String getLangFolderName()
	{
		String lang = getLang();
		if (lang.equals(""))
			return "";
		return "_" + lang;
	}

	// ---------------------------------------------------------------- text resources

	/**
	 * Reads the named text from the extracted scripts folder or else the APK assets, one line per
	 * element. Returns null when it is missing or cannot be read in the encoding.
	 */
	public static Vector getResourceText(Context context, String fileName, String encoding)
	{
		Vector lines = new Vector();
		try
		{
			InputStream in = openResourceText(context, fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
			String line;
			while ((line = reader.readLine()) != null)
			{
				lines.add(line);
			}
			reader.close();
		}
		catch (IOException e)
		{
			return null;
		}
		return lines;
	}

	/** The extracted scripts folder (resource type "scripts") first, then the APK assets. */
	private static InputStream openResourceText(Context context, String fileName) throws IOException
	{
		File file = new File(StoragePaths.rootPath + "scripts/" + fileName);
		return file.isFile() ? new FileInputStream(file) : context.getAssets().open(fileName);
	}

	/** Whether the script (given with or without ".src") is in the scripts folder or the APK assets. */
	public static boolean checkResourceText(Context context, String name)
	{
		String[] names = name.endsWith(".src") ? new String[] { name } : new String[] { name + ".src", name };
		for (String n : names)
		{
			try
			{
				openResourceText(context, n).close();
				return true;
			}
			catch (IOException e)
			{
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- memory and logging

	/** Called when a view closes, to give its images back. */
	public static void releaseMemory(String tag)
	{
		System.gc();
	}

	public static String getMemoryUse()
	{
		Runtime rt = Runtime.getRuntime();
		return String.format("%dK/%dK", (rt.totalMemory() - rt.freeMemory()) / 1024, rt.maxMemory() / 1024);
	}

	/** Sets up the game's logger with LogFormatter; script tracing (FINE) stays off. */
	public static void setLogger()
	{
		for (Handler h : m_logger.getHandlers())
		{
			m_logger.removeHandler(h);
		}
		Handler handler = new ConsoleHandler();
		handler.setFormatter(new LogFormatter());
		m_logger.addHandler(handler);
		m_logger.setUseParentHandlers(false);
		m_logger.setLevel(Level.INFO);
	}

	/** Traces one script line; written only when the logger's level is FINE or lower. */
	public static void logToFile(String msg)
	{
		m_logger.fine(msg);
	}

	// ---------------------------------------------------------------- data structs

	/**
	 * Plain public fields; each starts at false, zero or null.
	 */
	public static class BGDDATA
	{
		public boolean bDisp;
		public int nAlpha;
		public int nPri;
		public int sourceH;
		public int sourceRotZ;
		public int sourceW;
		public int sourceX;
		public int sourceY;
		public String strImage;
	}

	/**
	 * Holds a MediaPlayer with its loop positions, volume and sound name.
	 */
	public static class BGMDATA
	{
		public boolean isFirstLoop;
		public boolean isValid;
		public int loopEndPos;
		public int loopStartPos;
		public float nChannelVol;
		public MediaPlayer pPlayer;
		public String strSound;
	}

	/**
	 * Pairs an AnimatedImageView with its mask Texture; both start null.
	 */
	public static class BG_INFO
	{
		public Texture mask;
		public AnimatedImageView vwBGImage;
	}

	/**
	 * Display state: visibility, alpha, center, face, priority, rotation, image name.
	 */
	public static class CHRDATA
	{
		public boolean bDisp;
		public int nAlpha;
		public int nCenterX;
		public int nCenterY;
		public int nFace;
		public int nPri;
		public int nRotZ;
		public String strImage;
	}

	public static class CHR_INFO
	{
		public AnimatedImageView vwChrImage;

		/**
		 * Package-private constructor, so only this package can create instances.
		 */
		CHR_INFO()
		{
		}
	}

	/**
	 * Day, month and week as ints; no range is checked here.
	 */
	public static class DATE
	{
		public int day;
		public int month;
		public int week;
	}

	/**
	 * Effect flag and type; they start as false and zero.
	 */
	public static class EFFDATA
	{
		public boolean bEffect;
		public int nEffectType;
	}

	/**
	 * Black flag, float alpha and priority; all start at defaults.
	 */
	public static class FADATA
	{
		public boolean bBlack;
		public float fAplha;
		public int nPri;
	}

	/**
	 * Holds a KDView with its alpha, color, priority, position and size.
	 */
	public static class MASK_INFO
	{
		public int nAlpha;
		public int nAlphaOfs;
		public int nColor;
		public int nPRI;
		public int nPosX;
		public int nPosY;
		public int nSizeX;
		public int nSizeY;
		public KDView vwMask;
	}

	/**
	 * Fields are package-private, so only this package reads them.
	 */
	public static class MUSICDATA
	{
		int nPlayTime;
		String strMusic;
		String strName;
	};

	/**
	 * Product entry whose fields are public and also set through the methods below.
	 */
	public static class ProductData
	{
		public int m_nBuyStatus;
		public int m_nDownLoadStatus;
		public String m_strID;
		public String m_strPrice;
		public String m_strTitle;
		final GlobalMacro macro;

		public ProductData(GlobalMacro paramGlobalMacro)
		{
			macro = paramGlobalMacro;
		}

		public void initProductData(String strTitle, String strPrice, String strID, int nBuyStatus, int nDownloadStatus)
		{
			m_strTitle = strTitle;
			m_strPrice = strPrice;
			m_strID = strID;
			m_nBuyStatus = 2;
			m_nDownLoadStatus = nDownloadStatus;
		}

		/**
		 * Copies all five product fields from the given entry; macro stays as constructed.
		 */
		public void resetProductData(ProductData ProductData)
		{
			m_strTitle = ProductData.m_strTitle;
			m_strPrice = ProductData.m_strPrice;
			m_strID = ProductData.m_strID;
			m_nBuyStatus = ProductData.m_nBuyStatus;
			m_nDownLoadStatus = ProductData.m_nDownLoadStatus;
		}

		/**
		 * Replaces only the price; the other fields keep their values.
		 */
		public void setPrice(String strPrice)
		{
			m_strPrice = strPrice;
		}

		public void setTitle(String strTitle)
		{
			m_strTitle = strTitle;
		}
	}

	/**
	 * Slot fields start at defaults; pImageData holds boxed Byte objects.
	 */
	public static class SAVEDATA
	{
		public int chapter;
		public int day;
		public int hour;
		public boolean isNewSlot;
		public int minute;
		public int month;
		public int no;
		public Byte[] pImageData;
		public DATE saveDate;
		public int second;
		public String strTitle;
		public int year;
	}

	/**
	 * Holds a MediaPlayer with its loop flag, int volume and sound name.
	 */
	public static class SEDATA
	{
		public boolean bLoop;
		public int nChannelVol;
		public MediaPlayer pPlayer;
		public String strSound;
	}

	public static class SRT_DATA
	{
		public int nCurrLine;
		public String strScriptName;

		public SRT_DATA(String strScriptName, int nCurrLine)
		{
			this.strScriptName = strScriptName;
			this.nCurrLine = nCurrLine;
		}

		/**
		 * Overwrites both fields, so one instance can be reused for another script position.
		 */
		public void initSRT_DATA(String strScriptName, int nCurrLine)
		{
			this.strScriptName = strScriptName;
			this.nCurrLine = nCurrLine;
		}
	}

	/**
	 * Five public int fields, each zero until set.
	 */
	public static class SUNDATA
	{
		public int l;
		public int v;
		public int x;
		public int y;
		public int z;
	};

	/**
	 * Keeps a MediaPlayer together with an Equalizer, a Visualizer and a strength value.
	 */
	public static class VOCDATA
	{
	  public Equalizer mEqualizer;
	  public Visualizer mVisualizer;
	  public MediaPlayer pPlayer;
	  public int voiceStrength;
	}
}
