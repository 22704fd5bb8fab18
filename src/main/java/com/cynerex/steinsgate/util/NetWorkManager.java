/*
 * Drives the download and unpacking of game data packs into the storage root, one resource at a
 * time, using the engine's m_nResDownState as an index into the gResourceType, gResourceCount and
 * gResourceData tables. startDownload, startExtract and startExtractFromExtFile check what is
 * already on disk. They then either advance and save the state with a new m_nDownloadPhase, or
 * post a message to the handler, which launches one of three AsyncTasks. DownloadFile fetches a
 * .pak over HTTP, ExtractFile unpacks a local .pak with a fixed-width text header, and
 * ExtractFromExtFile copies matching entries out of expansion zip files. The tasks share
 * m_bRunning and m_lDataPos with this object, report through the engine's display, and on success
 * or failure write m_nDownloadPhase and the saved state.
 */
package com.cynerex.steinsgate.util;

import static com.cynerex.steinsgate.gameclass.GlobalMacro.gResourceCount;
import static com.cynerex.steinsgate.gameclass.GlobalMacro.gResourceData;
import static com.cynerex.steinsgate.gameclass.GlobalMacro.gResourceType;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import app.paths.StoragePaths;

import store.billing.client.core.BillingManager;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;
import com.zalrinia.steinsgate.ObbFileConfig;
import com.zalrinia.steinsgate.ObbFileEntry;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.purchase.PurchaseStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.kd.base.GameRenderer;

public class NetWorkManager {
	
	/**
	 * Download task created by the handler for message 0; cancelResManager cancels it and sets it
	 * to null.
	 */
	public DownloadFile m_pDownLoad;
	/**
	 * Pack extraction task created by the handler for message 1 when the state is 6;
	 * cancelResManager cancels it and sets it to null.
	 */
	public ExtractFile m_pExtract;

	/**
	 * Expansion-file extraction task created by the handler for message 1 when the state is not 6.
	 */
	public ExtractFromExtFile m_pExtractFromExtFile;

	/**
	 * Bytes received so far by DownloadFile; onPostExecute compares it with gResourceData for the
	 * current state to decide success.
	 */
	public long m_lDataPos = 0;
	/**
	 * Loop flag read by the DownloadFile and ExtractFile loops; clearing it ends either loop at
	 * its next pass.
	 */
	public boolean m_bRunning = false;

	public int m_nFileCount = 0;

	/**
	 * Directory record of the pack entry that ExtractFile is writing: its name, its offset inside
	 * the data area, and its length; m_pFileInfo is reused for every entry.
	 */
	class FileInfo {
		public String strFileName = ""; // 文件名称
		public long nFileOffset = 0; // 文件数据区偏移
		public long nFileSize = 0; // 文件长度
	}

	FileInfo m_pFileInfo = new FileInfo();

	public GameEngine m_pEngine;

