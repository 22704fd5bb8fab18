/*
 * Keeps the game's state in memory and moves it to and from disk. The constructor copies the
 * bundled plist and SQLite files out of the app assets on first run. getDatabaseData then opens
 * the read-only constant database, reads the constant plist, and loads system data from a
 * serialized .dat file or, failing that, from the database plist. Script flags and variables live
 * in Hashtables keyed by numeric strings, and ID ranges decide which table a key belongs to.
 * setFlag and setValueForVar record each key's first old value so rollBackDataBase can return to
 * the last commitDataBase point. Saves are Java-serialized Hashtables per slot and language, while
 * mail text and tips come from SQLite queries.
 */
package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.paths.StoragePaths;
import com.cynerex.steinsgate.util.Plist;
import com.cynerex.steinsgate.util.XmlParseException;
import org.kd.base.GameRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

public class GameDatabase
{
	/**
	 * Read-only handle on the current language's gameconst database, opened in getDatabaseData;
	 * getMacroValue, getMail, getMailBox and initReceiveTypeMail all query it, so it must be open
	 * before any of them run.
	 */
	public SQLiteDatabase	m_constdb;

	/**
	 * Values for getPlayTimeString's isFull argument; any value other than FULL_TIME gives the
	 * plain h:mm:ss form.
	 */
	public final static int	FULL_TIME	= 0;
	public final static int	SHORT_TIME	= 1;

	/**
	 * Filled only while system data is being loaded or saved; getDatabaseData and saveSystemData
	 * set it back to null when done, so it is null between those calls.
	 */
	public Hashtable		gameDataBase;
	/**
	 * Parsed constant plist, kept only until getDatabaseData has pulled its lists out, then
	 * dropped.
	 */
	public Hashtable		gameConstants;
	/**
	 * Option values keyed by name; setOption stores Integers and getOptionValueOf parses the
	 * toString form, so plist values stored as text read back the same way.
	 */
	public Hashtable		gameOption;

	// -----------------------------------------------------------

	public ArrayList		evData;
	/**
	 * addressData, titleList, attachData, phoneRingData and phoneWallData come from the constant
	 * plist and are only read here; evData, achievementData, movieData and bgmData come from
	 * system data and are written back by saveSystemData.
	 */
	public ArrayList		addressData;
	public ArrayList		titleList;
	public ArrayList		achievementData;
	public ArrayList		movieData;
	public ArrayList		bgmData;
	public ArrayList		attachData;
	public ArrayList		phoneRingData;
	public ArrayList		phoneWallData;
	public ArrayList		tipsData;

	/**
	 * System-wide values shared by all save slots and written by saveSystemData; getVariableType
	 * routes IDs 600 to 999 here.
	 */
	public Hashtable		systemVariables;
	/**
	 * System-wide flags stored as "YES"/"NO"; getFlagType routes IDs 800 to 1199 and 3680 to 3999
	 * here.
	 */
	public Hashtable		systemFlags;

	// -----------------------------------------------------------

	public Hashtable		scriptVariables;
	/**
	 * Per-save flags, stored as the strings "YES" or "NO"; replaced wholesale by loadGameData and
	 * initGameData.
	 */
	public Hashtable		scriptFlags;
	/**
	 * Saved and restored whole with each game slot; commitDataBase keeps a clone of it as the undo
	 * point.
	 */
	public Stack			scriptRunStack;
	public String			currentScriptName;
	/**
	 * Address IDs that can be called or mailed; they are tested with contains on a boxed int, so
	 * entries must be Integers to match.
	 */
	public ArrayList		callActivedAddress;
	public ArrayList		sendActivedAddress;
	public boolean			randomMailActive;
	/**
	 * 999 is the reset value that getDatabaseData and initGameData give it.
	 */
	public int				randomMailAccount;
	public int				currentScriptLine;

	/**
	 * Old values of flags changed since the last commit: each key holds its value from before its
	 * first change, or "--NULL--" when the flag did not exist, which rollBackDataBase turns into a
	 * removal.
	 */
	public Hashtable		_backupFlags		= new Hashtable();
	/**
	 * Same scheme for variables; it stays null until commitDataBase first runs, and setValueForVar
	 * records nothing while it is null.
	 */
	public Hashtable		_backupVariables;
	/**
	 * The underscore fields from here on form the snapshot that commitDataBase takes and
	 * rollBackDataBase restores.
	 */
	public Stack			_scriptRunStack;
	public String			_currentScriptName;
	/**
	 * Same 13-entry size as addressBook; commitDataBase and rollBackDataBase copy all 13 entries
	 * between them.
	 */
	public boolean[]		_addressBook		= new boolean[ 13 ];
	/**
	 * Same 646-byte size as mailFlag, since commit and rollback copy exactly 646 bytes between
	 * them.
	 */
	public byte[]			_mailFlag			= new byte[ 646 ];

	public ArrayList		_callActivedAddress;
	public ArrayList		_sendActivedAddress;
	public boolean			_randomMailActive;
	public int				_randomMailAccount;
	public int				_currentScriptLine;

	// -----------------------------------------------------------
	public byte[]			mailFlag			= new byte[ 646 ];
	/**
	 * One entry per address index; saveGameData stores only the indices that are true, and
	 * loadPhoneInfo sets those indices back to true.
	 */
	public boolean[]		addressBook			= new boolean[ 13 ];
	/**
	 * Built lazily by getMailBox; getDatabaseData sets it to null so the next getMailBox call
	 * rebuilds it.
	 */
	public Vector			m_mailBox;
	/**
	 * 1-based mail IDs from the database whose metadata id 1 is '0' or '2'; setUnreadMail tests
	 * num + 1 against this list.
	 */
	public Vector			m_receiveTypeMail;
	/**
	 * 0-based mail indices, unlike m_receiveTypeMail's 1-based IDs; an index is present only while
	 * setUnreadMail judges that mail unread.
	 */
	public Vector			m_unReadMail;
	/**
	 * Number of quick slots filled so far; saveGameData writes to this index and then increments
	 * it, up to 48.
	 */
	public int				currentQSaveSlot;
	/**
	 * Play time in seconds accumulated up to gameStartTime; getPlayTime adds the time that has
	 * passed since then.
	 */
	public long				gamePlayTime;
	/**
	 * getPlayTime and getPlayTimeString need this to be non-null; saveSystemData resets it to now
	 * after folding the elapsed time into gamePlayTime.
	 */
	public Date				gameStartTime;
	public int				lastSaveNo;
	/**
	 * getFlagWithKey compares the stored text against flagYES, so a flag is true only when it
	 * equals "YES".
	 */
	public String			flagYES;
	public String			flagNO;

	/**
	 * Icon bytes put into each game save under "Icon"; loadGameData and initGameData zero them.
	 */
	public byte[]			m_arrIconData		= new byte[ 208800 ];
	public String			runDepthLogString;

	/**
	 * Row count of tblTipsData, read once in getDatabaseData.
	 */
	public int				m_TipsCount;
	/**
	 * Name column of the tip that setTipsFlag marked most recently.
	 */
	public String			lastReleasedTips;

	/**
	 * Copies until read returns -1 and closes neither stream; the constructor closes both streams
	 * after the call.
	 */
	private void copyFile( InputStream in, OutputStream out ) throws IOException
	{
		byte[] buffer = new byte[ 1024 ];
		int read;
		while( ( read = in.read( buffer ) ) != -1 )
		{
			out.write( buffer, 0, read );
		}
	}

