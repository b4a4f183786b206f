/*
 * Plays one video, from an HTTP path or through the default data source, in an ExoPlayer view with
 * a top bar (name and select toggle) and a bottom controller (seek bar, play/pause button).
 * onCreate reads the launch extras and builds the player; after that, player state events drive
 * the loading spinner, the button icon and the timeline, while gHandler polls the position every
 * 500 ms during playback. Dragging the seek bar pauses playback, the release seeks, and the next
 * READY event resumes it. Between onStart and onStop a receiver listens for device-loss and
 * card-status broadcasts, which release the player and finish with a result code. Leaving by back
 * returns the select flag to the caller.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.lanterel.api.DVCtrlApi;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back, select and play buttons, and its own seek
 * bar listener. The seek bar is measured in 100 ms steps.
 */
public class PlayVideoActivity extends Activity implements View.OnClickListener, android.widget.SeekBar.OnSeekBarChangeListener {
    private final String TAG = "PlayVideoActivity";

    public static final int REQUEST_CODE_PLAY_VIDEO = 0xB001;
    /**
     * Result codes set just before finish() when the device connection is lost or the card reports
     * no size; a normal exit uses RESULT_OK.
     */
    public static final int RESULT_CODE_PLAY_VIDEO_LOST_CNT = 0xB002;
    public static final int RESULT_CODE_PLAY_VIDEO_CARD_REMOVE = 0xB003;

    /**
     * Intent extra keys read in initData. TAG_VIDEO_ISSELECT is also the key of the result extra
     * that carries the toggled selection back.
     */
    public static final String TAG_VIDEO_URL = "video_path";
    public static final String TAG_VIDEO_NAME = "video_name";
    public static final String TAG_VIDEO_SHOWSELECT = "video_showselect";
    public static final String TAG_VIDEO_ISSELECT = "video_isselect";

    private RelativeLayout rl_top;
    private Button btn_back;
    private TextView tv_videoname;
    private LinearLayout ll_select;
    private ImageView iv_select_img;
    private RelativeLayout rl_controller;
    private TextView tv_time_current;
    private TextView tv_time_total;
    private SeekBar seekBar;
    private Button btn_playback;
    private ProgressBar pb_loading;

    private PlayerView gPlayerView;
    private ExoPlayer player;
    /**
     * Set in onStop and cleared in onResume. The READY handler reads it to pause a clip that
     * becomes ready while the activity is stopped.
     */
    private boolean gIsEnterBg = false;

    private String gVideoPath = "";
    private String gVideoName = "";
    private boolean gIsShowSelected = false;
    private boolean gIsSelected = false;

    /**
     * Duration and position in milliseconds, as ExoPlayer reports them. onStopTrackingTouch uses
     * gTotal to keep seeks away from the very end.
     */
    private long gTotal = 0;
    private long gCurrent = 0;
    /**
     * The intended play state. The button icon follows it; releasePlayer copies the player's own
     * flag back into it so that a rebuilt player resumes the same way.
     */
    private boolean gPlayWhenReady = true;

