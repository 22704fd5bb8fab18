/*
 * Drives the download of the game's resource and voice packs and the purchase checks that gate
 * them. The engine polls checkResource, which compares m_nResDownState with a last state (6 plus
 * m_nBuyin when that is set). It sizes the missing packs with calRequestMemorySize and checks free
 * storage, then either asks the display to show a message or starts the NetWorkManager download.
 * The purchase helpers launch EsqPurchase activities and record purchases in PurchaseStore, while
 * AsyncHttpPost3 and AsyncHttpPost4 post form fields on a background thread and pass the reply to
 * a ResultCallback on the UI thread. The static helpers build device identifiers from the
 * telephony ID and the lengths of Build fields.
 */
package com.cynerex.steinsgate.gameclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalrinia.steinsgate.EsqPurchase;
import com.cynerex.steinsgate.purchase.PurchaseState;
import com.cynerex.steinsgate.purchase.PurchaseStore;
import com.cynerex.steinsgate.util.NetWorkManager;
import org.kd.base.GameRenderer;
import app.util.CommonUtils;
import app.paths.StoragePaths;
import base.async.task.callback.ResultCallback;
import store.billing.client.core.BillingManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class ResourceDownloader{
	
	/**
	 * While false, checkResource stops after asking the display for message 1 with the required
	 * size; once true it goes on to the free-space check and the download.
	 */
	public boolean					m_bCheckResource = false;
	/**
	 * -1 means no bought-in states; any other value is added to the base count 6, so 2 gives a
	 * last state of 8.
	 */
	public  int						m_nBuyin = -1;
	/**
	 * Wall-clock milliseconds of the most recent download or extract start.
	 */
	public  long                    m_nIdleTime = 0;
	
	private int						REQUEST_CODE = 0;
	
 	public static boolean			m_bDownLoadSkip;
 	/**
 	 * Next resource state still to be checked; checkResource returns true once it reaches the last
 	 * state.
 	 */
 	public  int						m_nResDownState;
 	/**
 	 * When set, the next checkResource call steps m_nResDownState back by one (not below 0),
 	 * clears the flag and returns true without checking anything else.
 	 */
 	public static  boolean			m_bUnDownLoad;
	
	public GameEngine			m_pEngine;
	public NetWorkManager		m_pNetManager;

	public ResourceDownloader(GameEngine pEngine)
	{
		m_pEngine = pEngine;
		m_pNetManager = new NetWorkManager(m_pEngine);
	}
	
	/**
	 * Polled repeatedly; returns true when the last state is reached, when nothing remains to
	 * fetch (it then jumps straight to the last state), or in the m_bUnDownLoad case, and false
	 * while it waits on the user, the display or a download.
	 */
	public boolean checkResource()
	{
		// six base resource states, plus the bought-in ones
		int nLast = 6;
		
		if (m_nBuyin != -1)
		{
			nLast += m_nBuyin;
		}
		
		if (m_bUnDownLoad)
		{
			if (m_nResDownState > 0)
				m_nResDownState--;
			
			m_bUnDownLoad = false;
			return true;
		}
		
		if (m_nResDownState < nLast)
		{
			// While the display shows progress, nothing else is attempted on this poll.
			if (m_pEngine.m_pDisplay.showProgress())
				return false;
			
			long nMemSize = calRequestMemorySize(); 
			// A zero size means every remaining pack is already present.
			if (nMemSize == 0) 
			{
				m_nResDownState = nLast;
				return true;
			}
			
			if (!m_bCheckResource)
			{
				m_pEngine.m_pDisplay.sendMessage(1, calRequestMemorySize());
				return false;
			}
			else
			{
				// A root path containing "sdcard" is checked against external free space (message
				// 2 if short), any other path against internal space (message 17).
				if ( StoragePaths.rootPath.contains("sdcard")) {
					if ( StoragePaths.getExternalFreeBytes() < calRequestMemorySize()){
						m_pEngine.m_pDisplay.sendMessage(2, calRequestMemorySize());
						return false;
					}
				}else {
					if ( StoragePaths.getInternalFreeBytes() < calRequestMemorySize()){
						m_pEngine.m_pDisplay.sendMessage(17, calRequestMemorySize());
						return false;
					}	
				}
			}
			
			// Without an activity nothing is started, and the next poll tries again.
			if (GameRenderer.activity != null)
			{
		        // A result of 0 starts the download; 2, 1 and any other value each pick a
		        // different display message.
		        int nSkipMessage = checkDownLoadCount(m_nResDownState);
		        if ( nSkipMessage == 0) {
		            startDownLoad();
		        }else{
		         
		            if ( nSkipMessage == 2)
		               	m_pEngine.m_pDisplay.sendMessage(16, m_nResDownState);
		            else if ( nSkipMessage == 1)
		            	m_pEngine.m_pDisplay.sendMessage(15, m_nResDownState);
		            else
		            	m_pEngine.m_pDisplay.sendMessage(3, calRequestMemorySize());
		        }
			}
			
			return false;
		}
		else
		{
			String sTemp = StoragePaths.rootPath; 
			return true;
		}
	}
	
	/**
	 * Sums GlobalMacro.gResourceData sizes for each state from m_nResDownState up to the last
	 * state whose pack is not already present, so a fully present set gives 0.
	 */
	public long calRequestMemorySize()
	{
		int nLast = 6;
		
		if (m_nBuyin != -1)
		{
			nLast += m_nBuyin;
		}
		
		long nMemSize = 0;
		
		for ( int i = m_nResDownState; i < nLast; i++)
		{
			// states above 3, except 6, are voice packs
			if ( i > 3 && i != 6)
			{
				// States 4 and 5 map to voice packs 0 and 1 (i - 4), and states from 7 up map to
				// voice packs 2 and beyond (i - 5). For example, state 5 gives pack 1 and state 8
				// gives pack 3.
				if (i > 6) 
				{
					if ( checkVoicePak(i - 5 ))
						continue;
				}
				else
				{
					if ( checkVoicePak(i - 4))
						continue;
				}
				
				nMemSize += GlobalMacro.gResourceData[i];
			}
			else
			{
				if ( !checkResourcePak(i))
					nMemSize += GlobalMacro.gResourceData[i];
			}
			
		}
		
		return nMemSize;
	}
	
	/**
	 * Starts EsqPurchase in restore mode with the stored order id of the full-chapter product (or
	 * "" when none is stored), sets the engine's download phase, and returns false; the outcome
	 * arrives later as an activity result.
	 */
	public boolean checkBillingRestore()
	{
        Intent	restoreIntent = new Intent(GameRenderer.activity, EsqPurchase.class);
        
        restoreIntent.putExtra("REQUST_PRODUCT_ID", "restore");
        
		PurchaseStore temp = new PurchaseStore(GameRenderer.activity);
		String sOrderId = temp.getOrderId("steins_chapter_all");
        Log.i("debug", "checkBillingRestore() orderid : " + sOrderId);
        if ( sOrderId == null)
        	sOrderId = "";
        
        restoreIntent.putExtra("ORDER_ID", sOrderId);
        restoreIntent.putExtra("PURCHASED", false);
        
        GameRenderer.activity.startActivityForResult(restoreIntent, REQUEST_CODE);
 
        m_pEngine.m_nDownloadPhase = 6780;

        return false;
	}
	
	/**
	 * Indexes below 60 return 0 at once. Otherwise it looks up the order id for the product
	 * numbered index - 4 (index 64 gives "steins_chapter_60") and posts it to the check endpoint.
	 * The server's reply goes to ResultCodeParser.instance asynchronously.
	 */
	public int	checkDownLoadCount(int aIndex)
	{
		if (aIndex < 60)
			return 0;
		
		int nIndex = aIndex - 4;
		String sIndex = String.valueOf(nIndex); 
		sIndex = String.format("steins_chapter_%d", nIndex);
		
		PurchaseStore temp = new PurchaseStore(GameRenderer.activity);
		String sOrderId = temp.getOrderId(sIndex);
		temp.close();
		
		new AsyncHttpPost3(
				ResultCodeParser.instance
		).execute(new AsyncStruct3("http://gameserver.example/games/android/SteinsGate_2/checkdownload.php", sOrderId, sIndex));
		
		return 0;
	}
	
	/**
	 * Slot 0 in state 2 unlocks every product. Otherwise slots 1 to 9 are searched for the id, and
	 * the first match decides the answer. If neither holds, EsqPurchase is launched with request
	 * code 810 and false is returned.
	 */
	public boolean checkPurchase(String sProductId)
	{
		if (m_pEngine.m_arrProductData[0].purchaseState == 2)
			return true;
		
		for ( int i = 2; i < 11; i++)
		{
			if ( m_pEngine.m_arrProductData[i-1].productId.equalsIgnoreCase(sProductId))
			{
				if (m_pEngine.m_arrProductData[i-1].purchaseState == 2)
	                return true;
				else 
					break;
			}
		}
		
        Intent	startPurchaseIntent = new Intent(GameRenderer.activity, EsqPurchase.class);
        startPurchaseIntent.putExtra("REQUST_PRODUCT_ID", sProductId);
        startPurchaseIntent.setFlags(	Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GameRenderer.activity.startActivityForResult(startPurchaseIntent, 810);

        return false;
	}
	
	public boolean checkResourcePak(int aIndex)
	{
		return m_pNetManager.checkResourcePak(aIndex);
	}
	

	public boolean checkVoicePak(int aIndex) 
	{
		return m_pEngine.checkVoicePak(aIndex);
	}
		
	/**
	 * Returns "NRIMEI" when the telephony service is missing or reports a null or empty id.
	 */
	public static String getDeviceId(Context context)
	{ 
	    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	    if ( tm == null || tm.getDeviceId() == null || tm.getDeviceId().equals(""))
	    	return  "NRIMEI";
        return  tm.getDeviceId();
	}
	
	/**
	 * Builds twelve digits, each the length of one Build field mod 10, so a 7-character MODEL adds
	 * 7 and a 12-character one adds 2.
	 */
	public static String getDeviceInfo(Context context)
	{
		StringBuilder deviceIdBuilder = new StringBuilder("");
		deviceIdBuilder.append(Build.BOARD.length()%10);
		deviceIdBuilder.append(Build.BRAND.length()%10);
		deviceIdBuilder.append(Build.CPU_ABI.length()%10);
		deviceIdBuilder.append(Build.DEVICE.length()%10);
		deviceIdBuilder.append(Build.DISPLAY.length()%10);
		deviceIdBuilder.append(Build.HOST.length()%10);
		deviceIdBuilder.append(Build.ID.length()%10);
		deviceIdBuilder.append(Build.MANUFACTURER.length()%10);
		deviceIdBuilder.append(Build.MODEL.length()%10);
		deviceIdBuilder.append(Build.PRODUCT.length()%10);
		deviceIdBuilder.append(Build.TYPE.length()%10);
		deviceIdBuilder.append(Build.USER.length()%10);
		
		return deviceIdBuilder.toString();
	}
	
	/**
	 * Concatenates the telephony id, "35" and the same twelve length digits, hashes the result
	 * with MD5 and returns it as uppercase hex. If MD5 is unavailable, the plain string is
	 * returned instead.
	 */
	public static String getDeviceUniqueId(Context context)
	{
		StringBuilder sb = new StringBuilder();
	    sb.append(getDeviceId(context));
		StringBuilder sdtpInfo = new StringBuilder("35");
		sdtpInfo.append(Build.BOARD.length()%10);
		sdtpInfo.append(Build.BRAND.length()%10);
		sdtpInfo.append(Build.CPU_ABI.length()%10);
		sdtpInfo.append(Build.DEVICE.length()%10);
		sdtpInfo.append(Build.DISPLAY.length()%10);
		sdtpInfo.append(Build.HOST.length()%10);
		sdtpInfo.append(Build.ID.length()%10);
		sdtpInfo.append(Build.MANUFACTURER.length()%10);
		sdtpInfo.append(Build.MODEL.length()%10);
		sdtpInfo.append(Build.PRODUCT.length()%10);
		sdtpInfo.append(Build.TYPE.length()%10);
		sdtpInfo.append(Build.USER.length()%10);
		
		sb.append(sdtpInfo.toString());
		
		String m_szDevIDShort = sb.toString();
		
	        Log.v("Plain", m_szDevIDShort);

		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (m == null){
			return m_szDevIDShort;
		} else {
			m.update(m_szDevIDShort.getBytes(), 0, m_szDevIDShort.length());
	                byte p_md5Data[] = m.digest();
	                String m_szUniqueID = new String();
	                for (int i=0;i<p_md5Data.length;i++) {
	                    // Masking gives 0 to 255; values up to 0xF get a leading zero so each byte
	                    // makes two hex digits, e.g. 0x0A becomes "0a", then "0A".
	                    int b =  (0xFF & p_md5Data[i]);

	                    if (b <= 0xF)
	                        m_szUniqueID+="0";
	                    m_szUniqueID+=Integer.toHexString(b);
	                } 
	                m_szUniqueID = m_szUniqueID.toUpperCase();
	                Log.v("Real Id", m_szUniqueID);
			return m_szUniqueID;
		}
	}
	
	/**
	 * Logs the getDeviceInfo digits under the OrderID tag.
	 */
	public void logOrderId() {
	    final String devid = getDeviceInfo(GameRenderer.activity);
        
        Log.i("OrderID", "OrderID = " + devid);	    
	}
	
	/**
	 * Posts the order and product ids to the set-download endpoint; the reply goes to
	 * ResponseLogger.instance.
	 */
	public void setDownLoadCount(String sOrderId, String sProductId)
	{
		new AsyncHttpPost3(
				ResponseLogger.instance
		).execute(new AsyncStruct3("http://gameserver.example/games/android/SteinsGate_2/setdownload.php", sOrderId, sProductId));
	}
	
	/**
	 * Only asks the BillingManager singleton to refresh.
	 */
	public void setPurchase(String sProductId, String sOrderId, PurchaseState nState, long nTime, String nPrice) 
	{
		BillingManager.getInstance().refresh();
	}
	
	/**
	 * Stores a PURCHASED record for the full-chapter product, with the getDeviceInfo digits as
	 * order id, the current time and an empty price, then has the display reset its store.
	 */
	public void setPurchaseFlag() {
		Log.i("debug", "setPurchaseFlag() ");
    	final String devid = getDeviceInfo(GameRenderer.activity);
        PurchaseStore temp = new PurchaseStore(GameRenderer.activity);
        temp.savePurchase(devid,
					"steins_chapter_all", 
					PurchaseState.PURCHASED, 
					new Date().getTime(), 
					"");
        m_pEngine.m_pDisplay.resetStore();
		return ;
	}
	
	/**
	 * Only the first AsyncStruct3 passed to execute is posted; the reply string reaches the
	 * callback on the UI thread.
	 */
	public class AsyncHttpPost3 extends AsyncTask<AsyncStruct3, Integer, String> {
		ResultCallback callback;
		public AsyncHttpPost3(ResultCallback callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(AsyncStruct3... s) {
			String ret = CommonUtils.postForm(s[0].urlAddress,
						"orderid", s[0].orderid,
						"productid", s[0].productid);
			return ret;
		}        
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callback.onResult(result);
		}
	}
	
	/**
	 * Carries the URL and the two form values for AsyncHttpPost3.
	 */
	public class AsyncStruct3 {
		public AsyncStruct3(String urlAddress, String orderid, String productid) {
			this.urlAddress = urlAddress;
			this.orderid = orderid;
			this.productid = productid;
		}
		public String urlAddress = "";
		public String orderid = "";
		public String productid = "";
		public ResultCallback callback;
	}
	
	/**
	 * Like AsyncHttpPost3, but also posts purchasestate and purchasetime.
	 */
	public class AsyncHttpPost4 extends AsyncTask<AsyncStruct4, Integer, String> {
		ResultCallback callback;
		public AsyncHttpPost4(ResultCallback callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(AsyncStruct4... s) {
			String ret = CommonUtils.postForm(s[0].urlAddress,
						"orderid", s[0].orderid,
						"productid", s[0].productid,
						"purchasestate", s[0].purchasestate,
						"purchasetime", s[0].purchasetime
					);
			return ret;
		}        
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callback.onResult(result);
		}
	}
	
	public class AsyncStruct4 {
		public AsyncStruct4(
				String urlAddress,
				String orderid,
				String productid,
				String purchasestate,
				String purchasetime
			) {
			this.urlAddress = urlAddress;
			this.orderid = orderid;
			this.productid = productid;
			this.purchasestate = purchasestate;
			this.purchasetime = purchasetime;
		}
		public String urlAddress = "";
		public String orderid = "";
		public String productid = "";
		public String purchasestate = "";
		public String purchasetime = "";
		public ResultCallback callback;
	}
	
	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and it ends the process with
	 * System.exit(0).
	 */
	public void showErrorMessage()
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(GameRenderer.activity);
		alert.setCancelable(false);
		alert.setTitle("Failed to connect to the file server");
		alert.setMessage("The Response from the file server is not valid. \nPerhaps your access is  unjust, or the network connection is in the problem."); 
		alert.setPositiveButton("OK", 
			new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					System.exit(0);
				}
			});
	
		alert.show();		
	}
	
	/**
	 * Records the start time before handing off to NetWorkManager's download.
	 */
	public void startDownLoad()
 	{
		Log.i("debug", "NetManager startDownlaod().");
        m_nIdleTime = System.currentTimeMillis();
     	m_pNetManager.startDownload();
 	}
	
	/**
	 * Records the start time before NetWorkManager extracts from the external file.
	 */
	public void startExtract()
	{
        m_nIdleTime = System.currentTimeMillis();
 		Log.i("debug", "NetManager startExtract().");
 		m_pNetManager.startExtractFromExtFile();	
	}
}
