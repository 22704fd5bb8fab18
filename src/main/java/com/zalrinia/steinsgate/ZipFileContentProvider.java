/*
 * Content provider over expansion zip files, registered under one fixed authority string.
 */
package com.zalrinia.steinsgate;

import com.android.vending.expansion.zipfile.APEZProvider;

public class ZipFileContentProvider extends APEZProvider {

 @Override
 public String getAuthority() {
 	return "com.zalrinia.steinsgate.provider.ZipFileContentProvider";
 }
}