	/**
	 * Copies fromFile to toFile, both inside the directory path, overwriting toFile. A
	 * FileNotFoundException on either stream exits the process with status 0, and any other
	 * IOException is swallowed.
	 */
	public static void copyfile( String fromFile, String toFile, String path )
	{
		try
		{
			File f1 = new File( path );
			File f2 = new File( f1, fromFile );
			File f3 = new File( f1, toFile );
			InputStream in = new FileInputStream( f2 );

			OutputStream out = new FileOutputStream( f3 );

			byte[] buf = new byte[ 1024 ];

			int len;

			while( ( len = in.read( buf ) ) > 0 )
			{
				out.write( buf, 0, len );
			}
			in.close();
			out.close();
		}
		catch( FileNotFoundException ex )
		{
			System.exit( 0 );
		}
		catch( IOException e )
		{
		}
	}

	/**
	 * Creates the Save and constants directories, then copies each asset file that is missing from
	 * storage, for each language suffix in the order "", "_en", "_ko". Existing files are never
	 * overwritten, so tips progress kept in the tipsdata databases survives restarts. An
	 * IOException ends the copying for every remaining file, but getDatabaseData still runs
	 * afterwards.
	 */
	@SuppressWarnings("resource")
	public GameDatabase()
	{
		File file = new File( StoragePaths.rootPath + "Save/" );
		if( !file.exists() )
			file.mkdirs();

		file = new File( StoragePaths.rootPath + "constants/" );
		if( !file.exists() )
			file.mkdirs();

		try
		{
			String lang[] =
					{ "", "_en", "_ko" };
			for( int i = 0; i < lang.length; i++ )
			{
				File gameConstantFile = new File( StoragePaths.rootPath + "constants/game-Constant" + lang[ i ] + ".plist" );
				if( !gameConstantFile.exists() )
				{
					GameRenderer.getInstance();
					InputStream inStream = GameRenderer.activity.getAssets().open( "game-Constant" + lang[ i ] + ".plist" );
					FileOutputStream fileOutStream = new FileOutputStream( StoragePaths.rootPath + "constants/game-Constant" + lang[ i ] + ".plist" );
					copyFile( inStream, fileOutStream );
					inStream.close();
					fileOutStream.close();
				}
				File gameDatabaseFile = new File( StoragePaths.rootPath + "constants/game-Database" + lang[ i ] + ".plist" );
				if( !gameDatabaseFile.exists() )
				{
					GameRenderer.getInstance();
					InputStream inStream = GameRenderer.activity.getAssets().open( "game-Database" + lang[ i ] + ".plist" );
					FileOutputStream fileOutStream = new FileOutputStream( StoragePaths.rootPath + "constants/game-Database" + lang[ i ] + ".plist" );
					copyFile( inStream, fileOutStream );
					inStream.close();
					fileOutStream.close();
				}
				File gameConstFile = new File( StoragePaths.rootPath + "constants/gameconst" + lang[ i ] + ".db" );
				if( !gameConstFile.exists() )
				{
					GameRenderer.getInstance();
					InputStream inStream = GameRenderer.activity.getAssets().open( "gameconst" + lang[ i ] + ".db" );
					FileOutputStream fileOutStream = new FileOutputStream( StoragePaths.rootPath + "constants/gameconst" + lang[ i ] + ".db" );
					copyFile( inStream, fileOutStream );
					inStream.close();
					fileOutStream.close();
				}
				// Tips databases go under Save rather than constants because setTipsFlag and
				// setTipsViewCheck open them read-write.
				File tipsDataFile = new File( StoragePaths.rootPath + "Save/tipsdata" + lang[ i ] + ".db" );
				if( !tipsDataFile.exists() )
				{
					GameRenderer.getInstance();
					InputStream inStream = GameRenderer.activity.getAssets().open( "tipsdata" + lang[ i ] + ".db" );
					FileOutputStream fileOutStream = new FileOutputStream( StoragePaths.rootPath + "Save/tipsdata" + lang[ i ] + ".db" );
					copyFile( inStream, fileOutStream );
					inStream.close();
					fileOutStream.close();
				}
			}
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}
		// Runs even if copying failed; a database or plist that is still missing then makes the
		// open or parse there fail.
		getDatabaseData();
	}

	public boolean isRetinaDisplay()
	{
		return true;
	}

	/**
	 * Nonzero gives true; setUnreadMail uses it on masked flag bytes such as mailFlag[n] & 4.
	 */
	public static boolean convertIntToBoolean( int value )
	{
		return ( ( value != 0 ) ? true : false );
	}

	/**
	 * Order matters here: m_constdb must be open before initReceiveTypeMail queries it, and
	 * gameConstants must be parsed before its lists are pulled out.
	 */
	public void getDatabaseData()
	{
		String langStr = GlobalMacro.getLangFolderName();
		m_TipsCount = getTipsCount();
		String path = StoragePaths.rootPath + "constants/gameconst" + langStr + ".db";
		m_constdb = SQLiteDatabase.openDatabase( path, null, SQLiteDatabase.OPEN_READONLY );

		initReceiveTypeMail();
		gameConstants = initGameData( "game-Constant" + langStr + ".plist" );
		addressData = (ArrayList) gameConstants.get( "AdressBookData" );
		titleList = (ArrayList) gameConstants.get( "TitleList" );
		attachData = (ArrayList) gameConstants.get( "AttachData" );
		phoneRingData = (ArrayList) gameConstants.get( "PhoneRingData" );
		phoneWallData = (ArrayList) gameConstants.get( "PhoneWallPaperData" );
		// System data saved by saveSystemData takes precedence, and the bundled plist serves only
		// as the first-run default; loadDataFromFile returns null for a missing or unreadable
		// file, which triggers that fallback.
		String filepath = String.format( StoragePaths.rootPath + "Save/game-Database" + langStr + ".dat" );
		gameDataBase = loadDataFromFile( filepath );
		if( gameDataBase == null )
		{
			gameDataBase = initGameData( "game-Database" + langStr + ".plist" );
		}

		gameOption = GlobalMacro.getHashtableFromObject( gameDataBase.get( "GameOption" ) );
		systemVariables = GlobalMacro.getHashtableFromObject( gameDataBase.get( "SystemVariable" ) );
		systemFlags = GlobalMacro.getHashtableFromObject( gameDataBase.get( "SystemFlag" ) );

		evData = (ArrayList) gameDataBase.get( "EVData" );
		tipsData = (ArrayList) gameDataBase.get( "TIPSData" );
		achievementData = (ArrayList) gameDataBase.get( "AchievementData" );
		movieData = (ArrayList) gameDataBase.get( "MovieData" );
		bgmData = (ArrayList) gameDataBase.get( "BGMData" );
		// CurrentQSaveSlot, GamePlayTime and lastSaveNo must exist in whichever source was loaded,
		// because toString on a missing key throws NullPointerException.
		currentQSaveSlot = Integer.parseInt( gameDataBase.get( "CurrentQSaveSlot" ).toString() );
		gamePlayTime = Long.parseLong( gameDataBase.get( "GamePlayTime" ).toString() );
		lastSaveNo = Integer.parseInt( gameDataBase.get( "lastSaveNo" ).toString() );

		flagYES = "YES";
		flagNO = "NO";

		// Resets the mail part of the rollback snapshot to its empty state before any game is
		// loaded.
		GlobalMacro.memset( _mailFlag, 0, 646 );
		_callActivedAddress = new ArrayList();
		_sendActivedAddress = new ArrayList();
		_randomMailActive = false;
		_randomMailAccount = 999;

		// Drops the whole tables once they have been split into fields; saveSystemData rebuilds
		// gameDataBase from those fields when it saves.
		gameDataBase = null;
		gameConstants = null;
		m_mailBox = null;
	}

