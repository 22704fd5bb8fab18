/*
 * Unpacks the expansion zip files for SteinsGateMain into StoragePaths.rootPath. onPreExecute
 * first clears USER_PATH, and doInBackground copies each entry while publishing count/percent/path
 * progress. On the UI thread, onPostExecute saves the root path and OBB_VERSION when no OBB
 * failed, removes the progress view, re-enables the engine's resource check and shows the restart
 * dialog. The result string "error" is the only channel from the worker to onPostExecute.
 */
package com.zalrinia.steinsgate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.ViewGroup;

import app.paths.StoragePaths;
import app.script.ScriptHelper;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 拡張ファイル(OBB)を展開するタスク
 */
public class ObbExtractTask extends AsyncTask {
    final SteinsGateMain main;

    public ObbExtractTask(SteinsGateMain main) {
        this.main = main;
    }

    protected void onPreExecute () {
        // USER_PATH を初期化
        this.main.prefEditor.putString("USER_PATH", "");
        this.main.prefEditor.commit();
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] strings) {
        String destinationPath = null;  // 基本使い捨て
        // Once any OBB sets this flag it stays set, while later OBBs are still attempted.
        boolean failed = false;
        InputStream in = null;
        OutputStream out = null;
        for(final ObbFileEntry obbFileEntry : ObbFileConfig.obbFiles) {
            try {
                final String fileName = Helpers.getExpansionAPKFileName(this.main, true, obbFileEntry.fileVersion);
                String filePath = Helpers.generateSaveFileName(this.main, fileName);
                final ZipResourceFile zipInput = new ZipResourceFile(filePath);
                final ZipResourceFile.ZipEntryRO[] zipEntries = zipInput.getAllEntries();
                // 足りなければディレクトリを作成
                File progressiveDirectory;
                // Reads the static StoragePaths.rootPath, which StorageLocationListener sets from
                // the chosen radio button.
                progressiveDirectory = new File(StoragePaths.rootPath);
                if (!progressiveDirectory.exists()) {
                    progressiveDirectory.mkdirs();
                }
                // Getting Total number of files (For Progress dialog)
                int iTotalFileCount = zipEntries.length;  // totalLength
                // The maximum is this OBB's entry count; processedFileCount restarts for every
                // OBB.
                this.main.progressBar.setMax(iTotalFileCount);  // 進捗
                final byte[] buffer = new byte[5120];  // 使い回そう
                int byteRead = 0;
                // Extracting all files and placing them to destination folder
                int processedFileCount = 0;
                for (ZipResourceFile.ZipEntryRO theEntry : zipEntries) {
                    String transfered_path = theEntry.mFileName;
                    // Locale.ROOT lowercasing keeps names under images independent of the device
                    // language.
                    if (transfered_path.startsWith("images")) {
                        // images 配下は小文字にする
                        transfered_path = transfered_path.toLowerCase(Locale.ROOT);
                    }
                    // Dot-less entries are taken as directories: nothing is written, yet they
                    // still count toward progress.
                    if (transfered_path.contains(".")) {
                        // 拡張子がある＝必ずファイルのはず、それ以外は拾わない
                        in = zipInput.getInputStream(theEntry.mFileName);
                        if (transfered_path.indexOf("/") != -1) {
                            // Example: "images/ui/b.png" gives directory root/images and child
                            // "/ui/b.png", which resolves to root/images/ui/b.png once its parent
                            // "ui" is created.
                            destinationPath = transfered_path.substring(0, transfered_path.indexOf("/"));
                            // 階層化
                            File ff = new File(progressiveDirectory, destinationPath);
                            ff.mkdirs();
                            // ファイルを取り出す
                            File destinationFile = new File(ff, transfered_path.substring(transfered_path.indexOf("/")));
                            destinationFile.getParentFile().mkdirs();
                            out = new FileOutputStream(destinationFile);
                        } else {
                            // 階層がない場合はそのまま上書きしていく
                            File componentFile = new File(progressiveDirectory, transfered_path);
                            // FileOutputStream truncates an existing file, so top-level files are
                            // overwritten in place.
                            out = new FileOutputStream(componentFile);
                        }
                        byteRead = 0;
                        while ((byteRead = in.read(buffer)) > 0)  // 区切りながら読み込む(5120ずつ)
                        {
                            out.write(buffer, 0, byteRead);
                        }

                        out.close();
                        in.close();
                    }
                    processedFileCount++;
                    // Update UI => Progress dialog
                    String conversion_in_procress = String.format("%d", (processedFileCount * 100) / iTotalFileCount);  // (途中率, %度数, 変更後のファイル名)
                    String[] progress_text = {""+processedFileCount, conversion_in_procress, transfered_path};
                    publishProgress(progress_text);
                }
                // Free buffer memory for further use
                System.gc();
            } catch (IOException ex) {
                ex.printStackTrace();
                failed = true;
                // Closes whatever the failing entry opened. The rest of this OBB's entries are
                // abandoned, and the loop moves on to the next OBB.
                if (out != null) {
                    try { out.close(); } catch (IOException ignored) { }
                }
                if (in != null) {
                    try { in.close(); } catch (IOException ignored) { }
                }
                String[] progress_text = {"error"};
                publishProgress(progress_text);
            }
        }
        // Any single failed OBB makes the whole result "error".
        return failed ? "error" : "";
    }

    /**
     * Updates the extraction progress
     * Will be called after publishProgress()
     * */
    @Override
    public void onProgressUpdate(Object[] async_param_progress) {
        String[] progress = (String[]) async_param_progress;
        // The error marker has no count to parse, so it is skipped.
        if (progress[0].equalsIgnoreCase("error")) {
            // エクステンション展開エラー
        } else {
            int iCurrentFile = Integer.parseInt(progress[0]);
            // Progress dialog updating parts
            this.main.progressBar.setProgress(iCurrentFile);
            this.main.percentText.setText(ScriptHelper.startBuilder("Extracting ").append(progress[1]).append("% ").toString());
        }
    }

    /**
     * 展開完了後に USER_PATH とバージョン番号を保存する
     */
    @Override
    protected void onPostExecute(Object result) {
        // Runs only when the task was not cancelled. After a pass that published "error",
        // USER_PATH and OBB_VERSION are not stored.
        String temp = (String) result;
        // Anything other than the exact string "error", including "", counts as success.
        final boolean succeeded = !"error".equals(temp);
        // USER_PATH 保存 (set rootpath)
        if (succeeded) {
            this.main.prefEditor.putString("USER_PATH",StoragePaths.rootPath);
        }
        // バージョン番号更新
        int versionCode = 0;
        Context context;
        context = this.main.getBaseContext();
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = this.main.getBaseContext().getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 普通ありえない
        }
        if (succeeded) {
            this.main.prefEditor.putInt("OBB_VERSION", versionCode);
        }
        // Committed whether or not extraction succeeded. On failure nothing new was put, which
        // leaves USER_PATH empty as onPreExecute set it.
        this.main.prefEditor.commit();
        // プログレス画面削除
        ((ViewGroup)this.main.downloadView.getParent()).removeView(this.main.downloadView);
        // ファイルチェックをもう一度有効にする
        this.main.gameEngine.m_resourcedownloader.m_bCheckResource = true;
        // Shown after the progress view is removed and the resource check is re-armed, whether or
        // not extraction failed.
        this.main.showRestartDialog();
        super.onPostExecute(temp);
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
