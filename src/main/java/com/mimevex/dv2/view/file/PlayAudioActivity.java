/*
 * Plays one audio file with a MediaPlayer, using the path, name and selection flags passed in the
 * starting intent. It shows a top bar with the name and a selection toggle, and a bottom bar with
 * times, a seek bar and a play/pause button. onCreate reads the extras and builds the player, then
 * prepares it on a worker thread behind a loading dialog. onPrepared fills in the times and starts
 * playback, and a Handler message loop then refreshes the position every 500 ms. The flags
 * gPlayWhenReady, gIsEnterBg, gIsSBTracking and gIsSBTracked tie together lifecycle pause and
 * resume, seek bar dragging and seeking. A receiver finishes the activity with a result code when
 * the device is lost or the card is removed, and back returns RESULT_OK with the selection state.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanterel.api.DVCtrlApi;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.widget.LoadingDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放音频-view
 */
public class PlayAudioActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    //用于进入该界面
    public static final String TAG_VIDEO_ISSELECT = "video_isselect";
    public static final String TAG_VIDEO_SHOWSELECT = "video_showselect";
    public static final String TAG_VIDEO_URL = "video_path";
    public static final String TAG_VIDEO_NAME = "video_name";
    /**
     * Result codes set before finish() so the caller can tell device loss and card removal apart
     * from a normal RESULT_OK return.
     */
    public static final int RESULT_CODE_PLAY_VIDEO_LOST_CNT = 45058;
    public static final int RESULT_CODE_PLAY_VIDEO_CARD_REMOVE = 45059;
    public static final int REQUEST_CODE_PLAY_VIDEO = 45057;

    //UI
    private final String TAG = "PlayAudioActivity";
    private RelativeLayout rl_top;
    private Button btn_back;
    private TextView tv_videoname;
    private LinearLayout ll_select;
    private ImageView iv_select_img;
    private Button btn_playback;

    private TextView tv_time_current;
    private TextView tv_time_total;
    private SeekBar seekBar;
    private ProgressBar pb_loading;
    private RelativeLayout rl_controller;

    //加载进度对话框
    LoadingDialog dialog;

    //ACTIVITY周期
    private BroadcastReceiver gBroadcastReceiver;
    private boolean gIsEnterBg = false;

    //数据相关
    private String gVideoPath = "";
    private String gVideoName = "";
    private boolean gIsShowSelected = false;
    private boolean gIsSelected = false;
    /**
     * Duration and position in milliseconds, as returned by MediaPlayer. The seek bar works in 100
     * ms steps, so a position of 93,400 ms is shown as progress 934.
     */
    private long gTotal = 0;
    private long gCurrent = 0;
    /**
     * True only while the player has been started and not paused, stopped or completed. Lifecycle,
     * button, drag and seek code all read it to decide whether to pause or start.
     */
    private boolean gPlayWhenReady = false;

    //MSG
    private final int MSG_UPDATE_PROGRESS = 40961;
    private final int MSG_DEVICE_LOST_CNT = 40962;
    private final int MSG_UPDATE_CARD_STATUS = 40963;
    private final int MSG_LOADING_DISMISS = 40964;

    //播放器
    private MediaPlayer mPlayer;

    /**
     * Runs on the UI thread and drives the progress refresh loop, the loading timeout and the
     * finish-on-disconnect paths.
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS: {
                    updateProgress();
                }
                break;
                case MSG_DEVICE_LOST_CNT: {
                    ToastUtil.showToast(PlayAudioActivity.this, getResources().getString(R.string.device_lost));
                    releasePlayer();
                    setResult(RESULT_CODE_PLAY_VIDEO_LOST_CNT);
                    finish();
                }
                break;
                case MSG_UPDATE_CARD_STATUS: {
                    // A reported total card size of zero or less counts as card removal. Any other
                    // card status update leaves playback alone.
                    if (((DVCtrlApi) W18DVToolApi.getDVCtrl()).getTFCardSizeTotal() <= 0) {
                        ToastUtil.showToast(PlayAudioActivity.this, getResources().getString(R.string.tfcard_pluginout));
                        releasePlayer();
                        setResult(RESULT_CODE_PLAY_VIDEO_CARD_REMOVE);
                        finish();
                    }
                }
                break;
                case MSG_LOADING_DISMISS: {
                    dismissLoadingDialog();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_playaudio);
        initView();
        initData();
        initializePlayer();
    }

    @Override
    protected void onResume() {
        GLog.d(TAG);
        super.onResume();
        // gIsEnterBg is set only in onStop, so resuming happens only after the activity was really
        // hidden. The player is restarted whenever it exists and is not playing, even if the user
        // had paused it before leaving.
        if (gIsEnterBg == true) {
            gIsEnterBg = false;
            if (mPlayer != null && gPlayWhenReady == false) {
                gPlayWhenReady = true;
                mPlayer.start();
                btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GLog.d(TAG);
        // Registering in onStart pairs with unregistering in onStop, so device and card broadcasts
        // are handled only while the activity is visible.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        GLog.d(TAG);
        super.onStop();
        unregusterBroadcastReceiver();
        // Also read by onPrepared, so a player that finishes preparing while hidden is not started
        // until onResume.
        gIsEnterBg = true;
        if (mPlayer != null && gPlayWhenReady == true) {
            gPlayWhenReady = false;
            mPlayer.pause();
            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
        }
    }

    @Override
    protected void onDestroy() {
        GLog.d(TAG);
        super.onDestroy();
        // Clears the pending 500 ms refresh and the 20 s loading timeout, so neither runs against
        // views or a player that are being torn down.
        gHandler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
        releasePlayer();
    }

    private void initView() {
        //bar top
        rl_top = findViewById(R.id.top);
        btn_back = findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        tv_videoname = findViewById(R.id.videoname);
        ll_select = findViewById(R.id.cancel);
        ll_select.setOnClickListener(this);
        iv_select_img = findViewById(R.id.select_img);

        //bar bottom
        rl_controller = findViewById(R.id.controller);
        tv_time_current = findViewById(R.id.time_current);
        tv_time_total = findViewById(R.id.time_total);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Kept disabled until onPrepared, because a drag before then would call seekTo on an
        // unprepared player.
        seekBar.setEnabled(false);
        btn_playback = findViewById(R.id.playback);
        btn_playback.setOnClickListener(this);
        //loading
        pb_loading = findViewById(R.id.loading);
    }

    private void initData() {
        Intent gIntent = getIntent();
        gVideoPath = gIntent.getStringExtra(TAG_VIDEO_URL);
        gVideoName = gIntent.getStringExtra(TAG_VIDEO_NAME);
        gIsShowSelected = gIntent.getBooleanExtra(TAG_VIDEO_SHOWSELECT, false);
        gIsSelected = gIntent.getBooleanExtra(TAG_VIDEO_ISSELECT, false);
        // Must run after initView, because it writes into the views found there.
        updateTopBar();
    }

    private void updateTopBar() {
        tv_videoname.setText(gVideoName);
        updateSelectView();
    }

    private void updateSelectView() {
        iv_select_img.setImageResource(gIsSelected ? R.drawable.dy_file_item_selected : R.drawable.dy_file_item_not_selected);
        if (gIsShowSelected) {
            ll_select.setVisibility(View.VISIBLE);
        } else {
            ll_select.setVisibility(View.GONE);
        }
    }

    private void loadingShow() {
        pb_loading.setVisibility(View.VISIBLE);
    }

    private void loadingHide() {
        pb_loading.setVisibility(View.GONE);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void updateTimeLine() {
        // Example: a duration of 95,000 ms shows a total of 95 s and sets the bar max to 950.
        gTotal = mPlayer.getDuration();
        gCurrent = mPlayer.getCurrentPosition();
        GLog.d(TAG, " total:" + gTotal, " current:" + gCurrent);
        if (gTotal > 0) {
            tv_time_total.setText(GlobalParams.secToTime((int) (gTotal / 1000)));
            seekBar.setMax((int) (gTotal / 100));
            // Starts the refresh loop once a duration is known. A file with no positive duration
            // keeps a zero bar and no periodic updates.
            gHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        // The position can be negative here, so it is clamped to 0 before the text and bar are
        // set.
        if (gCurrent < 0) gCurrent = 0;
        tv_time_current.setText(GlobalParams.secToTime((int) (gCurrent / 1000)));
        seekBar.setProgress((int) (gCurrent / 100));
    }

    /**
     * gIsSBTracking is true while a finger is on the bar. gIsSBTracked is true from release until
     * onSeekComplete, while seekTo is pending. Both stop the refresh loop and the play button from
     * acting.
     */
    private boolean gIsSBTracking = false;
    private boolean gIsSBTracked = false;

    private void updateProgress() {
        // Removing any pending copy first keeps at most one refresh message queued, however many
        // callers trigger an update.
        if (gHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        // Returns without rescheduling, so the loop stops until onSeekComplete or playBack calls
        // this again.
        if (gIsSBTracking || gIsSBTracked) return;
        if (mPlayer != null) {
            gCurrent = mPlayer.getCurrentPosition();
            if (gCurrent < 0) gCurrent = 0;
            tv_time_current.setText(GlobalParams.secToTime((int) (gCurrent / 1000)));
            seekBar.setProgress((int) (gCurrent / 100));
            GLog.d(TAG, "current:" + gCurrent + " gProgress:" + gCurrent / 100);
            // Reschedules itself while a player exists. Paused playback keeps polling, but the
            // position does not change.
            gHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
        }
    }

    /**
     * Pads 0 to 9 with a leading zero: 7 gives "07", 12 gives "12", and negatives such as -3 stay
     * "-3".
     */
    private String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * Called from onCreate and again from onCompletion. Each call builds a fresh player with all
     * listeners attached before prepare starts.
     */
    private void initializePlayer() {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(gVideoPath);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    GLog.d(TAG, "onPrepared()");
                    loadingHide();
                    updateTimeLine();
                    // gPlayWhenReady is false on both the first load and a reload after
                    // completion, so the bar is enabled and the icon set. If the activity is
                    // hidden, the icon switches back to the start image.
                    if (gPlayWhenReady == false) {
                        btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
                        seekBar.setEnabled(true);
                        if (gIsEnterBg == true) {
                            GLog.d(TAG, " start play but enterbg then pause!");
                            gPlayWhenReady = false;
                            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
                        }
                    }
                    // Left in the background while preparing: onResume starts it.
                    if (gIsEnterBg == false) {
                        mPlayer.start();
                        gPlayWhenReady = true;
                    }
                    // Goes through the handler so the dialog is closed and its 20 s timeout
                    // message is removed on the UI thread.
                    gHandler.sendEmptyMessage(MSG_LOADING_DISMISS);
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    GLog.d(TAG, "onCompletion()");
                    if (gHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
                        gHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    }
                    // The player is released and rebuilt here. Once the new one is prepared,
                    // onPrepared starts it again from the beginning unless the activity is hidden.
                    gPlayWhenReady = false;
                    seekBar.setEnabled(false);
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
                    tv_time_current.setText(GlobalParams.secToTime(0));
                    seekBar.setProgress(0);
                    mPlayer.release();
                    mPlayer = null;
                    initializePlayer();
                }
            });
            mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    GLog.d(TAG, "onSeekComplete()");
                    // Only seeks issued by onStopTrackingTouch are handled here. Playback starts
                    // after every drag, even if it was paused before the drag began.
                    if (gIsSBTracked) {
                        if (gPlayWhenReady == false) {
                            gPlayWhenReady = true;
                            mPlayer.start();
                            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
                        }
                        gIsSBTracked = false;
                        seekBar.setEnabled(true);
                        updateProgress();
                    }
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    GLog.d(TAG, "onError()");
                    gHandler.sendEmptyMessage(MSG_LOADING_DISMISS);
                    // Returning false lets MediaPlayer go on to call onCompletion, which rebuilds
                    // the player.
                    return false;
                }
            });
            // The dialog is not cancelable. If preparation never finishes, the handler timeout
            // closes it after 20,000 ms.
            showLoadingDialog();
            // prepare() runs on a worker thread so the UI thread is not blocked. The callbacks
            // were set on the player built on the UI thread. The worker keeps its own reference,
            // so a player released meanwhile (back, device lost) only fails its prepare. An
            // IOException closes the dialog and shows the file error.
            final MediaPlayer player = mPlayer;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        player.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            dismissLoadingDialog();
                            loadingHide();
                            showToast(getResources().getString(R.string.file_err));
                        });
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            // Leaves the activity open with a disabled bar. playBack then ignores taps because
            // mPlayer is null.
            seekBar.setEnabled(false);
            showToast(getResources().getString(R.string.file_err));
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // Stops only when playing, then releases and nulls the field. Every later use of
            // mPlayer must check for null.
            if (gPlayWhenReady == true) mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void goBack() {
        if (gHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        releasePlayer();
        // the select state goes back to the caller
        setResult(RESULT_OK, new Intent().putExtra(TAG_VIDEO_ISSELECT, gIsSelected));
        // Every caller that leaves through back goes through here, so the selection is always
        // reported on that path.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                goBack();
            }
            break;
            case R.id.cancel: {
                // Only the local flag and icon change. The new state reaches the caller only
                // through goBack.
                gIsSelected = !gIsSelected;
                updateSelectView();
            }
            break;
            case R.id.playback: {
                playBack();
            }
            break;
        }

    }

    private void playBack() {
        if (gHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        // Ignores taps while no player exists or while a drag or its seek is in progress, so a
        // pending seek cannot be undone.
        if (mPlayer == null || gIsSBTracking || gIsSBTracked) return;
        if (gPlayWhenReady == true) {
            gPlayWhenReady = false;
            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
            mPlayer.pause();
        } else {
            gPlayWhenReady = true;
            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
            mPlayer.start();
            // Restarts the refresh loop that was cancelled at the top of this method. Pausing
            // leaves it stopped.
            updateProgress();
        }
    }

    private void showLoadingDialog() {
        // Any earlier dialog is dismissed and replaced, so only one loading dialog is ever
        // referenced.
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
        // Loading timeout. dismissLoadingDialog removes this message when loading ends sooner.
        gHandler.sendEmptyMessageDelayed(MSG_LOADING_DISMISS, 20000);
    }

    private void dismissLoadingDialog() {
        if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
            // Cancels the timeout, so a later dialog is not closed early by a stale message.
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // super is not called, so the default back handling does not run a second finish after
            // goBack.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags update the text. Progress is in 100 ms steps, so 937 shows 93 s.
        if (b == true) tv_time_current.setText(GlobalParams.secToTime(seekBar.getProgress() * 100 / 1000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        GLog.d(TAG);
        gIsSBTracking = true;
        if (gHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        // Refreshing the text and cancelling the loop stops a pending refresh from moving the
        // thumb back during the drag.
        tv_time_current.setText(GlobalParams.secToTime(seekBar.getProgress() * 100 / 1000));
        if (gPlayWhenReady == true) {
            gPlayWhenReady = false;
            // Playback is paused while dragging. onSeekComplete starts it again once the seek has
            // finished.
            mPlayer.pause();
            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        GLog.d(TAG);
        // Disabled until onSeekComplete, so a second drag cannot start before the first seek
        // lands.
        seekBar.setEnabled(false);
        gIsSBTracking = false;
        gIsSBTracked = true;
        long progress = seekBar.getProgress();
        progress = progress * 100;
        // Keeps the target at least 2,000 ms before the end. With a total of 95,000 and a drop at
        // 940, the target is 94,000, which is within 2,000 of the end, so it becomes 93,000. A
        // total of 2,000 ms or less seeks to 0.
        if (gTotal - progress <= 2000) {
            if (gTotal <= 2000) progress = 0;
            else progress = gTotal - 2000;
        }
        tv_time_current.setText(GlobalParams.secToTime((int) progress / 1000));
        seekBar.setProgress((int) (progress / 100));
        // The completion of this seek is what clears gIsSBTracked and resumes the refresh loop.
        mPlayer.seekTo((int) progress);
    }

    private boolean isPortrait = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //谨记重写这个方法
        super.onConfigurationChanged(newConfig);
        GLog.d(TAG, "orientation:" + newConfig.orientation);
        // Landscape hides both bars with slide-out animations, and portrait brings them back with
        // slide-in animations. Other orientations change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//切换到横集显示模式ORIENTATION_LANDSCAPE=2横屏显示 ORIENTATION_PORTRAIT=1竖屏显示
            isPortrait = false;
            changeLanscapeView();
            barsHidden();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//切换到竖屏显示模式
            isPortrait = true;
            changePortraitView();
            barsShow();
        }
    }

    private void changeLanscapeView() {
    }

    private void changePortraitView() {
    }

    private void barsShow() {
        rl_top.setVisibility(View.VISIBLE);
        rl_top.startAnimation(AnimationUtils.loadAnimation(PlayAudioActivity.this, R.anim.push_top_in));
        rl_controller.setVisibility(View.VISIBLE);
        rl_controller.startAnimation(AnimationUtils.loadAnimation(PlayAudioActivity.this, R.anim.push_bottom_in));
    }

    private void barsHidden() {
        rl_top.setVisibility(View.GONE);
        // The view is set to GONE before the animation starts, so the bar disappears and then the
        // out animation runs on it.
        rl_top.startAnimation(AnimationUtils.loadAnimation(PlayAudioActivity.this, R.anim.push_top_out));
        rl_controller.setVisibility(View.GONE);
        rl_controller.startAnimation(AnimationUtils.loadAnimation(PlayAudioActivity.this, R.anim.push_bottom_out));
    }

    private void unregusterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            // Nulling the field makes registerBroadcastReceiver build a new receiver on the next
            // onStart.
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The extra is expected to hold a JSON object with an integer "type". Bad JSON
                    // is printed and ignored, and types other than the two below are only logged.
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    try {
                        JSONObject jsonObject = new JSONObject(rtnMsg);
                        int type = jsonObject.getInt("type");
                        switch (type) {
                            case W18Global.W18_TYPE_CONNECT_DEV_LOST: {
                                GLog.d(TAG, "W18_TYPE_CONNECT_DEV_LOST");
                                // Both cases only post a message. The handler does the toast,
                                // release and finish on the UI thread.
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST_CNT);
                            }
                            break;
                            case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS: {
                                GLog.d(TAG, "W18_TYPE_UPDATE_TFCARD_STATUS");
                                gHandler.sendEmptyMessage(MSG_UPDATE_CARD_STATUS);
                            }
                            break;
                        }
                        GLog.d(TAG, rtnMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // A new filter is registered on every start. This pairs with the unregister in onStop, so
        // broadcasts are only handled while the activity is between onStart and onStop, and only
        // those sent by this app.
        IntentFilter filter = new IntentFilter();
        filter.addAction("W18RTNMSG");
        ContextCompat.registerReceiver(this, gBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
