/*
 * Starts the launcher activity with a MAIN/LAUNCHER intent, checks that it hands over to
 * SteinsGateMain and finishes, then starts SteinsGateMain with that intent and expects the storage
 * dialog with its Defrost_button on screen.
 */
package com.zalrinia.steinsgate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void firstRunShowsTheStorageDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ExtensionDownloaderActivity launcher =
                Robolectric.buildActivity(ExtensionDownloaderActivity.class, launch).setup().get();
        // The intent the launcher started during setup, which carries the start into the second
        // activity.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SteinsGateMain.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        SteinsGateMain main = Robolectric.buildActivity(SteinsGateMain.class, next).setup().get();
        // Runs the main looper's pending tasks so a dialog posted during setup exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.Defrost_button));
        assertEquals(6780, main.gameEngine.m_nDownloadPhase);
    }
}
