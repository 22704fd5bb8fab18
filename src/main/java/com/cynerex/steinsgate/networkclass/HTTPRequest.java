/*
 * Downloads a named file over HTTP into the storage root and reports progress and completion to
 * the game engine. requestUrl stores the URL and file name and posts a message to the Handler,
 * which starts a DownloadFile task with them. The task streams the response in 50 KB chunks into
 * rootPath + file + ".pak". It updates the owner's m_bRunning and m_lDataPos and publishes a
 * percentage per chunk. On completion it sets the engine's game phase.
 */
package com.cynerex.steinsgate.networkclass;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.paths.StoragePaths;

import com.cynerex.steinsgate.gameclass.GameEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class HTTPRequest {
	public class DownloadFile extends AsyncTask<String, String, String> {
		public void onProgressUpdate(String ... strs)
	    {
			// "error" comes from the catch block in doInBackground. "download" is published once
			// before the first chunk and has no effect here.
			if(strs[0].equals("error"))
			{
				owner.m_pEngine.m_pDisplay.removeMessageView(13);
				return ;		
			}
			
			if(strs[0].equals("download"))
			{
				
			}			
			
	    }
		@Override
	    protected void onPostExecute(String strs) 
	    {	     	    	
			// Also runs after a caught exception, so the phase changes whether or not the download
			// succeeded.
			owner.m_pEngine.setGamePhase(1010);
	    }
		@Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	    }
		@Override
	    protected String doInBackground(String ...aurl) 
	    {
			try
			{				
				// The query text is appended directly to aurl[0], so it must already end where a
				// parameter can start, e.g. with "?".
				URL myFileUrl = new URL(aurl[0]+"orderid=&file="+aurl[1]);	
	        	
	        	myFileUrl.toString();	 
	        	
	        	String filename = StoragePaths.rootPath;
	        	URLConnection conn = myFileUrl.openConnection();
	        	conn.setDoInput(true);
	        	conn.setUseCaches(true);
	        	
	        	 
	        	 //data byte
	        	 long lengthOfFile = conn.getContentLength();
	        	 //download stream
	        	 InputStream inputStream = new BufferedInputStream(conn.getInputStream());	        	 
	        	 //output
	        	 DataOutputStream m_pOutput = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(StoragePaths.rootPath+aurl[1]+".pak"))));
	        	 owner.m_bRunning = true;
	        	 // download step
	        	 int iBufferSize = 50 * 1024;
	        	 byte[] data = new byte[iBufferSize];
	        	 owner.m_lDataPos = 0;
	        	 publishProgress("download");
	        	 
	        	 // Ends at end of stream or when m_bRunning is cleared on the owner.
	        	 while(owner.m_bRunning)
	        	 {
	        		 int iRead = inputStream.read(data);
	        		 if(iRead == -1)
	        			 break;
	        		 owner.m_lDataPos += iRead;
	        		 
	        		 // Long arithmetic, e.g. 51200 of 204800 bytes gives 5120000/204800 = 25.
	        		 publishProgress(""+(long)(owner.m_lDataPos*100/lengthOfFile));
	        		 m_pOutput.write(data, 0, iRead);
	        		 Thread.sleep(5);
	        		 
	        	 }
	        	 
	        	 
	        	 m_pOutput.close();
	        	 inputStream.close();
	        	 owner.m_bRunning = false;	             
	        	 
	        	 
	    	}
			catch(Exception e)
			{
				String str = StoragePaths.rootPath;
				publishProgress("error");
			}
			return null;
	    }
		
		final HTTPRequest owner;
		
		public DownloadFile(HTTPRequest own)
		{
			owner = own;
		}
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) 
		{
			HTTPRequest pHttp = (HTTPRequest) msg.obj;
			if(pHttp == null ) return;
			
			switch (msg.what)
			{
			case 0:
				// requestUrl puts this in msg.obj, so HTTPRequest.this and pHttp are the same
				// object.
				pHttp.m_pDownLoad = new HTTPRequest.DownloadFile(HTTPRequest.this);
				pHttp.m_pDownLoad.execute(pHttp.m_URL, pHttp.m_File);				
				break;
			}
		}
	};
	
	public HTTPRequest(GameEngine engine){
		m_pEngine = engine;
	}
	
	public GameEngine m_pEngine;
	
	public void requestUrl(String url, String file)
	{
		m_URL = url;
		m_File = file;
		Message g = new Message();
		g.what = 0;
		g.obj = this;
		handler.sendMessage(g);
	}
	
	
	String m_URL;
	String m_File;
	public HTTPRequest.DownloadFile m_pDownLoad;
	
	public boolean m_bRunning;
	public long m_lDataPos;
	
	{
		m_lDataPos = 0;
		m_bRunning = false;
	}
	
}
