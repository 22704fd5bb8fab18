/*
 * Decides at startup whether expansion files must be fetched before the main screen opens, and
 * shows download progress while they are. onCreate compares the OBB_VERSION and USER_PATH
 * preferences with the app's versionCode; if a download is due it builds the progress views,
 * creates a downloader stub and starts ObbDownloadTask, otherwise it goes straight to the main
 * activity. The stub connects in onResume and disconnects in onStop, and once the service connects
 * this activity registers as its client and receives the progress and state callbacks that drive
 * the bar, labels and pause button. The completion state hands off to startMainActivity, which
 * launches the main screen at most once.
 */
package com.zalrinia.steinsgate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.Random;

public class ExtensionDownloaderActivity extends Activity implements IDownloaderClient {
    public static final int DEFAULT_CODE = 0;

    ProgressBar progressBar;
    private TextView statusText;
    private TextView progressFraction;
    TextView progressPercentage;
    private TextView averageSpeed;

    private View dashboard;
    View cellularApproval;
    private Button pauseButton;
    private Button wifiSettingsButton;

    boolean paused;
    /**
     * Set once by startMainActivity so the main screen is not started twice.
     */
    private boolean startedMain = false;

    /**
     * Service proxy, null until onServiceConnected runs.
     */
    IDownloaderService downloaderClient;
    /**
     * Created only on the download path in onCreate, null otherwise.
     */
    private IStub downloaderStub;
    private int lastState;

