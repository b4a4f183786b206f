/*
 * Shows the shared file list as a swipeable full-screen pager, with a top bar holding the current
 * file name and a select toggle, and a bottom bar holding a position counter. Callers fill the
 * static gListFile, gListFileSelected and gPathDirLocal before starting it. Each page change
 * updates gIndex and rebuilds the bars from the entry at that index. Toggling selection adds or
 * removes that entry in the shared selection list, so the caller sees the change. A broadcast
 * receiver and a Handler react to device loss, thumbnail results and card changes, and goBack
 * picks the next screen from the connection and card state.
 */
package com.mimevex.dv2.view.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.lanterel.api.DVCtrlApiV316_DY;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.LinkFragment;
import com.mimevex.dv2.view.file.viewpagerindicator.HackyViewPager;
import com.mimevex.dv2.view.preview.DYPreviewActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPhotoActivity extends Activity implements View.OnClickListener {

	private final String TAG = "ShowPhotoActivity";
	/**
	 * Intent extra key for the starting page; a missing extra starts at page 0.
	 */
	public static String TAG_INDEX = "index";
	/**
	 * Intent extra key that decides whether the select toggle is shown.
	 */
	public final static String TAG_SHOWSELECT = "photo_showselect";
	public static final int REQUEST_CODE_SHOW_PHOTO = 45059;
	public static final int RESULT_CODE_SHOW_PHOTO = 45060;

	private RelativeLayout rl_top;
	private Button btn_back;
	private TextView tv_photoname;
	private LinearLayout ll_select;
	private ImageView iv_select_img;
	private RelativeLayout rl_bottom;
	private TextView tv_indextxt;

	/**
	 * gName and gIsSelected describe the entry at gIndex and are recomputed by updateTopBar on
	 * every page change.
	 */
	private String gName = "";
	private boolean gIsShowSelected = false;
	private boolean gIsSelected = false;
	private int gIndex = 0;

	/**
	 * Static so the launching screen can hand over the lists without passing them in the intent;
	 * pager positions index straight into gListFile.
	 */
	public static JSONArray gListFile = null; // 相册文件列表
	public static List<JSONObject> gListFileSelected = null; // 相册选中文件列表
	public static String gPathDirLocal; // 本地文件夹

	private HackyViewPager gHackview;

	private ShowPhotoAdapter gAdapter;

	/**
	 * The exact object held at gListFile[gIndex]; the select toggle adds and removes this
	 * reference, and List.remove matches it through JSONObject's inherited Object.equals, so by
	 * reference.
	 */
	private JSONObject gIndexObj;

	private BroadcastReceiver gBroadcastReceiver; // 接收广播

	/**
	 * Passed back to DYFileDevActivity in goBack; stays empty when the extra is absent.
	 */
	private String gFileItem = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showphoto);
		// initView must run first because initData calls updateTopBar, which writes into the
		// views; initHackView comes last because it reads gIndex.
		initView();
		initData();
		initHackView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and released in onStop, so a pause and resume do not register it
		// twice. The unregister step nulls the field, so the next onStart builds a fresh receiver.
		registerBroadcastReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregusterBroadcastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		rl_top = (RelativeLayout) findViewById(R.id.top);

		btn_back = (Button) findViewById(R.id.back);
		btn_back.setOnClickListener(this);

		tv_photoname = (TextView) findViewById(R.id.photoname);

		ll_select = (LinearLayout) findViewById(R.id.cancel);
		ll_select.setOnClickListener(this);

		iv_select_img = (ImageView) findViewById(R.id.select_img);

		rl_bottom = (RelativeLayout) findViewById(R.id.bottom);

		tv_indextxt = (TextView) findViewById(R.id.indextxt);
	}

	private void initData() {
		Intent mIntent = getIntent();
		gIndex = mIntent.getIntExtra(TAG_INDEX, 0);
		gIsShowSelected = mIntent.getBooleanExtra(TAG_SHOWSELECT, false);
		if (mIntent != null && mIntent.hasExtra("file_item")) {
			gFileItem = mIntent.getStringExtra("file_item");
			GLog.d(TAG, "gFileItem :" + gFileItem);
		}
		updateTopBar(); // 更新top状态条
	}

	private void updateTopBar() {
		// Only runs when the index is in range and both lists exist; otherwise the bars keep their
		// previous content.
		if (gListFile != null && gListFile.length() > gIndex && gListFileSelected != null) {
			// 更新tag
			try {
				gIndexObj = (JSONObject) gListFile.get(gIndex);
				gName = gIndexObj.getString("name");
				// Selection is decided by matching the name, not the object.
				gIsSelected = isIngListFileSelected(gName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If reading the entry threw, gName still holds the previous page's name.
			tv_photoname.setText(gName);

			// 更新rl_bottom txt
			tv_indextxt.setText((gIndex + 1) + " / " + gListFile.length());

			// 更新select == 选中
			updateSelectView();
		}
	}

	private void updateSelectView() {
		// 更新select
		iv_select_img.setImageResource(gIsSelected ? R.drawable.dy_file_item_selected : R.drawable.dy_file_item_not_selected);
		// The toggle only appears when the screen was opened with the select extra set to true.
		if (gIsShowSelected) {
			ll_select.setVisibility(View.VISIBLE);
		} else {
			ll_select.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear scan by "name"; returns false for a null or empty list, and also when an entry
	 * without "name" throws before a match is found.
	 */
	private boolean isIngListFileSelected(String s) {
		if (gListFileSelected != null && gListFileSelected.size() > 0) {
			try {
				for (int i = 0; i < gListFileSelected.size(); i++) {
					if (gListFileSelected.get(i).getString("name").equals(s)) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private void initHackView() {
		gHackview = (HackyViewPager) findViewById(R.id.hackview);
		gAdapter = new ShowPhotoAdapter(ShowPhotoActivity.this);
		// The adapter gets the same static array, so pager position i and gListFile index i are
		// the same entry.
		gAdapter.setgListFile(gListFile);
		gAdapter.setgPathDirLocal(gPathDirLocal);
		gAdapter.setgShowPhotoAdapterListener(gShowPhotoAdapterListener);
		gHackview.setAdapter(gAdapter);
		// Set after setAdapter so the pager opens on the requested entry.
		gHackview.setCurrentItem(gIndex);
		gHackview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				GLog.d(TAG, "i:" + i);
				gIndex = i;
				updateTopBar(); // 更新top状态条
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			goBack();
			break;
		case R.id.cancel:
			// Flips the state read by the last updateTopBar and updates the shared list to match.
			gIsSelected = !gIsSelected;
			if (gIsSelected) {
				gListFileSelected.add(gIndexObj);
			} else {
				gListFileSelected.remove(gIndexObj);
			}
			updateSelectView();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through goBack, which chooses the next screen, instead of only finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 竖屏
	private boolean isPortrait = true; 
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides both bars for a full-screen image, and taps then toggle them; portrait
		// always shows them again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			isPortrait = false;
			changeLanscapeView();
			barsHidden();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
			changePortraitView();
			barsShow();
		}
	}

	private void changeLanscapeView() {
	}

	private void changePortraitView() {
	}

	/**
	 * Visibility is set before the slide-in animation starts, so the bars animate in from their
	 * own edges.
	 */
	private void barsShow() {
		rl_top.setVisibility(View.VISIBLE);
		rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
		rl_bottom.setVisibility(View.VISIBLE);
		rl_bottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
	}

	private void barsHidden() {
		rl_top.setVisibility(View.GONE);
		rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
		rl_bottom.setVisibility(View.GONE);
		rl_bottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
	}

	private void goBack()
	{
		// Without a device connection the screen just closes.
		if (!W18DVToolApi.isDeviceConnected()) {
			finish();
			return;
		}
		
		// A total card size of zero or less is taken as no card, so it returns to the preview
		// screen with a notice instead of the file list.
		if (((DVCtrlApiV316_DY) W18DVToolApi.getDVCtrl()).getTFCardSizeTotal() <= 0) {
			ToastUtil.showToast(ShowPhotoActivity.this, ShowPhotoActivity.this.getResources().getString(R.string.tfcard_pluginout));
			Intent mIntent = new Intent(ShowPhotoActivity.this, DYPreviewActivity.class);
			startActivity(mIntent);
			finish();
		} else {

			// With a card present it reopens the device file list, handing back the file_item
			// extra it was given.
			Intent mIntent = new Intent(ShowPhotoActivity.this, DYFileDevActivity.class);
			mIntent.putExtra("file_item", gFileItem);
			startActivity(mIntent);
			ShowPhotoActivity.this.finish();
		}
	}

	/**
	 * Receives page taps and video-button clicks from the adapter; taps only act in landscape.
	 */
	private ShowPhotoAdapter.ShowPhotoAdapterListener gShowPhotoAdapterListener = new ShowPhotoAdapter.ShowPhotoAdapterListener() {

		@Override
		public void onTapScreen() {
			GLog.d(TAG, "index:" + gIndex);
			if (!isPortrait) {
				// 横屏 处理显示隐藏本地条
				GLog.d(TAG, "click photoview");
				if (rl_top.getVisibility() == View.GONE) {
					barsShow(); 
				} else {
					barsHidden();
				}
			}
		}

		@Override
		public void onClickVideoBtn() {
			GLog.d(TAG, "index:" + gIndex);
			// If "url" is missing the exception is caught and the intent carries a null path.
			String mPlayUrl = null;
			try {
				mPlayUrl = gIndexObj.getString("url");
				gIndexObj.getString("url_sec_video");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent videoIntent = new Intent();
			videoIntent.putExtra("video_path", mPlayUrl);
			videoIntent.putExtra("video_showselect", false);
			videoIntent.putExtra("video_isselect", false);
			videoIntent.putExtra("video_name", gName);
			videoIntent.setClass(ShowPhotoActivity.this, PlayVideoActivity.class);
			// The request code is matched in onActivityResult.
			startActivityForResult(videoIntent, PlayVideoActivity.REQUEST_CODE_PLAY_VIDEO);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GLog.d(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
		// A lost connection opens the link screen. A removed card posts MSG_GO_BACK, so goBack runs
		// after this callback returns.
		if (requestCode == PlayVideoActivity.REQUEST_CODE_PLAY_VIDEO) { 
			if (resultCode == PlayVideoActivity.RESULT_CODE_PLAY_VIDEO_LOST_CNT) {
				// 跳转到预览页面（解绑）
				Intent mIntent = new Intent(ShowPhotoActivity.this, LinkFragment.class);
				startActivity(mIntent);
				finish();
			} else if (resultCode == PlayVideoActivity.RESULT_CODE_PLAY_VIDEO_CARD_REMOVE) {
				mHandler.sendEmptyMessage(MSG_GO_BACK);
			}
		} 
	}

	// 接收广播
	private void registerBroadcastReceiver() {
		// 声明广播接收器
		if (gBroadcastReceiver == null) {
			// Each broadcast carries a JSON string under "rtnMsg", and its "type" field selects
			// the action; types not listed are ignored.
			gBroadcastReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					// 广播接收器内容
					String mRtnMsg = intent.getStringExtra("rtnMsg");
					try {
						JSONObject mObj = new JSONObject(mRtnMsg);
						int mType = mObj.getInt("type");
						switch (mType) {
						case W18Global.W18_TYPE_CONNECT_DEV_LOST: // 设备断开连接（设备断电）
							GLog.d(TAG, "W18_TYPE_CONNECT_DEV_LOST");
							ToastUtil.showToast(ShowPhotoActivity.this, ShowPhotoActivity.this.getResources().getString(R.string.device_lost));
							Intent mIntent = new Intent(ShowPhotoActivity.this, LinkFragment.class);
							startActivity(mIntent);
							finish();
							break;
						case W18Global.W18_TYPE_REFRESH_FILE_THUMB:
							// 文件扩展信息（文件描述信息）
							String mExtName = mObj.getString("name");
							String mExtThumbUrl = mObj.getString("thumburl");
							// Only results whose thumbnail URL contains "640x360" are kept, which
							// matches the size the adapter asks for.
							if (mExtThumbUrl.contains("640x360")) {
								GLog.d(TAG, "addFileExt-" + mExtName + " " + mExtThumbUrl);
								// Hands the result to the adapter, which stores it and rebuilds
								// its pages so the thumbnail appears.
								gAdapter.addFileExt(mExtName, mObj);
							}
							break;
						case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS:
							GLog.d(TAG, "W18_TYPE_UPDATE_TFCARD_STATUS");
							// Posted rather than called directly, so goBack runs after onReceive
							// returns and re-reads the card size to pick its target.
							mHandler.sendEmptyMessage(MSG_GO_BACK);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		}

		// 实例化过滤器
		IntentFilter intentFilter = new IntentFilter();
		// 添加过滤的Action值
		intentFilter.addAction("W18RTNMSG");
		// 注册广播接收器: only broadcasts from this app are taken
		ContextCompat.registerReceiver(this, gBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	// 取消广播接收器
	private void unregusterBroadcastReceiver() {
		if (gBroadcastReceiver != null) {
			// Nulling the field lets registerBroadcastReceiver build a fresh receiver on the next
			// onStart.
			unregisterReceiver(gBroadcastReceiver);
			gBroadcastReceiver = null;
		}
	}

	private final int MSG_GO_BACK = 40961;

	// Message
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Created while the activity is built on the main thread, so goBack runs on the UI thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_GO_BACK:
				goBack();
				break;
			}
		}
	};
}
