/*
 * Runs the live-preview screen for a connected camera device. It sizes a 16:9 portrait frame and a
 * matching landscape frame, starts the device video stream through the static W18DVToolApi calls,
 * and copies state from the DVCtrlApiV316_DY controller onto paired portrait and landscape
 * widgets. Device events arrive as JSON broadcasts with action W18RTNMSG. The receiver turns each
 * one into a gHandler message, so view updates and device commands run on the main thread. onStart
 * registers the receiver and starts streaming and battery polling. onStop undoes both and arms a
 * 30-second timer that disconnects the device if the screen stays hidden; onResume then closes the
 * screen.
 */
package com.mimevex.dv2.view.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanterel.api.DVCtrlApiV316_DY;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.file.DYFileDevActivity;
import com.mimevex.dv2.view.setting.DYSettingActivity;
import com.mimevex.dv2.widget.LoadingDialog;
import com.mimevex.dv2.widget.SetPageParamSelectDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every control wired in initView, and onClick dispatches on the
 * view id; portrait and landscape copies of a control share one case.
 */
public class DYPreviewActivity extends Activity implements View.OnClickListener {
    private final String TAG = "DYPreviewActivity";

    private RelativeLayout parentView;
    private RelativeLayout parentViewLan;
    /**
     * Layout params of the two preview containers; initView overwrites their width and height with
     * the computed preview sizes.
     */
    private RelativeLayout.LayoutParams portraitParams;
    private RelativeLayout.LayoutParams lanscapeParams;
    /**
     * Pixel sizes of both preview areas, computed once in initView and passed to initVideoView
     * again on each orientation change.
     */
    private int previewBgPorWidth = 0;
    private int previewBgPorHeight = 0;
    private int previewBgLanWidth = 0;
    private int previewBgLanHeight = 0;

    /**
     * Function codes for gTagFunc, which picks what the resolution button and the remaining-count
     * label describe and which setter the resolution picker calls.
     */
    private static final int TAG_FUNC_RECORD = 0;
    private static final int TAG_FUNC_CAPTURE = 1;
    private static final int TAG_FUNC_AUDIORECORD = 2;
    /**
     * The record, capture and audio-record buttons set it directly, and refreshView sets it only
     * when the device reports one of those three active states; when the device is idle the last
     * chosen function is kept.
     */
    private int gTagFunc = TAG_FUNC_RECORD;

    /**
     * Set only when MSG_BACKGROUND_OUT has disconnected the device after 30 seconds in the
     * background; once true, onStart skips all restart work and onResume finishes the activity
     * with a device-lost toast.
     */
    private boolean isBackgroundOut = false;
    /**
     * Turns true on the first video-frame event. Before that, onStart does not start the stream,
     * because the first start comes from the delayed MSG_START_VIDEO_STREAM posted by initView.
     */
    private boolean isInitVideoViewSucc = false;
    /**
     * Remember which recording the device was last seen doing, so refreshCountTime shows a start
     * toast once per recording and an end toast once when the work state leaves recording.
     */
    private boolean isRecordStart = false;
    private boolean isAudioRecordStart = false;

    /**
     * Number of back presses in the current 3-second window; clickBack increments it and
     * MSG_CLEAR_CLICKBACK puts it back to zero.
     */
    private int gCntClickBack = 0;

    /**
     * Used both for the first poll from startRefreshBatteryInfo and for each reschedule in the
     * handler, so readings are requested every 10000 ms.
     */
    private static final int REFRESH_BATTERY_INFO_FREQ = 10000;//刷新电池信息的时间间隔：10秒

    /**
     * Handler message codes. They must stay distinct, because removeMessages and hasMessages match
     * on them, for example to cancel a pending timeout or restart.
     */
    private final int MSG_START_VIDEO_STREAM = 0xa001;
    private final int MSG_VIDEO_STREAM_SHOW = 0xa002;
    private final int MSG_REFRESH_VIEW = 0xa003;
    private final int MSG_LOADING_SHOW = 0xa004;
    private final int MSG_LOADING_DISMISS = 0xa005;
    private final int MSG_SHOTCUT_RTN = 0xa006;
    private final int MSG_DEV_LOST = 0xa007;
    private final int MSG_UPDATE_TFCARD_INFO = 0xa008;
    private final int MSG_CLEAR_CLICKBACK = 0xa009;
    private final int MSG_FINISH = 0xa00a;
    private final int MSG_REFRESH_BATTERY_INFO = 0xa00b;
    private final int MSG_REFRESH_BATTERY_INFO_RESP = 0xa00c;
    private final int MSG_CHANGE_ORIENTATION = 0xa00d;
    private final int MSG_TFCARD_FULL = 0xa00e;
    private final int MSG_BACKGROUND_OUT = 0xa00f;
    private final int MSG_SHOW_DY_NOTIFY_TIPS = 0xa010;//显示dy私有通知的信息

    /**
     * Overlay over the preview. It is hidden when the first frame shows and made visible again by
     * the preview toggle button.
     */
    private RelativeLayout previewbg_top;
    private RelativeLayout rl_lan_bg_btm;

    private Button btn_record;
    private Button btn_record_lan;
    private Button btn_capture;
    private Button btn_capture_lan;
    private Button btn_audiorecord;
    private Button btn_audiorecord_lan;
    private Button btn_preview;

    private Button btn_back;
    private Button btn_back_lan;
    private Button btn_goset;
    private Button btn_goset_lan;
    private ImageView btn_gofile;
    private ImageView btn_gofile_lan;
    private Button btn_mark;
    private Button btn_mark_lan;

    private TextView tv_storage;
    private TextView tv_storage_lan;

    private TextView tv_remain_count;
    private TextView tv_remain_count_lan;

    private Button btn_prerecord;
    private Button btn_prerecord_lan;
    private Button btn_cyclerecord;
    private Button btn_cyclerecord_lan;
    private Button btn_motiondetect;
    private Button btn_motiondetect_lan;
    private Button btn_continuecapture;
    private Button btn_continuecapture_lan;

    private LinearLayout bg_rec_cnt;
    private ImageView iv_rec_icon;
    private ImageView iv_rec_icon_lan;
    private TextView tv_count_time;
    private TextView tv_count_time_lan;
    private ImageView iv_soundrecording;
    private ImageView iv_soundrecording_lan;

    private ImageView iv_battery;
    private ImageView iv_battery_lan;

    private Button btn_set_resolution_icon;
    private Button btn_set_resolution_icon_lan;

    private TextView tv_files_count;
    private TextView tv_files_count_lan;
    private Button btn_set_resolution;
    private Button btn_set_resolution_lan;
    private Button btn_set_resolution2;
    private Button btn_set_resolution2_lan;

