/*
 * Shows the files on a connected camera device as a paged grid, one extension at a time (mp4, jpg
 * or aac), and lets the user open, select, delete or download them. onCreate asks W18DVToolApi to
 * refresh its file data, and the receiver registered in onStart turns the library's "W18RTNMSG"
 * replies into reloads, thumbnail updates or an exit when the device or card is gone. Changes to
 * the dialogs, toasts and grid, and each step of the one-at-a-time deletion, run through gHandler
 * messages. The static G_NEED_CLEAN_CACHE carries across instances whether the next onCreate
 * clears the image caches: handing the list to the photo or download screen sets it to 0, while
 * returning to preview or connect sets it to 1.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterel.api.DVCtrlApiV316_DY;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;
import com.mimevex.dv2.view.download.DownloadActivity;
import com.mimevex.dv2.view.preview.DYPreviewActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYFileDevActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra key holding the extension to show, read in onCreate and passed on to
     * ShowPhotoActivity and DownloadActivity.
     */
    public static final String  TAG_FILE_ITEM               = "file_item";
    /**
     * Static, so it outlives this activity. When it is 1, onCreate clears the ImageLoader memory
     * and disk caches and W18DVToolApi's cache. Its starting value of 1 means the first launch
     * always clears.
     */
    private static int G_NEED_CLEAN_CACHE                   = 1; 

    private final String        TAG                         = "DYFileDevActivity";

    private Button              btn_back;
    private Button              btn_delete;
    private Button              btn_edit;
    private TextView            tv_selected;
    private Button              btn_download;
    private Button              btn_select_all;
    private Button              btn_retry;

    private Button              btn_file_item_video;
    private Button              btn_file_item_capture;
    private Button              btn_file_item_soundrecord;
    /**
     * These strings are also the filter passed to getFileCountByExt and
     * getFilesOrderByTimeWithLengthAndExt. onItemClickOption treats any value other than aac or
     * mp4 as a photo.
     */
    private final String        FILE_ITEM_VIDEO             = "mp4";
    private final String        FILE_ITEM_CAPTURE           = "jpg";
    private final String        FILE_ITEM_SOUNDRECORD       = "aac";
    /**
     * Current extension filter. It also decides which of the three tab buttons is drawn pressed.
     */
    private String              gFileItem                   = FILE_ITEM_VIDEO;

    GridView                    gGridViewBg;
    DYFileGridViewAdapter       gAdapter;
    /**
     * gCnt_total is the device-side count for the current extension. gCnt_now is the length of the
     * list last handed to the adapter, and it is the denominator of the selection counter.
     */
    private int                 gCnt_total                  = 0;
    private int                 gCnt_now                    = 0;
    /**
     * Set when a page load starts and cleared by MSG_LOADING_LIST_END one second later. While it
     * is true, the back button and back key do nothing.
     */
    private boolean             gIsLoadingList              = false;
    /**
     * In edit mode a tap toggles selection instead of opening the file, and scrolling to the end
     * fetches no new page.
     */
    private boolean             isEdit                      = false;
    private String              gPathAlbumLocal;
    private File                gFileDirAlbumLocal;
    /**
     * Deletion cursor: the index of the next selected file to delete, and the selected count
     * captured when deletion began.
     */
    int                         gCnt_del_index              = 0;
    int                         gCnt_del_total              = 1;
    /**
     * Tells the refresh-success broadcast to finish a deletion through deleteEnd instead of doing
     * a plain reload.
     */
    boolean                     gIsDeleting                 = false;
    private BroadcastReceiver   gBroadcastReceiver;
    LoadingDialog               dialog;
    ConfirmDialog               gConfirmDialog;

    /**
     * Message codes for gHandler. They only need to be distinct from each other.
     */
    private final int           MSG_REFRESH_LIST            = 0xB001;
    private final int           MSG_LOADING_LIST_END        = 0xB002;
    private final int           MSG_SHOW_TOAST              = 0xB003;
    private final int           MSG_DELETE_NXT_FILE         = 0xB009;
    private final int           MSG_DELET_FILE_END          = 0xB00A;
    private final int           MSG_REFRESH_FILE_SYS_SUCC   = 0xB00C;
    private final int           MSG_LOADING_SHOW            = 0xA004;
    private final int           MSG_LOADING_DISMISS         = 0xA005;
    private final int           MSG_HANDLE_DEL_OPTION       = 0xB00D;
    private final int           MSG_DEVICE_LOST             = 0xB00E;
    private final int           MSG_UPDATE_TFCARD_INFO      = 0xB00F;
    private final int           MSG_REFRESH_FILE_SYS_FAIL   = 0xB010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dyfiledev);

        // A missing extra keeps the mp4 default, and an extra that is present but empty also falls
        // back to mp4.
        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.hasExtra(TAG_FILE_ITEM)) {
                gFileItem = intent.getStringExtra(TAG_FILE_ITEM);
                if (gFileItem.equals("")) {
                    gFileItem = FILE_ITEM_VIDEO;
                }
                GLog.d(TAG, "gFileItem :" + gFileItem);
            }
        }


        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);
        tv_selected = (TextView) findViewById(R.id.tv_selected);
        tv_selected.setVisibility(View.GONE);
        btn_download = (Button) findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);
        btn_select_all = (Button) findViewById(R.id.btn_select_all);
        btn_select_all.setOnClickListener(this);
        btn_select_all.setVisibility(View.GONE);
        btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
        btn_retry.setVisibility(View.GONE);

        btn_file_item_video = (Button) findViewById(R.id.btn_file_item_video);
        btn_file_item_capture = (Button) findViewById(R.id.btn_file_item_capture);
        btn_file_item_soundrecord = (Button) findViewById(R.id.btn_file_item_soundrecord);
        btn_file_item_video.setOnClickListener(this);
        btn_file_item_capture.setOnClickListener(this);
        btn_file_item_soundrecord.setOnClickListener(this);
        // All three tabs are reset to their normal drawable first, then the one matching gFileItem
        // is pressed. A value matching none leaves all three normal.
        btn_file_item_video.setBackground(getResources().getDrawable(
                R.drawable.dy_file_item_video_normal));
        btn_file_item_capture.setBackground(getResources().getDrawable(
                R.drawable.dy_file_item_capture_normal));
        btn_file_item_soundrecord.setBackground(getResources().getDrawable(
                R.drawable.dy_file_item_soundrecord_normal));
        if (gFileItem.equals(FILE_ITEM_VIDEO)) {
            btn_file_item_video.setBackground(getResources().getDrawable(
                    R.drawable.dy_file_item_video_press));
        }
        if (gFileItem.equals(FILE_ITEM_CAPTURE)) {
            btn_file_item_capture.setBackground(getResources().getDrawable(
                    R.drawable.dy_file_item_capture_press));
        }
        if (gFileItem.equals(FILE_ITEM_SOUNDRECORD)) {
            btn_file_item_soundrecord.setBackground(getResources().getDrawable(
                    R.drawable.dy_file_item_soundrecord_press));
        }

        // Clears only when the route that finished the previous instance left the flag at 1.
        if (G_NEED_CLEAN_CACHE == 1) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            W18DVToolApi.cleanCache();
        }
        // initListView creates gAdapter and initData computes gPathAlbumLocal, so both must run
        // before setFileDirPath.
        initListView();
        initData();

        gAdapter.setFileDirPath(gPathAlbumLocal);

        // The dialog stays up until a page load ends or a failure path dismisses it.
        // refreshFileData's outcome arrives later through the receiver, whose success case
        // recounts and loads the first page.
        showLoadingDialog();

        // A refused refresh is treated as a lost device. The grid is still filled from whatever
        // counts initData read, then MSG_DEVICE_LOST leaves for the connect screen.
        if (W18DVToolApi.refreshFileData() != W18Global.W18_RTN_CODE_SUCCESS) {
            GLog.d(TAG, "can not refresh file data!!!");
            dismissLoadingDialog();
            refreshFileList();

            gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop ties broadcast handling to the
        // visible lifetime, so replies that arrive while the activity is stopped are not handled
        // here.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts like btn_back, except that it does not call stopGetThumbs. Returning false without
        // calling super skips the default back handling, so during a load the key does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!gIsLoadingList) {
                G_NEED_CLEAN_CACHE = 1;
                Intent intent = new Intent(this, DYPreviewActivity.class);
                startActivity(intent);
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initListView() {
        gGridViewBg = (GridView) findViewById(R.id.gv_file);
        gGridViewBg.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The column count comes from GlobalParams.ALBUM_CNT_PER_LINE.
        gGridViewBg.setNumColumns(GlobalParams.ALBUM_CNT_PER_LINE);
        gAdapter = new DYFileGridViewAdapter(this);
        gGridViewBg.setAdapter(gAdapter);
        gGridViewBg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fetches the next page when scrolling comes to rest with the last item visible.
                // With 24 items, position 23 visible at idle triggers refreshFileList. In edit
                // mode nothing is fetched, so the list under the selection stays the same.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (!isEdit) {
                        refreshFileList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });
        // The tap position is passed on as an index into the adapter's current list.
        gGridViewBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                GLog.d(TAG, "position:" + arg2);
                onItemClickOption(arg2);
            }
        });
    }

    private void initData() {
        // Recounts files for the current extension and restarts paging from zero, so the next
        // refreshFileList loads the first page.
        gCnt_total = W18DVToolApi.getFileCountByExt(gFileItem);
        GLog.d(TAG, "initData() cnt total:" + gCnt_total);
        gCnt_now = 0;

        // Downloaded media go to a "media" folder under the app's external cache directory, which
        // is created when missing. The adapter and the photo and download screens receive this
        // path.
        gPathAlbumLocal = getApplication().getExternalCacheDir().getPath()
                + File.separator + "media";
        gFileDirAlbumLocal = new File(gPathAlbumLocal);
        if (!gFileDirAlbumLocal.exists()) {
            gFileDirAlbumLocal.mkdirs();
        }
    }

    /**
     * Has three outcomes. While fewer than gCnt_total entries are shown, it fetches a longer list
     * and replaces the adapter's list. With a total of 0, it shows retry, shows the empty-folder
     * toast and clears the grid. When everything is shown, it only shows a toast. Every branch
     * posts MSG_LOADING_LIST_END one second later, which clears gIsLoadingList and the dialog.
     */
    private void refreshFileList() {
        gIsLoadingList = true;
        if (gCnt_now < gCnt_total) {
            btn_retry.setVisibility(View.GONE);
            // Each page fetches all earlier entries again plus one page. With a page size of 12,
            // gCnt_now 12 and a total of 30, it asks for 24. gCnt_now becomes 24, and the next
            // call asks for 36 and receives 30.
            JSONArray list = W18DVToolApi.getFilesOrderByTimeWithLengthAndExt(
                    gCnt_now + GlobalParams.ALBUM_CNT_PRE_PAGE, gFileItem);
            // Taken from the returned length rather than the requested one, so a short reply is
            // counted correctly.
            gCnt_now = list.length();

            gAdapter.setgListFile(list);
            gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);

            GLog.d(TAG, "files - data \n " + list.toString());

        } else if (gCnt_total == 0) {
            GLog.d(TAG, "no files");
            btn_retry.setVisibility(View.VISIBLE);

            showToast(getString(R.string.empty_floder));

            gAdapter.setgListFile(null);
            gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);

        } else {
            GLog.d(TAG, "all files shown");
            showToast(getString(R.string.scroll_to_end));
            gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
        }
    }

    /**
     * In edit mode, toggles the selection at pos and updates the counter. Otherwise, audio and
     * video open a player with the entry's url and name, and photos go to ShowPhotoActivity.
     */
    private void onItemClickOption(int pos) {
        GLog.d(TAG, "onItemClickOption() position:" + pos);
        if (isEdit) {
            int selectedCnt = gAdapter.toggleFileSelected(pos);
            tv_selected.setText(selectedCnt + "/" + gCnt_now + " "
                    + getResources().getString(R.string.select_count));
            // With 5 entries shown, the fifth selection reaches gCnt_now and the button switches
            // to "select none". Any lower count restores "select all".
            if (selectedCnt >= gCnt_now) {
                btn_select_all.setText(getResources().getString(R.string.select_none));
            } else {
                btn_select_all.setText(getResources().getString(R.string.select_all));
            }
        } else {
            if ((gFileItem.equals(FILE_ITEM_SOUNDRECORD)) || (gFileItem.equals(FILE_ITEM_VIDEO))) {
                // A missing key or a bad index throws inside this block and is only logged, so
                // nothing opens.
                try {
                    JSONObject jObj = (JSONObject) gAdapter.getgListFile().get(pos);
                    String videoPath = jObj.getString("url");
                    String videoName = jObj.getString("name");
                    Intent intent = new Intent();
                    intent.putExtra("video_path", videoPath);
                    intent.putExtra("video_showselect", false);
                    intent.putExtra("video_isselect", false);
                    intent.putExtra("video_name", videoName);
                    if (gFileItem.equals(FILE_ITEM_SOUNDRECORD)) {
                        intent.setClass(this, PlayAudioActivity.class);
                    } else {
                        intent.setClass(this, PlayVideoActivity.class);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    GLog.d(TAG, "open sound record error!!!");
                }

            } else {
                // Flag 0 keeps the caches for the next instance of this screen. The file list and
                // selection are handed over through ShowPhotoActivity's static fields rather than
                // the intent, and this activity finishes.
                G_NEED_CLEAN_CACHE = 0;
                ShowPhotoActivity.gListFile = gAdapter.getgListFile();
                ShowPhotoActivity.gListFileSelected = gAdapter.getgListFileSelected();
                ShowPhotoActivity.gPathDirLocal = gPathAlbumLocal;

                Intent intent = new Intent();
                intent.putExtra(ShowPhotoActivity.TAG_INDEX, pos);
                intent.putExtra("photo_showselect", false);
                intent.putExtra(TAG_FILE_ITEM, gFileItem);
                intent.setClass(this, ShowPhotoActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

    /**
     * Toggles edit mode. Leaving clears the adapter's selection and hides the select-all button
     * and counter. Entering resets the counter text to 0 over gCnt_now and shows both.
     */
    private void refreshEdit() {
        if (isEdit) {
            isEdit = false;
            btn_select_all.setVisibility(View.GONE);
            tv_selected.setVisibility(View.GONE);
            btn_edit.setBackground(getResources().getDrawable(R.drawable.file_edit));
            gAdapter.setEdit(isEdit);
            gAdapter.cleargSelectedInfo();
        } else {
            isEdit = true;
            btn_select_all.setText(getResources().getString(R.string.select_all));
            btn_select_all.setVisibility(View.VISIBLE);
            tv_selected.setText("0/" + gCnt_now + " "
                    + getResources().getString(R.string.select_count));
            tv_selected.setVisibility(View.VISIBLE);
            btn_edit.setBackground(getResources().getDrawable(R.drawable.file_edit_cancel));
            gAdapter.setEdit(isEdit);
        }
    }

    /**
     * Any existing dialog is dismissed and dropped first, so only one confirm dialog is held at a
     * time.
     */
    private void showConfirmDeleteDialog() {
        if (gConfirmDialog != null) {
            if (gConfirmDialog.isShowing()) {
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
        gConfirmDialog = new ConfirmDialog(this, R.style.normal_dialog);
        gConfirmDialog.setTitleTxt(getResources().getString(R.string.tips));
        gConfirmDialog.setContentTxt(getResources().getString(R.string.makesure_delete));

        gConfirmDialog.setConfirmText(getResources().getString(R.string.yes));
        gConfirmDialog.setCancelText(getResources().getString(R.string.no));
        gConfirmDialog.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
            }
        });
        gConfirmDialog.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
                // Confirming posts MSG_HANDLE_DEL_OPTION instead of deleting directly, so deletion
                // starts on a later handler turn after the dialog has closed.
                gHandler.sendEmptyMessage(MSG_HANDLE_DEL_OPTION);
            }
        });
        gConfirmDialog.show();
    }

    private void dismissConfirmDialog() {
        if (gConfirmDialog != null) {
            if (gConfirmDialog.isShowing()) {
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
    }

    /**
     * Captures the selected count as the total, and startDeleteFiles reads the adapter's selected
     * list by index. The selection therefore has to stay unchanged until deleteEnd. The loading
     * dialog cannot be cancelled, which keeps the screen blocked meanwhile.
     */
    private void deleteFileInit() {
        showLoadingDialog();
        gCnt_del_index = 0;
        gCnt_del_total = gAdapter.getSelectedCnt();
        gIsDeleting = true;
        startDeleteFiles();
    }

    /**
     * Deletes the selected files strictly one at a time. Each pass sends one delete command and
     * schedules the next pass 800 ms later through MSG_DELETE_NXT_FILE. Once the index reaches the
     * total, it asks for a file-data refresh instead, and the completion broadcast then ends the
     * deletion in deleteEnd; a refused refresh is a lost device, as in onCreate. With three files
     * selected, passes run at indexes 0, 1 and 2, and the fourth pass, at index 3, triggers the
     * refresh.
     */
    private void startDeleteFiles() {
        if (gCnt_del_index >= gCnt_del_total) {

            if (W18DVToolApi.refreshFileData() != W18Global.W18_RTN_CODE_SUCCESS) {
                gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
            }

        } else {
            try {
                // An entry without a name throws before deleteNxtFile runs, so no further pass is
                // scheduled from here.
                JSONObject delFile = gAdapter.getgListFileSelected().get(gCnt_del_index);
                String filename = delFile.getString("name");
                W18DVToolApi.deleteDevFile(filename);
                deleteNxtFile();
                // The index has already been incremented, so with three files the toasts read 1/3,
                // 2/3 and 3/3.
                showToast(getResources().getString(R.string.deleting) + "(" + gCnt_del_index + "/"
                        + gCnt_del_total + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Increments before posting, so the toast and the next pass both see the new index. Each pass
     * is spaced 800 ms apart.
     */
    private void deleteNxtFile() {
        gCnt_del_index++;

        GLog.d(TAG, "deleteNxtFile: " + gCnt_del_index);

        gHandler.sendEmptyMessageDelayed(MSG_DELETE_NXT_FILE, 800);
    }

    /**
     * Leaving edit mode first clears the old selection. initData then resets gCnt_now to 0, so
     * refreshFileList reloads from the first page. gIsDeleting is cleared last, so later refresh
     * broadcasts take the plain reload path.
     */
    private void deleteEnd() {
        refreshEdit();
        initData();
        refreshFileList();
        // dismissLoadingDialog tolerates a null dialog, so the later MSG_LOADING_LIST_END
        // dismissal is harmless.
        dismissLoadingDialog();
        gIsDeleting = false;
    }

    /**
     * Builds two parallel JSON arrays in selection order. The first holds the selected entries,
     * and the second holds, for each entry, the thumbnail details stored under its name by
     * addFileExt. Both are serialized into the DownloadActivity intent, and this screen then
     * finishes.
     */
    private void downloadInit() {
        GLog.d(TAG);
        List<JSONObject> listJson = gAdapter.getgListFileSelected();
        Map<String, JSONObject> listExt = gAdapter.getgListFileExt();
        int cnt = listJson.size();
        JSONObject jobj;
        String filename = "";
        String strjson = "";
        String strext = "";
        try {
            JSONArray jarrjson = new JSONArray();
            JSONArray jarrext = new JSONArray();
            for (int i = 0; i < cnt; i++) {
                jobj = listJson.get(i);
                filename = jobj.getString("name");
                jarrjson.put(jobj);
                jarrext.put(listExt.get(filename));
            }
            // The strings are assigned only after the loop completes, so if any entry lacks a
            // name, both extras are sent as empty strings.
            strjson = jarrjson.toString();
            strext = jarrext.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set to 0 so that an instance of this screen created after the download screen skips
        // cache clearing.
        G_NEED_CLEAN_CACHE = 0;
        Intent intent = new Intent(this, DownloadActivity.class);
        intent.putExtra("pathAlbum", gPathAlbumLocal);
        intent.putExtra("list", strjson);
        intent.putExtra("listExt", strext);
        intent.putExtra(DYFileDevActivity.TAG_FILE_ITEM, gFileItem);
        startActivity(intent);
        finish();

    }

    /**
     * Posts through gHandler so that the receiver and other callers share one path to ToastUtil.
     * arg1 is not read by the MSG_SHOW_TOAST case.
     */
    private void showToast(String msg) {
        Message msgToast = gHandler.obtainMessage();
        msgToast.what = MSG_SHOW_TOAST;
        msgToast.obj = msg;
        msgToast.arg1 = -1;
        gHandler.sendMessage(msgToast);
    }

    /**
     * Always replaces the held dialog with a new one. Because it cannot be cancelled, only
     * dismissLoadingDialog closes it.
     */
    private void showLoadingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new LoadingDialog(this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * A pending MSG_LOADING_DISMISS is removed first, because it would otherwise close whichever
     * dialog is held when it fires, including one shown after this call.
     */
    private void dismissLoadingDialog() {

        if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void unregisterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    /**
     * Registration runs on every onStart, and onStop unregisters. The receiver object is created
     * only when none is held, so unregisterBroadcastReceiver's null check keeps a second
     * unregister from happening.
     */
    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The reply is a JSON object whose integer "type" selects the case.
                    // Unparseable JSON is logged and ignored.
                    String retmsg = intent.getStringExtra("rtnMsg");
                    try {
                        JSONObject jObj = new JSONObject(retmsg);
                        int type = jObj.getInt("type");
                        switch (type) {

                            // The card check runs on the handler, which reads the card's total
                            // size and leaves the screen when it is zero or less.
                            case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS:
                                gHandler.sendEmptyMessage(MSG_UPDATE_TFCARD_INFO);
                                break;

                            // Loss of connection and a device reset are handled the same way:
                            // teardown and return to the connect screen.
                            case W18Global.W18_TYPE_CONNECT_DEV_LOST:
                            case W18Global.W18_TYPE_RESET_SUCCESS:
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
                                break;

                            case W18Global.W18_TYPE_REFRESH_FILE_THUMB:
                                // Thumbnail details are stored per file name in the adapter, and
                                // the grid redraws to show them.
                                String retname = jObj.getString("name");
                                String retthumbPath = jObj.getString("thumburl");

                                // small thumbnails are ignored
                                if (!retthumbPath.contains("320x180")) {
                                    gAdapter.addFileExt(retname, jObj);
                                    gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                                }
                                break;

                            case W18Global.W18_TYPE_REFRESH_FILE_SYS_SUCCESS:
                                // Called directly from onReceive. A refresh success during
                                // deletion ends the deletion. Otherwise it recounts and reloads
                                // from the first page, which is also how onCreate's initial
                                // refresh fills the grid.
                                if (gIsDeleting) {
                                    deleteEnd();
                                } else {
                                    initData();
                                    refreshFileList();
                                }
                                break;

                            case W18Global.W18_TYPE_REFRESH_FILE_SYS_FAIL:
                                // Failure is handed to the handler, which clears the grid and
                                // shows the retry button again.
                                gHandler.sendEmptyMessage(MSG_REFRESH_FILE_SYS_FAIL);
                                break;

                            default:

                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    GLog.d(TAG, retmsg);
                }
            };

        }
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach the receiver.
        filter.addAction("W18RTNMSG");
        // Registered as not exported, so the receiver accepts broadcasts from this app only, on
        // every Android version.
        ContextCompat.registerReceiver(this, gBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Same as the back key, plus stopGetThumbs. Ignored while a page is loading.
            case R.id.btn_back:
                if (!gIsLoadingList) {
                    G_NEED_CLEAN_CACHE = 1;
                    W18DVToolApi.stopGetThumbs();
                    Intent intent = new Intent(this, DYPreviewActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.btn_edit:
                refreshEdit();
                break;
            case R.id.btn_select_all:
                // If fewer than gCnt_now are selected, everything is selected. Otherwise
                // everything is cleared. The label switches to "select none" only when selectAll
                // returns exactly gCnt_now.
                if(isEdit){
                    if (gAdapter.getSelectedCnt() < gCnt_now) {
                        int selectedCnt = gAdapter.selectAll();
                        tv_selected.setText(selectedCnt + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
                        if (selectedCnt == gCnt_now) {
                            btn_select_all.setText(getResources().getString(R.string.select_none));
                        }
                    } else {
                        int selectedCnt = gAdapter.selectNone();
                        tv_selected.setText(selectedCnt + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
                        btn_select_all.setText(getResources().getString(R.string.select_all));
                    }
                }
                break;
            case R.id.btn_delete:
                // The first press of delete or download only enters edit mode. A press while in
                // edit mode acts, and only when at least one file is selected.
                if (!isEdit) {
                    refreshEdit();
                } else {
                    if (gAdapter != null) {
                        if (gAdapter.getSelectedCnt() > 0) {
                            showConfirmDeleteDialog();
                        }
                    }
                }
                break;
            case R.id.btn_download:
                if (!isEdit) {
                    refreshEdit();
                } else {
                    if (gAdapter != null) {
                        if (gAdapter.getSelectedCnt() > 0) {
                            downloadInit();
                        }
                    }
                }
                break;
            case R.id.btn_retry:
                // Runs only when the screen is idle. The return value is not checked here, because
                // the result comes back through the receiver's success or failure case.
                if (!isEdit && !gIsLoadingList && !gIsDeleting) {
                    btn_retry.setVisibility(View.GONE);
                    showLoadingDialog();

                    W18DVToolApi.refreshFileData();
                }
                break;
            case R.id.btn_file_item_capture:
                GLog.d(TAG, "onclick btn_file_item_capture");
                // Pressing the current tab does nothing. Otherwise the filter changes, paging
                // restarts from the new count, and edit mode is left so that a selection does not
                // carry over to another extension. The first page then loads and the tab drawables
                // are updated.
                if (gFileItem.equals(FILE_ITEM_CAPTURE)) {
                    GLog.d(TAG, "onclick btn_file_item_capture  already capture~~");
                    break;
                }
                gFileItem = FILE_ITEM_CAPTURE;
                gCnt_now = 0;
                gCnt_total = W18DVToolApi.getFileCountByExt(gFileItem);
                if (isEdit) {
                    refreshEdit();
                }
                refreshFileList();
                btn_file_item_video.setBackground(getResources().getDrawable(
                        R.drawable.dy_file_item_video_normal));
                btn_file_item_capture.setBackground(getResources().getDrawable(
                        R.drawable.dy_file_item_capture_press));
                btn_file_item_soundrecord.setBackground(getResources().getDrawable(
                        R.drawable.dy_file_item_soundrecord_normal));
                break;
            case R.id.btn_file_item_soundrecord:
                GLog.d(TAG, "onclick btn_file_item_soundrecord");
                // Same switching steps as the capture tab, for the aac filter.
                if (gFileItem.equals(FILE_ITEM_SOUNDRECORD)) {
                    GLog.d(TAG, "onclick btn_file_item_soundrecord  already soundrecord~~");
                    break;
                }
                gFileItem = FILE_ITEM_SOUNDRECORD;
                gCnt_now = 0;
                gCnt_total = W18DVToolApi.getFileCountByExt(gFileItem);
                if (isEdit) {
                    refreshEdit();
                }
                refreshFileList();
                btn_file_item_video.setBackground(getResources().getDrawable(
                        R.drawable.dy_file_item_video_normal));
                btn_file_item_capture.setBackground(getResources().getDrawable(
                        R.drawable.dy_file_item_capture_normal));
                btn_file_item_soundrecord.setBackground(getResources().getDrawable(
                        R.drawable.dy_file_item_soundrecord_press));
                break;
            case R.id.btn_file_item_video:
                GLog.d(TAG, "onclick btn_file_item_video");
                // Same switching steps as the capture tab, for the mp4 filter.
                if (gFileItem.equals(FILE_ITEM_VIDEO)) {
                    GLog.d(TAG, "onclick btn_file_item_video  already video~~");
                    break;
                }
                gFileItem = FILE_ITEM_VIDEO;
                gCnt_now = 0;
                gCnt_total = W18DVToolApi.getFileCountByExt(gFileItem);
                if (isEdit) {
                    refreshEdit();
                }
                refreshFileList();
                btn_file_item_video.setBackground(getResources().getDrawable(
                        R.drawable.dy_file_item_video_press));
                btn_file_item_capture.setBackground(getResources().getDrawable(
                        R.drawable.dy_file_item_capture_normal));
                btn_file_item_soundrecord.setBackground(getResources().getDrawable(
                        R.drawable.dy_file_item_soundrecord_normal));
                break;
        }
    }

    /**
     * Created while the activity is being constructed, so it runs on the main thread. Work posted
     * here from the receiver or delayed sends therefore touches views on that thread.
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_REFRESH_LIST:
                    if (gAdapter != null) {
                        gAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_LOADING_LIST_END:
                    // gIsLoadingList and the dialog are cleared together one second after each
                    // refreshFileList call.
                    if (gGridViewBg != null) {
                        gIsLoadingList = false;
                        dismissLoadingDialog();
                    }
                    break;
                case MSG_SHOW_TOAST:
                    ToastUtil.showToast(DYFileDevActivity.this, (String) msg.obj);
                    break;

                case MSG_DELETE_NXT_FILE:
                    startDeleteFiles();
                    break;

                case MSG_HANDLE_DEL_OPTION:
                    deleteFileInit();
                    break;

                case MSG_REFRESH_FILE_SYS_SUCC:
                    // With both counts at 0, refreshFileList takes its empty-folder branch.
                    gCnt_total = 0;
                    gCnt_now = 0;
                    refreshFileList();
                    break;

                case MSG_REFRESH_FILE_SYS_FAIL:
                    dismissLoadingDialog();
                    btn_retry.setVisibility(View.VISIBLE);

                    showToast(getResources().getString(R.string.empty_floder));

                    gAdapter.setgListFile(null);
                    gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    break;

                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;

                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;

                // The receiver is unregistered, pending messages (the next delete) are dropped and
                // the dialogs are dismissed before finishing. This stops further broadcasts and
                // deletes from acting on a closing activity and avoids leaving dialog windows
                // attached to it.
                case MSG_DEVICE_LOST:
                    gHandler.removeCallbacksAndMessages(null);
                    // Flag 1 makes the next instance of this screen start with cleared caches.
                    G_NEED_CLEAN_CACHE = 1;
                    unregisterBroadcastReceiver();
                    dismissConfirmDialog();
                    dismissLoadingDialog();
                    ToastUtil.showToast(DYFileDevActivity.this,
                            getResources().getString(R.string.device_lost));
                    Intent intent = new Intent(DYFileDevActivity.this,
                            ConnectMainFragmentActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case MSG_UPDATE_TFCARD_INFO:
                    // A total card size of zero or less is treated as the card having been
                    // removed. The teardown matches MSG_DEVICE_LOST, but it returns to the preview
                    // screen instead of the connect screen.
                    long total = ((DVCtrlApiV316_DY)W18DVToolApi.getDVCtrl()).getTFCardSizeTotal();
                    if(total <= 0){
                        gHandler.removeCallbacksAndMessages(null);
                        G_NEED_CLEAN_CACHE = 1;
                        unregisterBroadcastReceiver();
                        dismissConfirmDialog();
                        dismissLoadingDialog();
                        ToastUtil.showToast(DYFileDevActivity.this,
                                getResources().getString(R.string.tfcard_pluginout));
                        intent = new Intent(DYFileDevActivity.this, DYPreviewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
