package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for gameconst.db; the tables are created only when the file is first created.
 */
public class DataConvert$DBManager_Const extends SQLiteOpenHelper
{
	final DataConvert dataConvert;

	/**
	 * version is passed unchanged to SQLiteOpenHelper; DataConvert always passes 1.
	 */
	public DataConvert$DBManager_Const(com.cynerex.steinsgate.gameclass.DataConvert paramDataConvert, Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		dataConvert = paramDataConvert;
	}

	//数据库第一次被创建时onCreate()会被调用
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The column order here is the VALUES order used by convertConst.
		db.execSQL("CREATE TABLE tblMailData(id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "subject TEXT, fromto TEXT, content TEXT);");

		db.execSQL("CREATE TABLE tblMailMetaData(mailid INTEGER, metaid INTEGER, data INTEGER);");

		// With key as PRIMARY KEY, a second insert of the same key fails.
		db.execSQL("CREATE TABLE tblScriptMacros(key TEXT PRIMARY KEY, value INTEGER);");
	}

	//数据库版本变化时会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		  db.execSQL("DROP TABLE IF EXSITS tblMailData");
		  db.execSQL("DROP TABLE IF EXSITS tblMailMetaData");
		  db.execSQL("DROP TABLE IF EXSITS tblScriptMacros");

		  onCreate(db);
	}
}
