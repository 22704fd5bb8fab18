/*
 * Records purchases in the products table and answers whether a product is owned. The constructor
 * opens a writable database through PurchaseDatabase, and that handle serves every later query, so
 * close should come last. savePurchase writes or replaces a product's row and then hands the same
 * values to the game engine's resource downloader.
 */
package com.cynerex.steinsgate.purchase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrinia.steinsgate.SteinsGateMain;
import org.kd.base.GameRenderer;

public class PurchaseStore
{
    private PurchaseDatabase dbHelper;
    private SQLiteDatabase database;

    /**
     * These names are also used by PurchaseDatabase to build the schema, so renaming one changes
     * both the table and the queries.
     */
    static final String TABLE_PRODUCT = "products";
    static final String COL_PRODUCTID = "productId";
    static final String COL_ORDERID = "orderId";
    static final String COL_STATE = "state";    
    static final String COL_PURCHASE_TIME = "purchaseTime";
    static final String COL_DEVELOPER_PAYLOAD = "developerPayload";
    
    /**
     * The order fixes the cursor indexes read below: 1 is orderId and 2 is state.
     */
    private static final String[] PRODUCT_COLUMNS = {
        COL_PRODUCTID, COL_ORDERID, COL_STATE, COL_PURCHASE_TIME, COL_DEVELOPER_PAYLOAD
    };

    public PurchaseStore(Context context)
    {
        dbHelper = new PurchaseDatabase(this, context);
        // Retry until a writable database is obtained
        while (database == null) 
        {
	        try
	        {
	        	database = dbHelper.getWritableDatabase();
	        }
	        catch (Exception e)
	        {
	        	dbHelper.close();
	        }
        }
    }

    public void close()
    {
        dbHelper.close();
    }
    
	public boolean isPurchased(String productId)
	{
		final String[] whereArgs = {productId};		
        Cursor cursor = database.query(TABLE_PRODUCT, PRODUCT_COLUMNS, COL_PRODUCTID + "=?", whereArgs, null, null, null, null);

        if (cursor == null)
        {
            return false;
        }
        
        boolean bFlag = false;
        
        try
        {
            while(cursor.moveToNext()) 
            {                  
                // The state column holds a PurchaseState ordinal, stored by savePurchase.
                int stateIdx = cursor.getInt(2);
                PurchaseState state = PurchaseState.CANCELED;
                // An ordinal outside the enum, such as 7, falls back to CANCELED, so that row does
                // not count as purchased.
                if (stateIdx >= 0 && stateIdx < PurchaseState.values().length)
                {
                    state = PurchaseState.values()[stateIdx];
                }
                if  (state == PurchaseState.PURCHASED)
                {
                	bFlag = true;
                }
            }
        }
        finally
        {
            cursor.close();
        }
        
        return bFlag;
	}
	
	public String getOrderId(String productId)
	{
		Log.i("debug", "getOrderID---------------------------");
		
		String orderId = null;
		// The query always uses the fixed id "steins_chapter_all", whatever productId is passed
		// in.
		final String[] whereArgs = {"steins_chapter_all"};
        Cursor cursor = database.query(TABLE_PRODUCT, PRODUCT_COLUMNS, COL_PRODUCTID + "=?", whereArgs, null, null, null, null);

        if (cursor == null)
        {
            return null;
        }
        
        try 
        {
            while(cursor.moveToNext()) 
            {
                // If several rows matched, the last one would win, but the primary key allows at
                // most one, so the result is that row's order id or null.
                orderId = cursor.getString(1);
            }
        } 
        finally 
        {
            cursor.close();
        }
        
        return orderId;
	}
	
	/**
	 * Synchronized so that concurrent saves do not interleave their write and hand-off steps.
	 */
	public synchronized void savePurchase(final String orderId, final String productId, final PurchaseState state, final long purchaseTime, final String developerPayload)  
	{
		ContentValues values = new ContentValues();

		values.put(COL_PRODUCTID, productId);
		values.put(COL_ORDERID, orderId);
		// The enum is stored by ordinal, which isPurchased maps back with PurchaseState.values().
		values.put(COL_STATE, state.ordinal());
		values.put(COL_PURCHASE_TIME, purchaseTime);
		values.put(COL_DEVELOPER_PAYLOAD, developerPayload);

		// replace deletes any row with the same productId and inserts this one, so a later state
		// such as REFUNDED overwrites PURCHASED.
		database.replace(TABLE_PRODUCT, null, values);
      
		((SteinsGateMain) GameRenderer.activity).gameEngine.m_resourcedownloader.setPurchase(orderId, productId, state, purchaseTime, developerPayload);
	}

}
