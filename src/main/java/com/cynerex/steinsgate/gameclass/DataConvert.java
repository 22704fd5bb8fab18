/*
 * Writes game data held in memory into two SQLite files under StoragePaths.rootPath. Mail records
 * with their metadata, and script macros, go to constants/gameconst.db; tips go to a per-language
 * constants/tipsdata<lang>.db. Each public method opens its file through a nested
 * SQLiteOpenHelper, whose onCreate builds the tables the first time the file is created. Every
 * INSERT then runs inside one transaction, so a failure on any row rolls back the whole batch.
 * Text values are embedded in the SQL after doubling single quotes, e.g. O'Neil becomes 'O''Neil'.
 */
package com.cynerex.steinsgate.gameclass;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.paths.StoragePaths;
import app.script.ScriptHelper;

import org.kd.base.GameRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class DataConvert
{
    /**
     * Expects aryMailData to hold HashMaps with String Subject, FromTo and Content and an
     * ArrayList MetaData, and aryMacro to map String keys to non-null values; a missing string or
     * list throws NullPointerException inside the try, which ends the transaction without
     * committing it.
     */
    public void convertConst(ArrayList aryMailData, Hashtable aryMacro)
    {
     	//拷贝数量
        int nSize = aryMailData.size();
        int i = 0;
        
        // The returned instance is discarded; only the static activity field read next is used, as
        // the Context for the helper.
        GameRenderer.getInstance();
		Activity mActivity 	= GameRenderer.activity;
		String mPath 		= ScriptHelper.appendTwo( new StringBuilder(), StoragePaths.rootPath, "constants/gameconst.db" );
        
        DBManager_Const dbManager = new DBManager_Const(this, mActivity, mPath, null, 1);
 
    	SQLiteDatabase sqlDB = dbManager.getWritableDatabase();
    	final SQLiteDatabase sqlDBFinal = sqlDB;
    	// Batching all inserts in one transaction gives one commit instead of one per row, and
    	// keeps nothing if any statement throws.
    	sqlDBFinal.beginTransaction(); //开始处理

    	try {

       	    for ( i = 0; i < nSize; i++ )
            {
	    		 HashMap aryTemp = (HashMap)aryMailData.get( i );
                
	    		 String strSubject = (( (String) aryTemp.get("Subject") ).replaceAll( "'", "''" ));
	    		 String strFromTo  = (( (String) aryTemp.get("FromTo")  ).replaceAll( "'", "''" ));
	    		 String strContent = (( (String) aryTemp.get("Content") ).replaceAll( "'", "''" ));
                 
	    		 //拼写SQL语句
	    		 String strSql = "";
	    		 // The null id lets AUTOINCREMENT assign it; the three values follow the column
	    		 // order subject, fromto, content.
	    		 strSql = "insert into tblMailData values(" + 
	    		 		  "null, " +
	    		 		  "'" + strSubject +   "', " +
	    		 		  "'" + strFromTo  +   "', " +
	    		 		  "'" + strContent +   "');" ;
	    		 
	    		 sqlDBFinal.execSQL(strSql);
                 
	    		 ArrayList aryMetaData = (ArrayList) aryTemp.get("MetaData");
                 
	    		 for ( int j = 0; j < aryMetaData.size(); j++ )
	    		 {
	    			// String.valueOf accepts any element type and turns a null element into the
	    			// text null.
	    			String strTemp  = String.valueOf( aryMetaData.get(j) ).replaceAll( "'", "''" );
	    			String strSql_d = "";
	    			// mailid is i + 1, the 1-based position of the mail in the list, which equals
	    			// the AUTOINCREMENT id only when tblMailData was empty before this call; e.g.
	    			// the third mail (i = 2) gets mailid 3, and j numbers its metadata from 0.
	    			strSql_d = "insert into tblMailMetaData values(" +
	    					String.valueOf( i + 1 ) + ", " +
	    					String.valueOf( j     ) + "," +
	    					"'" + strTemp.toString() + "');";
	    			
	    			sqlDBFinal.execSQL(strSql_d);
	    		 }

            	Log.i( "---", String.valueOf( i ) );
	    	}

            for ( Iterator<Map.Entry<String, Object>> it = (Iterator<Map.Entry<String, Object>>) aryMacro.entrySet().iterator(); it.hasNext(); ){
                Map.Entry<String, Object> e = it.next();

                String strSqlMacros = "";
                // The value is inserted as quoted text; the INTEGER column affinity makes SQLite
                // store it as an integer when it reads as a whole number.
                strSqlMacros = "insert into tblScriptMacros values('" + ((String) e.getKey()        ).replaceAll("'", "''") + "', " +
                        "'"  + e.getValue().toString().replaceAll("'", "''") + "');" ;

                sqlDBFinal.execSQL(strSqlMacros);
            }

    		//提示事务处理成功
    		sqlDBFinal.setTransactionSuccessful();
    		
    	} finally {   //结束事务处理
    		
    		sqlDBFinal.endTransaction();
    	}
    	sqlDB.close();
    }

    /**
     * Only opens gameconst.db, which creates its tables if the file is new, and commits a
     * transaction containing no statements.
     */
    public void convertScriptMacros(Hashtable hashMacros)
    {
        //拷贝数量
        int nSize = hashMacros.size();

        GameRenderer.getInstance();
        Activity mActivity 	= GameRenderer.activity;
        String   mPath 		= ScriptHelper.appendTwo( new StringBuilder(), StoragePaths.rootPath, "constants/gameconst.db" );

        DBManager_Const dbManager = new DBManager_Const(this, mActivity, mPath, null, 1);

        SQLiteDatabase sqlDB = dbManager.getWritableDatabase();
        final SQLiteDatabase sqlDBFinal = sqlDB;
        sqlDBFinal.beginTransaction(); //开始处理

        try {
            //提示事务处理成功
            sqlDBFinal.setTransactionSuccessful();
        } finally {   //结束事务处理
            sqlDBFinal.endTransaction();
        }
        sqlDB.close();
    }
    //Tips专用数据库
    public void convertTips(ArrayList aryTipsData)
    {
    	//拷贝数量
        int nSize = aryTipsData.size();
        int i = 0;
        
        String 	 strLang	= GlobalMacro.getLangFolderName();
        GameRenderer.getInstance();
		Activity mActivity 	= GameRenderer.activity;
		// Appends the language folder name to the file name, e.g. a folder name en gives rootPath
		// + constants/tipsdataen.db, so each language has its own tips file.
		String mPath 		= ScriptHelper.appendFour( new StringBuilder(), StoragePaths.rootPath, "constants/tipsdata", strLang, ".db" );
        
        DBManager_Tips dbManager = new DBManager_Tips(this, mActivity, mPath, null, 1);
 
    	SQLiteDatabase sqlDB = dbManager.getWritableDatabase();
    	final SQLiteDatabase sqlDBFinal = sqlDB;
    	sqlDBFinal.beginTransaction(); //开始处理

    	try {
    		
       	    for ( i = 0; i < nSize; i++ )
            {
	    		 HashMap aryTemp = (HashMap)aryTipsData.get( i );
                
	    		 String strCategory = (( (String) aryTemp.get("Category") ).replaceAll( "'", "''" ));
	    		 Integer nCheck	    =    ( (Integer)aryTemp.get("Check")    );
	    		 String strContent  = (( (String) aryTemp.get("Content")  ).replaceAll( "'", "''" ));
	    		 String strName     = (( (String) aryTemp.get("Name")     ).replaceAll( "'", "''" ));
	    		 String strPronun   = (( (String) aryTemp.get("Pronun")   ).replaceAll( "'", "''" ));
                 String strSortKey  = (( (String) aryTemp.get("SortKey")  ).replaceAll( "'", "''" ));
                 
	    		 //拼写SQL语句
	    		 String strSql = "";
	    		 // Values follow the tblTipsData column order; nCheck is concatenated without
	    		 // quotes, so a null Check becomes the SQL literal null and stores NULL, while a
	    		 // non-Integer Check throws ClassCastException earlier, at the cast.
	    		 strSql = "insert into tblTipsData values(" + 
	    		 		  "null, " +
	    		 		  "'" + strName     +   "', " +
	    		 		  "'" + strContent  +   "', " +
	    		 		  "'" + strCategory +   "', " +
	    		 		       nCheck       +   ","  +
	    		 		  "'" + strPronun   +   "','" +
	    		 		        strSortKey  +   "');" ;
	    		 
	    		 sqlDBFinal.execSQL(strSql);
                 
            	Log.i( "---", String.valueOf( i ) );
	    	}
    		

    		//提示事务处理成功
    		sqlDBFinal.setTransactionSuccessful();
    		
    	} finally {   //结束事务处理
    		
    		sqlDBFinal.endTransaction();
    	}
    	sqlDB.close();
    }


	/**
	 * SQLiteOpenHelper calls onCreate only when the file has no schema yet, so tables persist
	 * across calls and each conversion adds rows to whatever is already stored.
	 */
	public static class DBManager_Const extends SQLiteOpenHelper
	{
		final DataConvert dataConvert;

		public DBManager_Const(DataConvert paramDataConvert, Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
			dataConvert = paramDataConvert;
		}

		//数据库第一次被创建时onCreate()会被调用
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE tblMailData(id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "subject TEXT, fromto TEXT, content TEXT);");

			// data is declared INTEGER, so metadata text that reads as a number is stored as an
			// integer and other text stays text.
			db.execSQL("CREATE TABLE tblMailMetaData(mailid INTEGER, metaid INTEGER, data INTEGER);");

			db.execSQL("CREATE TABLE tblScriptMacros(key TEXT PRIMARY KEY, value INTEGER);");
		}

		//数据库版本变化时会调用onUpgrade
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			  // All three tables are dropped before onCreate rebuilds them, so an upgrade discards
			  // every stored row.
			  db.execSQL("DROP TABLE IF EXSITS tblMailData");
			  db.execSQL("DROP TABLE IF EXSITS tblMailMetaData");
			  db.execSQL("DROP TABLE IF EXSITS tblScriptMacros");

			  onCreate(db);
		}
	}

	/**
	 * Follows the DBManager_Const pattern, with a single tips table in the per-language file.
	 */
	public static class DBManager_Tips extends SQLiteOpenHelper
	{
		final DataConvert dataConvert;

		public DBManager_Tips(DataConvert paramDataConvert, Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
			dataConvert = paramDataConvert;
		}

		//数据库第一次被创建时onCreate()会被调用
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE tblTipsData(id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "name TEXT, content TEXT, category TEXT, checkflag INTEGER, " +
						"pronun TEXT, sortkey TEXT);");
		}

		//数据库版本变化时会调用onUpgrade
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			  db.execSQL("DROP TABLE IF EXSITS tblTipsData");

			  onCreate(db);
		}
	}
}
