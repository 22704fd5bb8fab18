/*
 * Hosts the game in a full-screen landscape activity. onCreate resolves the storage root and
 * language suffix from preferences, repairs or deletes unreadable save files, and builds the
 * surface, renderer, GameEngine and GameView. It then links billing and launches the purchase
 * screen with request code 810. The storage-selection dialog, which places a download progress
 * view over the game surface, opens once both permissions are held, either directly from
 * ensurePermissions or after the permission result. GameRenderer's static fields share the
 * activity, engine and view with other classes; onDestroy clears them and kills the process.
 * Accelerometer readings become synthetic key events whenever the tilt band changes.
 */
package com.zalrinia.steinsgate;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cynerex.steinsgate.gameclass.GameDatabase;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GameView;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import engine.core.actions.ActionManager;
import app.input.KeyDispatcher;
import app.input.TouchDispatcher;
import app.texture.TextureCache;
import app.paths.StoragePaths;
import org.kd.base.GameRenderer;
import org.kd.base.KDSurfaceView;
import org.kd.layers.KDView;
import store.billing.client.core.BillingManager;


public class SteinsGateMain extends AppCompatActivity implements SensorEventListener{

	static {
		// Loads the native library when the class is first initialized, so it is ready before
		// onCreate runs.
		System.loadLibrary("bitmapMask");
	}

    private SensorManager sensorManager;
    private Sensor sensor;

	/**
	 * The editor is taken once in onCreate and reused; showDownloadDialog2 writes the language tag
	 * through it.
	 */
	public SharedPreferences.Editor prefEditor = null;
	public SharedPreferences prefs = null;
	
	/**
	 * The one dialog the activity tracks; each dialog method replaces it, and showDownloadDialog2
	 * will not open another while this one is showing.
	 */
	AlertDialog dialog = null;

	// ダウンロード用ビュー
	FrameLayout downloadView = null;
	public ProgressBar progressBar;
	public TextView percentText;
	public Button cancelButton;

	// ダウンロードタスク
	public ObbExtractTask downloadTask;
	
	// メインのゲームエンジン
	public GameEngine gameEngine;
	public GameView gameView;

	/**
	 * Shows a non-cancelable message whose OK button is handled by ExitAppDialogListener. Any
	 * tracked dialog is cancelled first, so the field never holds more than one.
	 */
	static void showInternalMemoryDialog(SteinsGateMain activity, String strErrMessage){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(strErrMessage)
				.setCancelable(false)
				.setPositiveButton("OK",new ExitAppDialogListener(activity));
		AlertDialog alertDialog = builder.create();
		// Layout params are read from this first built dialog and copied onto the second dialog
		// built below; only the second one is shown, centred with a y offset of 100.
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.y = 100;

		if(activity.dialog != null){
			activity.dialog.cancel();
			activity.dialog = null;
		}
		activity.dialog = builder.create();
		activity.dialog.getWindow().setGravity(Gravity.CENTER);
		activity.dialog.getWindow().setAttributes(lp);

		activity.dialog.show();
	}

	/**
	 * Relaunches the activity with the intent it was started with, then finishes this instance;
	 * RestartOnClickListener calls it.
	 */
	static void restartActivity(SteinsGateMain activity) {
		Intent intent = activity.getIntent();
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Opens the storage dialog directly when both storage-write and audio-record permissions are
	 * granted; otherwise it asks for both with request code 1, which onRequestPermissionsResult
	 * checks.
	 */
	public void ensurePermissions(){
		//パーミッション確認
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
			ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			//権限存在時 処理を実行
			showDownloadDialog2();
		} else {
			//権限なし時 リクエスト
			Log.i("debug", "not have Permission-------------------------------------------");
			Log.i("debug", "start requestPermissions()-------------------------------------------");
			String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

			// Rejects null or empty permission names before the request is made.
			for(int i = 0; i < permission.length; i++) {
				if (TextUtils.isEmpty(permission[i])) {
					throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permission) +
							" must not contain null or empty values");
				}
			}