    private RelativeLayout bgPortrait;
    private RelativeLayout bgLanscape;

    /**
     * Device controller fetched in onCreate; every refresh method and every device command in
     * onClick goes through it.
     */
    private DVCtrlApiV316_DY ctrl;

    /**
     * Each pool allows one stream at a time, and the one clip loaded into each gets sample id 1,
     * which is the id the capture click plays.
     */
    private SoundPool soundPoolCap;//拍照快门声音
    private SoundPool soundPoolDi;//录制快门声音
    /**
     * The single loading dialog. showLoadingDialog replaces it, and dismissLoadingDialog dismisses
     * it and sets it back to null.
     */
    LoadingDialog dialog;

    /**
     * Builds the screen with the screen kept on, fetches the controller before initView, and
     * leaves the first stream start to the message that initView schedules.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dypreview);
        // Keeps the display awake for as long as this window is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The cast throws ClassCastException if the tool API returns a controller of another
        // class.
        ctrl = (DVCtrlApiV316_DY) W18DVToolApi.getDVCtrl();

        initView();
    }

    /**
     * Cancels a pending background disconnect, or closes the screen if that disconnect has already
     * run.
     */
    @Override
    protected void onResume() {
        GLog.d(TAG);
        super.onResume();
        // Returning within 30 seconds of onStop removes the timer, so the connection is kept.
        gHandler.removeMessages(MSG_BACKGROUND_OUT);
        // The timer already fired and the device was disconnected, so the screen closes instead of
        // resuming.
        if(isBackgroundOut){
            ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.device_lost));
            finish();
        }
    }

    /**
     * Restarts the event receiver, the stream and battery polling when the screen becomes visible
     * again, unless the device was disconnected in the background.
     */
    @Override
    protected void onStart() {
        GLog.d(TAG);
        super.onStart();
        if(!isBackgroundOut){
            registerBroadcastReceiver();
            // On the first start the video view is not ready yet, so only later starts restart the
            // stream here, each behind a new loading dialog.
            if(isInitVideoViewSucc){
                showLoadingDialog();
                startVideoStream();
            }
            // Any pending battery messages are cleared before polling starts again, so only one
            // polling chain runs.
            gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO);
            gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO_RESP);
            startRefreshBatteryInfo();
        }
    }

    /**
     * Stops the stream, events and polling whenever the screen is hidden.
     */
    @Override
    protected void onStop() {
        GLog.d(TAG);
        super.onStop();
        // With the receiver gone, device broadcasts sent while hidden are not handled.
        stopVideoStream();
        unregisterBroadcastReceiver();

        gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO);
        gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO_RESP);

        // Arms a 30000 ms timer; unless onResume removes it first, MSG_BACKGROUND_OUT stops the
        // stream, disconnects the device and sets isBackgroundOut.
        if(!isBackgroundOut){
            GLog.d(TAG, "onStop() enterbackground out count time~~~");
            gHandler.sendEmptyMessageDelayed(MSG_BACKGROUND_OUT, 1000*30);
        }
    }

    /**
     * Drops the background-disconnect timer and frees both sound pools.
     */
    @Override
    protected void onDestroy() {
        GLog.d(TAG);
        super.onDestroy();
        // A destroyed screen therefore does not disconnect the device later.
        gHandler.removeMessages(MSG_BACKGROUND_OUT);
        soundPoolCap.release();
        soundPoolDi.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same double-press handling as the on-screen back buttons,
        // and super.onKeyDown is not called for it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                clickBack();
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up and wires the portrait and landscape copy of each control, sizes both preview
     * frames, binds the video view to the portrait frame, and schedules the first stream start one
     * second later behind a loading dialog.
     */
    private void initView(){
        GLog.d(TAG);

        //初始化声音
        soundPoolCap = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        // SoundPool.load runs asynchronously, so a play call made before loading ends produces no
        // sound.
        soundPoolCap.load(this, R.raw.photo_sound, 0);
        soundPoolDi = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        soundPoolDi.load(this, R.raw.video_sound, 0);

        // Only one of these two roots is visible at a time; onConfigurationChanged switches them.
        bgPortrait = (RelativeLayout) findViewById(R.id.bgPortrait);
        bgLanscape = (RelativeLayout) findViewById(R.id.bgLanscape);

        //竖屏
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        //横屏
        btn_back_lan = (Button) findViewById(R.id.btn_back_lan);
        btn_back_lan.setOnClickListener(this);

        btn_goset = (Button) findViewById(R.id.btn_goset);
        btn_goset.setOnClickListener(this);
        btn_goset_lan = (Button) findViewById(R.id.btn_goset_lan);
        btn_goset_lan.setOnClickListener(this);

        btn_prerecord = (Button) findViewById(R.id.btn_prerecord);
        btn_prerecord_lan = (Button) findViewById(R.id.btn_prerecord_lan);
        btn_cyclerecord = (Button) findViewById(R.id.btn_cyclerecord);
        btn_cyclerecord_lan = (Button) findViewById(R.id.btn_cyclerecord_lan);
        btn_motiondetect = (Button) findViewById(R.id.btn_motiondetect);
        btn_motiondetect_lan = (Button) findViewById(R.id.btn_motiondetect_lan);
        btn_continuecapture = (Button) findViewById(R.id.btn_continuecapture);
        btn_continuecapture_lan = (Button) findViewById(R.id.btn_continuecapture_lan);

        btn_set_resolution_icon = (Button) findViewById(R.id.btn_set_resolution_icon);
        btn_set_resolution_icon_lan = (Button) findViewById(R.id.btn_set_resolution_icon_lan);
        btn_set_resolution = (Button) findViewById(R.id.btn_set_resolution);
        btn_set_resolution.setOnClickListener(this);
        btn_set_resolution2 = (Button) findViewById(R.id.btn_set_resolution2);
        btn_set_resolution2.setOnClickListener(this);
        btn_set_resolution2_lan = (Button) findViewById(R.id.btn_set_resolution2_lan);
        btn_set_resolution2_lan.setOnClickListener(this);
        btn_set_resolution_lan = (Button) findViewById(R.id.btn_set_resolution_lan);
        btn_set_resolution_lan.setOnClickListener(this);

        tv_remain_count = (TextView) findViewById(R.id.tv_remain_count);
        tv_remain_count_lan = (TextView) findViewById(R.id.tv_remain_count_lan);

        iv_battery = (ImageView) findViewById(R.id.battery);
        iv_battery_lan = (ImageView) findViewById(R.id.battery_lan);
        // The landscape battery icon starts hidden; refreshBatteryInfo shows it once a reading
        // arrives.
        iv_battery_lan.setVisibility(View.GONE);

        btn_gofile = (ImageView) findViewById(R.id.btn_gofile);
        btn_gofile.setOnClickListener(this);
        btn_gofile_lan = (ImageView) findViewById(R.id.btn_gofile_lan);
        btn_gofile_lan.setOnClickListener(this);

        bg_rec_cnt = (LinearLayout) findViewById(R.id.bg_rec_cnt);
        // The recording counter panel stays hidden until refreshCountTime sees a video or audio
        // recording state.
        bg_rec_cnt.setVisibility(View.GONE);
        iv_rec_icon = (ImageView) findViewById(R.id.iv_rec_icon);
        iv_rec_icon_lan = (ImageView) findViewById(R.id.iv_rec_icon_lan);
        iv_rec_icon.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));
        iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));
        tv_count_time = (TextView) findViewById(R.id.tv_count_time);
        tv_count_time.setText("");
        tv_count_time.setVisibility(View.VISIBLE);
        tv_count_time_lan = (TextView) findViewById(R.id.tv_count_time_lan);
        tv_count_time_lan.setText("");
        tv_count_time_lan.setVisibility(View.VISIBLE);
        iv_soundrecording = (ImageView) findViewById(R.id.iv_soundrecording);
        iv_soundrecording_lan = (ImageView) findViewById(R.id.iv_soundrecording_lan);

        tv_storage = (TextView) findViewById(R.id.storage);
        tv_storage_lan = (TextView) findViewById(R.id.storage_lan);
        // Placeholder storage and file-count text, shown until the first status refresh fills in
        // real values.
        tv_storage.setText("0G/0G");
        tv_storage_lan.setText("0G/0G");

        tv_files_count = (TextView) findViewById(R.id.tv_files_count);
        tv_files_count_lan = (TextView) findViewById(R.id.tv_files_count_lan);
        tv_files_count.setText("0");
        tv_files_count_lan.setText("0");


        btn_record = (Button) findViewById(R.id.btn_record);
        btn_record.setOnClickListener(this);
        btn_record_lan = (Button) findViewById(R.id.btn_record_lan);
        btn_record_lan.setOnClickListener(this);
        btn_capture = (Button) findViewById(R.id.btn_capture);
        btn_capture.setOnClickListener(this);
        btn_capture_lan = (Button) findViewById(R.id.btn_capture_lan);
        btn_capture_lan.setOnClickListener(this);
        btn_audiorecord = (Button) findViewById(R.id.btn_audiorecord);
        btn_audiorecord.setOnClickListener(this);
        btn_audiorecord_lan = (Button) findViewById(R.id.btn_audiorecord_lan);
        btn_audiorecord_lan.setOnClickListener(this);

        btn_mark = (Button) findViewById(R.id.btn_mark);
        btn_mark_lan = (Button) findViewById(R.id.btn_mark_lan);
        btn_mark.setOnClickListener(this);
        btn_mark_lan.setOnClickListener(this);

        parentView = (RelativeLayout) findViewById(R.id.previewbg);
        // The portrait frame fills the portrait width at 16:9 with integer division; for example a
        // width of 1080 gives (1080*9)/16 = 607 pixels of height.
        previewBgPorWidth = GlobalParams.WIDTH_PORTRAIT;
        previewBgPorHeight = (previewBgPorWidth * 9) / 16;
        portraitParams = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
        portraitParams.width = previewBgPorWidth;
        portraitParams.height = previewBgPorHeight;
        parentView.setLayoutParams(portraitParams);

        parentViewLan = (RelativeLayout) findViewById(R.id.previewbg_lanscape);
        // The landscape frame uses the same value as its height, so 1080 gives (1080*16)/9 = 1920
        // pixels of width.
        previewBgLanHeight = GlobalParams.WIDTH_PORTRAIT;
        previewBgLanWidth = (previewBgLanHeight * 16) / 9;
        lanscapeParams = (RelativeLayout.LayoutParams) parentViewLan.getLayoutParams();
        lanscapeParams.width = previewBgLanWidth;
        lanscapeParams.height = previewBgLanHeight;
        this.parentViewLan.setLayoutParams(lanscapeParams);
        // A click on the landscape frame reaches onClick, which only logs it.
        this.parentViewLan.setOnClickListener(this);

        rl_lan_bg_btm = (RelativeLayout) findViewById(R.id.rl_lan_bg_btm);

        btn_preview = (Button) findViewById(R.id.btn_preview);
        btn_preview.setOnClickListener(this);

        previewbg_top = (RelativeLayout) findViewById(R.id.previewbg_top);

        //连接视频流
        GLog.d(TAG, "preview por:" + previewBgPorWidth + "," + previewBgPorHeight
                + " lan:" + previewBgLanWidth + "," + previewBgLanHeight);
        // The video view starts in the portrait frame; MSG_CHANGE_ORIENTATION rebinds it to the
        // frame of the current orientation.
        W18DVToolApi.initVideoView(DYPreviewActivity.this, parentView, previewBgPorWidth, previewBgPorHeight);
        W18DVToolApi.setShotCutSize(100,100);
        showLoadingDialog();
        // The stream starts one second after the view is bound. The loading dialog closes on the
        // first status refresh or after its 10-second timeout, whichever comes first.
        gHandler.sendEmptyMessageDelayed(MSG_START_VIDEO_STREAM, 1000);
    }

    /**
     * Thin wrappers whose return codes are ignored; only the preview toggle in onClick reads them.
     */
    private void startVideoStream(){
        W18DVToolApi.startVideoStream();
    }

    private void stopVideoStream(){
        W18DVToolApi.stopVideoStream();
    }

    /**
     * Any earlier dialog is dismissed and replaced, so repeated calls leave exactly one dialog on
     * screen.
     */
    private void showLoadingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new LoadingDialog(this, R.style.normal_dialog);
        // Back cannot close the dialog; it ends only through dismissLoadingDialog, either called
        // directly or through the timeout message.
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // This timeout dismisses the dialog after 10 s even if no refresh from the device ever
        // arrives; an earlier dialog's timeout is dropped first.
        gHandler.removeMessages(MSG_LOADING_DISMISS);
        gHandler.sendEmptyMessageDelayed(MSG_LOADING_DISMISS, 1000*10);
    }

    /**
     * Dropping the pending timeout keeps a stale MSG_LOADING_DISMISS from closing a dialog that is
     * shown later.
     */
    private void dismissLoadingDialog() {
        if(gHandler.hasMessages(MSG_LOADING_DISMISS)){
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Asks the device for its status. refreshView runs when an update-device-status broadcast
     * arrives.
     */
    private void updateStatus(){
        GLog.d(TAG);
        W18DVToolApi.updateDevStatus();
    }

    /**
     * Redraws the whole screen from the controller's cached state and ends by closing the loading
     * dialog. That last step is how a status refresh clears the dialog shown for a resolution
     * change, a stream start or a rotation.
     */
    private void refreshView(){
        GLog.d(TAG);
        if(ctrl.getWorkState() == W18Global.W18_DY_DEVWORKSTATE_ON_RECORDING){
            gTagFunc = TAG_FUNC_RECORD;
        }else if(ctrl.getWorkState() == W18Global.W18_DY_DEVWORKSTATE_ON_PICTURE_TAKEN){
            gTagFunc = TAG_FUNC_CAPTURE;
        }else if(ctrl.getWorkState() == W18Global.W18_DY_DEVWORKSTATE_ON_AUDIO_RECORDING){
            gTagFunc = TAG_FUNC_AUDIORECORD;
        }
        refreshParamsStatus();
        refreshResolution();
        refreshCountTime();
        refreshStorage();
        refreshViewCtrlView();
        dismissLoadingDialog();
    }

    /**
     * Each of the four mode flags shows its pair of indicators with the pressed image when it is
     * on, and hides them when it is off; the background is set in both cases.
     */
    private void refreshParamsStatus(){
        if(ctrl.isPreRecord()){
            btn_prerecord.setBackground(getResources().getDrawable(R.drawable.dy_video_prerecord_press));
            btn_prerecord_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_prerecord_press));
            btn_prerecord.setVisibility(View.VISIBLE);
            btn_prerecord_lan.setVisibility(View.VISIBLE);
        }else{
            btn_prerecord.setBackground(getResources().getDrawable(R.drawable.dy_video_prerecord_normal));
            btn_prerecord_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_prerecord_normal));
            btn_prerecord.setVisibility(View.GONE);
            btn_prerecord_lan.setVisibility(View.GONE);
        }

        if(ctrl.isCycleRecord()){
            btn_cyclerecord.setBackground(getResources().getDrawable(R.drawable.dy_video_cyclerecord_press));
            btn_cyclerecord_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_cyclerecord_press));
            btn_cyclerecord.setVisibility(View.VISIBLE);
            btn_cyclerecord_lan.setVisibility(View.VISIBLE);
        }else{
            btn_cyclerecord.setBackground(getResources().getDrawable(R.drawable.dy_video_cyclerecord_normal));
            btn_cyclerecord_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_cyclerecord_normal));
            btn_cyclerecord.setVisibility(View.GONE);
            btn_cyclerecord_lan.setVisibility(View.GONE);
        }

        if(ctrl.isMotionDetect()){
            btn_motiondetect.setBackground(getResources().getDrawable(R.drawable.dy_video_motiondetect_press));
            btn_motiondetect_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_motiondetect_press));
            btn_motiondetect.setVisibility(View.VISIBLE);
            btn_motiondetect_lan.setVisibility(View.VISIBLE);
        }else{
            btn_motiondetect.setBackground(getResources().getDrawable(R.drawable.dy_video_motiondetect_normal));
            btn_motiondetect_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_motiondetect_normal));
            btn_motiondetect.setVisibility(View.GONE);
            btn_motiondetect_lan.setVisibility(View.GONE);
        }

        if(ctrl.isContinueCapture()){
            btn_continuecapture.setBackground(getResources().getDrawable(R.drawable.dy_video_continuecapture_press));
            btn_continuecapture_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_continuecapture_press));
            btn_continuecapture.setVisibility(View.VISIBLE);
            btn_continuecapture_lan.setVisibility(View.VISIBLE);
        }else{
            btn_continuecapture.setBackground(getResources().getDrawable(R.drawable.dy_video_continuecapture_normal));
            btn_continuecapture_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_continuecapture_normal));
            btn_continuecapture.setVisibility(View.GONE);
            btn_continuecapture_lan.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the resolution button and the remaining label for gTagFunc. Record shows the remaining
     * video time, and capture shows the remaining picture count. Audio record hides the icon and
     * writes empty strings to both texts.
     */
    private void refreshResolution(){
        String res = "";
        String remain_tips = "";
        int remain_count = 0;
        if(gTagFunc == TAG_FUNC_RECORD){
            res = ctrl.getRecordResolutionStr();
            btn_set_resolution_icon.setBackground(getResources().getDrawable(R.drawable.dy_video_resolutionset_record));
            btn_set_resolution_icon_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_resolutionset_record));
            btn_set_resolution_icon.setVisibility(View.VISIBLE);
            btn_set_resolution_icon_lan.setVisibility(View.VISIBLE);
            // A negative remaining time is shown as zero, so -5 is formatted as secToTime(0).
            int tmpRemainTime = ctrl.getRemainVideoLen();
            if(tmpRemainTime < 0){
                tmpRemainTime = 0;
            }
            remain_tips = GlobalParams.secToTime(tmpRemainTime);
        }else if(gTagFunc == TAG_FUNC_CAPTURE){
            res = ctrl.getCaptureResolutionStr();
            btn_set_resolution_icon.setBackground(getResources().getDrawable(R.drawable.dy_video_resolutionset_capture));
            btn_set_resolution_icon_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_resolutionset_capture));
            btn_set_resolution_icon.setVisibility(View.VISIBLE);
            btn_set_resolution_icon_lan.setVisibility(View.VISIBLE);
            remain_count = ctrl.getRemainPicCount();
            remain_tips = remain_count+"";
        }else if(gTagFunc == TAG_FUNC_AUDIORECORD){
            btn_set_resolution_icon.setVisibility(View.GONE);
            btn_set_resolution_icon_lan.setVisibility(View.GONE);
        }
        // A null string from the controller becomes empty text instead of being passed to setText.
        if(res == null){
            res = "";
        }
        btn_set_resolution.setText(res);
        btn_set_resolution_lan.setText(res);
        tv_remain_count.setText(remain_tips);
        tv_remain_count_lan.setText(remain_tips);
    }

    /**
     * Drives the recording indicator from the device counter while the device records video or
     * audio, and resets the indicator and announces the end when it stops.
     */
    private void refreshCountTime(){
        int tmpWorkState = ctrl.getWorkState();
        if(tmpWorkState == W18Global.W18_DY_DEVWORKSTATE_ON_RECORDING
                || tmpWorkState == W18Global.W18_DY_DEVWORKSTATE_ON_AUDIO_RECORDING){
            iv_rec_icon_lan.setVisibility(View.VISIBLE);
            // Start toasts wait until the counter is above zero. Moving straight from video to
            // audio recording, or back, clears the other flag so each start gets its own toast.
            int tmpTime = ctrl.getCountingTime();
            if(tmpTime > 0){
                if(tmpWorkState == W18Global.W18_DY_DEVWORKSTATE_ON_AUDIO_RECORDING){
                    if(!isAudioRecordStart){
                        isAudioRecordStart = true;
                        if(isRecordStart){
                            isRecordStart = false;
                        }
                        ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.audiorecord_starting));
                    }
                }else if(tmpWorkState == W18Global.W18_DY_DEVWORKSTATE_ON_RECORDING){
                    if(!isRecordStart){
                        isRecordStart = true;
                        if(isAudioRecordStart){
                            isAudioRecordStart = false;
                        }
                        ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.record_starting));
                    }
                }
            }
            // Blinks the record icon with the counter: even values show the lit icon and odd
            // values the clear one, so 4 is lit and 5 is blank.
            if(tmpTime%2 == 0){
                iv_rec_icon.setBackground(getResources().getDrawable(R.drawable.recording_icon));
                iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.recording_icon));
            }else{
                iv_rec_icon.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));
                iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));
            }
            String tmpRecCountTime = GlobalParams.secToTime(tmpTime);
            tv_count_time.setText(tmpRecCountTime);
            tv_count_time_lan.setText(tmpRecCountTime);
            tv_count_time.setVisibility(View.VISIBLE);
            bg_rec_cnt.setVisibility(View.VISIBLE);
            // The sound-recording marker is shown only during audio recording.
            if(tmpWorkState == W18Global.W18_DY_DEVWORKSTATE_ON_RECORDING){
                iv_soundrecording.setVisibility(View.GONE);
                iv_soundrecording_lan.setVisibility(View.GONE);
            }else{
                iv_soundrecording.setVisibility(View.VISIBLE);
                iv_soundrecording_lan.setVisibility(View.VISIBLE);
            }
        }else{
            // The idle branch clears both counters and hides the panel and the sound markers.
            iv_rec_icon.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));
            tv_count_time.setText("");
            tv_count_time.setVisibility(View.VISIBLE);
            bg_rec_cnt.setVisibility(View.GONE);
            tv_count_time_lan.setText("");
            iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));
            iv_soundrecording.setVisibility(View.GONE);
            iv_soundrecording_lan.setVisibility(View.GONE);
            // Each end toast is shown once; clearing the flag keeps later idle refreshes silent.
            if(isAudioRecordStart){
                isAudioRecordStart = false;
                ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.audiorecord_end));
            }
            if(isRecordStart){
                isRecordStart = false;
                ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.record_end));
            }
        }
    }

    /**
     * Shows free and total card space and the file count from the controller.
     */
    private void refreshStorage(){
        long storage_left = ctrl.getTFCardSizeLeft();
        long storage_total = ctrl.getTFCardSizeTotal();
        String str_storage = "";
        // A total of zero or less is treated as no card and shown as 0G/0G without formatting the
        // sizes.
        if(storage_total <= 0){
            str_storage = "0G/0G";
        }else{
            str_storage = GlobalParams.fileSizeLongToString(storage_left)
                    + "/" + GlobalParams.fileSizeLongToString(storage_total);
        }
        tv_storage.setText(str_storage);
        tv_storage_lan.setText(str_storage);
        int files_count = ctrl.getTotalFileCount();
        tv_files_count.setText(files_count+"");
        tv_files_count_lan.setText(files_count+"");
    }

    /**
     * Gives the button of the active work state its pressed image and the other two their normal
     * image; any other state, idle included, resets all three.
     */
    private void refreshViewCtrlView(){
        if(ctrl.getWorkState() == W18Global.W18_DY_DEVWORKSTATE_ON_RECORDING){
            btn_record.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_record_press));
            btn_record_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_record_press));
            btn_capture.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_capture_normal));
            btn_capture_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_capture_normal));
            btn_audiorecord.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_audiorecord_normal));
            btn_audiorecord_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_audiorecord_normal));
        }else if(ctrl.getWorkState() == W18Global.W18_DY_DEVWORKSTATE_ON_PICTURE_TAKEN){
            btn_record.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_record_normal));
            btn_record_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_record_normal));
            btn_capture.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_capture_press));
            btn_capture_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_capture_press));
            btn_audiorecord.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_audiorecord_normal));
            btn_audiorecord_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_audiorecord_normal));
        }else if(ctrl.getWorkState() == W18Global.W18_DY_DEVWORKSTATE_ON_AUDIO_RECORDING){
            btn_record.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_record_normal));
            btn_record_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_record_normal));
            btn_capture.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_capture_normal));
            btn_capture_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_capture_normal));
            btn_audiorecord.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_audiorecord_press));
            btn_audiorecord_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_audiorecord_press));
        }else{
            btn_record.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_record_normal));
            btn_record_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_record_normal));
            btn_capture.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_capture_normal));
            btn_capture_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_capture_normal));
            btn_audiorecord.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_audiorecord_normal));
            btn_audiorecord_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_btn_audiorecord_normal));
        }

        // The mark button follows the controller's mark flag, which onClick toggles.
        if(ctrl.isMark()){
            btn_mark.setBackground(getResources().getDrawable(R.drawable.dy_video_mark_press));
            btn_mark_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_mark_press));
        }else{
            btn_mark.setBackground(getResources().getDrawable(R.drawable.dy_video_mark_normal));
            btn_mark_lan.setBackground(getResources().getDrawable(R.drawable.dy_video_mark_normal));
        }
    }

    /**
     * Returns true only when the card state is normal. Any other state returns false, with a toast
     * for the four listed states and no toast for others.
     */
    private boolean checkSDCardState(){
        boolean rtn = true;
        if(ctrl.getSDCardState() != W18Global.W18_SDCARD_STATE_SD_NORMAL){
            if(ctrl.getSDCardState() == W18Global.W18_SDCARD_STATE_SD_UMOUNT){
                ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.tfcard_pluginout));
            }else if(ctrl.getSDCardState() == W18Global.W18_SDCARD_STATE_SD_FS_ERROR){
                ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.sdcard_filesys_not_support));
            }else if(ctrl.getSDCardState() == W18Global.W18_SDCARD_STATE_SD_DISK_FULL){
                ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.storage_not_enough));
            }else if(ctrl.getSDCardState() == W18Global.W18_SDCARD_STATE_SD_DATA_FULL){
                ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.sdcard_db_full));
            }
            rtn = false;
        }
        // The controller refreshes its card state on every call, whatever the result, so a later
        // check can see a changed card.
        ctrl.refreshSDCardState();
        return rtn;
    }

    SetPageParamSelectDialog gParamSelectDialog;
    /**
     * Builds a picker from the controller's JSON info for the current function: the "values" array
     * becomes the option list, "name" the title, and the current value the selected index. Audio
     * recording has no resolution, so it returns before anything is built.
     */
    private void showSetResolutionDialog(){
        if(gTagFunc == TAG_FUNC_AUDIORECORD){
            return;
        }
        // The old reference is dropped and a new dialog is built on each call.
        if(gParamSelectDialog != null){
            gParamSelectDialog = null;
        }
        gParamSelectDialog = new SetPageParamSelectDialog(DYPreviewActivity.this, R.style.normal_dialog);
        String title = "";
        JSONArray lstParams = null;
        int curVal = 0;
        JSONObject jsonObject = null;
        if(gTagFunc == TAG_FUNC_RECORD){
            jsonObject = ctrl.getRecordResolutionInfo();
            curVal = ctrl.getRecordResolutionValue();
        }else if(gTagFunc == TAG_FUNC_CAPTURE){
            jsonObject = ctrl.getCaptureResolutionInfo();
            curVal = ctrl.getCaptureResolutionValue();
        }
        // If a key is missing, the exception is logged and the dialog is still filled with
        // whatever was read before it.
        try {
            lstParams = jsonObject.getJSONArray("values");
            title = jsonObject.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gParamSelectDialog.setLstParams(lstParams);
        gParamSelectDialog.setIndexSelected(curVal);
        gParamSelectDialog.setTitleText(title);
        // The callback sends the chosen index to the setter of the function that was current when
        // the picker was opened.
        gParamSelectDialog.setSetPageParamSelectCallback(new SetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String _text, int _index) {
                // The loading dialog is posted before the setter runs, so it stays up until the
                // next status refresh or its timeout.
                gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                if(gTagFunc == TAG_FUNC_RECORD){
                    ctrl.setRecordResolutionValue(_index);
                }else if(gTagFunc == TAG_FUNC_CAPTURE){
                    ctrl.setCaptureResolutionValue(_index);
                }
                dismissSetResolutionDialog();
            }
        });
        gParamSelectDialog.show();
    }

    /**
     * A dialog is dismissed and its reference dropped only while it is showing; a built but hidden
     * dialog keeps its reference.
     */
    private void dismissSetResolutionDialog(){
        if(gParamSelectDialog != null){
            if(gParamSelectDialog.isShowing()){
                gParamSelectDialog.dismiss();
                gParamSelectDialog = null;
            }
        }
    }

    /**
     * Makes a round 200x200 thumbnail. It scales the image to 200x200, draws an opaque circle of
     * radius 100 centred at (100,100) on a transparent ARGB_8888 canvas, then draws the image over
     * it so that only pixels inside the circle remain and the corners stay transparent.
     */
    private Bitmap drawCircleBitmap(Bitmap _bitmap) {
        int outSideW  = 200;//画布大小
        Bitmap bitmap = Bitmap.createScaledBitmap(_bitmap, outSideW,outSideW, true);//缩放
        Bitmap output = Bitmap.createBitmap(outSideW, outSideW, Bitmap.Config.ARGB_8888);//新建一个透明的画布
        Canvas canvas = new Canvas(output);//把画布作为构造函数的参数生成新的画布
        final int radius = outSideW /2;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//设置画笔无锯齿
        canvas.drawCircle(radius, radius, radius, paint);//画一个圆
        paint.reset();
        // reset clears the earlier paint settings; SRC_IN then keeps source pixels only where the
        // destination, the circle, is already opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);//把原来的bitmap画到现在的bitmap！！！注意这个bitmap是在另一个上面的
        return output;
    }

    /**
     * Turns the thumbnail file named in a shortcut broadcast into a round image that is shown on
     * both file buttons.
     */
    private void respShotcutReturn(String _filePath){
        Bitmap bitmapCirlce = drawCircleBitmap(BitmapFactory.decodeFile(_filePath));
        btn_gofile.setImageBitmap(bitmapCirlce);
        btn_gofile_lan.setImageBitmap(bitmapCirlce);
    }

    /**
     * Exits on a double press. The first press shows a toast and arms a 3-second reset. A second
     * press before the reset stops the stream and disconnects the device behind a loading dialog.
     */
    private void clickBack() {
        if(gHandler.hasMessages(MSG_CLEAR_CLICKBACK)){
            gHandler.removeMessages(MSG_CLEAR_CLICKBACK);
        }
        gCntClickBack ++;
        // Each press first cancels the pending reset, so the 3-second window is counted from the
        // latest press.
        if(gCntClickBack == 2){
            showLoadingDialog();
            stopVideoStream();
            W18DVToolApi.disConnectDevice();
        }else if(gCntClickBack == 1){
            ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.press_twice_exit));
            gHandler.sendEmptyMessageDelayed(MSG_CLEAR_CLICKBACK, 3000);
        }else{
            // A third or later press only re-arms the reset, so the count returns to zero 3
            // seconds after the last such press.
            gHandler.sendEmptyMessageDelayed(MSG_CLEAR_CLICKBACK, 3000);
        }
    }

    /**
     * Requests a battery reading now and starts the polling chain. The reading is drawn when a
     * get-battery broadcast posts MSG_REFRESH_BATTERY_INFO_RESP.
     */
    private void startRefreshBatteryInfo() {
        GLog.d(TAG, "startRefreshBatteryInfo()");
        ctrl.updateBatteryInfo();
        gHandler.sendEmptyMessageDelayed(MSG_REFRESH_BATTERY_INFO,REFRESH_BATTERY_INFO_FREQ);
    }

    /**
     * Maps the controller reading to an icon. -2 hides both icons and -1 shows the charged icon.
     * Values from 0 up pick a level bucket: 45 falls in 30..49 and shows the 25 image, and 90 or
     * more shows the 100 image.
     */
    private void refreshBatteryInfo(){
        int battery = ctrl.getBatteryInfo();
        if(battery == -2){
            iv_battery.setVisibility(View.GONE);
            iv_battery_lan.setVisibility(View.GONE);
        }else if(battery == -1){
            iv_battery.setBackgroundDrawable(getDrawable(R.drawable.battery_charged));
            iv_battery.setVisibility(View.VISIBLE);
            iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.battery_charged));
            iv_battery_lan.setVisibility(View.VISIBLE);
        }else{
            // A negative value other than -1 or -2 matches no bucket, so it makes the icons
            // visible with their previous image.
            if(battery >= 0 && battery < 30){
                iv_battery.setBackgroundDrawable(getDrawable(R.drawable.icn_battery_00));
                iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.icn_battery_00));
            }else if(battery >= 30 && battery < 50){
                iv_battery.setBackgroundDrawable(getDrawable(R.drawable.icn_battery_25));
                iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.icn_battery_25));
            }else if(battery >= 50 && battery < 70){
                iv_battery.setBackgroundDrawable(getDrawable(R.drawable.icn_battery_50));
                iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.icn_battery_50));
            }
            else if(battery >= 70 && battery < 90){
                iv_battery.setBackgroundDrawable(getDrawable(R.drawable.icn_battery_75));
                iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.icn_battery_75));
            }else if(battery >= 90){
                iv_battery.setBackgroundDrawable(getDrawable(R.drawable.icn_battery_100));
                iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.icn_battery_100));
            }
            iv_battery.setVisibility(View.VISIBLE);
            iv_battery_lan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Main-thread dispatcher for every message code. The receiver, the timers and the dialog
     * callback post here, so view changes and device commands all run on this one thread.
     */
    Handler gHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_START_VIDEO_STREAM:
                    startVideoStream();
                    break;
                case MSG_VIDEO_STREAM_SHOW:
                    // Marks the video view ready so later onStart calls restart the stream,
                    // requests a status refresh, and hides the top overlay.
                    isInitVideoViewSucc = true;
                    updateStatus();
                    previewbg_top.setVisibility(View.GONE);
                    break;
                case MSG_REFRESH_VIEW:
                    refreshView();
                    break;
                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;
                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;
                case MSG_SHOTCUT_RTN:
                    respShotcutReturn((String)msg.obj);
                    break;
                case MSG_DEV_LOST:
                    // On device loss it stops listening and closes both dialogs at once, then
                    // finishes 500 ms later through MSG_FINISH.
                    ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.device_lost));
                    unregisterBroadcastReceiver();
                    dismissLoadingDialog();
                    dismissSetResolutionDialog();
                    gHandler.sendEmptyMessageDelayed(MSG_FINISH, 500);
                    break;
                case MSG_UPDATE_TFCARD_INFO:
                    // A card total of zero or less is reported as removed and any positive total
                    // as inserted.
                    long storage_total = ctrl.getTFCardSizeTotal();
                    if(storage_total <=  0){
                        ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.tfcard_pluginout));
                    }else{
                        ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.tfcard_pluginin));
                    }
                    break;
                case MSG_CLEAR_CLICKBACK:
                    gCntClickBack = 0;
                    break;
                case MSG_FINISH:
                    finish();
                    break;
                case MSG_REFRESH_BATTERY_INFO:
                    // A request result of -2 redraws the icons at once; any other result leaves
                    // drawing to the battery broadcast.
                    int resp = ctrl.updateBatteryInfo();
                    if(resp == -2){
                        refreshBatteryInfo();
                    }
                    // The poll reschedules itself every 10 seconds until onStop, or the next
                    // onStart, removes the pending message.
                    gHandler.sendEmptyMessageDelayed(MSG_REFRESH_BATTERY_INFO,REFRESH_BATTERY_INFO_FREQ);
                    break;
                case MSG_REFRESH_BATTERY_INFO_RESP:
                    refreshBatteryInfo();
                    break;
                case MSG_CHANGE_ORIENTATION:
                    // Rebinds the video view to the frame and size of the current orientation,
                    // then restarts the stream that onConfigurationChanged stopped.
                    if(isPortrait){
                        W18DVToolApi.initVideoView(DYPreviewActivity.this, parentView, previewBgPorWidth, previewBgPorHeight);
                    }else{
                        W18DVToolApi.initVideoView(DYPreviewActivity.this, parentViewLan, previewBgLanWidth, previewBgLanHeight);
                    }
                    startVideoStream();
                    break;
                case MSG_TFCARD_FULL:
                    GLog.d(TAG, "MSG_TFCARD_FULL!!!!!");
                    ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.storage_not_enough));
                    break;
                case MSG_BACKGROUND_OUT:
                    // Fires 30 seconds after onStop unless onResume removed it first. It
                    // disconnects the device and flags the screen to close when it comes back.
                    stopVideoStream();
                    W18DVToolApi.disConnectDevice();
                    isBackgroundOut = true;
                    break;
                case MSG_SHOW_DY_NOTIFY_TIPS:
                    int code = msg.arg1;
                    String tips = (String) msg.obj;
                    GLog.d(TAG, "MSG_SHOW_DY_NOTIFY_TIPS code:" + code + " tips:" + tips);
                    // Each of the four card-related codes makes the controller refresh its card
                    // state. The tip text from the device is then shown for every code, known or
                    // not.
                    if(code == W18Global.W18_DY_TIPS_CODE_1_SDCARD_PLUGOUT){//当前没有SDCard
                        ctrl.refreshSDCardState();
                    }else if(code == W18Global.W18_DY_TIPS_CODE_2_FILESYS_NOT_SUPPORT){//SDCard文件系统不支持
                        ctrl.refreshSDCardState();
                    }else if(code == W18Global.W18_DY_TIPS_CODE_3_SDCARD_FULL){//SDCard剩余空间不足
                        ctrl.refreshSDCardState();
                    }else if(code == W18Global.W18_DY_TIPS_CODE_4_SDCARD_DB_FULL){//SDcard无法建立数据库
                        ctrl.refreshSDCardState();
                    }
                    ToastUtil.showToast(DYPreviewActivity.this, tips);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Routes every wired control by view id. Navigation and the resolution picker need an idle
     * device, and the record, capture and audio-record commands need a normal card.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back://返回
            case R.id.btn_back_lan:
                clickBack();
                break;
            case R.id.btn_goset://去设置
            case R.id.btn_goset_lan:
                // Leaving for settings or files is allowed only while the device is idle, and this
                // screen finishes after starting the next one.
                if(ctrl.getWorkState() == W18Global.W18_DY_DEVWORKSTATE_ON_IDLE){
                    Intent intent = new Intent(DYPreviewActivity.this, DYSettingActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.device_busy));
                }
                break;
            case R.id.btn_gofile://去文件
            case R.id.btn_gofile_lan:
                if(ctrl.getWorkState() == W18Global.W18_DY_DEVWORKSTATE_ON_IDLE) {
                    // Files are also refused when the card total is zero or less; otherwise the
                    // file list is refreshed before the file screen opens.
                    if(ctrl.getTFCardSizeTotal() <=  0){
                        ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.tfcard_notexist));
                    }else{
                        W18DVToolApi.refreshFileData();
                        Intent intent = new Intent(DYPreviewActivity.this, DYFileDevActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.device_busy));
                }
                break;
            case R.id.btn_set_resolution2://设置分辨率
            case R.id.btn_set_resolution2_lan:
                if(ctrl.getWorkState() != W18Global.W18_DY_DEVWORKSTATE_ON_IDLE){
                    ToastUtil.showToast(DYPreviewActivity.this, getResources().getString(R.string.device_busy));
                }else{
                    showSetResolutionDialog();
                }
                break;
            case R.id.btn_preview://打开-停止预览
                // Toggles by trying to start first. Success means the stream was off and now runs;
                // the streaming code means it was already on, so it is stopped instead. The
                // overlay is made visible in both branches.
                int resp = W18DVToolApi.startVideoStream();
                if(resp == W18Global.W18_RTN_CODE_SUCCESS){
                    previewbg_top.setVisibility(View.VISIBLE);
                    btn_preview.setBackground(getResources().getDrawable(R.drawable.dy_preview_on));
                }else if(resp == W18Global.W18_RTN_CODE_VIDEO_IS_STREAMING){
                    int resp2 = W18DVToolApi.stopVideoStream();
                    if(resp2 == W18Global.W18_RTN_CODE_SUCCESS){
                        previewbg_top.setVisibility(View.VISIBLE);
                        btn_preview.setBackground(getResources().getDrawable(R.drawable.dy_preview_off));
                    }
                }
                break;
            case R.id.previewbg_lanscape://横屏点击预览框
                GLog.d(TAG, "onclick previewbg lanscape~~~");
                break;

            case R.id.btn_record:
            case R.id.btn_record_lan:
                GLog.d(TAG, "onclick btn record~~~");
                // Each mode button switches gTagFunc and redraws the resolution area first, even
                // when the card check then blocks the command.
                gTagFunc = TAG_FUNC_RECORD;
                refreshResolution();
                if(checkSDCardState()){
                    ctrl.record();
                }
                break;
            case R.id.btn_capture:
            case R.id.btn_capture_lan:
                GLog.d(TAG, "onclick btn capture~~~");
                gTagFunc = TAG_FUNC_CAPTURE;
                refreshResolution();
                if(checkSDCardState()){
                    ctrl.capture();
                    // The shutter sound plays only for single captures, not in continuous-capture
                    // mode, and it plays right after the command is sent.
                    if(!ctrl.isContinueCapture()){
                        soundPoolCap.play(1, 1, 1, 0, 0, 1);//播放快门声音
                    }
                }
                break;
            case R.id.btn_audiorecord:
            case R.id.btn_audiorecord_lan:
                GLog.d(TAG, "onclick btn audiorecord~~~");
                gTagFunc = TAG_FUNC_AUDIORECORD;
                refreshResolution();
                if(checkSDCardState()){
                    ctrl.audioRecord();
                }
                break;

            case R.id.btn_mark://画面标记
            case R.id.btn_mark_lan:
                GLog.d(TAG, "onclick btn mark~~~");
                // Sends 0 when the mark is set and 1 when it is not; the button image changes on
                // the next status refresh.
                ctrl.setMark(ctrl.isMark()?0:1);
                break;

            default:
                break;
        }
    }

    /**
     * Starts true, matching the portrait frame that initView binds; only onConfigurationChanged
     * changes it.
     */
    boolean isPortrait = true;
    /**
     * Stops the stream, swaps the portrait and landscape layouts, and schedules a rebind and
     * restart two seconds later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GLog.d(TAG, "orientation:" + newConfig.orientation);

        // The loading dialog covers the gap and closes on the next status refresh or after 10
        // seconds.
        showLoadingDialog();
        stopVideoStream();
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
            isPortrait = false;
            bgPortrait.setVisibility(View.GONE);
            bgLanscape.setVisibility(View.VISIBLE);
            rl_lan_bg_btm.setVisibility(View.VISIBLE);
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            isPortrait = true;
            bgPortrait.setVisibility(View.VISIBLE);
            bgLanscape.setVisibility(View.GONE);
        }
        // A second rotation within two seconds replaces the pending restart, so only the last
        // orientation is rebound. Any orientation other than landscape or portrait leaves the
        // layouts and isPortrait unchanged but still restarts the stream.
        if(gHandler.hasMessages(MSG_CHANGE_ORIENTATION)){
            gHandler.removeMessages(MSG_CHANGE_ORIENTATION);
        }
        gHandler.sendEmptyMessageDelayed(MSG_CHANGE_ORIENTATION,2000);
    }




    /**
     * Created on the first register and set back to null on unregister. The null check keeps a
     * second unregister, from onStop after MSG_DEV_LOST, from calling unregisterReceiver on a
     * receiver that is not registered.
     */
    private BroadcastReceiver gBroadcastReceiver;

    private void unregisterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    /**
     * Parses the "rtnMsg" extra as JSON and maps its "type" to a handler message. Events that
     * carry data, such as the shortcut path or the tip code and text, pass it in the message
     * fields.
     */
    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String nMsg = intent.getStringExtra("rtnMsg");
                    try {
                        // A malformed payload or a missing key is logged and the event is dropped;
                        // unknown types are ignored.
                        JSONObject jsonObject = new JSONObject(nMsg);
                        int msgType = jsonObject.getInt("type");
                        switch (msgType) {
                            case W18Global.W18_TYPE_VIDEOFRAME_SHOW:
                                gHandler.sendEmptyMessage(MSG_VIDEO_STREAM_SHOW);
                                break;
                            case W18Global.W18_TYPE_UPDATE_DEVICE_STATUS:
                                gHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
                                break;
                            case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS:
                                gHandler.sendEmptyMessage(MSG_UPDATE_TFCARD_INFO);
                                break;
                            case W18Global.W18_TYPE_SHOTCUT:
                                // The path travels in msg.obj, so respShotcutReturn decodes the
                                // file on the main thread.
                                String filePath = jsonObject.getString("shotcut_path");
                                Message msgRtn = gHandler.obtainMessage();
                                msgRtn.what = MSG_SHOTCUT_RTN;
                                msgRtn.obj = filePath;
                                gHandler.sendMessage(msgRtn);
                                break;
                            case W18Global.W18_TYPE_GET_BATTERY:
                                gHandler.sendEmptyMessage(MSG_REFRESH_BATTERY_INFO_RESP);
                                break;
                            case W18Global.W18_TYPE_TFCARD_FULL:
                                gHandler.sendEmptyMessage(MSG_TFCARD_FULL);
                                break;
                            case W18Global.W18_TYPE_CONNECT_DEV_LOST:
                                gHandler.sendEmptyMessage(MSG_DEV_LOST);
                                break;
                            case W18Global.W18_TYPE_DY_NOTIFY_TIPS:
                                int code = jsonObject.getInt("code");
                                String tips = jsonObject.getString("tips");
                                // obtainMessage takes a message from the shared pool instead of
                                // allocating a new one; the code goes in arg1 and the text in obj.
                                Message msg = gHandler.obtainMessage();
                                msg.what = MSG_SHOW_DY_NOTIFY_TIPS;
                                msg.arg1 = code;
                                msg.obj = tips;
                                gHandler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GLog.d(TAG, nMsg);
                }
            };
        }
        // The filter listens for the single action that the device layer uses for its events.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        // Registered as not exported, so only broadcasts from this app reach it, on every
        // Android version.
        ContextCompat.registerReceiver(this, gBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
