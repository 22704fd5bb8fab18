/*
 * Shows a browsable list of directories, starting at the START_PATH extra or /mnt/sdcard.
 * listDirectory rebuilds the row data and a parallel list of paths for one directory, with an up
 * row outside the two root paths, and installs a new SimpleAdapter; tapping a readable directory
 * or pressing back calls it again for the child or parent. scrollPositions remembers the tapped
 * row per directory so that going back up restores the list position. The OK and Cancel buttons
 * are handled by listener classes, and result 0 is set at creation.
 */
package com.zalrinia.steinsgate;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.script.ScriptHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileDialogActivity extends ListActivity {

    /**
     * At either root path no up row is shown and back is left to the default handling.
     */
    private String rootPath = "/mnt/sdcard";
    private String sdcardPath = "/sdcard";
    private String currentPath = rootPath;
    /**
     * Maps a directory path to the row tapped in it, read when returning to that directory.
     */
    private HashMap scrollPositions = new HashMap();
    /**
     * Parent of the last directory listed outside the roots; listing a root leaves its earlier
     * value.
     */
    private String parentPath;
    private List displayNames = null;
    private List directoryNames = null;
    private List permissionStrings = null;
    private List paths = null;
    private ArrayList rowData;
    private Button okButton;
    private Button cancelButton;
    TextView titleView;

    private void listDirectory(String startPath) {
        // Moving up is detected by a shorter path, and only then is a saved row restored.
        boolean scrollTo = startPath.length() < currentPath.length();
        // Looked up with the parent of the directory being left, which is the target when moving
        // up; e.g. leaving /mnt/sdcard/a/b for /mnt/sdcard/a reads the row saved when b was tapped
        // inside /mnt/sdcard/a.
        Integer selectionRowID = (Integer) scrollPositions.get(parentPath);
        Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                ScriptHelper.startBuilder("Getting position for ").append(parentPath).toString());
        titleView.setText(startPath);
        currentPath = startPath;
        displayNames = new ArrayList();
        paths = new ArrayList();
        directoryNames = new ArrayList();
        permissionStrings = new ArrayList();
        rowData = new ArrayList();
        File f = new File(startPath);
        // A missing start directory is created; if listFiles still returns null, only the up row
        // is shown.
        if (!f.exists()) {
            f.mkdirs();
        }
        File[] dirs = f.listFiles();
        // Outside the roots the up row comes first, so index 0 of paths holds the parent, and
        // parentPath moves to this directory's parent.
        if (!startPath.equals(rootPath)
                && !startPath.equals(sdcardPath)) {
            String itemText = "上へ";
            String itemsText = "";
            displayNames.add(itemText);
            addRow(itemText, "上へ", itemsText, "", R.drawable.parent);
            paths.add(f.getParent());
            parentPath = f.getParent();
        }
        // The three maps get the same keys, the visible subdirectory names, so their values come
        // out in one sorted order and row i of the list matches entry i of paths.
        TreeMap dirNameToDisplayNames = new TreeMap();
        TreeMap dirNameToPaths = new TreeMap();
        TreeMap dirNameToDetailInfo = new TreeMap();
        if (dirs != null) {
            int count = dirs.length;
            for (int index = 0; index < count; index++) {
                File file = dirs[index];
                if (file.isDirectory() && !file.isHidden()) {
                    String dirName = file.getName();
                    // The value is the child count as text, 0 when the directory cannot be listed.
                    dirNameToDisplayNames.put(dirName, file.list() == null ? "0" : String.valueOf(file.list().length));
                    dirNameToPaths.put(dirName, file.getPath());
                    // Detail text is the modified time, a bar and a permission string such as drw
                    // or dr- built from canRead and canWrite.
                    String detailInfo = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date(file.lastModified())).toString() + " | " + "d";
                    detailInfo = detailInfo + (file.canRead() ? "r" : "-");
                    detailInfo = detailInfo + (file.canWrite() ? "w" : "-");
                    dirNameToDetailInfo.put(dirName, detailInfo);
                }
            }
        }
        displayNames.addAll(dirNameToDisplayNames.tailMap("").values());
        directoryNames.addAll(dirNameToDisplayNames.tailMap("").keySet());
        paths.addAll(dirNameToPaths.tailMap("").values());
        permissionStrings.addAll(dirNameToDetailInfo.tailMap("").values());
        SimpleAdapter directoryList = new SimpleAdapter(this, rowData, R.layout.file_dialog_row,
                new String[]{"key", "parent", "child", "datepermission", "image"},
                new int[]{R.id.fdrowtext, R.id.fdrowparent, R.id.fdrowitem, R.id.fdrowdperm, R.id.fdrowimage});
        // A count below 2 gets the singular label, e.g. 1 is labelled item and 5 items.
        for (String string : (Set<String>) dirNameToDisplayNames.tailMap("").keySet()) {
            if (Integer.parseInt(
                    ((String) dirNameToDisplayNames.get(string)).toString()) < 2) {
                addRow(string, "", ((String) dirNameToDisplayNames.get(string)).toString() + "  item",
                        ((String) dirNameToDetailInfo.get(string)).toString(), R.drawable.folder);
            } else {
                addRow(string, "", ((String) dirNameToDisplayNames.get(string)).toString() + "  items",
                        ((String) dirNameToDetailInfo.get(string)).toString(), R.drawable.folder);
            }
        }
        directoryList.notifyDataSetChanged();
        setListAdapter(directoryList);
        if (selectionRowID != null && scrollTo) {
            getListView().setSelection(selectionRowID);
        }
    }

    private void addRow(String key, String top, String bottom, String bot2, int id) {
        HashMap map = new HashMap();
        // Rows with an empty top text store the name under key; the up row stores it under parent,
        // so it fills a different text view.
        map.put(top.equalsIgnoreCase("") ? "key" : "parent", key);
        map.put("child", bottom);
        map.put("datepermission", bot2);
        map.put("image", id);
        rowData.add(map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result 0, RESULT_CANCELED, is in place from the start.
        setResult(0, getIntent());
        // The custom title is requested before setContentView, as the platform requires, and its
        // layout is applied only if the request succeeded.
        boolean useTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.file_dialog_main);
        if (useTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        }
        titleView = (TextView) findViewById(R.id.myTitle);
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        okButton = (Button) findViewById(R.id.fdButtonOK);
        okButton.setOnClickListener(new FileDialogOkListener(this));
        cancelButton = (Button) findViewById(R.id.fdButtonCancel);
        cancelButton.setOnClickListener(new FileDialogCancelListener(this));
        String startPath = this.getIntent().getStringExtra("START_PATH");
        // Without START_PATH the listing starts at /mnt/sdcard.
        if (startPath == null) {
            startPath = rootPath;
        }
        listDirectory(startPath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves up one level unless the current directory is a root or no parent has been
        // recorded; otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && !currentPath.equals(rootPath)
                && !currentPath.equals(sdcardPath) && parentPath != null) {
            listDirectory(parentPath);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onListItemClick(ListView l, View view, int position, long id) {
        // position indexes paths directly, relying on paths and rows being built in the same
        // order.
        File file = new File((String) paths.get(position));
        // An entry that is no longer a directory is only marked selected; an unreadable directory
        // shows an alert with its name and a cannot-read message instead of opening.
        if (!file.isDirectory()) {
            view.setSelected(true);
            return;
        } else if (file.canRead()) {
            // The tapped row is saved under the directory being left, so moving back up restores
            // it.
            scrollPositions.put(currentPath, position);
            listDirectory((String) paths.get(position));
        } else {
            (new AlertDialog.Builder(this))
                    .setIcon(R.drawable.ic_launcher).setTitle(ScriptHelper.startBuilder("[")
                    .append(file.getName()).append("] ")
                    .append(this.getText(R.string.cant_read_folder)).toString())
                    .setPositiveButton("OK", new FileDialogNoopListener(this))
                    .show();
        }
    }

}