	public NetWorkManager(GameEngine c) {
		m_pEngine = c;
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks before the prefix test; the added
	 * separator stops a sibling such as "root/voiceX" from matching the base "root/voice", and it
	 * makes the base itself return false.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * The flag is cleared first; cancel(false) does not interrupt the worker thread, so the
	 * background loops stop by seeing m_bRunning become false.
	 */
	public void cancelResManager() {
		m_bRunning = false;
		if (m_pDownLoad != null) {
			m_pDownLoad.cancel(false);
			m_pDownLoad = null;
		}

		if (m_pExtract != null) {
			m_pExtract.cancel(false);
			m_pExtract = null;
		}
	}

	// 检测资源目录中的文件数量是否已达到要求
	public boolean checkResourcePak(int i) {

		// Returns true when the folder gResourceType[i] holds at least gResourceCount[i] entries,
		// counting files and subfolders alike; a missing folder is created and counts as not
		// ready. Example: with a count of 120, a folder listing 120 entries returns true.
		File f = new File(StoragePaths.rootPath + gResourceType[i] + "/");
		if (!f.exists()) {
			f.mkdirs();
		} else {
			String v[] = f.list();

			int a = v.length;
			if (a >= gResourceCount[i]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stops both tasks and reports the failure only once: if the phase is already 2005, a repeat
	 * call returns early. The message code depends on the display's progress type, 3 for non-zero
	 * and 6 for zero.
	 */
	public void errorDownload(boolean show) {

		cancelResManager();
		if (m_pEngine.m_nDownloadPhase == 2005) {
			return;
		}
		if (m_pEngine.m_pDisplay.getProgressType() != 0)
			m_pEngine.m_pDisplay.sendMessage(3, 0L);
		else
			m_pEngine.m_pDisplay.sendMessage(6, 0L);
		// 停止下载
		m_pEngine.m_nDownloadPhase = 2005;
	}

	/**
	 * Same pattern as errorDownload, using phase 2006; message 4 is sent only when show is true,
	 * and a second call returns without sending anything.
	 */
	public void errorExtract(boolean show) {

		cancelResManager();
		if (m_pEngine.m_nDownloadPhase == 2006) {
			return;
		}
		if (show) {
			m_pEngine.m_pDisplay.sendMessage(4, 0L);
		}
		// 停止下载
		m_pEngine.m_nDownloadPhase = 2006;
	}

	/**
	 * Checks whether the current state still needs its .pak. Only state 6 ever posts message 0 to
	 * start a real download; every other path either skips ahead (phase 2004) or hands over to
	 * extraction (phase 2002).
	 */
	public void startDownload() {

		File RootPath = new File(StoragePaths.rootPath);
		if (!RootPath.exists()) {
			RootPath.mkdirs();
		}

		File f = new File(StoragePaths.rootPath
				+ gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState]
				+ ".pak");
		if (f.exists()) {
			long a = f.length();
			if (a == gResourceData[m_pEngine.m_resourcedownloader.m_nResDownState]) {

				// For states above 3 other than 6, a complete .pak is used as is, so the state
				// advances and is saved; other states go on to extraction.
				if (m_pEngine.m_resourcedownloader.m_nResDownState > 3
						&& m_pEngine.m_resourcedownloader.m_nResDownState != 6) {
					m_pEngine.m_resourcedownloader.m_nResDownState++;
					m_pEngine.saveGameOption();
					m_pEngine.m_nDownloadPhase = 2004;
				} else {
					m_pEngine.m_nDownloadPhase = 2002;
				}
				return;
			}
			// A .pak whose size differs from gResourceData is deleted, so the download starts
			// again from zero.
			f.delete();
		} else {
			File v = null;
			if (m_pEngine.m_resourcedownloader.m_nResDownState > 3
					&& m_pEngine.m_resourcedownloader.m_nResDownState != 6) {
				v = null;
			} else {
				v = new File(
						StoragePaths.rootPath
								+ gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState]
								+ "/");
			}

			if (v != null) {
				if (!v.exists()) {
					v.mkdirs();

				} else {
					if ((m_pEngine.m_resourcedownloader.m_nResDownState <= 3 || m_pEngine.m_resourcedownloader.m_nResDownState == 6)) {
						int a = v.list().length;
						// Inside this branch the state is 0–3 or 6, so the index is the state
						// itself; a folder that already holds enough entries is treated as done.
						if (a >= gResourceCount[m_pEngine.m_resourcedownloader.m_nResDownState > 3
								&& m_pEngine.m_resourcedownloader.m_nResDownState != 6 ? 17
								: m_pEngine.m_resourcedownloader.m_nResDownState]) {
							m_pEngine.m_resourcedownloader.m_nResDownState++;
							m_pEngine.saveGameOption();
							m_pEngine.m_nDownloadPhase = 2004;
							return;
						}
					}
				}

			}
		}

		// State 6 stamps m_nIdleTime, switches the display to progress type 0 and posts message 0,
		// so DownloadFile is started from the handler's thread.
		if (m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
			m_pEngine.m_resourcedownloader.m_nIdleTime = System
					.currentTimeMillis();
			m_pEngine.m_pDisplay.setProgressType(0);
			m_pEngine.m_nDownloadPhase = 2001;

			Message msg = new Message();
			msg.what = 0;
			msg.obj = this;
			handler.sendMessage(msg);
			return;
		}
		m_pEngine.m_nDownloadPhase = 2002;
	}

	/**
	 * States above 3 other than 6 have no folder of their own here and advance at once. For the
	 * rest, a folder holding exactly gResourceCount entries counts as done. Unlike
	 * checkResourcePak, this test uses equality, so a folder with 51 entries against a count of 50
	 * is extracted again.
	 */
	public void startExtract() {

		File v = null;
		if (m_pEngine.m_resourcedownloader.m_nResDownState > 3
				&& m_pEngine.m_resourcedownloader.m_nResDownState != 6) {
			v = null;
		} else {
			v = new File(
					StoragePaths.rootPath
							+ gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState]
							+ "/");
		}

		if (v != null) {
			if (!v.exists()) {
				v.mkdirs();
			} else {

				int a = v.list().length;
				if (a == gResourceCount[m_pEngine.m_resourcedownloader.m_nResDownState > 3
						&& m_pEngine.m_resourcedownloader.m_nResDownState != 6 ? 17
						: m_pEngine.m_resourcedownloader.m_nResDownState]) {
					m_pEngine.m_resourcedownloader.m_nResDownState++;
					m_pEngine.saveGameOption();
					m_pEngine.m_nDownloadPhase = 2004;
					return;
				}
			}
		} else {
			m_pEngine.m_resourcedownloader.m_nResDownState++;
			m_pEngine.saveGameOption();
			m_pEngine.m_nDownloadPhase = 2004;
			return;
		}

		m_pEngine.m_pDisplay.setProgressType(2);
		m_pEngine.m_pDisplay.setProgressComment("Extracting "
				+ GlobalMacro.gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState]
				+ ".pak");
		m_pEngine.m_nDownloadPhase = 2003;

		Message msg = new Message();
		msg.what = 1;
		msg.obj = this;
		handler.sendMessage(msg);
	}