    public SharedPreferences.Editor prefsEditor = null;
    public SharedPreferences prefs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent reaching an activity that is not the task root makes this copy
        // finish at once, so an existing task is not stacked with a second instance and nothing
        // else in onCreate runs.
        if (!isTaskRoot()) {
            final Intent launchIntent = getIntent();
            final String action = launchIntent.getAction();
            if (launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
                    && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // Preferences file O supplies USER_PATH and OBB_VERSION, with defaults of no path and
        // version 0.
        prefs = getSharedPreferences("O", 0);
        prefsEditor = prefs.edit();
        String userPath = prefs.getString("USER_PATH", "");
        int obbVersion = prefs.getInt("OBB_VERSION", 0);
        Context context = getBaseContext();
        String packageName = getBaseContext().getPackageName();
        int versionCode = 0;
        try {
            // If the lookup fails versionCode stays 0, so the check below starts no download
            // unless OBB_VERSION is negative.
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Download only when the stored version is below the installed versionCode and a user path
        // is stored; e.g. OBB_VERSION 3, versionCode 5 and a non-empty USER_PATH download, while
        // an absent USER_PATH goes straight to the main activity.
        if (obbVersion < versionCode && !userPath.equals("")) {
            // The stub must exist before onResume, which connects it only when it is non-null.
            this.downloaderStub = DownloaderClientMarshaller.CreateStub(this, ExtensionDownloaderService.class);
            setContentView(R.layout.main);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            statusText = (TextView) findViewById(R.id.statusText);
            progressFraction = (TextView) findViewById(R.id.progressAsFraction);
            progressPercentage = (TextView) findViewById(R.id.progressAsPercentage);
            averageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
            TextView progressTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
            dashboard = findViewById(R.id.downloaderDashboard);
            cellularApproval = findViewById(R.id.approveCellular);
            pauseButton = (Button) findViewById(R.id.pauseButton);
            wifiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);
            pauseButton.setOnClickListener(new DownloadToggleListener(this));
            wifiSettingsButton.setOnClickListener(new WifiSettingsListener(this));
            Button resumeButton = (Button) findViewById(R.id.resumeOverCellular);
            resumeButton.setOnClickListener(new RetryDownloadListener(this));
            // The pause button and fraction text start hidden; state callbacks later set the pause
            // label.
            pauseButton.setVisibility(View.GONE);
            progressFraction.setVisibility(View.GONE);
            // Further work runs in ObbDownloadTask, and onCreate returns without waiting for it.
            new ObbDownloadTask(this).execute(null, null, null);
        } else {
            startMainActivity();
        }
        Log.i("flow", "down oncreate");
    }

    @Override
    public void onServiceConnected(Messenger m) {
        this.downloaderClient = DownloaderServiceMarshaller.CreateProxy(m);
        // Handing the proxy the stub's messenger registers this activity for the service's
        // progress and state callbacks.
        this.downloaderClient.onClientUpdated(this.downloaderStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        TextView speedView = this.averageSpeed;
        Object[] speedArgs = new Object[1];
        float currentSpeed = progress.mCurrentSpeed;
        Random random = Helpers.sRandom;
        // Speed is scaled by 1000/1024 and shown with two decimals; e.g. 51.2 gives 50.00 in the
        // kilobytes-per-second text.
        speedArgs[0] = String.format("%.2f", Float.valueOf(currentSpeed * 1000.0F / 1024.0F));
        speedView.setText(this.getString(R.string.kilobytes_per_second, speedArgs));
        progress.mOverallTotal = progress.mOverallTotal;
        // Both values are shifted right 8 bits, dividing by 256, so long byte counts fit the
        // int-based bar; e.g. 4,000,000,000 becomes 15,625,000. The same shift on both keeps the
        // ratio.
        this.progressBar.setMax((int) (progress.mOverallTotal >> 8));
        this.progressBar.setProgress((int) (progress.mOverallProgress >> 8));
        // Truncated integer percent of the long counts; e.g. 1,500 of 6,000 gives 25%.
        // mOverallTotal must be positive here.
        this.progressPercentage.setText(Long.toString(progress.mOverallProgress * 100L / progress.mOverallTotal) + "%");
        this.progressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // lastState starts at 0, so the first non-zero state always sets the status text and
        // repeats of the same state skip it.
        if (this.lastState != newState) {
            this.lastState = newState;
            this.statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
        boolean showDashboard = true;
        boolean showCellularPrompt = false;
        boolean paused;
        boolean indeterminate;
        // 1 to 3 run with an indeterminate bar, 4 runs with a determinate bar, 7, 10 and 12 pause
        // with a determinate bar, 8 and 9 swap the dashboard for the cellular approval view, 13,
        // 14, 16 and 17 pause with the dashboard hidden, and every other value, including 6, 11
        // and 15, pauses with an indeterminate bar.
        switch (newState) {
            case 1:
            case 2:
            case 3:
                indeterminate = true;
                paused = false;
                break;
            case 4:
                indeterminate = false;
                paused = false;
                break;
            case 5:
                Log.i("flow", "---down finished");
                // State 5 leaves through startMainActivity and returns before any view update.
                startMainActivity();
                return;
            case 6:
            case 11:
            case 15:
            default:
                paused = true;
                indeterminate = true;
                break;
            case 7:
            case 10:
            case 12:
                paused = true;
                indeterminate = false;
                break;
            case 8:
            case 9:
                indeterminate = false;
                paused = true;
                showDashboard = false;
                showCellularPrompt = true;
                break;
            case 13:
            case 14:
            case 16:
            case 17:
                indeterminate = false;
                paused = true;
                showDashboard = false;
        }
        // 0 and 8 are View.VISIBLE and View.GONE; visibility is changed only when it differs from
        // the current one.
        if (this.dashboard.getVisibility() != (showDashboard ? 0 : 8)) {
            this.dashboard.setVisibility(showDashboard ? 0 : 8);
        }
        if (this.cellularApproval.getVisibility() != (showCellularPrompt ? 0 : 8)) {
            this.cellularApproval.setVisibility(showCellularPrompt ? 0 : 8);
        }
        this.progressBar.setIndeterminate(indeterminate);
        this.paused = paused;
        // The button offers resume while paused and pause otherwise, matching the paused field
        // just stored.
        this.pauseButton.setText(paused ? R.string.text_button_resume : R.string.text_button_pause);
    }

    public void startMainActivity() {
        Log.i("flow", "startMainActivity");
        // Both onCreate and the completion state can reach here, and this flag lets only the first
        // call start the main screen and finish this activity.
        if (this.startedMain) {
            return;
        }
        this.startedMain = true;
        Intent mainIntent = new Intent(this, SteinsGateMain.class);
        this.startActivity(mainIntent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The stub exists only when onCreate chose to download, so otherwise there is nothing to
        // connect.
        if (this.downloaderStub != null) {
            this.downloaderStub.connect(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pairs with the connect in onResume, under the same null check.
        if (this.downloaderStub != null) {
            this.downloaderStub.disconnect(this);
        }
        super.onStop();
    }

    /**
     * Sets the paused flag and the button label together, as the end of onDownloadStateChanged
     * does.
     */
    static void updatePauseButton(ExtensionDownloaderActivity mdsa, boolean flag) {
        mdsa.paused = flag;
        int stringResourceID = flag ? R.string.text_button_resume : R.string.text_button_pause;
        mdsa.pauseButton.setText(stringResourceID);
    }

}
