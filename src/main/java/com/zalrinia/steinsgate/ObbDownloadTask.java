/*
 * Unpacks the app's expansion (OBB) zip files on a background thread into the directory stored
 * under USER_PATH in the activity's preferences. doInBackground walks each ObbFileConfig entry and
 * each zip entry inside it, publishing count/percent/path triples that onProgressUpdate turns into
 * progress-bar and text updates. A failure on any OBB sets extractionFailed. onPostExecute reads
 * that flag to decide whether to save the installed version code as OBB_VERSION, then shows a
 * restart dialog whose button hands control to RestartDialogListener.
 */
package com.zalrinia.steinsgate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.WindowManager;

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
 * 拡張ファイル(OBB)を USER_PATH に展開するタスク
 * */
public class ObbDownloadTask extends AsyncTask {

    final ExtensionDownloaderActivity activity;

    /**
     * Set on the background thread when an IOException occurs and read in onPostExecute. It is the
     * only failure signal, because doInBackground returns "" in every case.
     */
    private boolean extractionFailed = false;

    public ObbDownloadTask(ExtensionDownloaderActivity activity) {
        this.activity = activity;
    }

    protected void onPreExecute () {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] strings) {

        InputStream in = null;
        OutputStream out = null;
        String destinationPath = null;  // 基本使い捨て

        // 展開先決定
        String destinationRoot;
        destinationRoot = this.activity.prefs.getString("USER_PATH", "");  // 外部ストレージ || 内部ストレージに応じて

        for (final ObbFileEntry obbFileEntry : ObbFileConfig.obbFiles) {
            try {
                // Builds the main expansion file name for this entry's version and resolves its
                // save path; an IOException from this step or from opening the zip lands in the
                // catch below.
                final String fileName = Helpers.getExpansionAPKFileName(this.activity, true, obbFileEntry.fileVersion);
                String filePath = Helpers.generateSaveFileName(this.activity, fileName);

                final ZipResourceFile zipInput = new ZipResourceFile(filePath);
                final ZipResourceFile.ZipEntryRO[] zipEntries = zipInput.getAllEntries();
                // 足りなければディレクトリを作成
                File progressiveDirectory;
                progressiveDirectory = new File(destinationRoot);
                if (!progressiveDirectory.exists()) {
                    progressiveDirectory.mkdirs();
                }

                // Getting Total number of files (For Progress dialog)
                int iTotalFileCount = zipEntries.length;

                // The maximum is the entry count of the current OBB, and processedFileCount
                // restarts at 0 for each OBB, so the bar counts within one file rather than across
                // all files.
                this.activity.progressBar.setMax(zipEntries.length);  // 進捗
                final byte[] buffer = new byte[5120];  // 使い回そう
                int byteRead = 0;

                // Extracting all files and placing them to destination folder
                int processedFileCount = 0;
                for (ZipResourceFile.ZipEntryRO theEntry : zipEntries) {
                    String transfered_path = theEntry.mFileName;
                    // Locale.ROOT keeps the lowercasing independent of the device language for
                    // names under images.
                    if (transfered_path.startsWith("images")) {
                        // images 配下は小文字にする
                        transfered_path = transfered_path.toLowerCase(Locale.ROOT);
                    }
                    // Entries without a dot are treated as directories and not written, but they
                    // still advance processedFileCount below.
                    if (transfered_path.contains(".")) {
                        // 拡張子がある＝必ずファイルのはず、それ以外は拾わない
                        in = zipInput.getInputStream(theEntry.mFileName);
                        if (transfered_path.indexOf("/") != -1) {
                            // For a nested name such as "images/bg/a.png", the first segment
                            // "images" becomes a directory under the root. The rest, "/bg/a.png",
                            // is resolved under it to root/images/bg/a.png, and the parent mkdirs
                            // call creates the intermediate "bg" folder.
                            destinationPath = transfered_path.substring(0, transfered_path.indexOf("/"));
                            // 階層化
                            File ff = new File(progressiveDirectory, destinationPath);
                            ff.mkdirs();
                            // ファイルを取り出す
                            File destinationFile = new File(ff, transfered_path.substring(transfered_path.indexOf("/")));
                            destinationFile.getParentFile().mkdirs();
                            out = new FileOutputStream(destinationFile);
                        } else {
                            // 階層がない場合、既存のファイルを消してから書き込む
                            File componentFile = new File(progressiveDirectory, transfered_path);
                            if (componentFile.exists()) {
                                componentFile.delete();
                            }
                            componentFile = new File(progressiveDirectory, transfered_path);
                            out = new FileOutputStream(componentFile);
                        }
                        // read returns -1 at end of stream, which ends the copy; each pass writes
                        // only the byteRead bytes actually filled.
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
                    String[] progress_text = {"" + processedFileCount, conversion_in_procress, transfered_path};
                    publishProgress(progress_text);
                }
                // Free buffer memory for further use
                System.gc();
            } catch (IOException ex) {
                ex.printStackTrace();
                // The single "error" element is recognised by onProgressUpdate. The outer loop
                // then moves on to the next OBB entry instead of stopping.
                String[] progress_text = {"error"};
                extractionFailed = true;
                publishProgress(progress_text);
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
                try {
                    if (in != null) in.close();
                } catch (IOException ignored) {
                }
                // Reset to null so that the next OBB iteration does not close this iteration's
                // streams a second time.
                out = null;
                in = null;
            }
        }
        return "";
    }

    /**
     * Updates the extraction progress
     * Will be called after publishProgress()
     * */
    @Override
    public void onProgressUpdate(Object[] async_param_progress) {
        String[] progress = (String[]) async_param_progress;
        // The error marker carries no count, so it is skipped before Integer.parseInt could fail
        // on it.
        if (progress[0].equalsIgnoreCase("error")) {
            // エクステンション展開エラー
        } else {
            int iCurrentFile = Integer.parseInt(progress[0]);
            // Progress dialog updating parts
            this.activity.progressBar.setProgress(iCurrentFile);
            this.activity.progressPercentage.setText(ScriptHelper.startBuilder("Extracting ").append(progress[1]).append("% ").toString());
        }
    }

    /**
     * 展開完了後にバージョン番号を保存し、再起動を促すダイアログを表示する
     */
    @Override
    protected void onPostExecute(Object result) {
        String temp = (String) result;

        int versionCode = 0;
        final Context ctx = this.activity.getBaseContext();
        final PackageManager packageManager = ctx.getPackageManager();
        final String packageName = this.activity.getBaseContext().getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 普通ありえない
        }
        // A failed pass leaves the stored OBB_VERSION as it was; only a run without errors records
        // the running app's version code, which stays 0 if the package lookup fails.
        if (!extractionFailed) {
            this.activity.prefsEditor.putInt("OBB_VERSION", versionCode);
            this.activity.prefsEditor.commit();
        }
        // 再起動を促すダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // Not cancelable, so the only way out is the OK button, which runs RestartDialogListener.
        builder.setMessage("Restart the app.").setCancelable(false).setNegativeButton("OK", new RestartDialogListener(this.activity));
        // These layout params come from a dialog created only to read them. y = 100 is then
        // applied to the second dialog, the one shown, offsetting it from its centre gravity.
        WindowManager.LayoutParams attributes = builder.create().getWindow().getAttributes();
        attributes.y = 100;
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setAttributes(attributes);
        dialog.show();
        super.onPostExecute(temp);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