	/**
	 * Reads a slot file without touching the live state. For example, with a language suffix of
	 * "_en", quick slot 3 becomes QS03_en.dat and game slot 3 becomes GS03_en.dat, both under
	 * StoragePaths.savePath.
	 */
	public Hashtable getGameData( int slotNumber, boolean quickSave )
	{
		String langStr = GlobalMacro.getLangFolderName();
		String fileName;
		if( quickSave )
			fileName = String.format( "QS%02d".concat( langStr ).concat( ".dat" ), slotNumber );
		else
			fileName = String.format( "GS%02d".concat( langStr ).concat( ".dat" ), slotNumber );

		return loadDataFromFile( StoragePaths.savePath + fileName );
	}

	/**
	 * Chapter takes the two digits after a leading "SG" in script variable 324, so "SG05" gives 5.
	 * Title uses those digits as an index into titleList, except chapter 10. Chapter 10 becomes 12
	 * when the value ends in "C" and stays 10 when it ends in "M". Otherwise it becomes 12 only if
	 * mask 4 is set in mail flag byte 334. Other keys return null, and so does a missing value
	 * or one not starting with "SG" (a save made before a scene sets variable 324).
	 */
	public Object getGameDataValue( Hashtable gameData, String keyName )
	{
		if( keyName.equals( "Chapter" ) )
		{
			Hashtable tmpData = GlobalMacro.getHashtableFromObject( gameData.get( "ScriptVariables" ) );
			String valueStr = GlobalMacro.toStringAny( tmpData.get( String.format( "%d", 324 ) ) );

			if( valueStr != null && valueStr.startsWith( "SG" ) )
			{
				// substring(2, 4) needs at least four characters, and parseInt needs two digits in
				// that range.
				String chapterStr = valueStr.substring( 2, 4 );
				return (Integer) Integer.parseInt( chapterStr );
			}
		}
		else if( keyName.equals( "Title" ) )
		{
			Hashtable tempData = GlobalMacro.getHashtableFromObject( gameData.get( "ScriptVariables" ) );
			String valueStr = GlobalMacro.toStringAny( tempData.get( String.format( "%d", 324 ) ) );

			if( valueStr != null && valueStr.startsWith( "SG" ) )
			{
				String chapterStr = valueStr.substring( 2, 4 );
				int chapterNo = Integer.parseInt( chapterStr );
				if( chapterNo == 10 )
				{
					if( valueStr.endsWith( "C" ) )
					{
						chapterNo = 12;
					}
					else if( valueStr.endsWith( "M" ) )
					{
						chapterNo = 10;
					}
					else
					{
						// ScriptMailFlg must be present in the save for a chapter-10 value that
						// ends in neither letter.
						byte[] dataFlag = (byte[]) gameData.get( "ScriptMailFlg" );

						if( ( dataFlag[ 334 ] & 4 ) != 0 )
						{
							chapterNo = 12;
						}
						else
						{
							chapterNo = 10;
						}
					}
				}
				// The chapter number indexes titleList directly, so titleList must have an entry
				// for every chapter number that can occur, including 12.
				return titleList.get( chapterNo );
			}
		}
		else if( keyName.equals( "SaveTime" ) )
		{
			Date loadDate = (Date) gameData.get( "SaveTime" );
			// Gives a zero-padded year/month/day with a 24-hour time; the SaveTime value must be a
			// Date, as saveGameData stores it.
			SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
			return formatter.format( loadDate );
		}
		else if( keyName.equals( "PlayTime" ) )
		{
			// saveGameData already stores PlayTime as formatted text, so toString returns it
			// unchanged.
			return gameData.get( "PlayTime" ).toString();
		}
		else if( keyName.equals( "Icon" ) )
		{
			return gameData.get( "Icon" );
		}

		return null;
	}

