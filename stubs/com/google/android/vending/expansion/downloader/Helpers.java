// Stand-in for the APK expansion downloader library's Helpers, not the library itself
// (no registry serves it). Only the members this project calls: the expansion file's name and
// folder (main.<version>.<package>.obb in Context.getObbDir()) and a presence and size check.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;
import java.util.Locale;
import java.util.Random;

public class Helpers {
    public static Random sRandom = new Random(System.currentTimeMillis());

    /** For example main.1.com.example.app.obb, or patch.1.com.example.app.obb. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The file's path in the app's OBB folder. */
    public static String generateSaveFileName(Context c, String fileName) {
        return c.getObbDir().getPath() + File.separator + fileName;
    }

    /** True if the file is there with exactly fileSize bytes; a wrong size may delete it. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File fileForNewFile = new File(generateSaveFileName(c, fileName));
        if (fileForNewFile.exists()) {
            if (fileForNewFile.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                fileForNewFile.delete();
            }
        }
        return false;
    }

    /** "12.50MB / 100.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return String.format(Locale.ROOT, "%.2fMB / %.2fMB", overallProgress / (1024.0f * 1024.0f),
                overallTotal / (1024.0f * 1024.0f));
    }

    /**
     * The library answers its own state_* strings. The stand-in service reports no state, so
     * every state gets the platform's "Unknown" text.
     */
    public static int getDownloaderStringResourceIDFromState(int state) {
        return android.R.string.unknownName;
    }
}
