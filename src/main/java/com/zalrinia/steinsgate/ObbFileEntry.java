/*
 * Carries one expansion file's version, which the extraction tasks use to derive its file name.
 */
package com.zalrinia.steinsgate;

/**
 * OBBファイル1件分の情報
 */
public class ObbFileEntry {

    public final int fileVersion;

    ObbFileEntry(boolean isMainFile, int fileVersion, long fileByteSize) {
        this.fileVersion = fileVersion;
    }
}
