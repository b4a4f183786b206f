/*
 * Downloads a queue of files from a device one at a time and shows each item's state in a list.
 * onCreate parses the "list" and "listExt" JSON extras into the adapter, then downloadInit
 * registers this activity as the download callback and starts item 0. Results from W18DVToolApi
 * (success, fail, progress, speed) become gHandler messages, so adapter updates and moving to the
 * next item run through handleDownloadRtn on the handler's thread. A receiver registered between
 * onStart and onStop reacts to device loss and card changes. Back needs two presses within three
 * seconds to cancel and leave, unless the last item is current.
 */
package com.mimevex.dv2.view.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.lanterel.api.DVCtrlApi;
import com.lanterel.api.W18DLToolCallbackListener;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;
import com.mimevex.dv2.view.file.DYFileDevActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends Activity implements W18DLToolCallbackListener{

    private final String TAG = "DownloadActivity";
    private DownloadListAdapter adapter;
    private ListView lst_download;
    /**
     * Back presses counted since the last reset; a MSG_CLEAR_CLICKBACK message sent three seconds
     * after a press sets it to 0.
     */
    private int gCntClickBack = 0;
    private String gPathAlbum;

    private String gFileItem;

    /**
     * Adapter position of the item being downloaded; it stays on the last position once the queue
     * ends.
     */
    private int gCnt_dl_index = 0;
    /**
     * Stays -1 until downloadInit sets it to the item count, so the last-item check in onclickBack
     * cannot match before then (index + 1 is at least 1).
     */
    private int gCnt_dl_total = -1;

    /**
     * Target File of each started item, in start order; downloadInit replaces it with an empty
     * list.
     */
    private List<File> gSharedFileList;
    /**
     * Latest progress and speed from the callbacks, kept here so one MSG_DOWNLOAD_STATUS_RTN can
     * push both into the adapter.
     */
    private float gTmpProgress = 0;
    private long gTmpSpeed = 0;

    /**
     * Message codes handled by gHandler.handleMessage.
     */
    private final int MSG_DOWNLOAD_RTN = 0xB006;
    private final int MSG_DOWNLOAD_STATUS_RTN = 0xB007;
    private final int MSG_DOWNLOAD_ADD_FAIL = 0xB008;
    private final int MSG_DOWNLOAD_ADD_SUCC = 0xB009;
    private final int MSG_DEVICE_LOST_CONNECT = 0xB00A;

    private final int MSG_UPDATE_CARD_INFO = 0xB00B;
    private final int MSG_CLEAR_CLICKBACK = 0xB00C;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_download);

        lst_download = (ListView) findViewById(R.id.lst_download);
        // The adapter starts with no list, so getCount is 0 until setLstParams below.
        adapter = new DownloadListAdapter(DownloadActivity.this,null);
        lst_download.setAdapter(adapter);
        String strList = getIntent().getStringExtra("list") ;
        String strListExt = getIntent().getStringExtra("listExt") ;
        gPathAlbum = getIntent().getStringExtra("pathAlbum");
        gFileItem = getIntent().getStringExtra("file_item");
        GLog.d(TAG, "strList:\n" + strList + " \n strListExt: \n " + strListExt + " \n gPathAlbum:" + gPathAlbum);
        // The items are set before "listExt" is parsed, so a parse failure there still leaves the
        // queue filled; a bad "list" leaves it empty.
        try {
            JSONArray lstJson = new JSONArray(strList);
            adapter.setLstParams(lstJson);

            JSONArray lstJsonExt =  new JSONArray(strListExt);
            // Maps each file name to its ext object, which the adapter reads "size" from; a
            // repeated name keeps the last object.
            Map<String,JSONObject> gListFileExt = new HashMap<String,JSONObject>();
            for(int i=0;i<lstJsonExt.length();++i)
            {
                JSONObject obj = lstJsonExt.getJSONObject(i);
                String name = obj.getString("name");
                gListFileExt.put(name,obj);
            }
            adapter.setgListFileExt(gListFileExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Button)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickBack();
            }
        });
        // Runs after the adapter has its list, because downloadInit takes the total from getCount.
        downloadInit();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册广播interface: in onStart, paired with onStop, so a pause does not register it twice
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
    public boolean onKeyDown(int keyCode, KeyEvent event){
        onclickBack();
        return false;
    }

    private void onclickBack(){
        //已到最后一个文件时直接退出，否则需按两次才取消下载并退出
        if(gCnt_dl_index+1 == gCnt_dl_total)
        {
            // Here the listener is cleared but downloadCancel is not called.
            W18DVToolApi.setDownloadCallbackListener(null);
            Intent startMain = new Intent(this, DYFileDevActivity.class);
            startActivity(startMain);

            finish();
        }else {

            // Removing the pending reset restarts the three-second window from this press.
            if (gHandler.hasMessages(MSG_CLEAR_CLICKBACK)) {
                gHandler.removeMessages(MSG_CLEAR_CLICKBACK);
            }
            ++gCntClickBack;

            if (gCntClickBack == 2) {
                //取消下载
                abortDownload();
                //退出activity
                Intent startMain = new Intent(this, DYFileDevActivity.class);
                startActivity(startMain);

                finish();
            } else if (gCntClickBack == 1) {
                ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.press_twice_exit));
                // With no second press within 3000 ms the count returns to 0, and the next press
                // shows the toast again.
                gHandler.sendEmptyMessageDelayed(MSG_CLEAR_CLICKBACK, 3000);
            } else {
                gHandler.sendEmptyMessageDelayed(MSG_CLEAR_CLICKBACK, 3000);
            }
        }

    }

    private void abortDownload(){
        // Detaches this activity as download callback, then asks the tool API to cancel the
        // transfer.
        GLog.d(TAG, "abortDownload()");
        W18DVToolApi.setDownloadCallbackListener (null);
        W18DVToolApi.downloadCancel();
    }

    private void downloadInit(){
        gCnt_dl_index = 0;
        // The total is the number of items parsed from the "list" extra.
        gCnt_dl_total = adapter.getCount();
        W18DVToolApi.setDownloadCallbackListener(DownloadActivity.this);
        if(gSharedFileList != null)
        {
            gSharedFileList = null;
        }
        gSharedFileList = new ArrayList<File>();
        //开始下载
        startDownload();
    }

    /**
     * Name of the current item after any renaming; the callbacks compare against it and drop
     * reports for other names.
     */
    String gDLName;
    private void startDownload(){
        // getItem returns null when there is no list or the index is past the end; the queue then
        // stops without any callback.
        JSONObject obj = (JSONObject) adapter.getItem(gCnt_dl_index);
        if(obj == null)
            return;
        try {
            gDLName = obj.getString("name");
            GLog.d("----- gDLName:" + gDLName);
            //下载列表中，取消下载的文件
            if(adapter.getLstCancel().contains(gDLName))
            {
                // A cancelled item posts only the advance message, so it gets no success or fail
                // entry; posting instead of calling keeps a run of cancelled items from nesting
                // calls.
                downloadRtn();
                return;
            }
            //文件名只能是单个文件名，不能包含路径
            if(!isPlainFileName(gDLName))
            {
                downloadFailRtn(gDLName);
                return;
            }
            //判断文件是否存在,修改文件名，相同文件不覆盖
            File file = new File(gPathAlbum+ File.separator + gDLName );
            // A file that exists and is not empty gets a numbered name: if "clip.mp4" and
            // "clip(1).mp4" both hold data, the loop settles on "clip(2).mp4". An empty file
            // counts as free and is reused.
            if(file.exists() && file.length() > 0)
            {
                // a name with no dot is numbered at its end: "a" becomes "a(1)"
                String pre = gDLName.lastIndexOf(".") < 0 ? gDLName : gDLName.substring( 0, gDLName.lastIndexOf("."));
                // end keeps the dot: for "a.b.jpg" pre is "a.b" and end is ".jpg".
                String end = gDLName.substring(pre.length());
                GLog.d(TAG,"pre: "+pre+" end:"+end);
                int i =1 ;
                while(true){
                    gDLName = pre+ "(" + i +")"+ end;
                    file = new File(gPathAlbum+ File.separator + gDLName );
                    if(!file.exists() || file.length() <= 0)
                        break;
                    GLog.d(TAG,"find exists file " + gCnt_dl_index + " " + gDLName+" is exists!!!");
                    i++;
                }
                // Writing the new name back into the adapter's JSON object makes the row and the
                // success and fail lists use the renamed name.
                obj.put("name",gDLName);
                GLog.d(TAG,"find " + gCnt_dl_index + " " + gDLName+" is ok!!!");

            }
            // The adapter marks the row matching this name as downloading.
            adapter.setDownloadingName(gDLName);
            gSharedFileList.add(file);
            String urlDownload = obj.getString("url");
            GLog.d(TAG, "startDownload ---- url:" + urlDownload);
            // The result arrives later through the callback methods below, which compare file
            // names against gDLName.
            W18DVToolApi.downloadFile(gDLName, urlDownload, gPathAlbum);
        } catch (JSONException e) {
            e.printStackTrace();
            // an item it cannot start fails, and the queue moves on
            downloadFailRtn(gDLName);
        }
    }

    private void downloadRtn(){
        // Posts instead of calling handleDownloadRtn, so any success or fail message posted just
        // before is handled first and the row is marked before the next item starts.
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_RTN);
    }

    private boolean isPlainFileName(String name){
        // Rejects null, empty, "." and "..", either slash, and any name that File.getName would
        // shorten: "b.jpg" passes, "a/b.jpg" fails.
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

    /**
     * Clears the current row's state, then either starts the next item or, at the last one, only
     * shows the finish toast and leaves the index there, which lets one back press exit.
     */
    private void handleDownloadRtn(){
        adapter.setDownloadingName("");
        adapter.setDownloadingSpeed(0);
        adapter.setDownloadingProgress(0);
        if(gCnt_dl_index+1 == gCnt_dl_total)
        {
            GLog.d(TAG, "download end!");
            ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.doenload_finish));
        }
        else{
            gCnt_dl_index += 1;
            startDownload();
        }
    }


    private void unregisterBroadcastReceiver(){
        // The null check makes a second call do nothing; nulling the field makes the next onStart
        // build a new receiver.
        if (gBroadcastReceiver != null){
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver(){
        if(gBroadcastReceiver == null){
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // rtnMsg is expected to be JSON with an int "type"; a message that does not
                    // parse is only logged.
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    int type = 0;
                    try {
                        JSONObject jsonObj = new JSONObject(rtnMsg);
                        type = jsonObj.getInt("type");
                        switch (type){
                            case W18Global.W18_TYPE_CONNECT_DEV_LOST:
                                GLog.d(TAG,"W18_TYPE_CONNECT_DEV_LOST");
                                // Leaving the activity is posted to gHandler rather than done
                                // inside onReceive.
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST_CONNECT);
                                break;

                            case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS:
                                GLog.d(TAG,"W18_TYPE_UPDATE_TFCARD_STATUS");
                                gHandler.sendEmptyMessage(MSG_UPDATE_CARD_INFO);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    GLog.d(TAG, rtnMsg);
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");

        // only broadcasts from this app are taken
        ContextCompat.registerReceiver(this, gBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private BroadcastReceiver gBroadcastReceiver;


    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity;
     * every adapter change goes through it.
     */
    private Handler gHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLEAR_CLICKBACK:
                    gCntClickBack = 0;

                    break;
                case MSG_DOWNLOAD_RTN:
                    handleDownloadRtn();
                    break;
                case MSG_DOWNLOAD_STATUS_RTN:
                    // Both values are read when the message is handled, so several queued status
                    // messages may all show the latest values.
                    adapter.setDownloadingProgress(gTmpProgress);
                    adapter.setDownloadingSpeed(gTmpSpeed);
                    break;
                case MSG_DOWNLOAD_ADD_FAIL:
                    adapter.addListFail((String) msg.obj);
                    break;
                case MSG_DOWNLOAD_ADD_SUCC:
                    adapter.addListSucc((String) msg.obj);
                    break;
                case MSG_DEVICE_LOST_CONNECT:
                    ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.device_lost));
                    // The user is sent to the connect screen; the current transfer is not
                    // cancelled here.
                    W18DVToolApi.setDownloadCallbackListener (null);
                    Intent startMain = new Intent(DownloadActivity.this, ConnectMainFragmentActivity.class);
                    startActivity(startMain);
                    finish();
                    break;
                case MSG_UPDATE_CARD_INFO:
                    DVCtrlApi dvCtrl = (DVCtrlApi)W18DVToolApi.getDVCtrl();
                    // A total size of 0 or less is treated as the card being out; only a toast is
                    // shown and the queue goes on.
                    if(dvCtrl.getTFCardSizeTotal() <= 0)
                    {
                        ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.tfcard_pluginout));

                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void downloadSuccessRtn(String file) {
        GLog.d(TAG, "s：" + file);

        //过滤接收到的文件名称和正在下载的文件名称不相同的广播
        if(!file.equals(gDLName))
            return;
        //存储文件到相应的location
        String filePath = gPathAlbum + File.separator + file;
        if(file.toLowerCase().contains("mp4"))//video
        {
            GlobalParams.copyFile(filePath,"/sdcard/Movies/" + file,false);
            saveVideoToAlbum(new File("/sdcard/Movies/" + file));
        }else if(file.toLowerCase().contains("jpg"))//image
        {
            saveImageToAlbum(new File(filePath));
        }else{
            GlobalParams.copyFile(filePath,"/sdcard/Download/" + file,false);
        }

        //更新列表的listview
        Message msg = gHandler.obtainMessage();
        msg.what = MSG_DOWNLOAD_ADD_SUCC;
        msg.obj = file;
        gHandler.sendMessage(msg);

        //清除当前进度
        downloadRtn();
    }

    @Override
    public void downloadFailRtn(String file) {
        GLog.d(TAG, "downloadFailRtn：" + file);
        //更新列表的listview
        Message msg = gHandler.obtainMessage();
        msg.what = MSG_DOWNLOAD_ADD_FAIL;
        msg.obj = file;
        gHandler.sendMessage(msg);

        //清除当前进度
        downloadRtn();
    }

    @Override
    public void downloadCancelRtn(String file) {

    }

    @Override
    public void downloadProgressRtn(String file, float progress) {
        //过滤接收到的文件名称和正在下载的文件名称不相同的广播
        if(!file.equals(gDLName))
            return;
        gTmpProgress = progress;
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_RTN);
    }

    @Override
    public void downloadSpeedRtn(String file, long speed) {

        //过滤接收到的文件名称和正在下载的文件名称不相同的广播
        if(!file.equals(gDLName))
            return;
        gTmpSpeed = speed;

        gHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_RTN);
    }

    @Override
    public void downloadStartRtn(String file) {

    }


    /**
     * 插入图片到系统媒体库
     */
    private void saveImageToAlbum(File file)
    {
        // A missing file only logs the exception; the scan broadcast is still sent.
        GLog.d(TAG,"saveImageToAlbum() " + file.getName());

        ContentResolver contentResolver = this.getContentResolver();
        try {
            MediaStore.Images.Media.insertImage(contentResolver, file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //扫描一次新插入的图片文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    private void saveVideoToAlbum(File file)
    {
        // Only asks the media scanner to index the given file.
        GLog.d(TAG,"saveVideoToAlbum() "+file.getName());
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }
    /**
     * Builds values for a pending video row under "Movies/". dateTaken is in milliseconds, and
     * date_added stores seconds: 1500 ms gives 1.
     */
    public static ContentValues getVideoContentValues(File file, long dateTaken) {
            ContentValues values = new ContentValues();
            values.put("relative_path", "Movies/");
            values.put("title", file.getName());
            values.put("_display_name", file.getName());
            values.put("mime_type", "video/mp4");
            values.put("date_added", dateTaken / 1000L);
            values.put("datetaken", dateTaken);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put("_size", file.length());
            return values;
    }

    private ContentValues getImageContentValues(File file, Long dateTaken)
    {
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "image/jpeg");
        values.put("orientation", 0);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put("_size", file.length());
        return values;
    }
}
