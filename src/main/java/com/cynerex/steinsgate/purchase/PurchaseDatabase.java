/*
 * Builds the SQLite file that records purchases as a single products table, one row per product
 * id. Its column names come from PurchaseStore, which opens the database through this helper and
 * does all reads and writes. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the
 * stored version is lower than DB_VERSION.
 */
package com.cynerex.steinsgate.purchase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Defines the purchase database: table structure, creation and upgrade.
 */
class PurchaseDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "Payments.db";
    /**
     * The helper passes this value as newVersion to onUpgrade, so it decides whether the rebuild
     * branch there runs.
     */
    private static final int DB_VERSION = 2;

    public PurchaseDatabase(PurchaseStore store, final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) 
    {
        Log.w("PurchaseDatabase", "Database create db: " + PurchaseStore.TABLE_PRODUCT);
        // productId is the primary key, so each product has at most one row and a replace with the
        // same id overwrites it.
        db.execSQL("CREATE TABLE " + PurchaseStore.TABLE_PRODUCT + "(" +
                PurchaseStore.COL_PRODUCTID + " TEXT PRIMARY KEY, " +
                PurchaseStore.COL_ORDERID + " TEXT, " +
                PurchaseStore.COL_STATE + " INTEGER, " +
                PurchaseStore.COL_PURCHASE_TIME + " INTEGER, " +
                PurchaseStore.COL_DEVELOPER_PAYLOAD + " TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	// With DB_VERSION at 2 the helper passes newVersion 2, so an upgrade from version 1 skips
    	// this branch and keeps the existing table and rows.
    	if (newVersion != 2) {
	        Log.w("PurchaseDatabase", "Database upgrade from old: " + oldVersion + " to: " + newVersion);
	        // Dropping before recreating discards every stored purchase, so the schema matches the
	        // one in onCreate.
	        db.execSQL("DROP TABLE IF EXISTS " + PurchaseStore.TABLE_PRODUCT);
	        Log.w("PurchaseDatabase", "Database create db: " + PurchaseStore.TABLE_PRODUCT);
	        db.execSQL("CREATE TABLE " + PurchaseStore.TABLE_PRODUCT + "(" +
	                PurchaseStore.COL_PRODUCTID + " TEXT PRIMARY KEY, " +
	                PurchaseStore.COL_ORDERID + " TEXT, " +
	                PurchaseStore.COL_STATE + " INTEGER, " +
	                PurchaseStore.COL_PURCHASE_TIME + " INTEGER, " +
	                PurchaseStore.COL_DEVELOPER_PAYLOAD + " TEXT" +
	                ")");
    	}
    }        
}
