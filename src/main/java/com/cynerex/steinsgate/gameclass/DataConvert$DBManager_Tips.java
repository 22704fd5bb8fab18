package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for one language's tips database; the table is created when the file is first created.
 */
public class DataConvert$DBManager_Tips extends SQLiteOpenHelper
{
	final DataConvert dataConvert;

	public DataConvert$DBManager_Tips(com.cynerex.steinsgate.gameclass.DataConvert paramDataConvert, Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		dataConvert = paramDataConvert;
	}

	//数据库第一次被创建时onCreate()会被调用
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The column order here is the VALUES order used by convertTips.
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
