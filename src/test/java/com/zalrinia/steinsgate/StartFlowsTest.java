/*
 * Each test drives the app from launch through a Device: tapping, clicking labelled buttons and
 * waiting on dialogs or on pixels. The nested Callables run through Device.inApp to read the
 * title's state (TitleState), start the folder picker (PickFolder) or read the storage paths
 * (RootPath). whenShown waits until a menu button's pixel has held its colour for half a second,
 * and shown reads a view's text from the current dialog.
 */
package com.zalrinia.steinsgate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;
import app.paths.StoragePaths;
import com.cynerex.steinsgate.gameclass.GameView;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.Device;

/** The start-time flows of SteinsGateMain and the launcher, each from the launcher by input. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written over a save or an image file to damage it.
     */
    private static final byte[] DAMAGED = "not a save".getBytes();

    @Test
    public void storageChoiceSetsTheFolderAndTooLittleSpaceEndsTheApp() {
        Device d = new Device();
        // Too little free space, so expanding into the internal folder is refused; the later 4L <<
        // 30 is 4,294,967,296, enough for the extraction.
        d.setFreeSpace(8192);
        d.launch();
        assertEquals("Save location : " + app.getExternalFilesDir(null) + "/", shown(d, R.id.Defrost_Path));
        d.click("Specify internal directory");
        assertEquals("Save location : " + app.getFilesDir() + "/", shown(d, R.id.Defrost_Path));
        d.click("Expand");
        d.waitFor(() -> d.dialog() != null, 5_000);
        assertEquals("Not enough free space in the internal storage.\nThe app will close.", shown(d, android.R.id.message));
        d.click("OK");
        d.waitFor(() -> !d.running(), 5_000);
        assertEquals("", d.dataDir().getPath());

        d.setFreeSpace(4L << 30);
        d.launch();
        d.click("Specify internal directory");
        d.click("Expand");
        // A dialog without Defrost_button means the storage dialog has given way to the next one,
        // here the restart message.
        d.waitFor(() -> d.dialog() != null && d.dialog().findViewById(R.id.Defrost_button) == null, 10_000);
        assertEquals("Restart the app.", shown(d, android.R.id.message));
        assertEquals(app.getFilesDir(), d.dataDir());
        assertTrue(new File(app.getFilesDir(), "images").isDirectory());
        // Only the chosen internal folder received the data; the default external folder stayed
        // empty.
        assertFalse(new File(app.getExternalFilesDir(null), "images").exists());
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void cancelDuringTheExtractionEndsTheAppAndTheNextStartAsksAgain() {
        Device d = new Device().launch();
        d.click("Expand");
        d.click("Cancel"); // before the next wait: the extraction has not reported its end
        d.waitFor(() -> !d.running(), 5_000);
        // Cancelling leaves no data folder, and the next launch shows the storage dialog again.
        assertEquals("", d.dataDir().getPath());
        d.launch();
        assertNotNull(d.dialog().findViewById(R.id.Defrost_button));
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void unreadableSaveDataIsRestoredFromTheBackupOrDeleted() throws Exception {
        Device d = new Device().firstRun();
        File main = new File(d.dataDir(), "Save/game-Database_en.dat");
        File backup = new File(d.dataDir(), "Save/game-Database_backup_en.dat");
        // the settings, closed, write the system save
        d.waitFor(() -> "at rest".equals(d.inApp(TitleState.class)), 10_000);
        d.tap(400, 300);
        tapWhenShown(d, 660, 240); // System
        tapWhenShown(d, 505, 200); // Config
        // Waits for the settings' Close button without tapping it; back then closes the settings,
        // which writes the save.
        whenShown(d, 650, 444); // its Close button
        d.back();
        whenShown(d, 660, 240); // the title again: the settings are saved
        d.kill();
        // a quick save had copied it to the backup; then the save was damaged
        byte[] good = Files.readAllBytes(main.toPath());
        Files.write(backup.toPath(), good);
        Files.write(main.toPath(), DAMAGED);
        d.launch();
        assertEquals("The save data is corrupted.\nRestart the app.", shown(d, android.R.id.message));
        // The main save is already restored from the backup while the corruption message is shown.
        assertArrayEquals(good, Files.readAllBytes(main.toPath()));
        d.click("OK");
        d.waitFor(() -> !d.running(), 5_000);

        backup.delete();
        Files.write(main.toPath(), DAMAGED);
        d.launch();
        // With no backup, the damaged main save is deleted rather than restored.
        assertFalse(main.exists());
        d.kill();

        Files.write(backup.toPath(), DAMAGED);
        d.launch();
        assertFalse(backup.exists());
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void anUpdateReExtractsTheDataAndRestartsTheGame() throws Exception {
        Device d = new Device().firstRun();
        d.kill();
        // the update: a new version code, the data of the old expansion file in place
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(Device.PACKAGE);
        // Both the int and the long version code are set, so either one reads 2.
        info.versionCode = 2;
        info.setLongVersionCode(2);
        File image = new File(d.dataDir(), "images/bg_street01.sdt");
        // Damaging an extracted image lets the test see that the update extracted the data again.
        Files.write(image.toPath(), DAMAGED);
        d.launch();
        Activity launcher = d.activity();
        // This start opens the launcher, with its progress bar, instead of SteinsGateMain.
        assertEquals(ExtensionDownloaderActivity.class.getName(), launcher.getClass().getName());
        assertNotNull(launcher.findViewById(R.id.progressBar));
        d.waitFor(() -> d.dialog() != null, 10_000);
        assertEquals("Restart the app.", shown(d, android.R.id.message));
        assertEquals("Extracting 100% ", ((TextView) launcher.findViewById(R.id.progressAsPercentage)).getText().toString());
        // The extraction records the new version code under OBB_VERSION.
        assertEquals(2, app.getSharedPreferences("O", 0).getInt("OBB_VERSION", 0));
        // The expansion file is still named for version 1; the re-extracted image must match its
        // entry byte for byte.
        try (ZipFile obb = new ZipFile(new File(app.getObbDir(), "main.1." + Device.PACKAGE + ".obb"))) {
            assertArrayEquals(obb.getInputStream(obb.getEntry("images/bg_street01.sdt")).readAllBytes(), Files.readAllBytes(image.toPath()));
        }
        d.click("OK");
        // After OK the game starts again up to the title; the longer wait covers that restart.
        d.waitFor(() -> "at rest".equals(d.inApp(TitleState.class)), 20_000);
        assertEquals(SteinsGateMain.class.getName(), d.activity().getClass().getName());
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void backOnTheTitleAsksToQuit() {
        Device d = new Device().firstRun();
        d.waitFor(() -> "at rest".equals(d.inApp(TitleState.class)), 10_000);
        d.back();
        d.waitFor(() -> "asks to quit".equals(d.inApp(TitleState.class)), 5_000);
        d.tap(480, 283); // NO
        d.waitFor(() -> "at rest".equals(d.inApp(TitleState.class)), 5_000);
        assertTrue(d.running());
        d.back();
        d.waitFor(() -> "asks to quit".equals(d.inApp(TitleState.class)), 5_000);
        d.tap(297, 283); // YES
        d.waitFor(() -> !d.running(), 5_000);
        assertTrue(d.errors().isEmpty());
    }

    /** The title screen: moving, at rest, or asking to quit (an alert of type 5). */
    static class TitleState implements Callable<String> {
        @Override
        public String call() {
            // Before the engine or its display exists the title counts as moving.
            if (GameRenderer.gameEngine == null || GameRenderer.gameEngine.m_pDisplay == null) return "moving";
            GameView game = (GameView) GameRenderer.gameEngine.m_pDisplay;
            // Either animation flag reports moving, so the tests wait until the title has stopped
            // before tapping.
            if (game.isAnimating() || game.m_bAnimating) return "moving";
            // The alert is checked first, so "asks to quit" wins when the alert child and the
            // title child are both present.
            return game.getChild(13568) != null ? "asks to quit" : game.getChild(512) != null ? "at rest" : "moving";
        }
    }

    @Test
    public void theFolderPickerSetsTheDataFolder() {
        // Created before launch so the picker lists a Games folder to click.
        new File(Environment.getExternalStorageDirectory(), "Games").mkdirs(); // a folder of the person's
        Device d = new Device().launch();
        d.inApp(PickFolder.class);
        assertEquals(FileDialogActivity.class.getName(), d.activity().getClass().getName());
        d.click("Games");
        d.click("OK");
        d.settle();
        assertEquals(SteinsGateMain.class.getName(), d.activity().getClass().getName());
        // The app adds the package name and files/ under the picked folder.
        String picked = Environment.getExternalStorageDirectory() + "/Games/" + Device.PACKAGE + "/files/";
        // RootPath joins the root and save paths with |; the save path is the root plus Save/.
        assertEquals(picked + "|" + picked + "Save/", d.inApp(RootPath.class));
        // Picking the folder does not start the extraction; the storage dialog still waits for
        // Expand.
        assertNotNull(d.dialog().findViewById(R.id.Defrost_button));
        d.click("Expand");
        d.waitFor(() -> d.dialog() != null && d.dialog().findViewById(R.id.Defrost_button) == null, 10_000);
        assertEquals(new File(picked), d.dataDir());
        assertTrue(new File(picked, "images").isDirectory());
        assertTrue(d.errors().isEmpty());
    }

    /** SteinsGateMain starts the folder picker at the external storage, for result 118. */
    static class PickFolder implements Callable<Boolean> {
        @Override
        public Boolean call() {
            Activity main = GameRenderer.activity;
            Intent intent = new Intent(main, FileDialogActivity.class);
            intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getPath());
            main.startActivityForResult(intent, 118);
            return true;
        }
    }

    static class RootPath implements Callable<String> {
        @Override
        public String call() {
            return StoragePaths.rootPath + "|" + StoragePaths.savePath;
        }
    }

    /**
     * The packed colour that the pixel at a menu button's point must have for whenShown to count
     * the button as shown.
     */
    private static final int MENU_BUTTON = 0xffe68c1e;

    /** Waits until a menu button shows at (x, y) and has stopped moving. */
    private static void whenShown(Device d, int x, int y) {
        // A one-element array, because the lambda may only change a variable that is effectively
        // final; 0 means the colour is not showing.
        long[] since = {0};
        d.waitFor(() -> {
            d.screen();
            // Any check where the pixel differs restarts the count, so a button only passing over
            // the point does not count.
            if (d.pixel(x, y) != MENU_BUTTON) since[0] = 0;
            else if (since[0] == 0) since[0] = System.currentTimeMillis();
            // True once the colour has held for more than 500 ms; waitFor gives up after 10
            // seconds.
            return since[0] > 0 && System.currentTimeMillis() - since[0] > 500;
        }, 10_000);
    }

    private static void tapWhenShown(Device d, int x, int y) {
        whenShown(d, x, y);
        d.tap(x, y);
    }

    /**
     * Reads the text of the view with this id in the current dialog; with no dialog or no such
     * view this throws.
     */
    private static String shown(Device d, int id) {
        Dialog dialog = d.dialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
