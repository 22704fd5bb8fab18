/*
 * Lists the expansion files that both OBB extraction tasks iterate over, in order.
 */
package com.zalrinia.steinsgate;

/**
 * 展開対象のOBBファイル一覧
 */
public class ObbFileConfig {
    public static final ObbFileEntry[] obbFiles = {
            new ObbFileEntry(true, 1, 1662376350L),
    };
}