	/**
	 * Makes the same folder check as startExtract, but states above 3 other than 6 are not
	 * skipped: they fall through and post message 1 like every other state.
	 */
	public void startExtractFromExtFile() {

		File v = null;
		if (m_pEngine.m_resourcedownloader.m_nResDownState > 3
				&& m_pEngine.m_resourcedownloader.m_nResDownState != 6) {
			v = null;
		} else {
			v = new File(
					StoragePaths.rootPath
							+ gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState]
							+ "/");
		}

		if (v != null) {
			if (!v.exists()) {
				v.mkdirs();
			} else {

				int a = v.list().length;
				if (a == gResourceCount[m_pEngine.m_resourcedownloader.m_nResDownState > 3
						&& m_pEngine.m_resourcedownloader.m_nResDownState != 6 ? 17
						: m_pEngine.m_resourcedownloader.m_nResDownState]) {
					m_pEngine.m_resourcedownloader.m_nResDownState++;
					m_pEngine.saveGameOption();
					m_pEngine.m_nDownloadPhase = 2004;
					return;
				}
			}
		}

		m_pEngine.m_pDisplay.setProgressType(2);
		m_pEngine.m_pDisplay.setProgressComment("Extracting "
				+ GlobalMacro.gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState]
				+ ".pak");
		m_pEngine.m_nDownloadPhase = 2003;

		Message msg = new Message();
		msg.what = 1;
		msg.obj = this;
		handler.sendMessage(msg);
	}

	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that constructed
	 * this object. Message 0 starts DownloadFile; message 1 starts ExtractFile for state 6 and
	 * ExtractFromExtFile otherwise; message 2 shows the download label.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NetWorkManager hf = (NetWorkManager) msg.obj;
			if (hf == null) {
				return;
			}

			if (msg.what == 0) {
				hf.m_pDownLoad = new DownloadFile();
				hf.m_pDownLoad
						.execute(
								"http://downloads.example/games/android/SteinsGate_2/download.php?",
								gResourceType[hf.m_pEngine.m_resourcedownloader.m_nResDownState],
								gResourceType[hf.m_pEngine.m_resourcedownloader.m_nResDownState]);
			} else if (msg.what == 1) {
				if (hf.m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
					hf.m_pExtract = new ExtractFile();
					hf.m_pExtract
							.execute(
									StoragePaths.rootPath,
									gResourceType[hf.m_pEngine.m_resourcedownloader.m_nResDownState]
											+ ".pak",
									gResourceType[hf.m_pEngine.m_resourcedownloader.m_nResDownState]);
				} else {
					hf.m_pExtractFromExtFile = new ExtractFromExtFile();
					hf.m_pExtractFromExtFile
							.execute(
									StoragePaths.rootPath,
											gResourceType[hf.m_pEngine.m_resourcedownloader.m_nResDownState]
													+ ".pak",
											gResourceType[hf.m_pEngine.m_resourcedownloader.m_nResDownState]);
				}

			} else if (msg.what == 2) {
				m_pEngine.m_pDisplay.setProgressType(1);
				m_pEngine.m_pDisplay.setProgressComment("Downloading "
						+ gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState]
						+ ".pak");
			}
		}
	};

	public class DownloadFile extends AsyncTask<String, String, String> {

		/**
		 * Both stay empty unless the file is a voice chapter above 1; onPostExecute passes them to
		 * setDownLoadCount after a successful download.
		 */
		String orderid = "";
		String productid = "";

		protected String doInBackground(String... sParam) {

			// inputstream in
			BufferedInputStream in = null;
			DataOutputStream os;

			try {

				m_pEngine.m_resourcedownloader.m_nIdleTime = System
						.currentTimeMillis();

				// A name such as "voice3" yields chapter 3 and product "steins_chapter_3", whose
				// stored order id goes into the query. Chapter 1 sends an empty id, and a
				// non-numeric suffix throws, which ends in "error".
				if (sParam[1].startsWith("voice")){
					int chapter = Integer.valueOf(sParam[1].substring(5));
					if (chapter > 1)
					{
						productid = String.format("steins_chapter_%d", chapter);
						PurchaseStore store = new PurchaseStore(GameRenderer.activity);
						orderid = store.getOrderId(productid);
						store.close();
					}
				}

				URL url;
				// The request URL is the base followed by "orderid=<id>&file=<name>".
				url = new URL(sParam[0] + "orderid=" + orderid + "&file="
						+ sParam[1]);
				url.toString();

				// 文件的长度
				URLConnection conn = url.openConnection();
				conn.setDoInput(true);
				conn.setUseCaches(true);
				// getContentLength gives -1 when the server sends no length; a zero length makes
				// the percentage division below throw, which the catch turns into "error".
				long size = conn.getContentLength();
				in = new BufferedInputStream(conn.getInputStream());

				// 本地文件
				File f1 = new File(StoragePaths.rootPath + sParam[1] + ".pak");
				os = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(f1)));

				int count;
				byte[] buf = new byte[50 * 1024];
				m_bRunning = true;
				// Resetting the counter here makes m_lDataPos count only this file's bytes.
				m_lDataPos = 0;

				m_pEngine.m_resourcedownloader.m_nIdleTime = System
						.currentTimeMillis();

				publishProgress("download");

				while (m_bRunning) {

					// Destroy breaks out and still closes the streams; pause rechecks every 50 ms;
					// while m_bInterruptMes is set the loop keeps cycling without reading.
					if (GameEngine.m_bGameDestory) {
						break;
					}

					if (GameEngine.m_bGamePause) {
						Thread.sleep(50);
						continue;
					}

					if (m_pEngine.m_bInterruptMes) {
						continue;
					}

					count = in.read(buf);
					if (count == -1)
						break;
					m_lDataPos += count;

					// The percentage is sent as text, for example 25 600 000 of 51 200 000 bytes
					// gives "50".
					publishProgress(m_lDataPos * 100 / size + "");
					os.write(buf, 0, count);

					m_pEngine.m_resourcedownloader.m_nIdleTime = System
							.currentTimeMillis();

					// Each chunk of up to 50 KB is followed by a 5 ms sleep.
					Thread.sleep(5);
				}
				BillingManager.getInstance().onDownloadFinished();
				os.close();
				in.close();

				m_bRunning = false;
			} catch (Exception e) {

				// Any exception, whether from the URL, network, file or number parsing, reaches
				// the UI thread as "error", which calls errorDownload(true).
				publishProgress("error");

			}
			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Phase 2005 means errorDownload has already run. Otherwise success depends only on the
		 * byte count matching gResourceData, so a loop that ended early on destroy is reported as
		 * an error.
		 */
		protected void onPostExecute(String exception) {
			if (m_pEngine.m_nDownloadPhase == 2005) {
				return;
			}
			if (m_lDataPos != gResourceData[m_pEngine.m_resourcedownloader.m_nResDownState])
				errorDownload(true);
			else {
				m_pEngine.m_nDownloadPhase = 2002;
				m_pEngine.m_resourcedownloader.setDownLoadCount(orderid, productid);
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * "error1" reports without the show flag, "error" with it, and "download" sets the label;
		 * any other value must be a numeric percentage.
		 */
		public void onProgressUpdate(String... data) {

			if (GameEngine.m_bGameDestory) {
				return;
			}

			if (data[0].equals("error1")) {
				errorDownload(false);

			} else if (data[0].equals("error")) {
				errorDownload(true);

			} else if (data[0].equals("download")) {
				m_pEngine.m_pDisplay.setProgressType(1);
				m_pEngine.m_pDisplay.setProgressComment("Downloading "
						+ gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState]
						+ ".pak");
			} else
				m_pEngine.m_pDisplay.setProgress(Integer.parseInt(data[0]));
		}

	}

	/**
	 * Reads a pack with an 8-byte text mark, a 4-byte text entry count at offset 56, and 64-byte
	 * directory records starting at offset 64. Each record holds a 32-byte name, a 16-byte offset
	 * and a 16-byte size, all parsed as text; the data area follows the last record, and offsets
	 * are relative to it.
	 */
	public class ExtractFile extends AsyncTask<String, String, String> {

		protected String doInBackground(String... sParam) {
			byte[] files;

			try {
				FileInputStream fis = new FileInputStream(sParam[0]
						+ sParam[1]); // 读取包文件
				DataInputStream dis = new DataInputStream(
						new BufferedInputStream(fis));
				// 读取掩码 8个字节
				files = new byte[4];

				Arrays.fill(files, (byte) 0x00);
				files = new byte[8];
				Arrays.fill(files, (byte) 0x00);
				dis.read(files);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.write(files);
				// trim() removes the padding bytes, so a short mark such as "BG" matches after
				// reading 8 bytes.
				String strmark = baos.toString().trim();
				baos.close();

				// 判断数据标识
				if (strmark.equals("filemark") || strmark.equals("BG")) {

				} else // 掩码校验失败
				{
					publishProgress("error");
					return null;
				}

				// 读取数据头长度
				dis.skipBytes(56 - (int) 8); // 56是头数据中文件个数在数据中的偏移量
				files = new byte[4];
				Arrays.fill(files, (byte) 0x00);
				dis.read(files);
				baos = new ByteArrayOutputStream();
				baos.write(files);
				int nFileTotal = GlobalMacro.toInt(baos.toString().trim()); // 数据文件中的文件个数
				// Example: 10 entries means data starts at 64 × 11 = 704, after the header and ten
				// records.
				int nDataPos = 64 * (nFileTotal + 1); // 下一步获取的实际数据的位置
				baos.close();

				dis.close();
				fis.close();

				m_bRunning = true;

				// 开始解压数据
				long lDataPos = 0;

				publishProgress("0");
				SystemClock.sleep(100);

				// The index advances only after an entry is fully handled; pause and interrupt go
				// round again without advancing, so the same entry is retried.
				for (int nFileIndex = 0; nFileIndex < nFileTotal;) {				

					if (GameEngine.m_bGameDestory) {
						break;
					}

					if (GameEngine.m_bGamePause) {
						Thread.sleep(50);
						continue;
					}

					if (!m_bRunning) {
						break;
					}

					if (m_pEngine.m_bInterruptMes) {
						continue;
					}

					nFileIndex = nFileIndex % nFileTotal;
					// The pack is reopened for every entry, so its record and data are reached by
					// skipping forward from the start of the file.
					fis = new FileInputStream(sParam[0] + sParam[1]); // 读取包文件
					dis = new DataInputStream(
							new BufferedInputStream(fis));

					// 读取单个文件指针
					lDataPos = (nFileIndex + 1) * 64; // 文件头信息之后记录着下一个文件数据
					dis.skipBytes((int) lDataPos);

					// 读取文件名
					lDataPos += 32;
					byte[] qtemp = new byte[32];
					Arrays.fill(qtemp, (byte) 0x00);
					dis.read(qtemp);
					baos = new ByteArrayOutputStream();
					baos.write(qtemp);
					String qname = baos.toString().trim();
					baos.close();

					if (qname == null) {
						dis.close();
						fis.close();
						nFileIndex++;
						continue;
					}

					m_pFileInfo.strFileName = qname;

					// 读取文件偏移
					lDataPos += 16;
					dis.skipBytes(0);
					qtemp = new byte[16];
					Arrays.fill(qtemp, (byte) 0x00);
					dis.read(qtemp);
					baos = new ByteArrayOutputStream();
					baos.write(qtemp);
					long qoffset = GlobalMacro.toInt(baos.toString().trim());
					baos.close();
					m_pFileInfo.nFileOffset = qoffset;

					// 读取文件长度
					lDataPos += 16;
					dis.skipBytes(0);
					qtemp = new byte[16];
					Arrays.fill(qtemp, (byte) 0x00);
					dis.read(qtemp);
					baos = new ByteArrayOutputStream();
					baos.write(qtemp);
					long qlong = GlobalMacro.toInt(baos.toString().trim());
					baos.close();
					m_pFileInfo.nFileSize = qlong;

					// 保存解压后数据
					File myFile;
					String strSavePath;
					// Every state above 3 other than 6 unpacks into the shared folder
					// gResourceType[17].
					if (m_pEngine.m_resourcedownloader.m_nResDownState > 3
							&& m_pEngine.m_resourcedownloader.m_nResDownState != 6)
						strSavePath = StoragePaths.rootPath
								+ gResourceType[17]
								+ "/";
					else
						strSavePath = StoragePaths.rootPath
								+ gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState]
								+ "/";

					// 读取文件数据
					dis.skipBytes((int) m_pFileInfo.nFileOffset + nDataPos - (int) lDataPos);

					// For states 0–2 the last four characters of the name are replaced, so
					// "bg001.png" becomes "bg001.sdt"; a name shorter than four characters makes
					// substring throw, which ends in "error".
					if (m_pEngine.m_resourcedownloader.m_nResDownState == 0 || m_pEngine.m_resourcedownloader.m_nResDownState == 1||m_pEngine.m_resourcedownloader.m_nResDownState == 2)
					{
						m_pFileInfo.strFileName = m_pFileInfo.strFileName.substring(0, m_pFileInfo.strFileName.length()-4) + ".sdt";
					}
					myFile = new File(strSavePath + m_pFileInfo.strFileName);
					// A name such as "../x" that resolves outside the target folder throws, which
					// ends the whole extraction through the catch.
					if (!isInsideFolder(new File(strSavePath), myFile)) {
						throw new IOException("Entry outside extraction folder: " + m_pFileInfo.strFileName);
					}
					// An existing file already of the recorded size is kept, so a rerun rewrites
					// only missing or differently sized files.
					if (!myFile.exists() || (myFile.length() != m_pFileInfo.nFileSize))
					{
						FileOutputStream fOut = new FileOutputStream(myFile);
						DataOutputStream dos = new DataOutputStream(
								new BufferedOutputStream(fOut));

						// The buffer holds at most 0x4000 bytes and shrinks to the remaining
						// length, so reads never pass the entry's end. Example: a size of 20 000
						// reads 16 384 and then 3 616; a size of 0 writes an empty file.
						int len = (int) m_pFileInfo.nFileSize;
						if (len < 0x4000)
							files = new byte[len];
						else
							files = new byte[0x4000];

						int count = 0;
						boolean flag = false;
						while (len > 0) {
							count = dis.read(files);
							if (count == -1)
								break;

							// States 0 and 1 XOR only the first 100 bytes of the first chunk with
							// 0x64; an entry shorter than 100 bytes makes the index throw.
							if ((m_pEngine.m_resourcedownloader.m_nResDownState == 0 || m_pEngine.m_resourcedownloader.m_nResDownState == 1)
									&& flag == false) {
								for (int i = 0; i < 100; i++)
									files[i] = (byte) (files[i] ^ 0x64);
								flag = true;
							}

							// State 6 XORs every byte of every chunk with 0x64.
							if (m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
								for (int i = 0; i < count; i++)
									files[i] = (byte) (files[i] ^ 0x64);
							}

							dos.write(files, 0, count);
							len -= count;
							if (len < 0x4000)
								files = new byte[len];
						}

						dos.close();
						fOut.close();
					}

					// 强制系统垃圾回收
					long n = Runtime.getRuntime().totalMemory()
							- Runtime.getRuntime().freeMemory();
					if (n > 4500000L) {
						Runtime.getRuntime().gc();
						n = Runtime.getRuntime().totalMemory()
								- Runtime.getRuntime().freeMemory();
						StoragePaths.formatBytes(n);
					}

					nFileIndex++;
					// Publishes the number of finished entries; onProgressUpdate turns it into a
					// share of gResourceCount.
					publishProgress((nFileIndex) + "");
					dis.close();
					fis.close();
				}
				m_bRunning = false;
			} catch (Exception e) {
				publishProgress("error");
			}
			return "";
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Phase 2006 means errorExtract has run and the pack is kept; otherwise the pack is
		 * deleted and the next state is saved.
		 */
		protected void onPostExecute(String exception) {
			if (m_pEngine.m_nDownloadPhase == 2006) {
				return;
			}
			// 完成后删除主包文件
			File file;

			file = new File(StoragePaths.rootPath
					+ gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState]
					+ ".pak");
			if (file.exists()) {
				file.delete();
			}

			m_pEngine.m_resourcedownloader.m_nResDownState++;
			m_pEngine.m_nDownloadPhase = 2004;
			m_pEngine.saveGameOption();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Example: 30 of 120 entries done shows 25.
		 */
		public void onProgressUpdate(String... data) {
			if (data[0].equals("error")) {
				errorExtract(true);
			} else
				m_pEngine.m_pDisplay.setProgress((int) (Long.parseLong(data[0])
						* 100 / GlobalMacro.gResourceCount[m_pEngine.m_resourcedownloader.m_nResDownState]));
		}

	}

	/**
	 * For each configured expansion entry, finds the main expansion file for its version and
	 * requires it to exist with the length given by the literal. It then copies every zip entry
	 * whose name starts with sParam[2] and contains a dot into the storage root, keeping the first
	 * path component as a folder.
	 */
	public class ExtractFromExtFile extends AsyncTask<String, String, String> {
		protected String doInBackground(String... sParam) {
			for (ObbFileEntry e : ObbFileConfig.obbFiles) {
				String fileName = Helpers.getExpansionAPKFileName(GameRenderer.activity, true, e.fileVersion);
				if (!Helpers.doesFileExist(GameRenderer.activity, fileName, 1662376350L, false)) {
					publishProgress("error");
					return "";
				}

				String main_expansion_apk_path = Helpers.generateSaveFileName(GameRenderer.activity, fileName);
				try {
					ZipResourceFile cl = new ZipResourceFile(main_expansion_apk_path);
					ZipResourceFile.ZipEntryRO[] listeners = cl.getAllEntries();
					File rootPath = new File(StoragePaths.rootPath);
					if (!rootPath.exists()) {
						rootPath.mkdirs();
					}

					int cnt = 0;
					for (ZipResourceFile.ZipEntryRO l : listeners) {
						// This is a prefix test, so "voice1" also matches "voice10/..." entries;
						// requiring a dot skips directory entries.
						if (l.mFileName.startsWith(sParam[2]) && l.mFileName.contains(".")) {
							InputStream is = cl.getInputStream(l.mFileName);
							FileOutputStream outputStream;
							// Example: "voice2/a.ogg" gives folder "voice2" and entry "/a.ogg",
							// written to root/voice2/a.ogg.
							if (l.mFileName.indexOf("/") != -1) {
								String dir = l.mFileName.substring(0, l.mFileName.indexOf("/"));
								File d = new File(rootPath, dir);
								String entryName = l.mFileName.substring(l.mFileName.indexOf("/"));
								File file = new File(d, entryName);
								if (!isInsideFolder(rootPath, file)) {
									is.close();
									throw new IOException("Entry outside extraction folder: " + l.mFileName);
								}
								d.mkdirs();
								outputStream = new FileOutputStream(file);
							} else {
								File file = new File(rootPath, l.mFileName);
								if (!isInsideFolder(rootPath, file)) {
									is.close();
									throw new IOException("Entry outside extraction folder: " + l.mFileName);
								}
								outputStream = new FileOutputStream(file);
							}

							byte[] data = new byte[1024];
							int n;
							long total = 0;
							while ((n = is.read(data)) > 0) {
								outputStream.write(data, 0, n);
								total += n;
								// Voice entries report bytes copied against gResourceData; all
								// other entries report entries copied against gResourceCount, so 3
								// of 60 gives 5.
								if (l.mFileName.startsWith("voice")) {
									Log.i("size", String.format("%s %d/%d", sParam[2], total, GlobalMacro.gResourceData[m_pEngine.m_resourcedownloader.m_nResDownState]));
									publishProgress(""+total*100/GlobalMacro.gResourceData[m_pEngine.m_resourcedownloader.m_nResDownState]);
								}
							}

							outputStream.close();
							is.close();
							cnt++;
							Log.i("count", String.format("%s %d/%d", sParam[2], cnt, listeners.length));
							if (!l.mFileName.startsWith("voice")) {
								publishProgress(""+cnt*100/GlobalMacro.gResourceCount[m_pEngine.m_resourcedownloader.m_nResDownState]);
							}
						}
					}

				} catch (IOException erI) {
					erI.printStackTrace();
					publishProgress("error");
				}
			}
			return "";
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(String exception) {
			if (m_pEngine.m_nDownloadPhase == 2006) {
				return;
			}

			m_pEngine.m_resourcedownloader.m_nResDownState++;
			m_pEngine.m_nDownloadPhase = 2004;
			m_pEngine.saveGameOption();
		}

		protected void onPreExecute() {
			// Updates from this task are raw percentages, so the bar is reset to 0 before the
			// background work begins.
			m_pEngine.m_pDisplay.setProgress(0);
			super.onPreExecute();
		}

		public void onProgressUpdate(String... data) {
			if (data[0].equals("error")) {
				errorExtract(true);
			} else {
				m_pEngine.m_pDisplay.setProgress((int) Long.parseLong(data[0]));
			}

		}

	}
}