    private BroadcastReceiver gBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_playvideo);

        // initView must run first, because initData writes into the views it looks up; the player
        // comes last because its listener updates those same views.
        initView();
        initData();

        initializePlayer();
    }

    @Override
    protected void onResume() {
        GLog.d(TAG);
        super.onResume();

        // Only a return from a stop counts. A clip that is ready and paused is restarted, whether
        // onStop paused it or the user had.
        if (gIsEnterBg) {
            gIsEnterBg = false;
            if (player.getPlaybackState() == Player.STATE_READY) {
                if (!gPlayWhenReady) {
                    gPlayWhenReady = true;
                    player.setPlayWhenReady(gPlayWhenReady);
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));//图片

                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GLog.d(TAG);
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        GLog.d(TAG);
        super.onStop();
        // Pairs with the registration in onStart, so broadcasts are handled only while the
        // activity is visible.
        unregusterBroadcastReceiver();
        // The flag is set before pausing, so a clip that reaches READY later is paused by the
        // listener instead of starting in the background.
        gIsEnterBg = true;

        // Only a ready, playing clip is paused; a buffering one is handled by the READY branch
        // through gIsEnterBg.
        if (player != null) {
            if (player.getPlaybackState() == Player.STATE_READY) {
                if (gPlayWhenReady) {
                    gPlayWhenReady = false;
                    player.setPlayWhenReady(gPlayWhenReady);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        GLog.d(TAG);
        super.onDestroy();
        // releasePlayer tolerates a null player, so a release already done by back or a broadcast
        // is harmless here.
        releasePlayer();
    }

    private void initView() {
        rl_top = findViewById(R.id.top);
        btn_back = findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        tv_videoname = findViewById(R.id.videoname);
        ll_select = findViewById(R.id.cancel);
        ll_select.setOnClickListener(this);
        iv_select_img = findViewById(R.id.select_img);
        rl_controller = findViewById(R.id.controller);
        tv_time_current = findViewById(R.id.time_current);
        tv_time_total = findViewById(R.id.time_total);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Stays disabled until the first READY state with playback on, so no drag can happen
        // before a duration is known.
        seekBar.setEnabled(false);
        btn_playback = findViewById(R.id.playback);
        btn_playback.setOnClickListener(this);
        pb_loading = findViewById(R.id.loading);

    }

    private void initData() {
        Intent intent = getIntent();
        // Both strings come straight from the extras; the selection flags default to false when
        // the caller omits them.
        gVideoPath = intent.getStringExtra(TAG_VIDEO_URL);
        gVideoName = intent.getStringExtra(TAG_VIDEO_NAME);
        gIsShowSelected = intent.getBooleanExtra(TAG_VIDEO_SHOWSELECT, false);
        gIsSelected = intent.getBooleanExtra(TAG_VIDEO_ISSELECT, false);
        updateTopBar();
    }

    /**
     * 更新Top
     */
    private void updateTopBar() {
        tv_videoname.setText(gVideoName);
        updateSelectView();
    }

    /**
     * 更新选择框
     */
    private void updateSelectView() {
        // The icon always mirrors gIsSelected; the whole toggle is shown only when the caller
        // asked for selection.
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
        Toast.makeText(PlayVideoActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the duration and position and converts them for the labels (seconds) and the seek bar
     * (100 ms units). For example, a duration of 95,500 ms gives a total label of secToTime(95)
     * and a max of 955. A known duration also posts an immediate progress message, which starts
     * the polling loop in updateProgress.
     */
    private void updateTimeLine() {

        gTotal = player.getDuration();
        gCurrent = player.getCurrentPosition();

        GLog.d(TAG, " total:" + gTotal, " current:" + gCurrent);

        if (gTotal > 0) {
            tv_time_total.setText(GlobalParams.secToTime((int) (gTotal / 1000)));
            seekBar.setMax((int) (gTotal / 100));
            gHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        // A negative position is clamped to 0 before it is shown.
        if (gCurrent < 0) {
            gCurrent = 0;
        }
        tv_time_current.setText(GlobalParams.secToTime((int) (gCurrent / 1000)));
        seekBar.setProgress((int) (gCurrent / 100));
    }

    private Player.EventListener gEventListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            GLog.d(TAG);
            if (player != null) {
                // ExoPlayer's state constants run IDLE, BUFFERING, READY, ENDED in increasing
                // order, so this passes only READY and ENDED, when a duration can be read.
                if (player.getPlaybackState() > Player.STATE_BUFFERING) {
                    updateTimeLine();
                }
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            GLog.d(TAG);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            GLog.d(TAG, "playWhenReady:" + playWhenReady + " playbackState:" + playbackState);
            // The switch keeps the UI in step with the player: the spinner while buffering,
            // timeline and resume logic when ready, and a reset at the end.
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    loadingShow();
                    // While buffering the button shows the start icon, whatever gPlayWhenReady
                    // holds.
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));//图片
                    break;
                case Player.STATE_READY:
                    loadingHide();
                    updateTimeLine();
                    // When playing, READY enables the seek bar, and pauses at once if the activity
                    // went to the background while loading. When paused and a seek has just
                    // finished (gIsSBTracked), playback resumes and the seek bar is re-enabled.
                    // Any other paused READY leaves things as they are.
                    if (gPlayWhenReady) {
                        btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));//图片
                        seekBar.setEnabled(true);
                        if (gIsEnterBg) {
                            GLog.d(TAG, " start play but enterbg then pause!");
                            gPlayWhenReady = false;
                            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));//图片
                            player.setPlayWhenReady(gPlayWhenReady);
                        }
                    } else {
                        if (gIsSBTracked) {
                            gPlayWhenReady = true;
                            player.setPlayWhenReady(gPlayWhenReady);
                            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));//图片
                            gIsSBTracked = false;
                            seekBar.setEnabled(true);
                        }
                    }
                    break;
                case Player.STATE_ENDED:
                    GLog.d(TAG, "state ended!!!!!");
                    // ENDED resets the controls to zero and marks playback as stopped.
                    gPlayWhenReady = false;
                    seekBar.setEnabled(false);
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));//图片
                    tv_time_current.setText(GlobalParams.secToTime(0));
                    seekBar.setProgress(0);

                    // With repeat off, the references are dropped and gPlayWhenReady is set to
                    // true, so the next play tap finds player null and builds a fresh player
                    // through initializePlayer, which starts at once. initializePlayer sets
                    // repeat-one, so this branch needs a repeat mode changed elsewhere.
                    if (player.getRepeatMode() == Player.REPEAT_MODE_OFF) {
                        player = null;
                        gPlayerView = null;
                        gPlayWhenReady = true;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            GLog.d(TAG, "repeatMode:" + repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            GLog.d(TAG, "shuffleModeEnabled:" + shuffleModeEnabled);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            GLog.d(TAG, "error:" + error);
            seekBar.setEnabled(false);
            // Source errors (the file cannot be read) get their own message; every other error
            // type gets the general playback message. Both disable seeking.
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                showToast(getResources().getString(R.string.file_err));
            } else {
                showToast(getResources().getString(R.string.play_err));
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            GLog.d(TAG, "reason:" + reason);
            if (player != null) {
                // With repeat on, a position discontinuity, such as looping back to the start,
                // goes through playBack while paused, so playback goes on; a playing clip is left
                // playing.
                if (player.getRepeatMode() != Player.REPEAT_MODE_OFF && !gPlayWhenReady) {
                    playBack();
                }

            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            GLog.d(TAG, "playbackParameters:" + playbackParameters);
        }

        @Override
        public void onSeekProcessed() {
            GLog.d(TAG);
        }
    };

    /**
     * what codes for gHandler: progress polling, device loss and card-status checks.
     */
    private final int MSG_UPDATE_PROGRESS = 0xA001;
    private final int MSG_DEVICE_LOST_CNT = 0xA002;
    private final int MSG_UPDATE_CARD_STATUS = 0xA003;

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity. The
     * receiver and the player listener post to it instead of acting directly.
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    break;
                case MSG_DEVICE_LOST_CNT:
                    ToastUtil.showToast(PlayVideoActivity.this, getResources().getString(R.string.device_lost));
                    releasePlayer();
                    setResult(RESULT_CODE_PLAY_VIDEO_LOST_CNT);
                    finish();
                    break;
                case MSG_UPDATE_CARD_STATUS:
                    // A total card size of zero or less is taken as the card being gone. Any other
                    // status broadcast is ignored.
                    if (((DVCtrlApi) W18DVToolApi.getDVCtrl()).getTFCardSizeTotal() <= 0) {
                        ToastUtil.showToast(PlayVideoActivity.this, getResources().getString(R.string.tfcard_pluginout));
                        releasePlayer();
                        setResult(RESULT_CODE_PLAY_VIDEO_CARD_REMOVE);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Removing pending progress messages first keeps just one polling chain alive. The chain stops
     * during a drag, just after one, while paused, without a player, or at ENDED, and is restarted
     * by updateTimeLine on the next READY.
     */
    private void updateProgress() {
        if (gHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        if (!gIsSBTracking && !gIsSBTracked) {
            if (gPlayWhenReady) {
                if (player != null) {
                    if (player.getPlaybackState() > Player.STATE_BUFFERING) {
                        if (player.getPlaybackState() == Player.STATE_ENDED) {
                            tv_time_current.setText(GlobalParams.secToTime(0));
                            seekBar.setProgress(0);
                        } else {
                            gCurrent = player.getCurrentPosition();
                            if (gCurrent < 0) {
                                gCurrent = 0;
                            }
                            tv_time_current.setText(GlobalParams.secToTime((int) (gCurrent / 1000)));
                            // Example: a position of 12,340 ms shows secToTime(12) and sets the
                            // progress to 123.
                            seekBar.setProgress((int) (gCurrent / 100));
                            gHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pads 0–9 with a leading zero, so 7 gives "07" and 12 gives "12"; negative values are not
     * padded, so -3 gives "-3".
     */
    private String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    private void initializePlayer() {
        gPlayerView = findViewById(R.id.video_view);
        // Each touch toggles both bars. Returning false leaves the event to the PlayerView as
        // well.
        gPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GLog.d(TAG, "click video_view");
                if (rl_controller.getVisibility() == View.GONE) {
                    barsShow();
                } else {
                    barsHidden();
                }
                return false;
            }
        });

        // Builds the player with default renderers, track selection and buffering.
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new DefaultTrackSelector(this)).setLoadControl(new DefaultLoadControl()).build();
        gPlayerView.setPlayer(player);
        player.setPlayWhenReady(gPlayWhenReady);  //run file/exo when ready
        // Restores the window and position saved by releasePlayer; on the first build both fields
        // are still zero.
        player.seekTo(currentWindow, playbackPosition);

        // Repeat-one loops the clip; onPositionDiscontinuity relies on this mode.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);//单曲循环播放
        player.addListener(gEventListener);

        Uri uri = Uri.parse(gVideoPath);
        MediaSource mediaSource;
        // A path starting with "http" is read over HTTP. Anything else goes through the default
        // data source.
        if (gVideoPath.startsWith("http")) {
            mediaSource = buildMediaSourceFromNet(uri);
        } else {
            mediaSource = buildMediaSourceFromLocal(uri);
        }

        // Loading starts here; from now on the state changes reach gEventListener.
        player.prepare(mediaSource, true, false);
    }

    /**
     * Default data source with "scsoft" as the user agent, used for every path that does not start
     * with "http".
     */
    private MediaSource buildMediaSourceFromLocal(Uri uri) {
        return new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(this, "scsoft"))
                .createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Plain HTTP data source with the same user agent, chosen for paths that start with "http".
     */
    private MediaSource buildMediaSourceFromNet(Uri uri) {
        return new ProgressiveMediaSource.Factory(
                new DefaultHttpDataSourceFactory("scsoft"))
                .createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Written by releasePlayer and read by the next initializePlayer, so a rebuilt player can
     * start where the old one stopped.
     */
    private long playbackPosition;
    private int currentWindow;

    /**
     * Saves the position, window and play flag, then releases the player and clears the field; the
     * null check makes later calls do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            gPlayWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                releasePlayer();
                // The on-screen back button and the hardware back key both release the player and
                // return RESULT_OK with the current selection.
                setResult(RESULT_OK, new Intent().putExtra(TAG_VIDEO_ISSELECT, gIsSelected));
                finish();
                break;
            case R.id.cancel:
                // The toggle changes only local state; the caller sees it in the result extra when
                // the activity exits.
                gIsSelected = !gIsSelected;
                updateSelectView();
                break;
            case R.id.playback:
                playBack();
                break;
        }
    }

    /**
     * Taps are ignored while the seek bar is held or a seek is settling. Without a player, a tap
     * rebuilds one instead of toggling. Otherwise playback toggles only in READY; taps during
     * buffering do nothing.
     */
    private void playBack() {
        if (player == null || gIsSBTracking || gIsSBTracked) {
            if (player == null) {
                initializePlayer();
            }
            return;
        }
        if (player.getPlaybackState() == Player.STATE_READY) {
            if (gPlayWhenReady) {
                gPlayWhenReady = false;
                btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));//图片

            } else {
                gPlayWhenReady = true;
                btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));//图片

            }
            player.setPlayWhenReady(gPlayWhenReady);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Handled here so the key gives the same result as the on-screen back button; finish()
            // has already been called when false is returned.
            case KeyEvent.KEYCODE_BACK:
                releasePlayer();
                setResult(RESULT_OK, new Intent().putExtra(TAG_VIDEO_ISSELECT, gIsSelected));
                finish();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags update the label. Progress 955 becomes 955 × 100 / 1000 = 95
            // seconds.
            tv_time_current.setText(GlobalParams.secToTime(seekBar.getProgress() * 100 / 1000));
        }
    }

    /**
     * gIsSBTracking holds while a finger is on the seek bar. gIsSBTracked holds from release until
     * the READY handler resumes playback, and blocks polling and play taps in that window.
     */
    private boolean gIsSBTracking = false;
    private boolean gIsSBTracked = false;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        GLog.d(TAG);
        gIsSBTracking = true;
        if (gHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        tv_time_current.setText(GlobalParams.secToTime(seekBar.getProgress() * 100 / 1000));
        GLog.d(TAG, "getPlayWhenReady:" + player.getPlayWhenReady());
        if (gPlayWhenReady) {
            gPlayWhenReady = false;
            player.setPlayWhenReady(gPlayWhenReady);
            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));//图片
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        GLog.d(TAG);
        // Disabled until the READY handler clears gIsSBTracked, so a second drag cannot start
        // before the first seek completes.
        seekBar.setEnabled(false);
        gIsSBTracking = false;
        gIsSBTracked = true;
        long pos = seekBar.getProgress() * 100;
        // A target within 2 s of the end is pulled back to 2 s before it, or to 0 for clips of 2 s
        // or less. For example, gTotal 60,000 and progress 595 give pos 59,500; the remaining 500
        // is ≤ 2,000, so pos becomes 58,000.
        if (gTotal - pos <= 2 * 1000) {
            if (gTotal <= 2 * 1000) {
                pos = 0;
            } else {
                pos = gTotal - 2 * 1000;
            }
        }
        tv_time_current.setText(GlobalParams.secToTime((int) pos / 1000));
        seekBar.setProgress((int) (pos / 100));
        // The seek is followed by BUFFERING and then READY; the tracked branch in
        // onPlayerStateChanged resumes playback.
        player.seekTo(pos);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GLog.d(TAG, "orientation:" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            isPortrait = false;
            changeLanscapeView();
            barsHidden();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            changePortraitView();
            barsShow();
        }
    }

    private boolean isPortrait = true;

    private void changeLanscapeView() {
    }

    private void changePortraitView() {
    }

    /**
     * Visibility changes first and the slide animation plays over it; barsHidden mirrors this with
     * the outgoing animations.
     */
    private void barsShow() {
        rl_top.setVisibility(View.VISIBLE);
        rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
        rl_controller.setVisibility(View.VISIBLE);
        rl_controller.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
    }

    private void barsHidden() {
        rl_top.setVisibility(View.GONE);
        rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
        rl_controller.setVisibility(View.GONE);
        rl_controller.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
    }

    private void unregusterBroadcastReceiver() {
        // Registration happens in onStart and unregistration in onStop. Clearing the field lets
        // the next onStart build a fresh receiver, and the null check prevents a second
        // unregister.
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        // The receiver is built only when the field is null, since unregistering in onStop clears
        // it.
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The payload is a JSON string in the "rtnMsg" extra with an integer "type".
                    // Unknown types are only logged; malformed JSON is printed and dropped.
                    String str = intent.getStringExtra("rtnMsg");//获取传过来的数据
                    try {
                        JSONObject obj = new JSONObject(str);
                        int type = obj.getInt("type");
                        switch (type) {
                            case W18Global.W18_TYPE_CONNECT_DEV_LOST://设备连接断开
                                GLog.d(TAG, "W18_TYPE_CONNECT_DEV_LOST");
                                // The receiver posts to gHandler instead of acting here; the
                                // handler does the toast, the release and the finish.
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST_CNT);
                                break;
                            case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS://更新tf卡
                                GLog.d(TAG, "W18_TYPE_UPDATE_TFCARD_STATUS");
                                gHandler.sendEmptyMessage(MSG_UPDATE_CARD_STATUS);
                                break;
                        }
                        GLog.d(TAG, str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        // Only this action reaches the receiver.
        filter.addAction("W18RTNMSG");
        // only broadcasts from this app are taken
        ContextCompat.registerReceiver(this, gBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);//"W18RTNMSG"必须和你在广播里设置的一样
    }
}