	/**
	 * Looks up key in tblScriptMacros and returns its second column as an Integer, or null when no
	 * row matches; only the first row is read.
	 */
	public Object getMacroValue( String macroName )
	{
		String whereParams[] =
				{ macroName };
		Cursor cursor = m_constdb.rawQuery( "SELECT * FROM tblScriptMacros WHERE key=?;", whereParams );
		if( cursor.getCount() == 0 )
		{
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		int value = cursor.getInt( 1 );
		cursor.close();
		return (Integer) value;
	}

	/**
	 * 指定メール内容を取得
	 */
	public Hashtable getMail( int index )
	{
		Hashtable result = new Hashtable();
		// Mail IDs in the database are 1-based, so index 0 asks for id 1.
		String whereParams[] =
				{ String.valueOf( index + 1 ) };
		// group_concat joins all metadata rows of the mail into one comma-separated string, which
		// is split back into a String array under MetaData; result columns 3 to 5 are the second
		// to fourth columns of tblMailData.
		Cursor cursor = m_constdb
				.rawQuery(
						"SELECT A.mailid, group_concat(A.data) as data, B.* FROM tblMailMetaData A INNER JOIN tblMailData B ON B.id = A.mailid where B.id=?",
						whereParams );

		if( cursor.getCount() == 0 )
		{
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		while( !cursor.isAfterLast() )
		{
			result.put( "Subject", cursor.getString( 3 ) );
			result.put( "FromTo", cursor.getString( 4 ) );
			result.put( "Content", cursor.getString( 5 ) );
			result.put( "MetaData", cursor.getString( 1 ).split( "," ) );
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}

	/**
	 * 全てのメールを取得
	 */
	public Vector getMailBox()
	{
		// The list is built once and cached; an empty result is an empty Vector.
		if( m_mailBox != null )
		{
			return m_mailBox;
		}
		m_mailBox = new Vector();
		// Each row is one mail with its metadata joined in metaid order; the Vector keeps mailid
		// order, so position n holds id n+1 only when the IDs start at 1 and have no gaps.
		Cursor cursor = m_constdb
				.rawQuery(
						"SELECT A.mailid, group_concat(A.data) as data, B.* FROM tblMailMetaData A INNER JOIN tblMailData B ON B.id = A.mailid GROUP BY A.mailid ORDER BY A.mailid, A.metaid ",
						null );

		if( cursor.getCount() == 0 )
		{
			cursor.close();
			return m_mailBox;
		}
		cursor.moveToFirst();
		while( !cursor.isAfterLast() )
		{
			int index = cursor.getInt( 0 );
			Hashtable htMail = new Hashtable();
			htMail.put( "Subject", cursor.getString( 3 ) );
			htMail.put( "FromTo", cursor.getString( 4 ) );
			htMail.put( "Content", cursor.getString( 5 ) );
			htMail.put( "MetaData", cursor.getString( 1 ).split( "," ) );
			m_mailBox.add( htMail );
			cursor.moveToNext();
		}
		cursor.close();
		return m_mailBox;
	}

	/**
	 * Copies the keys in the set's iteration order, which for a Hashtable key set has no defined
	 * order.
	 */
	public ArrayList SetToArrayList( Set keySets )
	{
		ArrayList result = new ArrayList();
		for( Object key : keySets )
			result.add( key );

		return result;
	}

	public ArrayList getAllGameFlags()
	{
		// Returns a separate key list, so changing the list does not change the flag table.
		return SetToArrayList( scriptFlags.keySet() );
	}

	public ArrayList getAllGameVariables()
	{
		return SetToArrayList( scriptVariables.keySet() );
	}

	public ArrayList getAllSystemFlags()
	{
		return SetToArrayList( systemFlags.keySet() );
	}

	public ArrayList getAllSystemVariables()
	{
		return SetToArrayList( systemVariables.keySet() );
	}

	/**
	 * Overwrites filename with one serialized object. Every value inside it must be Serializable;
	 * otherwise the exception is printed and the file may be left holding only part of the stream.
	 */
	public void saveDataToFile( String filename, Object object )
	{
		try( FileOutputStream fos = new FileOutputStream( filename ); ObjectOutputStream oos = new ObjectOutputStream( fos ) )
		{
			oos.writeObject( object );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Allows only the classes a save file is expected to hold: primitive arrays, top-level
	 * java.lang and java.util classes, anything under com.cynerex.steinsgate, and arrays of those.
	 * "[[B" strips to "B" and passes. "[Ljava.util.Date;" becomes "java.util.Date" and passes.
	 * "java.util.concurrent.TimeUnit" fails because a dot follows the package prefix.
	 */
	private static boolean isSaveDataClass( String name )
	{
		String element = name;
		while( element.startsWith( "[" ) )
			element = element.substring( 1 );
		// A plain class name skips this block and goes straight to the package tests, while an
		// array name must either be a primitive code or have the form L...; around the class name.
		if( name.startsWith( "[" ) )
		{
			if( element.length() == 1 )
				return true;
			if( element.startsWith( "L" ) && element.endsWith( ";" ) )
				element = element.substring( 1, element.length() - 1 );
			else
				return false;
		}
		if( element.startsWith( "java.lang." ) )
			return element.indexOf( '.', "java.lang.".length() ) < 0;
		if( element.startsWith( "java.util." ) )
			return element.indexOf( '.', "java.util.".length() ) < 0;
		return element.startsWith( "com.cynerex.steinsgate." );
	}

	/**
	 * Returns null on any failure, such as a missing file, a rejected class, bad content or an I/O
	 * error; callers treat null as meaning there is no save.
	 */
	public static Hashtable loadDataFromFile( String filename )
	{
		try( FileInputStream fis = new FileInputStream( filename );
			ObjectInputStream ois = new ObjectInputStream( fis )
			{
				@Override
				protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
				{
					// resolveClass runs for each class descriptor the stream names, before any
					// object of that class is built, so one rejected class aborts the whole read.
					if( !isSaveDataClass( desc.getName() ) )
						throw new InvalidClassException( desc.getName(), "Unexpected class in save data" );
					return super.resolveClass( desc );
				}
			} )
		{
			return GlobalMacro.getHashtableFromObject( ois.readObject() );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Rebuilds the system table from the current fields and writes it to game-Database plus the
	 * language suffix .dat under savePath.
	 */
	public void saveSystemData()
	{
		if( gameDataBase != null )
			gameDataBase = null;
		gameDataBase = new Hashtable();
		gameDataBase.put( "GameOption", gameOption );
		gameDataBase.put( "EVData", evData );
		gameDataBase.put( "AchievementData", achievementData );
		gameDataBase.put( "MovieData", movieData );
		gameDataBase.put( "BGMData", bgmData );
		gameDataBase.put( "SystemVariable", systemVariables );
		gameDataBase.put( "SystemFlag", systemFlags );
		gameDataBase.put( "CurrentQSaveSlot", currentQSaveSlot );

		// Folds the time since gameStartTime into gamePlayTime and restarts the clock, so the next
		// call does not count the same seconds again; for example, 100 stored seconds plus 30
		// elapsed gives 130.
		gamePlayTime = getPlayTime();
		gameStartTime = new Date();
		gameDataBase.put( "GamePlayTime", gamePlayTime );
		gameDataBase.put( "lastSaveNo", lastSaveNo );

		// The suffix comes from the "Lang" preference: an empty value stays empty, and any other
		// value gets an underscore prefix, so "en" becomes "_en".
		SharedPreferences pref = GameRenderer.activity.getSharedPreferences( "O", Context.MODE_PRIVATE );
		String Lang = pref.getString( "Lang", "" );
		if( !Lang.equals( "" ) )
		{
			Lang = "_" + Lang;
		}
		String filepath = StoragePaths.savePath + "game-Database" + Lang + ".dat";

		saveDataToFile( filepath, gameDataBase );
		gameDataBase = null;
	}

	/**
	 * Writes the current script state, mail flags, address book, save time, play text and icon as
	 * one serialized table to a game (GS) or quick (QS) slot.
	 */
	public void saveGameData( int gameSlotNumber, boolean saveAsSystemSlot )
	{
		Hashtable gameData = new Hashtable();
		gameData.put( "ScriptFlags", scriptFlags );
		gameData.put( "ScriptVariables", scriptVariables );
		gameData.put( "ScriptRunStack", scriptRunStack );
		gameData.put( "currentScript", currentScriptName );
		gameData.put( "CallActive", callActivedAddress );
		gameData.put( "MailActive", sendActivedAddress );
		gameData.put( "currentLineNumber", currentScriptLine );
		gameData.put( "RandomMailActive", randomMailActive );
		gameData.put( "RandomMailAccount", randomMailAccount );

		// Stores only the indices that are set; for example, entries 0 and 5 being true gives [0,
		// 5].
		ArrayList addressBook_list = new ArrayList( 13 );
		for( int s1 = 0; s1 < 13; s1++ )
		{
			if( addressBook[ s1 ] )
			{
				addressBook_list.add( (Integer) s1 );
			}
		}
		gameData.put( "ScriptAddressBook", addressBook_list );
		byte[] dataFlag = new byte[ 646 ];
		for( int s1 = 0; s1 < 646; s1++ )
		{
			dataFlag[ s1 ] = mailFlag[ s1 ];
		}
		gameData.put( "ScriptMailFlg", dataFlag );

		gameData.put( "SaveTime", new Date() );
		// PlayTime is stored as display text in the FULL_TIME form of the current language.
		gameData.put( "PlayTime", getPlayTimeString( FULL_TIME ) );
		gameData.put( "Icon", m_arrIconData );
		String langStr = GlobalMacro.getLangFolderName();
		String fileName;
		if( saveAsSystemSlot )
		{
			// Slot 48 means the next quick slot: currentQSaveSlot 5 writes QS05 and becomes 6, and
			// once the count reaches 48 the files are shifted down so the new save always lands in
			// QS47.
			if( gameSlotNumber == 48 )
			{
				if( currentQSaveSlot < 48 )
				{
					fileName = String.format( "QS%02d".concat( langStr ).concat( ".dat" ), currentQSaveSlot );
					currentQSaveSlot++;
				}
				else
				{
					// Quick slots are full: drop the oldest one and shift the rest down
					File file = new File( StoragePaths.rootPath + "Save/QS00" + langStr + ".dat" );
					file.delete();
					for( int index = 1; index < 48; index++ )
					{
						File oldFile = new File( String.format( StoragePaths.rootPath + "Save/QS%02d".concat( langStr ).concat( ".dat" ), index ) );
						File newFile = new File( String.format( StoragePaths.rootPath + "Save/QS%02d".concat( langStr ).concat( ".dat" ), index - 1 ) );
						oldFile.renameTo( newFile );
					}
					fileName = String.format( "QS%02d".concat( langStr ).concat( ".dat" ), 47 );
				}
			}
			else
			{
				// Any other slot number writes that QS file directly and leaves currentQSaveSlot
				// unchanged.
				fileName = String.format( "QS%02d".concat( langStr ).concat( ".dat" ), gameSlotNumber );
			}

			GameRenderer.activity.getSharedPreferences( "O", Context.MODE_PRIVATE );
			// Before a quick save, the current system data file, if it exists, is copied to
			// game-Database_backup with the same language suffix.
			File file = new File( StoragePaths.savePath + "game-Database" + langStr + ".dat" );
			if( file.exists() )
			{
				String className = "game-Database";
				String bkclassName = "game-Database_backup";
				String path = StoragePaths.rootPath + "Save/";
				copyfile( className.concat( langStr ).concat( ".dat" ), bkclassName.concat( langStr ).concat( ".dat" ), path );
			}
		}
		else
		{
			fileName = String.format( "GS%02d".concat( langStr ).concat( ".dat" ), gameSlotNumber );
		}
		saveDataToFile( StoragePaths.savePath + fileName, gameData );

	}

	/**
	 * Replaces the script state from a slot and returns true; if the file cannot be read, it
	 * starts a new game through initGameData and returns false.
	 */
	public boolean loadGameData( int gameSlotNumber, boolean quickSave )
	{
		// Mail state is cleared first so that a save without ScriptMailFlg does not keep the
		// previous game's flags.
		GlobalMacro.memset( mailFlag, 0, 646 );
		m_unReadMail.clear();
		String filepath;
		String langStr = GlobalMacro.getLangFolderName();
		String fileName;
		if( quickSave )
			fileName = String.format( "QS%02d".concat( langStr ).concat( ".dat" ), gameSlotNumber );
		else
			fileName = String.format( "GS%02d".concat( langStr ).concat( ".dat" ), gameSlotNumber );

		filepath = String.format( StoragePaths.rootPath + "Save/" + fileName );
		Hashtable gameData = loadDataFromFile( filepath );
		// Quick slot 49 falls back to slot 50 when it has no readable file.
		if( gameData == null && ( gameSlotNumber == 49 && quickSave ) )
		{
			fileName = String.format( "QS%02d".concat( langStr ).concat( ".dat" ), gameSlotNumber + 1 );
			filepath = String.format( StoragePaths.rootPath + "Save/" + fileName );
			gameData = loadDataFromFile( filepath );
		}
		if( gameData != null )
		{
			scriptVariables = GlobalMacro.getHashtableFromObject( gameData.get( "ScriptVariables" ) );
			scriptFlags = GlobalMacro.getHashtableFromObject( gameData.get( "ScriptFlags" ) );
			scriptRunStack = (Stack) gameData.get( "ScriptRunStack" );
			// These keys must exist in the save, because toString on a missing key throws a
			// NullPointerException that is not caught here.
			currentScriptLine = Integer.parseInt( gameData.get( "currentLineNumber" ).toString() );
			currentScriptName = gameData.get( "currentScript" ).toString();
			callActivedAddress = (ArrayList) gameData.get( "CallActive" );
			sendActivedAddress = (ArrayList) gameData.get( "MailActive" );
			randomMailActive = GlobalMacro.ObjectToBoolean( gameData.get( "RandomMailActive" ).toString() );
			randomMailAccount = Integer.parseInt( gameData.get( "RandomMailAccount" ).toString() );

			loadPhoneInfo( gameData );

			// Variables and flags whose IDs lie outside the system and script ranges (type 2) are
			// reset to 0 or "NO" on load, so their values never carry over from a save.
			Integer flagIntNO = 0;

			// put on an existing key only replaces its value and leaves the key set unchanged, so
			// this iterator stays valid.
			Iterator iterator = scriptVariables.keySet().iterator();
			while( iterator.hasNext() )
			{
				String key = (String) iterator.next();
				if( getVariableType( Integer.parseInt( key ) ) == 2 )
				{
					scriptVariables.put( key, flagIntNO );
				}
			}

			iterator = scriptFlags.keySet().iterator();
			while( iterator.hasNext() )
			{
				String key = (String) iterator.next();
				if( getFlagType( Integer.parseInt( key ) ) == 2 )
				{
					scriptFlags.put( key, flagNO );
				}
			}

			GlobalMacro.memset( m_arrIconData, 0, m_arrIconData.length );
			// The commit makes the loaded state the undo point, so a later rollBackDataBase
			// returns to it rather than to an earlier one.
			commitDataBase(); // バックアップを作成
			return true;
		}
		initGameData();
		return false;
	}

	/**
	 * Starts a new undo point: it empties both backup tables so the next change to each key is
	 * recorded again, and copies the current script position and mail state.
	 */
	public void commitDataBase()
	{
		_backupVariables = new Hashtable();
		_backupFlags = new Hashtable();
		// scriptRunStack must be non-null here; the clone is a new Stack, so later pushes do not
		// change the snapshot, but the elements themselves are shared.
		_scriptRunStack = (Stack) scriptRunStack.clone();
		_currentScriptName = currentScriptName;
		_currentScriptLine = currentScriptLine;
		// The active-address lists are kept by reference, so changes made in place to them after a
		// commit are not undone.
		_callActivedAddress = callActivedAddress;
		_sendActivedAddress = sendActivedAddress;
		_randomMailActive = randomMailActive;
		_randomMailAccount = randomMailAccount;
		GlobalMacro.memcpy( _mailFlag, mailFlag, 0, 646 );

		for( int s1 = 0; s1 < 13; s1++ )
		{
			_addressBook[ s1 ] = addressBook[ s1 ];
		}
	}

	/**
	 * Undoes every change since commitDataBase and returns true when any variable, flag, stack,
	 * script name or line was restored.
	 */
	public boolean rollBackDataBase()
	{
		boolean isRollback = false;
		// Each stored value is written back through setValueForVar; its key is already present in
		// the backup table, so the write records nothing new and the table is not changed during
		// iteration.
		Iterator iterator = _backupVariables.keySet().iterator();
		while( iterator.hasNext() )
		{
			String key = (String) iterator.next();
			Object value = _backupVariables.get( key );
			// "--NULL--" marks a variable that did not exist at the commit, so it is removed from
			// the table its ID type selects.
			if( value.toString().equals( "--NULL--" ) )
			{
				int type = getVariableType( Integer.parseInt( key ) );
				switch( type )
				{
				case 0:
					systemVariables.remove( key );
					break;
				case 1:
				case 2:
					scriptVariables.remove( key );
					break;
				}
			}
			else
			{
				setValueForVar( key, value );
			}
			isRollback = true;
		}

		iterator = _backupFlags.keySet().iterator();
		while( iterator.hasNext() )
		{
			String key = (String) iterator.next();
			Object value = _backupFlags.get( key );
			if( value.toString().equals( "--NULL--" ) )
			{
				int type = getFlagType( Integer.parseInt( key ) );
				switch( type )
				{
				case 0:
					systemFlags.remove( key );
					break;
				case 1:
				case 2:
					scriptFlags.remove( key );
					break;
				}
			}
			else
			{
				// setFlag receives a boolean, so a restored flag becomes "YES" only when the
				// backed-up text equals flagYES.
				setFlag( key, value.equals( flagYES ) );
			}
			isRollback = true;
		}

		// Compares references, not contents: after commitDataBase the live stack and its clone are
		// different objects, so this branch runs and sets isRollback even when nothing was pushed.
		if( scriptRunStack != _scriptRunStack )
		{
			scriptRunStack = _scriptRunStack;
			isRollback = true;
		}
		if( !currentScriptName.equals( _currentScriptName ) )
		{
			currentScriptName = _currentScriptName;
			isRollback = true;
		}
		if( currentScriptLine != _currentScriptLine )
		{
			currentScriptLine = _currentScriptLine;
			isRollback = true;
		}
		// These four are restored unconditionally and do not affect the return value.
		callActivedAddress = _callActivedAddress;
		sendActivedAddress = _sendActivedAddress;
		randomMailActive = _randomMailActive;
		randomMailAccount = _randomMailAccount;

		GlobalMacro.memcpy( mailFlag, _mailFlag, 0, 646 );
		// A null engine makes setUnreadAllMail run, rebuilding m_unReadMail from the restored
		// flags.
		setUnreadAllMail( null );

		for( int s1 = 0; s1 < 13; s1++ )
		{
			addressBook[ s1 ] = _addressBook[ s1 ];
		}

		return isRollback;
	}

	/**
	 * Returns 0 for system IDs (600 to 999), 1 for script IDs (300 to 599 and 2300 to 3399), and 2
	 * otherwise; for example 650 gives 0, 2500 gives 1 and 100 gives 2. Type 2 values go to
	 * scriptVariables but are never backed up and are reset on load.
	 */
	public int getVariableType( int varId )
	{
		if( varId >= 600 && varId <= 999 )
		{
			return 0;
		}
		else if( ( varId >= 300 && varId <= 599 ) || ( varId >= 2300 && varId <= 3399 ) )
		{
			return 1;
		}
		return 2;
	}

	/**
	 * Returns 0 for system flags (800 to 1199 and 3680 to 3999), 1 for script flags (400 to 799
	 * and 2400 to 3199), and 2 otherwise; for example 3700 gives 0, 500 gives 1 and 1500 gives 2.
	 */
	public int getFlagType( int flagId )
	{
		if( ( flagId >= 800 && flagId <= 1199 ) || ( flagId >= 3680 && flagId <= 3999 ) )
		{
			return 0;
		}
		else if( ( flagId >= 400 && flagId <= 799 ) || ( flagId >= 2400 && flagId <= 3199 ) )
		{
			return 1;
		}

		return 2;
	}

	/**
	 * varId may be an Integer or a String: its int form selects the table and its string form is
	 * the key, so 650 and "650" read the same entry. Returns null for a null id or a missing key.
	 */
	public Object getValueForVar( Object varId )
	{
		synchronized( this )
		{
			Object value = null;
			if( varId == null )
			{
				String error = StoragePaths.rootPath;
				return null;
			}
			int type = getVariableType( GlobalMacro.ObjectToInt( varId ) );
			switch( type )
			{
			case 0:
				value = systemVariables.get( GlobalMacro.toStringAny( varId ) );
				break;
			case 1:
			case 2:
				if( scriptVariables != null )
					value = scriptVariables.get( GlobalMacro.toStringAny( varId ) );
				break;
			}

			if( value == null )
			{
				int error = GlobalMacro.ObjectToInt( varId );
				String errorstring = StoragePaths.rootPath;
			}

			return value;
		}
	}

	/**
	 * Returns false for a null id or value and true otherwise, including when the selected table
	 * is null and nothing is stored.
	 */
	public boolean setValueForVar( Object varId, Object value )
	{
		synchronized( this )
		{
			if( varId == null )
			{
				String error = StoragePaths.rootPath;
				return false;
			}
			if( value == null )
			{
				varId.toString();
				String error = StoragePaths.rootPath;
				return false;
			}
			Object varObject = null;
			String key = varId.toString();
			// An id that is not numeric throws NumberFormatException here.
			int type = getVariableType( Integer.parseInt( varId.toString() ) );
			switch( type )
			{
			case 0:
				if( systemVariables != null )
				{
					varObject = systemVariables.get( key );
					systemVariables.put( key, value );
				}
				break;
			case 1:
			case 2:
				if( scriptVariables != null )
				{
					varObject = scriptVariables.get( key );
					scriptVariables.put( key, value );
				}
				break;
			}

			// Only the first change after a commit is recorded, so the backup holds the value from
			// the commit point; for example, variable 350 going from 1 to 2 to 3 keeps 1 as its
			// backup.
			if( _backupVariables != null && type != 2 )
			{
				if( _backupVariables.get( key ) == null )
				{
					if( varObject != null )
						_backupVariables.put( key, varObject );
					else
						_backupVariables.put( key, "--NULL--" );
				}
			}

			return true;
		}
	}

	/**
	 * A missing flag, a null table, or any stored text other than "YES" reads as false.
	 */
	public boolean getFlagWithKey( int flagId )
	{
		synchronized( this )
		{
			String result = null;
			int type = getFlagType( flagId );

			switch( type )
			{
			case 0:
				if( systemFlags != null )
					result = GlobalMacro.toStringAny( systemFlags.get( String.valueOf( flagId ) ) );
				break;
			case 1:
			case 2:
				if( scriptFlags != null )
					result = GlobalMacro.toStringAny( scriptFlags.get( String.valueOf( flagId ) ) );
				break;
			}

			if( result == null || !result.equals( flagYES ) )
				return false;

			return true;
		}
	}

	public boolean setFlag( Object flagId, boolean flag )
	{
		synchronized( this )
		{

			String data = flag ? "YES" : "NO";
			Object flagObject = null;
			String key = flagId.toString();
			int type = getFlagType( Integer.parseInt( flagId.toString() ) );
			switch( type )
			{
			case 0:
				// systemFlags must be non-null here, because this branch has no null test.
				flagObject = systemFlags.get( key );
				systemFlags.put( key, data );
				break;
			case 1:
			case 2:
				if( scriptFlags != null )
				{
					flagObject = scriptFlags.get( key );
					scriptFlags.put( key, data );
				}
				break;
			}

			// Unlike variables, flag changes are recorded even before the first commit, since
			// _backupFlags starts as an empty table.
			if( type != 2 && _backupFlags.get( key ) == null )
			{
				if( flagObject != null )
					_backupFlags.put( key, flagObject );
				else
					_backupFlags.put( key, "--NULL--" );
			}

			return true;
		}
	}

	/**
	 * Marks entry evNo by storing "1" under Check, then stores the table back at evNo so the list
	 * holds the changed table.
	 */
	public void setEvFlag( int evNo )
	{
		Hashtable evData_each = GlobalMacro.getHashtableFromObject( evData.get( evNo ) );
		evData_each.put( "Check", "1" );
		evData.set( evNo, evData_each );
	}

	public Object getEvData( int evNo, String param )
	{
		Hashtable evData_each = GlobalMacro.getHashtableFromObject( evData.get( evNo ) );
		return evData_each.get( param );
	}

	/**
	 * Divides by a fixed 106, not by evData.size(); for example, 53 checked entries give 50.0.
	 */
	public float getEVReleasePercent()
	{
		int count = 0;
		for( Object object : evData )
		{
			Hashtable evData_each = GlobalMacro.getHashtableFromObject( object );
			String param = GlobalMacro.toStringAny( evData_each.get( "Check" ) );
			if( param.equals( "1" ) )
			{
				count++;
			}
		}
		return (float) count * 100.0f / 106.0f;
	}

	public int getEVReleaseCount()
	{
		int count = 0;
		for( Object object : evData )
		{
			Hashtable evData_each = GlobalMacro.getHashtableFromObject( object );
			String param = GlobalMacro.toStringAny( evData_each.get( "Check" ) );
			if( param.equals( "1" ) )
			{
				count++;
			}
		}
		return count;
	}

	public void setAchievementFlag( int evNo )
	{
		Hashtable achievementData_each = GlobalMacro.getHashtableFromObject( achievementData.get( evNo ) );
		achievementData_each.put( "Check", "1" );
		achievementData.set( evNo, achievementData_each );
	}

	public Object getAchievementData( int evNo, String param )
	{
		Hashtable achievementData_each = GlobalMacro.getHashtableFromObject( achievementData.get( evNo ) );
		return achievementData_each.get( param );
	}

	/**
	 * Only the first entry whose BGMName matches gets Check "1"; when no name matches, nothing
	 * changes.
	 */
	public void setBGMFlag( String bgmName )
	{
		int index = 0;
		for( Object object : bgmData )
		{
			Hashtable bgmData_each = GlobalMacro.getHashtableFromObject( object );
			if( bgmData_each.get( "BGMName" ).toString().equals( bgmName ) )
			{
				Hashtable bgmValue = GlobalMacro.getHashtableFromObject( bgmData_each );
				bgmValue.put( "Check", "1" );
				bgmData.set( index, bgmValue );
				break;
			}
			index++;
		}
	}

	public Object getBGMData( int evNo, String param )
	{
		Hashtable bgmData_each = GlobalMacro.getHashtableFromObject( bgmData.get( evNo ) );
		return bgmData_each.get( param );
	}

	/**
	 * Returns false when no entry matches the name or when the matching entry's Check is not "1".
	 */
	public boolean getBGMFlag( String bgmName )
	{
		boolean flag = false;
		for( Object object : bgmData )
		{
			Hashtable bgmData_each = GlobalMacro.getHashtableFromObject( object );
			if( bgmData_each.get( "BGMName" ).toString().equals( bgmName ) )
			{
				String checkString = GlobalMacro.toStringAny( bgmData_each.get( "Check" ) );
				flag = checkString.equals( "1" );
				break;
			}
		}
		return flag;
	}

	/**
	 * Same matching rule as setBGMFlag, applied to MovieName.
	 */
	public void setMovieFlag( String movieName )
	{
		for( int index = 0; index < movieData.size(); index++ )
		{
			Hashtable movieData_each = GlobalMacro.getHashtableFromObject( movieData.get( index ) );
			if( movieData_each.get( "MovieName" ).toString().equals( movieName ) )
			{
				Hashtable movieValue = GlobalMacro.getHashtableFromObject( movieData_each );
				movieValue.put( "Check", "1" );
				movieData.set( index, movieValue );
				break;
			}
		}
	}

	public Object getMovieData( int evNo, String param )
	{
		Hashtable movieData_each = GlobalMacro.getHashtableFromObject( movieData.get( evNo ) );
		return movieData_each.get( param );
	}

	public boolean getMovieFlag( String movieName )
	{
		boolean flag = false;
		for( Object object : movieData )
		{
			Hashtable movieData_each = GlobalMacro.getHashtableFromObject( object );
			if( movieData_each.get( "MovieName" ).toString().equals( movieName ) )
			{
				String checkString = GlobalMacro.toStringAny( movieData_each.get( "Check" ) );
				flag = checkString.equals( "1" );
				break;
			}
		}
		return flag;
	}

	public Hashtable getAddress( int evNo )
	{
		Hashtable Address_each = GlobalMacro.getHashtableFromObject( addressData.get( evNo ) );
		return Address_each;
	}

	/**
	 * Whether the address is in the list the script's PhoneCallActive gave, i.e. can be called.
	 */
	public boolean isActiveAddressToCall( int addressID )
	{
		// contains boxes addressID to an Integer, so list entries of any other type never match.
		return callActivedAddress.contains( addressID );
	}

	/**
	 * Whether the address is in the list the script's PhoneSendActive gave, i.e. can be mailed.
	 */
	public boolean isActiveAddressToSendMail( int addressID )
	{
		return sendActivedAddress.contains( addressID );
	}

	public Hashtable getAttach( int evNo )
	{
		Hashtable attachData_each = GlobalMacro.getHashtableFromObject( attachData.get( evNo ) );
		return attachData_each;
	}

	/**
	 * Stored as an Integer and written to disk only by saveSystemData.
	 */
	public void setOption( String key, int value )
	{
		gameOption.put( key, value );
	}

	public int getOptionValueOf( String key )
	{
		// Throws a NullPointerException when the key is absent.
		String optionStr = gameOption.get( key ).toString();
		return Integer.parseInt( optionStr );
	}

	public void loadPhoneInfo( Hashtable gameData )
	{
		Object object = gameData.get( "ScriptMailFlg" );
		if( object != null )
		{
			// The snapshot gets its own copy, so later changes to mailFlag do not reach it.
			mailFlag = (byte[]) object;
			_mailFlag = mailFlag.clone();
		}
		else
		{
			GlobalMacro.memset( mailFlag, 0, 646 );
			GlobalMacro.memset( _mailFlag, 0, 646 );
		}
		m_unReadMail.clear();

		// ScriptAddressBook must be present, and each listed index must lie in 0 to 12; each one
		// sets the live entry and the snapshot entry to true.
		ArrayList addressBook_list = (ArrayList) gameData.get( "ScriptAddressBook" );
		for( Object object2 : addressBook_list )
		{
			addressBook[ Integer.parseInt( object2.toString() ) ] = true;
			_addressBook[ Integer.parseInt( object2.toString() ) ] = true;
		}
	}

	/**
	 * Parses constants/ plus plistFileName via Plist.load and copies the resulting map into a new
	 * Hashtable; returns null on a parse or I/O failure.
	 */
	public Hashtable initGameData( String plistFileName )
	{
		Hashtable resultTable = null;
		HashMap map = null;
		try
		{
			map = (HashMap) Plist.load( StoragePaths.rootPath + "constants/" + plistFileName );
		}
		catch( XmlParseException e )
		{
			map = null;
		}
		catch( IOException e )
		{
			e.printStackTrace();
			map = null;
		}

		if( map != null )
		{
			resultTable = new Hashtable();
			resultTable.putAll( map );
		}
		return resultTable;
	}

	/**
	 * Sets up new-game state; m_unReadMail must already exist, so initReceiveTypeMail has to have
	 * run first.
	 */
	public void initGameData()
	{
		GlobalMacro.memset( mailFlag, 0, 646 );
		GlobalMacro.memset( _mailFlag, 0, 646 );
		m_unReadMail.clear();
		GlobalMacro.memset( m_arrIconData, 0, m_arrIconData.length );

		scriptVariables = new Hashtable();
		scriptFlags = new Hashtable();
		scriptRunStack = new Stack();
		// The start line depends on system flag 3999: 141 when it is set, 109 otherwise.
		currentScriptLine = getFlagWithKey( 3999 ) ? 141 : 109;
		currentScriptName = "MAIN00";
		callActivedAddress = new ArrayList();
		sendActivedAddress = new ArrayList();
		randomMailActive = false;
		randomMailAccount = 999;
		_callActivedAddress = new ArrayList();
		_sendActivedAddress = new ArrayList();
		_randomMailActive = false;
		_randomMailAccount = 999;
		// Commits so that a rollback right after a new game returns to this state.
		commitDataBase();
	}

	/**
	 * 現在保持しているデータを消去し、受信型のメールIDのみを持つデータにする
	 */
	public void initReceiveTypeMail()
	{
		m_unReadMail = new Vector();
		m_receiveTypeMail = new Vector();
		// Keeps the mails whose metadata id 1 is '0' or '2'; the IDs stay 1-based as stored in the
		// database.
		Cursor cursor = m_constdb
				.rawQuery( "SELECT A.id FROM tblMailData A INNER JOIN tblMailMetaData B ON A.id = B.mailid AND B.metaid = 1 AND (B.data='0' OR B.data='2');", null );
		if( cursor.getCount() == 0 )
		{
			cursor.close();
			return;
		}
		cursor.moveToFirst();
		while( !cursor.isAfterLast() )
		{
			int index = cursor.getInt( 0 );
			m_receiveTypeMail.add( index );
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * 未読メール全更新処理
	 */
	public void setUnreadAllMail( GameEngine gameEngine )
	{
		// With a null engine the update always runs; with an engine it runs only while m_dateView
		// has a parent.
		if( gameEngine == null || gameEngine.m_pDisplay.m_dateView.getParent() != null )
		{
			for( int s1 = 0; s1 < 646; s1++ )
			{
				setUnreadMail( gameEngine, s1 );
			}
		}
	}

	/**
	 * 未読メール更新処理
	 */
	public void setUnreadMail( GameEngine gameEngine, int num )
	{
		if( gameEngine == null || gameEngine.m_pDisplay.m_dateView.getParent() != null )
		{
			// A mail counts as unread when mask 1 is set, mask 4 is clear, and its 1-based ID is a
			// receive-type mail; for example, a flag byte of 1 adds the index and 5 removes it.
			boolean readFlag = convertIntToBoolean( mailFlag[ num ] & 1 );
			boolean tempFlag = convertIntToBoolean( mailFlag[ num ] & 4 );

			if( readFlag && ( !tempFlag ) )
			{
				if( m_receiveTypeMail.contains( num + 1 ) && !m_unReadMail.contains( num ) )
				{
					m_unReadMail.add( num );
				}
			}
			else
			{
				if( m_unReadMail.contains( num ) )
				{
					// The cast makes remove delete the element equal to num instead of the element
					// at position num.
					m_unReadMail.remove( (Integer) num );
				}
			}
		}
	}

	public long getPlayTime()
	{
		Calendar cal = Calendar.getInstance();
		long currentSec = cal.getTime().getTime();
		// Whole seconds since gameStartTime are added to the stored total; for example, 3600 plus
		// 90500 ms elapsed gives 3690.
		return gamePlayTime + ( ( currentSec - gameStartTime.getTime() ) / 1000 );
	}

	public String getPlayTimeString( int isFull )
	{
		Calendar cal = Calendar.getInstance();
		long currentSec = cal.getTime().getTime();
		long totalTimeIndSec = gamePlayTime + ( ( currentSec - gameStartTime.getTime() ) / 1000 );
		// Splits the total into hours, minutes and seconds; for example, 3725 seconds gives 1, 2
		// and 5, shown as "    1:02:05" because %5d pads the hours.
		int hour = (int) ( totalTimeIndSec / 3600 );
		long remainSec = totalTimeIndSec - hour * 3600;
		int minute = (int) ( remainSec / 60 );
		int second = (int) ( remainSec % 60 );
		String ret = null;
		if( isFull == FULL_TIME )
		{
			// Language index 0 and 2 get unit words and index 1 gets colons; any other index
			// leaves ret null in the FULL_TIME form.
			int langIndex = GlobalMacro.getLangIndex();
			if( langIndex == 0 )
			{
				ret = String.format( "%5d時間 %02d分 %02d秒", hour, minute, second );
			}
			else if( 1 == langIndex )
			{
				ret = String.format( "%5d:%02d:%02d", hour, minute, second );
			}
			else if( 2 == langIndex )
			{
				ret = String.format( "%5d시간 %02d분 %02d초", hour, minute, second );
			}

		}
		else
		{
			ret = String.format( "%5d:%02d:%02d", hour, minute, second );
		}
		return ret;
	}

	/**
	 * Opens the tips database for the current language read-only, counts its rows and closes it
	 * again on every call; an empty result gives 0.
	 */
	public int getTipsCount()
	{
		String langStr = GlobalMacro.getLangFolderName();
		String path = StoragePaths.rootPath + "Save/tipsdata" + langStr + ".db";
		SQLiteDatabase message_tipsdb = SQLiteDatabase.openDatabase( path, null, SQLiteDatabase.OPEN_READONLY );
		Cursor cursor = message_tipsdb.rawQuery( "SELECT count(*) FROM tblTipsData;", null );
		if( cursor.getCount() == 0 )
		{
			cursor.close();
			message_tipsdb.close();
			return 0;
		}

		cursor.moveToFirst();
		int count = cursor.getInt( 0 );
		cursor.close();
		message_tipsdb.close();
		SQLiteDatabase.releaseMemory();
		return count;
	}

	/**
	 * Tip IDs are 1-based: sets checkflag to 1 for the row and records its second column as
	 * lastReleasedTips; an unknown index changes nothing.
	 */
	public void setTipsFlag( int tipsIndex )
	{
		String langStr = GlobalMacro.getLangFolderName();
		String path = StoragePaths.rootPath + "Save/tipsdata" + langStr + ".db";
		SQLiteDatabase message_tipsdb = SQLiteDatabase.openDatabase( path, null, SQLiteDatabase.OPEN_READWRITE );
		String whereParams[] =
				{ String.valueOf( tipsIndex + 1 ) };
		Cursor cursor = message_tipsdb.rawQuery( "SELECT * FROM tblTipsData WHERE id=?;", whereParams );
		if( cursor.getCount() == 0 )
		{
			cursor.close();
			message_tipsdb.close();
			return;
		}
		cursor.moveToFirst();
		String tipsName = null;
		while( !cursor.isAfterLast() )
		{
			tipsName = cursor.getString( 1 );
			cursor.moveToNext();
		}
		cursor.close();
		String sqlString = "UPDATE tblTipsData SET checkflag=1 WHERE id='" + String.valueOf( tipsIndex + 1 ) + "';";
		message_tipsdb.execSQL( sqlString );
		lastReleasedTips = tipsName;

		message_tipsdb.close();
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * Writes any checkFlag value into the row for the 1-based id index + 1, and does nothing when
	 * no such row exists.
	 */
	public void setTipsViewCheck( int index, int checkFlag )
	{
		String langStr = GlobalMacro.getLangFolderName();
		String path = StoragePaths.rootPath + "Save/tipsdata" + langStr + ".db";
		SQLiteDatabase message_tipsdb = SQLiteDatabase.openDatabase( path, null, SQLiteDatabase.OPEN_READWRITE );
		String whereParams[] =
				{ String.valueOf( index + 1 ) };
		Cursor cursor = message_tipsdb.rawQuery( "SELECT * FROM tblTipsData WHERE id=?;", whereParams );
		if( cursor.getCount() == 0 )
		{
			cursor.close();
			message_tipsdb.close();
			return;
		}
		cursor.close();
		String sqlString = "UPDATE tblTipsData SET checkflag=" + String.valueOf( checkFlag ) + " WHERE id='" + String.valueOf( index + 1 ) + "';";
		message_tipsdb.execSQL( sqlString );
		message_tipsdb.close();
		SQLiteDatabase.releaseMemory();

	}

	public Object getTipsData( int tipsIndex, String param )
	{
		// Takes the language from the "Lang" preference, prefixing an underscore when it is set,
		// rather than from getLangFolderName.
		SharedPreferences config = GameRenderer.activity.getSharedPreferences( "O", Context.MODE_PRIVATE );
		String LangTemp = config.getString( "Lang", "" );
		String Lang = "";
		if( !LangTemp.equals( "" ) )
		{
			Lang = "_" + LangTemp;
		}

		String path = StoragePaths.rootPath + "Save/tipsdata" + Lang + ".db";
		SQLiteDatabase message_tipsdb = SQLiteDatabase.openDatabase( path, null, SQLiteDatabase.OPEN_READONLY );

		String Result = new String();
		String whereParams[] =
				{ String.valueOf( tipsIndex + 1 ) };
		Cursor cursor = message_tipsdb.rawQuery( "SELECT * FROM tblTipsData WHERE id=?", whereParams );
		if( cursor.getCount() == 0 )
		{
			cursor.close();
			message_tipsdb.close();
			return null;
		}
		cursor.moveToFirst();
		while( !cursor.isAfterLast() )
		{
			// Maps param to a column: Name 1, Content 2, Category 3, Check 4, Pronun 5 and SortKey
			// 6; any other param gives null.
			if( param.equals( "Name" ) )
				Result = cursor.getString( 1 );
			else if( param.equals( "Content" ) )
				Result = cursor.getString( 2 );
			else if( param.equals( "Category" ) )
				Result = cursor.getString( 3 );
			else if( param.equals( "Check" ) )
				Result = cursor.getString( 4 );
			else if( param.equals( "Pronun" ) )
				Result = cursor.getString( 5 );
			else if( param.equals( "SortKey" ) )
				Result = cursor.getString( 6 );
			else
				Result = null;
			cursor.moveToNext();
		}
		cursor.close();
		message_tipsdb.close();
		SQLiteDatabase.releaseMemory();
		return Result;
	}
}
