/*
 * Lists the media files kept in the "media" folder under the app's external cache directory in a
 * paged grid, showing one category at a time (mp4 video, jpg photo or aac recording), and lets the
 * user open, select, delete or share them. initData scans the folder into gArrayAllFiles, and
 * refreshFileList hands a growing prefix of that array to the grid adapter; scrolling to the end,
 * switching category or finishing a delete repeats these steps. Most UI work goes through gHandler
 * messages: list refreshes, toasts, closing the loading dialog, and a delete chain that removes
 * one selected file per message. Edit mode (isEdit) gates selection, delete and share, and leaving
 * it clears the adapter's selection.
 */
package com.mimevex.dv2.view.connect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.file.DYFileGridViewAdapter;
import com.mimevex.dv2.view.file.PlayAudioActivity;
import com.mimevex.dv2.view.file.PlayVideoActivity;
import com.mimevex.dv2.view.file.ShowPhotoActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYFileFragment extends Fragment implements View.OnClickListener{
    private final String TAG = "FileFragment";
    private View view;
    private ConnectMainFragmentActivity activity;
    private Button btn_delete;
    private Button btn_edit;
    private TextView tv_selected;
    private Button btn_share;

    private Button btn_select_all;
    private Button btn_file_item_video;
    private Button btn_file_item_capture;
    private Button btn_file_item_soundrecord;

    GridView gGridViewBg;
    DYFileGridViewAdapter gAdapter;

    /**
     * Category keys. initData matches them by a substring test on the upper-cased file name, so
     * letter case in the name does not matter.
     */
    private final String FILE_ITEM_VIDEO = "mp4";
    private final String FILE_ITEM_CAPTURE = "jpg";
    private final String FILE_ITEM_SOUNDRECORD = "aac";
    /**
     * Current category. Only the three category buttons change it, and each switch also rescans
     * the folder.
     */
    private String gFileItem = FILE_ITEM_VIDEO; // video, capture, soundrecord
    /**
     * Every file of the current category, in the reverse of the order listFiles returned. The
     * adapter always holds a prefix of this array, so an adapter position is also an index here.
     */
    private JSONArray gArrayAllFiles;
    /**
     * Length of gArrayAllFiles after the last scan.
     */
    private int gCnt_total = 0;
    /**
     * How many entries of gArrayAllFiles the adapter currently shows. It is also the denominator
     * of the "selected" counter and the bound for select-all.
     */
    private int gCnt_now = 0;
    private boolean gIsLoadingList = false;
    private String gPathAlbumLocal;
    private File gFileDirAlbumLocal;
    private boolean isEdit = false;

    /**
     * Delete chain cursor: the index of the next entry in the adapter's selected list to delete,
     * against gCnt_del_total, which is the selection size captured when deletion started.
     */
    int gCnt_del_index = 0;
    int gCnt_del_total = 1;
    boolean gIsDeleting = false;

    /**
     * Message codes dispatched by the switch in the constructor's handler.
     */
    private final int MSG_REFRESH_LIST = 0xB001;
    private final int MSG_LOADING_LIST_END = 0xB002;
    private final int MSG_SHOW_TOAST = 0xB003;

    private final int MSG_DELETE_NXT_FILE = 0xB009;
    private final int MSG_DELET_FILE_END = 0xB00A;

    private final int MSG_REFRESH_FILE_SYS_SUCC = 0xB00C;


    private final int MSG_LOADING_SHOW = 0XA004;
    private final int MSG_LOADING_DISMISS = 0xA005;
    private final int MSG_HANDLE_DEL_OPTION = 0xB00D;
    private final int MSG_DEVICE_LOST = 0xB00E;

    private final int MSG_REFRESHPAGE = 0xB00F;

    private Handler gHandler;
    ConfirmDialog gConfirmDialog;
    LoadingDialog dialog;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * work posted through it, such as notifyDataSetChanged from recvBrocast, runs on that thread.
     */
    public DYFileFragment(){
        gHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_REFRESH_LIST:
                        if(gAdapter != null) gAdapter.notifyDataSetChanged();
                        break;

                    // Arrives 1 s after each refreshFileList call. It clears the loading flag and
                    // closes the loading dialog that a rescan or delete opened.
                    case MSG_LOADING_LIST_END:

                        if (gGridViewBg != null) {
                            gIsLoadingList = false;
                            dismissLoadingDialog();
                        }
                        break;

                    case MSG_SHOW_TOAST:
                        ToastUtil.showToast(activity, (String) msg.obj);
                        break;

                    // One step of the delete chain. startDeleteFiles either deletes the next file
                    // and reposts this message, or finishes the chain.
                    case MSG_DELETE_NXT_FILE:
                        startDeleteFiles();
                        break;

                    case MSG_REFRESH_FILE_SYS_SUCC:
                        gCnt_total = 0;
                        gCnt_now = 0;
                        refreshFileList();

                        break;
                    case MSG_LOADING_SHOW:
                        showLoadingDialog();
                        break;
                    case MSG_LOADING_DISMISS:
                        dismissLoadingDialog();
                        break;

                    // Posted by the delete confirmation button, so deletion starts from the
                    // handler rather than inside the dialog's click callback.
                    case MSG_HANDLE_DEL_OPTION:
                        deleteFileInit();

                        break;

                    case MSG_REFRESHPAGE:
                        handleRefreshPage();
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its widgets are built only on the first call. Later calls return the cached
        // view, so the adapter, paging counters and selection survive.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_dyfile, container, false);

            // The cast requires the host to be a ConnectMainFragmentActivity; any other host
            // throws ClassCastException.
            activity = (ConnectMainFragmentActivity) getActivity();
            btn_delete = (Button) view.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(this);

            btn_edit = (Button) view.findViewById(R.id.btn_edit);
            btn_edit.setOnClickListener(this);

            tv_selected = (TextView) view.findViewById(R.id.tv_selected);
            // The selection counter and the select-all button start hidden; refreshEdit shows them
            // in edit mode.
            tv_selected.setVisibility(View.GONE);

            btn_share = (Button) view.findViewById(R.id.btn_share);
            btn_share.setOnClickListener(this);

            btn_select_all = (Button) view.findViewById(R.id.btn_select_all);
            btn_select_all.setOnClickListener(this);
            btn_select_all.setVisibility(View.GONE);

            btn_file_item_video = (Button) view.findViewById(R.id.btn_file_item_video);
            btn_file_item_capture = (Button) view.findViewById(R.id.btn_file_item_capture);
            btn_file_item_soundrecord = (Button) view.findViewById(R.id.btn_file_item_soundrecord);
            btn_file_item_video.setOnClickListener(this);
            btn_file_item_capture.setOnClickListener(this);
            btn_file_item_soundrecord.setOnClickListener(this);

            //清楚数据缓存
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            W18DVToolApi.cleanCache();

            initListView();
            gAdapter.setFileDirPath(gPathAlbumLocal);
        }

        //缓存的rootView需要判断是否已经被加过parent，
        //如果有parent需要从parent删除，
        //要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void initListView(){
        gGridViewBg = (GridView) view.findViewById(R.id.gv_file);
        gGridViewBg.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Column count comes from GlobalParams.ALBUM_CNT_PER_LINE, while the page size used by
        // refreshFileList is a separate constant.
        gGridViewBg.setNumColumns(GlobalParams.ALBUM_CNT_PER_LINE);

        gAdapter = new DYFileGridViewAdapter(activity);
        gGridViewBg.setAdapter(gAdapter);

        gGridViewBg.setOnScrollListener(new AbsListView.OnScrollListener()  { // 为GridView设置监听器
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The next page loads only when scrolling stops with the last item visible. It
                // never loads in edit mode, so the selection count stays against a fixed gCnt_now.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount() - 1 is the last adapter position. For example, with 20 items
                    // shown, position 19 must be visible.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!isEdit) {
                            refreshFileList();

                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        gGridViewBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id)
	        {
                GLog.d(TAG,"position:"+position);
	            // Edit mode and category decide whether a tap selects the item or opens it.
	            onItemClickOption(position);
	        }
	    });

    }

    /**
     * Rebuilds gArrayAllFiles and gCnt_total for the current category and resets gCnt_now to 0, so
     * paging restarts. The adapter is not updated until refreshFileList runs.
     */
    private void initData(){
        gCnt_now = 0;
        gPathAlbumLocal = activity.getExternalCacheDir().getPath() + File.separator + "media";
        gFileDirAlbumLocal = new File(gPathAlbumLocal);
        // The folder is created on first use so that listFiles has a directory to read.
        if (!gFileDirAlbumLocal.exists()) {
            gFileDirAlbumLocal.mkdirs();
        }
        File[] files = gFileDirAlbumLocal.listFiles();
        int list_len = files.length;
        GLog.d(TAG, "local files length:"+list_len);

        gArrayAllFiles = new JSONArray();

        try {
            // Walks the listing backwards, so the file that listFiles returned last becomes entry
            // 0 and is shown first.
            for(int f_i=list_len-1;f_i>=0;f_i--){

                File item = files[f_i];

                JSONObject fileobj = new JSONObject();
                // The name is stored before the category test. Objects for non-matching files are
                // dropped by the continue below.
                fileobj.put("name", item.getName());

                // For example, "CLIP.Mp4" upper-cases to "CLIP.MP4", which contains "MP4", so it
                // is listed as a video.
                if ((gFileItem.equals(FILE_ITEM_VIDEO)) && (item.getName().toUpperCase().contains("MP4"))){
                    fileobj.put("type", "video");

                    // The companion path swaps "mp4" for "sec" in the name, for example clip.mp4
                    // becomes clip.sec. It is recorded only if that file exists.
                    String url_sec = gPathAlbumLocal + File.separator + item.getName().replace("mp4", "sec");
                    if(new File(url_sec).exists()){
                        fileobj.put("url_sec_video", url_sec);
                    }

                }else if((gFileItem.equals(FILE_ITEM_CAPTURE)) && (item.getName().toUpperCase().contains("JPG"))){
                    fileobj.put("type", "photo");

                }else if((gFileItem.equals(FILE_ITEM_SOUNDRECORD)) && (item.getName().toUpperCase().contains("AAC"))){
                    // Recordings are stored with an empty type string.
                    fileobj.put("type", "");
                }else{
                    continue;
                }

                // The absolute path stored here is what deletion, sharing and the players read.
                fileobj.put("url", gPathAlbumLocal + File.separator + item.getName());
                GLog.d("[" + f_i + "]" + "file:" + fileobj.getString("url"));

                gArrayAllFiles.put(fileobj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gCnt_total = gArrayAllFiles.length();

    }

    /**
     * Returns a new array holding the first len entries. Once len reaches the array length, it
     * returns gArrayAllFiles itself, and the adapter then holds that same object.
     */
    private JSONArray getFilesByLength(int len){
        if(len >= gArrayAllFiles.length())
            return gArrayAllFiles;
        else{
            JSONArray arrNeed = new JSONArray();
            try {
                for(int i = 0; i< len;i++){
                    arrNeed.put(gArrayAllFiles.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return arrNeed;
        }

    }

    /**
     * Grows the shown prefix by one page. With 25 files and a page size of 10, successive calls
     * show 10, 20 and then 25 entries, and a fourth call only toasts that the end was reached.
     * With no files, it clears the adapter and toasts the empty-folder message. Every branch
     * schedules MSG_LOADING_LIST_END 1 s later.
     */
    private void refreshFileList(){
        gIsLoadingList = true;

        if(gCnt_now < gCnt_total){
            JSONArray arrNeedShowFileList = getFilesByLength(gCnt_now + GlobalParams.ALBUM_CNT_PRE_PAGE);
            // The count is taken from the returned length, so the last partial page counts
            // exactly: 25, not 30.
            gCnt_now = arrNeedShowFileList.length();
            gAdapter.setgListFile(arrNeedShowFileList);
            gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
        }else{
            //文件已经加载完毕。
            if(gCnt_total == 0){
                GLog.d(TAG, "no files");
                showToast(getResources().getString(R.string.empty_floder));
                gAdapter.setgListFile(null);
                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
            }else {
                GLog.d(TAG, "all files shown");
                showToast(getResources().getString(R.string.scroll_to_end));
                gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
            }

        }

    }



    /**
     * In edit mode, toggles the tapped item's selection and updates the n/gCnt_now counter and the
     * select-all label. Otherwise, opens the file in the audio or video player, or the photo
     * viewer, depending on the current category.
     */
    private void onItemClickOption(int position){
        GLog.d(TAG, "onItemClickOption() position:" + position);
        if(isEdit){
            int selected_cnt = gAdapter.toggleFileSelected(position);
            tv_selected.setText(selected_cnt + "/" + gCnt_now + " " +getResources().getString(R.string.select_count));

            // Once every shown item is selected, the button offers "select none" instead.
            if(selected_cnt >= gCnt_now){
                btn_select_all.setText(getResources().getString(R.string.select_none));
            }else {
                btn_select_all.setText(getResources().getString(R.string.select_all));
            }

        }else{
            //判断是photo，还是video，还是sound
            if(
                gFileItem.equals(FILE_ITEM_SOUNDRECORD) ||
                gFileItem.equals(FILE_ITEM_VIDEO)){
                try {
                    // The position is used directly as an index into gArrayAllFiles. This works
                    // because the adapter's list is a prefix of that array.
                    JSONObject item = (JSONObject) gArrayAllFiles.get(position);
                    String videoUrl = item.getString("url");
                    String videoName = item.getString("name");
                    Intent intent = new Intent();
                    intent.putExtra("video_path", videoUrl);
                    intent.putExtra("video_showselect", false);
                    intent.putExtra("video_isselect", false);
                    intent.putExtra("video_name", videoName);
                    // Recordings and videos share the same extras and differ only in the target
                    // activity.
                    if(gFileItem.equals(FILE_ITEM_SOUNDRECORD)){
                        //播放录音
                        intent.setClass(activity, PlayAudioActivity.class);


                    }else {
                        intent.setClass(activity, PlayVideoActivity.class);
                    }

                    startActivity(intent);
                } catch (Exception e) {
                    GLog.d(TAG, "open sound record error!!!");
                }

            }else{

                // The photo viewer reads its list, selection and folder from static fields, so
                // these must be set before startActivity.
                ShowPhotoActivity.gListFile = gAdapter.getgListFile();
                ShowPhotoActivity.gListFileSelected = gAdapter.getgListFileSelected();
                ShowPhotoActivity.gPathDirLocal = gPathAlbumLocal;


                Intent intent = new Intent();
                // Only the tapped index is passed as an extra.
                intent.putExtra(ShowPhotoActivity.TAG_INDEX, position);
                intent.putExtra("photo_showselect", false);
                intent.setClass(activity, ShowPhotoActivity.class);
                startActivity(intent);
            }

        }
    }

    /**
     * Toggles edit mode. Entering shows the counter at 0/gCnt_now and the select-all button.
     * Leaving hides both and clears the adapter's selection, which is why deleteEnd calls it only
     * after the last selected file has been deleted.
     */
    private void refreshEdit(){
        if(!isEdit){
            isEdit = true;
            btn_select_all.setText(getResources().getString(R.string.select_all));
            btn_select_all.setVisibility(View.VISIBLE);
            tv_selected.setText("0/" + gCnt_now + " " +getResources().getString(R.string.select_count));
            tv_selected.setVisibility(View.VISIBLE);
            btn_edit.setBackground(getResources().getDrawable(R.drawable.file_edit_cancel));

            gAdapter.setEdit(true);


        }else{
            isEdit = false;
            btn_select_all.setVisibility(View.GONE);
            tv_selected.setVisibility(View.GONE);
            btn_edit.setBackground(getResources().getDrawable(R.drawable.file_edit));

            gAdapter.setEdit(false);
            gAdapter.cleargSelectedInfo();
        }
    }

    /**
     * Builds a fresh confirmation dialog on each call, first dismissing any earlier one. Only the
     * confirm button leads to deletion.
     */
    private void showConfirmDeleteDialog(){
        if(gConfirmDialog != null){
            if(gConfirmDialog.isShowing()){
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
        gConfirmDialog = new ConfirmDialog(activity, R.style.normal_dialog);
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
            public void onClick(View view) {
                dismissConfirmDialog();

                //开始删除
                gHandler.sendEmptyMessage(MSG_HANDLE_DEL_OPTION);
            }
        });

        gConfirmDialog.show();
    }

    /**
     * Dismisses the dialog only if it is showing, and always drops the reference so the next call
     * builds a new one.
     */
    private void dismissConfirmDialog(){
        if(gConfirmDialog != null){
            if(gConfirmDialog.isShowing()){
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
    }

    /**
     * Starts the delete chain: shows the loading dialog, captures the selection size, and deletes
     * the first file. For example, 3 selected files are deleted at indexes 0, 1 and 2, about 200
     * ms apart, and then deleteEnd runs.
     */
    private void deleteFileInit(){
        showLoadingDialog();
        gCnt_del_index = 0;
        gCnt_del_total = gAdapter.getSelectedCnt();
        gIsDeleting = true;
        startDeleteFiles();
    }

    private void startDeleteFiles(){
        if(gCnt_del_index >= gCnt_del_total){
            deleteEnd();

        }else{
            try {
                // The index walks the adapter's selected list across several handler messages, so
                // that list must stay unchanged until the chain ends.
                JSONObject item = gAdapter.getgListFileSelected().get(gCnt_del_index);
                String filePath = item.getString("url");
                File file = new File(filePath);
                file.delete();
                deleteNxtFile();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void deleteNxtFile(){
        // The index is advanced before the next step is posted, so each message handles a new
        // entry.
        gCnt_del_index ++;
        GLog.d(TAG, "deleteNxtFile: "+gCnt_del_index);
        gHandler.sendEmptyMessageDelayed(MSG_DELETE_NXT_FILE, 200);
    }

    /**
     * The order matters: leaving edit mode clears the selection only after every selected file is
     * gone, then the folder is rescanned and the first page reloaded. The 1 s MSG_LOADING_LIST_END
     * from refreshFileList closes the loading dialog opened in deleteFileInit.
     */
    private void deleteEnd(){
        refreshEdit();

        initData();
        refreshFileList();
        gIsDeleting = false;
    }

    /**
     * Turns the adapter's selected entries into URIs and opens the system chooser. onClick calls
     * this only when at least one item is selected, so uris.get(0) exists.
     */
    private void shareFiles(){
        int shareFilesCnt = gAdapter.getSelectedCnt();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        try {
            File file = null;
            for(int i=0;i<shareFilesCnt;i++) {
                JSONObject item = gAdapter.getgListFileSelected().get(i);
                String path = item.getString("url");
                file = new File(path);
                Uri uri = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileProvider", file);
                }
                uris.add(uri);
            }

            GLog.d(TAG, "uris:"+uris);
            boolean isMultiSelect = uris.size() > 1;
            String action = isMultiSelect?Intent.ACTION_SEND_MULTIPLE:Intent.ACTION_SEND;
            Intent intent = new Intent(action);
            // Lets the receiving app read the content URIs without holding storage access itself.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (isMultiSelect) {
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else { // single file
                intent.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getMIMEType(file) : "*/*");
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            startActivity(Intent.createChooser(intent, "share"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getMIMEType(File f) {
        String type="";
        String fName=f.getName();
        /* 取得扩展名 */
        String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();

        /* 依扩展名的类型决定MimeType */
        if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
                end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
            type= Build.VERSION.SDK_INT < Build.VERSION_CODES.N? "audio":"audio/*";
        }
        else if(end.equals("3gp")||end.equals("mp4")){
            type=Build.VERSION.SDK_INT < Build.VERSION_CODES.N?"video":"video/*";
        }
        else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
                end.equals("jpeg")||end.equals("bmp")){

            type=Build.VERSION.SDK_INT < Build.VERSION_CODES.N?"image":"image/*";
        }
        else if(end.equals("apk")){
            type="application/vnd.android.package-archive";
        }
        else{
            type="*";
        }
        // only the bare forms ("audio", "*") get the wildcard subtype
        if(!end.equals("apk") && !type.endsWith("/*")){
            type +="/*";
        }
        return type;
    }



    /**
     * The toast is posted through gHandler so it is shown on the handler's thread. The handler
     * reads only what and obj.
     */
    private void showToast(String text){
        Message msg = gHandler.obtainMessage();
        msg.what = MSG_SHOW_TOAST;
        msg.obj = text;
        msg.arg1 = -1;
        gHandler.sendMessage(msg);

    }



    /**
     * Replaces any existing loading dialog with a new non-cancelable one, so at most one is held
     * in the dialog field.
     */
    private void showLoadingDialog(){
        if(dialog != null){
            if(dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
        dialog = new LoadingDialog(activity, R.style.normal_dialog);
        dialog.setCancelable(false);
        if(!dialog.isShowing()) dialog.show();
    }

    /**
     * Removes queued MSG_LOADING_DISMISS messages first, then dismisses and releases the current
     * dialog. Calling it with no dialog is harmless.
     */
    private void dismissLoadingDialog(){
        if(gHandler.hasMessages(MSG_LOADING_DISMISS)){
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if(dialog != null){
            dialog.dismiss();
            dialog = null;

        }
    }

    /**
     * Delete and share each take two presses: the first enters edit mode, and later presses act on
     * the selection only if it is non-empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_delete:
                if(!isEdit){
                    refreshEdit();

                }else{
                    if(gAdapter != null && gAdapter.getSelectedCnt() > 0){
                        showConfirmDeleteDialog();
                    }
                }

                break;

            case R.id.btn_edit:
                refreshEdit();

                break;

            case R.id.btn_share:
                if(!isEdit){
                    refreshEdit();
                }else{
                    if(gAdapter != null && gAdapter.getSelectedCnt() > 0){
                        shareFiles();
                    }

                }

                break;

            case R.id.btn_select_all:
                if(isEdit){
                    // The toggle compares against gCnt_now, so select-all covers only the pages
                    // loaded so far.
                    if(gAdapter.getSelectedCnt() < gCnt_now){
                        int count_selected = gAdapter.selectAll();
                        tv_selected.setText(count_selected + "/" + gCnt_now + " " +getResources().getString(R.string.select_count));
                        btn_select_all.setText(getResources().getString(R.string.select_none));
                    }else {
                        int count_selected = gAdapter.selectNone();
                        tv_selected.setText(count_selected + "/" + gCnt_now + " " +getResources().getString(R.string.select_count));
                        btn_select_all.setText(getResources().getString(R.string.select_all));
                    }
                }

                break;

            case R.id.btn_file_item_video:
                GLog.d(TAG, "onclick btn_file_item_video");
                if(gFileItem.equals(FILE_ITEM_VIDEO)){
                    GLog.d(TAG, "onclick btn_file_item_video  already video~~");
                }else {
                    // Switching category resets paging, leaves edit mode through
                    // handleRefreshPage, rescans, and highlights only the chosen button.
                    gFileItem = FILE_ITEM_VIDEO;
                    gCnt_now = 0;
                    handleRefreshPage();
                    btn_file_item_video.setBackground(getResources().getDrawable(R.drawable.dy_file_item_video_black));
                    btn_file_item_capture.setBackground(getResources().getDrawable(R.drawable.dy_file_item_capture_normal));
                    btn_file_item_soundrecord.setBackground(getResources().getDrawable(R.drawable.dy_file_item_soundrecord_normal));
                }
                break;

            case R.id.btn_file_item_capture:
                GLog.d(TAG, "onclick btn_file_item_capture");
                if(gFileItem.equals(FILE_ITEM_CAPTURE)){
                    GLog.d(TAG, "onclick btn_file_item_capture  already capture~~");
                }else {
                    gFileItem = FILE_ITEM_CAPTURE;
                    gCnt_now = 0;
                    handleRefreshPage();

                    btn_file_item_video.setBackground(getResources().getDrawable(R.drawable.dy_file_item_video_normal));
                    btn_file_item_capture.setBackground(getResources().getDrawable(R.drawable.dy_file_item_capture_black));
                    btn_file_item_soundrecord.setBackground(getResources().getDrawable(R.drawable.dy_file_item_soundrecord_normal));
                }
                break;

            case R.id.btn_file_item_soundrecord:
                GLog.d(TAG, "onclick btn_file_item_soundrecord");
                if(gFileItem.equals(FILE_ITEM_SOUNDRECORD)){
                    GLog.d(TAG, "onclick btn_file_item_soundrecord  already soundrecord~~");
                }else {
                    gFileItem = FILE_ITEM_SOUNDRECORD;
                    gCnt_now = 0;
                    handleRefreshPage();
                    btn_file_item_video.setBackground(getResources().getDrawable(R.drawable.dy_file_item_video_normal));
                    btn_file_item_capture.setBackground(getResources().getDrawable(R.drawable.dy_file_item_capture_normal));
                    btn_file_item_soundrecord.setBackground(getResources().getDrawable(R.drawable.dy_file_item_soundrecord_black));
                }
                break;

        }

    }



    /**
     * Public entry point that empties the grid and its extra and selection info, clears the image
     * loader and W18DVToolApi caches, and then reloads 500 ms later through MSG_REFRESHPAGE.
     */
    public void refreshPage(){
        gAdapter.setgListFile(null);
        gAdapter.clearExtInfo();
        gAdapter.cleargSelectedInfo();
        gAdapter.notifyDataSetChanged();
        //清楚数据缓存
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        W18DVToolApi.cleanCache();
        gHandler.sendEmptyMessageDelayed(MSG_REFRESHPAGE, 500);
    }


    /**
     * Full reload for the current category: leaves edit mode so the selection is cleared, rescans
     * the folder, shows the loading dialog, and loads the first page. The dialog is closed by the
     * MSG_LOADING_LIST_END that refreshFileList schedules.
     */
    private void handleRefreshPage(){
        if(isEdit)refreshEdit();
        initData();
        showLoadingDialog();
        refreshFileList();
    }

    /**
     * Handles a JSON message, but only W18_TYPE_REFRESH_FILE_THUMB is acted on. The extra info is stored in the
     * adapter under the file name. A missing field throws JSONException, and the whole message is
     * then ignored.
     */
    public void recvBrocast(String recv){
        try {
            JSONObject obj = new JSONObject(recv);
            int type = obj.getInt("type");
            if(type == W18Global.W18_TYPE_REFRESH_FILE_THUMB){
                String fileName = obj.getString("name");
                String thumbUrl = obj.getString("thumburl");
                // 320x180 thumbnails are ignored
                if(thumbUrl.contains("320x180")){
                    return;
                }
                // The whole message object is stored, keyed by file name. The list refresh is
                // posted, so notifyDataSetChanged runs on the handler's thread even if this method
                // is called from another thread.
                gAdapter.addFileExt(fileName, obj);
                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