			requestPermissions(permission, 1);
		}

	}
	//##########################################################
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//system volume change only
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		GlobalMacro.setLogger();

        prefs = getSharedPreferences("O", Context.MODE_PRIVATE);
        prefEditor = prefs.edit();
		// ユーザ指定ディレクトリがある場合
		String strRootPath = prefs.getString("USER_PATH", "");

		// A stored user path replaces the default root and is made to end in one slash; for
		// example "/storage/x" becomes "/storage/x/", with saves in "/storage/x/Save/".
		if(strRootPath.equals("") == false){
			String lastChar = strRootPath.substring(strRootPath.length() - 1, strRootPath.length());
			if(lastChar.equals("/")){
				StoragePaths.rootPath = strRootPath.trim();
			} else {
				StoragePaths.rootPath = strRootPath.trim() + "/";
			}

			StoragePaths.savePath = StoragePaths.rootPath + "Save/";
		}

		// セーブデータ情報
		String gameLang = prefs.getString("Lang", "");
		// Japanese is stored as an empty tag and gets no suffix; "ko" becomes "_ko", giving file
		// names such as "Save/game-Database_ko.dat".
		if(gameLang.equals("") == false){
			gameLang = "_" + gameLang;
		}
		// Both save paths are built from the current rootPath, so any user path applied above is
		// already included.
		String strOriginalFileName = String.format(StoragePaths.rootPath + "Save/game-Database" + gameLang + ".dat");
		String strBackupFileName = String.format(StoragePaths.rootPath + "Save/game-Database_backup" + gameLang + ".dat");

		// Set before anything that reads GameRenderer.activity: the language of the save-data
		// dialog below, and the purchase intent.
		GameRenderer.activity = this;

		// バックアップからの復旧
		Hashtable<String, Object> oMainData = GameDatabase.loadDataFromFile(strOriginalFileName);
		Hashtable<String, Object> oBackupData = GameDatabase.loadDataFromFile(strBackupFileName);
		File originFile = new File(strOriginalFileName);
		File backupFile = new File(strBackupFileName);
		// The main data cannot be read but a readable backup exists, so the backup is copied over
		// the main file and the user is asked to restart. onCreate carries on while that dialog
		// stays open.
		if(oMainData == null && oBackupData != null && originFile.exists() == true && backupFile.exists() == true) {
			GameDatabase.copyfile("game-Database_backup" + gameLang + ".dat", "game-Database" + gameLang + ".dat", StoragePaths.rootPath + "Save/");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			int langIndex = GlobalMacro.getLangIndex();
			// The language index selects both the message and the button handler; for Japanese the
			// handler is ExitOnClickListener, which finishes the activity.
			if(0 == langIndex) {
				// ja
				builder.setMessage("セーブデータの内容に異常がありました。バックアップから復元いたします。\n" +
						"アプリを再起動してください。")
						.setCancelable(false)
						.setNegativeButton("はい", new ExitOnClickListener(this));
			} else if(1 == langIndex) {
				// en
				builder.setMessage("The save data is corrupted.\nRestart the app.")
						.setCancelable(false)
						.setNegativeButton("OK", new ExitAppListener(this));
			} else if(2 == langIndex) {
				// ko
				builder.setMessage("저장 데이터가 손상되었습니다.\n앱을 다시 시작합니다.")
						.setCancelable(false)
						.setNegativeButton("예", new ExitMainListener(this));
			}

			// As in showInternalMemoryDialog, the params of one built dialog are applied to a
			// second one, which is the one shown, here with a y offset of 80.
			AlertDialog alertDialog = builder.create();
			WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
			lp.y = 80;

			dialog = builder.create();
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setAttributes(lp);

			dialog.show();
		} else if(oMainData == null && originFile.exists() == true && backupFile.exists() == false) {
			// セーブデータもバックアップもないなら元ファイルは消す
			originFile.delete();
		} else if(oBackupData == null && backupFile.exists() == true) {
			// Reached only when neither case above applies: a backup file that exists but cannot
			// be read is deleted.
			backupFile.delete();
		}

        Log.i("debug", "startGame---------------------------------------------------");
        // ウインドウをフルスクリーンで設定
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // スリープ停止を設定
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Landscape in either direction, following the device sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        Log.i("debug", "Check 1");

        // The accelerometer is only looked up here; the listener is registered in onResume, and
        // only once the game database exists.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER );

        Log.i("debug", "Check 2");

        SurfaceView view = new KDSurfaceView(this.getBaseContext());

        view.setBackgroundColor(Color.rgb(0x01, 0x01, 0x01));
        view.setZOrderMediaOverlay(false);
        // The surface is placed above the window, with a near-black background colour.
        view.setZOrderOnTop(true);

        // A failure here is only logged, and startup continues by attaching the renderer to the
        // same view.
        try {

            setContentView(view);

        }catch(Exception e) {

            Log.i("debug","Check exception  "+ e.toString());

        }

		Window window = getWindow();
		// On API 30 and later the insets controller hides the status and navigation bars, which
		// reappear briefly on a swipe; older versions use the immersive-sticky UI flags instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			window.setDecorFitsSystemWindows(false);
			WindowInsetsController insetsController = getWindow().getInsetsController();
			if (insetsController != null) {
				insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
				insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
			}
		} else {
			View v_window = window.getDecorView();
			v_window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
        Log.i("debug", "Check 3");

        GameRenderer pRenderer = GameRenderer.getInstance();

        Log.i("debug", "Check 4");

        Log.i("debug", "Check 5-2");
        pRenderer.setShowFps(false);
        // 1.0 / 60 is about 0.0167 seconds per frame, a 60 fps target.
        pRenderer.setFrameDuration(1.0 / 60);

        GameRenderer.screenMode = 0;
        pRenderer.attachView(view);

        // The engine receives the activity, and the renderer's static gameEngine then shares it
        // with other code, including the teardown in onDestroy.
        gameEngine = new GameEngine(this);

        // 設定
        GameRenderer.gameEngine = gameEngine;
        GameRenderer.layoutMode = 1;

        gameEngine.m_nScreenMode = 1;

        // The view is initialized with the engine and becomes the renderer's current view;
        // onDestroy later exits and cleans up whatever view the renderer holds.
        gameView = new GameView();
        gameView.initWithGameEngine(gameEngine);
        GameRenderer.getInstance().setView(gameView);

        BillingManager.init();

        // Engine is only attached if init left an instance.
        BillingManager billingManager = BillingManager.instance;
        // init() creates BillingManager.instance; the engine is attached to it.
        if (billingManager != null) {
            billingManager.gameEngine = gameEngine;
        }
        // The engine's display is set to the same GameView before the billing restore check runs.
        gameEngine.m_pDisplay = gameView;
        gameEngine.m_resourcedownloader.checkBillingRestore();

        Log.i("debug", "before checkPurchased.");
		Log.i("debug", "start checkPurchased()----------------------------------------------------------");

		// Starts EsqPurchase with product id "restore". Request code 810 sends its result to
		// onActivityResult, where success sets the purchase flag and cancelling finishes the
		// activity.
		Intent intent = new Intent(GameRenderer.activity, EsqPurchase.class);
		intent.putExtra("REQUST_PRODUCT_ID", "restore");
		intent.putExtra("ORDER_ID", "");
		intent.putExtra("PURCHASED", false);
		// If an EsqPurchase instance is already in the task, the activities above it are closed
		// and it receives this intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		GameRenderer.activity.startActivityForResult(intent, 810);

        gameEngine.m_nDownloadPhase = 6780;

		Log.i("debug", "end checkPurchased()------------------------------------------------------------");
    }

	/**
	 * Tears down in a fixed order. The surface leaves its parent, both engines and the current
	 * view are destroyed, the input dispatchers, textures and actions are cleared, and the static
	 * activity reference is dropped. The process is then killed, so no static state carries over
	 * into the next launch.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy(); // allows default handling to occur

        if(gameEngine != null && gameEngine.m_bSuspend == true) {
        }

		String str = StoragePaths.rootPath;

        GameRenderer pRenderer = GameRenderer.getInstance();

        // Surface 削除
        if (GameRenderer.surfaceView != null) {
            ViewGroup parentView = (ViewGroup)GameRenderer.surfaceView.getParent();
            parentView.removeView(GameRenderer.surfaceView);
        }

        // エンジンとビューの破棄
        if (GameRenderer.gameEngine != null) {
            GameRenderer.gameEngine.onDestory();
        }
        if (GameRenderer.secondaryEngine != null) {
            GameRenderer.secondaryEngine.onDestory();
        }
        KDView runningView = GameRenderer.view;
        if (runningView != null) {
            // onExit runs before cleanup, and the static view is then set to null so nothing
            // reaches the destroyed view.
            runningView.onExit();
            GameRenderer.view.cleanup();
            GameRenderer.view = null;
        }

        // All status should be stopped
        TouchDispatcher.getInstance().clearListeners();
        KeyDispatcher.getInstance().clearListeners();

        // Clear Texture Cache
        TextureCache.clearAll();

        // Clear ActionManager
        ActionManager.getInstance().shutdown();
        // The action manager is shut down before its instance is released.
        ActionManager.release();

        // Clear Activity
        GameRenderer.activity = null;

        System.gc();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

	/**
	 * Adds up the first six entries of gResourceData; for example, sizes 100, 200, 0, 0, 0, 0 give
	 * 300. The total is the size shown in the storage dialog.
	 */
	public long getTotalResourceSize(){
		long lnTotalSize = 0;
		for(int i = 0; i < 6; i++){
			lnTotalSize += GlobalMacro.gResourceData[i];
		}
		
		return lnTotalSize;
	}

	/**
	 * Builds the download progress overlay. Any earlier overlay is first removed from its parent,
	 * so at most one is attached. The cancel button gets a CancelDownloadListener, and the path
	 * label inside lnAlert shows the current rootPath in the chosen language.
	 */
	public void addDownloadView(LinearLayout lnAlert){
		if (downloadView != null) {
			ViewGroup vgRoot = (ViewGroup) downloadView.getParent();
			vgRoot.removeView(downloadView);
			downloadView = null;
		}

		// 進捗のメーターを表示するレイアウトの準備
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		downloadView = (FrameLayout) layoutInflater.inflate(
				R.layout.download, null);
		progressBar = (ProgressBar) downloadView.findViewById(R.id.progressBar);
		percentText = (TextView) downloadView.findViewById(R.id.percentTxt);
		cancelButton = (Button) downloadView.findViewById(R.id.cancelBtn01);
		cancelButton.setOnClickListener(new CancelDownloadListener(this));

		TextView lblPath = (TextView)lnAlert.findViewById(R.id.Defrost_Path);
		int langIndex = GlobalMacro.getLangIndex();
		if(0 == langIndex){
			// ja
			lblPath.setText("保存先 : " + StoragePaths.rootPath);
		} else if (1 == langIndex) {
			// en
			lblPath.setText("Save location : " + StoragePaths.rootPath);
		} else if(2 == langIndex){
			// ko
			lblPath.setText("저장 장소 : " + StoragePaths.rootPath);
		}

		// Added over the existing content, filling the window and centred; FILL_PARENT is the same
		// as MATCH_PARENT.
		GameRenderer.activity.addContentView(downloadView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT,
				Gravity.CENTER));
	}

	//展開先選択の確認ダイアログ
	public void showDownloadDialog2(){
		// Returns early while an extraction task exists or the tracked dialog is showing, so
		// repeated calls do not stack dialogs.
		if(downloadTask != null){
			// すでにダウンロード中なら何もしない
			return;
		}

		// 既にダイアログを出しているなら何もしない
		if(dialog != null && dialog.isShowing() == true){
			return;
		}

		String langTag = Locale.getDefault().getLanguage();

		// Japanese maps to an empty tag, matching onCreate where an empty Lang adds no file
		// suffix; Korean keeps "ko", and every other locale becomes "en".
		if(langTag.equals("ja")){
			langTag = "";
		} else if(langTag.equals("ko")){
			langTag = "ko";
		} else {
			langTag = "en";
		}
		prefEditor.putString("Lang", langTag);
		// commit writes synchronously, so the tag is saved before this method continues.
		prefEditor.commit();

		int langIndex = GlobalMacro.getLangIndex();

		long nDownloadSize = getTotalResourceSize();

		// The three arrays are in ja, en, ko order and are indexed by langIndex, so it must be 0,
		// 1 or 2.
		int[] nMsg1 = {R.string.download1, R.string.download1_en, R.string.download1_ko};
		int[] nMsg2 = {R.string.download2, R.string.download2_en, R.string.download2_ko};
		int[] nMsg3 = {R.string.download3, R.string.download3_en, R.string.download3_ko};
		// The message joins part one, the formatted total size, part two and part three.
		String strAlertMsg = getResources().getString(nMsg1[langIndex]) + StoragePaths.formatBytes(nDownloadSize) + getResources().getString(nMsg2[langIndex]) + getResources().getString(nMsg3[langIndex]);

		// The root is reset to the app's external files folder, ending in a slash, before
		// addDownloadView writes it into the path label.
		StoragePaths.rootPath = this.getExternalFilesDir(null).getAbsolutePath() + "/";

		LinearLayout l = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.defrost, null);

		addDownloadView(l);

		TextView t = (TextView)l.findViewById(R.id.Defrost_Text);
		t.setText(strAlertMsg);

		RadioGroup group = (RadioGroup)l.findViewById(R.id.Defrost_radiogroup);

		// External is preselected; StorageLocationListener receives the whole layout so it can
		// respond when the choice changes.
		group.check(R.id.Defrost_external);
		group.setOnCheckedChangeListener(new StorageLocationListener(this, l));

		TextView lblExternal_Intent = (TextView)l.findViewById(R.id.Defrost_intent);
		langIndex = GlobalMacro.getLangIndex();
		if(0 == langIndex){
			// ja
			lblExternal_Intent.setText("内部ディレクトリを指定");
		} else if (1 == langIndex) {
			// en
			lblExternal_Intent.setText("Specify internal directory");
		} else if(2 == langIndex){
			// ko
			lblExternal_Intent.setText("내부 디렉토리 지정");
		}

		TextView lblExternal_Btn = (TextView)l.findViewById(R.id.Defrost_external);
		if(0 == langIndex){
			// ja
			lblExternal_Btn.setText("外部ディレクトリを指定");
		} else if (1 == langIndex) {
			// en
			lblExternal_Btn.setText("Specify an external directory");
		} else if(2 == langIndex){
			// ko
			lblExternal_Btn.setText("외부 디렉토리 지정");
		}

		Button lblBtn = (Button)l.findViewById(R.id.Defrost_button);
		if(0 == langIndex){
			// ja
			lblBtn.setText("展開する");
		} else if (1 == langIndex) {
			// en
			lblBtn.setText("Expand");
		} else if(2 == langIndex){
			// ko
			lblBtn.setText("배포");
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(l);
		// Stored in the field so the guard at the top sees it on the next call.
		dialog = builder.create();
		dialog.show();

		// Same button as lblBtn; it is wired after the dialog is shown, and StoragePathListener
		// receives the radio group so it can read the selection.
		Button btnOK = (Button)l.findViewById(R.id.Defrost_button);
		btnOK.setOnClickListener(new StoragePathListener(this, group));
	}


	/**
	 * Shows a non-cancelable restart prompt. Each language uses a different listener class; Korean
	 * uses RestartOnClickListener, which relaunches the activity. The y offset of 100 is applied
	 * the same way as in the other dialogs.
	 */
	public void showRestartDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int langIndex = GlobalMacro.getLangIndex();
		if(0 == langIndex){
			// ja
			builder.setMessage("アプリを再起動してください。")
					.setCancelable(false)
					.setNegativeButton("はい", new QuitDialogListener(this));
		} else if (1 == langIndex) {
			// en
			builder.setMessage("Restart the app.")
					.setCancelable(false)
					.setNegativeButton("OK", new RetryDialogListener(this));
		} else if(2 == langIndex){
			// ko
			builder.setMessage("앱 재시작")
					.setCancelable(false)
					.setNegativeButton("예", new RestartOnClickListener(this));
		}

		AlertDialog alertDialog = builder.create();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.y = 100;

		dialog = builder.create();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setAttributes(lp);

		dialog.show();
	}
	/**
	 * Handles request 118, which returns a chosen path, and request 810, the purchase screen
	 * started in onCreate; request 1001 is accepted and ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("debug",
				"onActivityResult-------------------------------------------------------------");
		if (requestCode == 118) {
			// Both OK and cancel go on to ensurePermissions; any other result code stops here.
			if (resultCode == RESULT_OK) {
				// Keeps the returned path up to the package folder. For example
				// ".../Android/data/com.zalrinia.steinsgate/files/x" becomes
				// ".../Android/data/com.zalrinia.steinsgate/files/".
				StoragePaths.rootPath = data.getStringExtra("RESULT_PATH").split("/com.zalrinia.steinsgate")[0].trim() + "/com.zalrinia.steinsgate/files/";
				StoragePaths.savePath = StoragePaths.rootPath + "Save/";
			} else if (resultCode == RESULT_CANCELED) {
                Log.i("debug", "showDownloadDialogIfNeed from onActivityResult---------------------------------------------------------");
			} else {
				return;
			}

			// 基本のダイアログが表示
			ensurePermissions();

		} else if (requestCode == 1001) {
		} else if(requestCode == 810) {

			// Only the cancel-button result finishes the game; RESULT_FIRST_USER leaves it
			// running.
			if (resultCode == RESULT_OK) {
				// 支払い成功
				gameEngine.m_resourcedownloader.setPurchaseFlag();
			} else if (resultCode == RESULT_FIRST_USER) {
				// 支払い途中で中止
			} else if (resultCode == RESULT_CANCELED) {
				// 支払い途中で中止(キャンセルボタンタップ)
				GameRenderer.activity.finish();
			}

		}
	}

	/**
	 * Every key reaches the renderer first. Back and Menu then return false without calling the
	 * superclass, so the activity's default onKeyDown handling is skipped for them.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		GameRenderer.getInstance().onKeyEvent(event);

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				return false;
		}

        return super.onKeyDown(keyCode, event);
    }

	@Override
    public void onStart(){
        super.onStart();
    }
	
	/**
	 * Stops the sensor, sounds and renderer. It returns early, before unregistering the sensor,
	 * when the engine has no database; onResume checks the same condition before registering it.
	 */
	@Override
	public void onPause(){
		super.onPause();

		if(gameEngine.m_database == null){
			return;
		}
        sensorManager.unregisterListener(this);

		if(gameEngine != null && gameEngine.m_bSuspend == true) {
			// Taking and releasing the database monitor makes this thread wait until any thread
			// holding that lock lets go, but only while the engine is suspended.
			synchronized(gameEngine.m_database){
			}
		}

		if (gameEngine != null) {
			// サウンドの停止
            gameEngine.stopAllSound();
		}

		if (GameRenderer.activity != null) {
			GameRenderer.getInstance().onPause();
		}

		System.gc();
	}

	/**
	 * パーミッションの許可、不許可
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only request code 1 with both permissions granted opens the storage dialog; a denial
		// leaves everything as it is.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("debug", "onRequestPermissionsResult()-------------------------------------------");
		// 許可されたか確認
		if (requestCode == 1 && grantResults.length > 1
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			// grantResults.length - パーミッション配列の長さ。
			// grantResults[0] - アクセスが許可された場合 PERMISSION_GRANTED。
			//許可された時の処理
			Log.i("debug", "start showDownloadDialog()-------------------------------------------");
			showDownloadDialog2();
		}
	}

	/**
	 * The renderer resumes even when there is no database; after that early return, every
	 * remaining step needs the engine's database.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (GameRenderer.activity != null) {
			GameRenderer.getInstance().onResume();
		}

		if(gameEngine.m_database == null){
			return;
		}

        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL );

		//view backgroundOpenGLの処理を浮かせるための改善
		if(gameView.m_vw3DEffect != null){
			ViewGroup vgPullView = (ViewGroup) gameView.m_vw3DEffect.getParent();
			vgPullView.removeView(gameView.m_vw3DEffect);
			vgPullView.addView(gameView.m_vw3DEffect);
		}


		// ムービーを再開
		if (gameEngine.m_movPlayer != null) {
			ViewGroup vgPullView = (ViewGroup) gameEngine.m_movPlayer.getParent();
			vgPullView.removeView(gameEngine.m_movPlayer);
			vgPullView.addView(gameEngine.m_movPlayer);
		}

        // Sound resumes in every game phase except 9.
        if(gameEngine != null && gameEngine.getGamePhase() != 9) {
            gameEngine.resumeAllSound();
        }

        // Reset on every resume, so it marks the latest return to the foreground.
        gameEngine.m_database.gameStartTime = new Date();

		// Low Memoryが出たとき用に
		System.gc();
	}

    /**
     * Last tilt band computed, 0 or 1; key events fire only when a new reading changes it.
     */
    private int lastTiltState = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Stays -1 when the tilt cannot be measured, and the method then returns.
        int roll = -1;

        // センサー検出が有効か確認
        if(!gameEngine.m_fSensorDetect){
            return;
        }


        float y = -event.values[1];
        float x = -event.values[0];
        float z = -event.values[2];


        float distance = y * y + x * x;


        // The roll is used only when the horizontal component is at least half of the absolute z,
        // that is sqrt(x²+y²) ≥ |z|/2. A device lying flat (x = y = 0, z ≈ -9.8) fails this test
        // and is ignored.
        if (distance  * 4.0f  >= z * z) {
            // atan2 in radians times 57.2957795 gives degrees, and that angle is subtracted from
            // 90. For x = 0 and y = 9.8, atan2 is -90, so roll = 180; for x = 9.8 and y = 0, roll
            // = 90. The loops below wrap the result into 0 to 359.
            roll = 90 - Math.round((float) Math.atan2(-y, x) * 57.2957795f);

            while(roll>=360){
                roll = roll - 360;
            }
            while(roll<0){
                roll = roll + 360;
            }

        }

        if(roll == -1){
            return;
        }

        // Bands 0–44, 135–224 and 315–359, each within 45 degrees of 0 or 180, give 1; 45–134 and
        // 225–314 stay 0. So roll 180 gives 1 and roll 90 gives 0.
        int fTilt = 0;

        //センサーの上限と下限を設定
        if((roll >= 0 && roll < 45) ||
                (135 <= roll && roll < 225) ||
                (315 <= roll && roll < 360)){
                fTilt = 1;
        }

        KeyEvent keyEvent = null;

        if(lastTiltState != fTilt ) {

            if(fTilt == 1) {

                // Key 3000 is skipped while game flag 2600 is set. lastTiltState still updates, so
                // it is not sent until the band changes again.
                if(!gameEngine.getFlag(2600)) {

                    keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, 3000);

                    GameRenderer.getInstance().onKeyEvent(keyEvent);
                }

            } else {

                // Moving back to band 0 always sends key 3001.
                keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, 3001);

                GameRenderer.getInstance().onKeyEvent(keyEvent);
            }
        }

        lastTiltState = fTilt;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
