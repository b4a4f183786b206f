/*
 * Runs the connect button: one press starts a device search, shows a non-cancelable loading dialog
 * and arms a 15-second timeout on gHandler. Results come back through recvBrocast, which the host
 * activity's receiver calls. Failure and search-timeout messages become an immediate timeout. On
 * the first device-status update of an attempt, it stores version and storage text in
 * SettingsFragment's static fields before posting success. The handler then clears the pending
 * timeout, closes the loading dialog and clears isConnecting, and either opens the preview screen
 * or shows a dialog that leads to the system Wi-Fi settings.
 */
package com.mimevex.dv2.view.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lanterel.api.DVCtrlApiV316_DY;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.preview.DYPreviewActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "LinkFragment";

    private View view;

    private Button btn_connect;

    private ConnectMainFragmentActivity activity;

    LoadingDialog dialog;

    ConfirmDialog overTmConfirmDialog;

    private boolean isConnecting = false;//是否已经开始连接

    private final int MSG_CNT_SUCC = 0xa001;   // 连接成功
    private final int MSG_CNT_OVERTIME = 0xa002;   // 连接超时

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A pending timeout or success would reach a fragment no longer attached: both are dropped,
     * with the loading dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        gHandler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. Later calls return the same instance after detaching
        // it from its old parent, because adding a view that still has a parent throws
        // IllegalStateException.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_link, container, false);
            activity = (ConnectMainFragmentActivity) getActivity();
            btn_connect = (Button) view.findViewById(R.id.btn_connect);
            btn_connect.setOnClickListener(this);
            GLog.d(TAG, "activity:" + activity + " context:" + getContext());
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null){
            parent.removeView(view);
        }

        return view;
    }

    private void onClickConnect() {
        GLog.d(TAG);
        // A second press during an attempt is ignored until one of the handler's branches clears
        // the flag.
        if (isConnecting) {
            return ;
        }
        isConnecting = true;
        // Reset here so that the first device-status broadcast of this attempt is handled again in
        // recvBrocast.
        isCntSucc = false;
        showLoadingDialog();
        W18DVToolApi.searchDevice();
        // This delayed message ends the attempt if no result arrives; a success or an early
        // timeout handled before it removes it from the queue.
        gHandler.sendEmptyMessageDelayed(MSG_CNT_OVERTIME, 15*1000);
    }

    private void showLoadingDialog(){
        if(dialog==null){
            dialog = new LoadingDialog(activity, R.style.normal_dialog);
            // Not cancelable, so the user cannot close it; only the handler branches or onDestroy
            // dismiss it.
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    private void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showOverTmDialog(){
        // Rebuilt for each show after a dismiss, because dismissOverTmDialog nulls the field. Both
        // buttons close it, and confirm first opens the system Wi-Fi settings.
        if(overTmConfirmDialog ==null){
            overTmConfirmDialog = new ConfirmDialog(activity, R.style.normal_dialog);
            overTmConfirmDialog.setCancelable(true);
            overTmConfirmDialog.setTitleTxt(getResources().getString(R.string.tips));
            overTmConfirmDialog.setContentTxt(getResources().getString(R.string.connect_overtime));
            overTmConfirmDialog.setConfirmText(getResources().getString(R.string.confirm));
            overTmConfirmDialog.setCancelText(getResources().getString(R.string.cancel));
            overTmConfirmDialog.cancelOnClickListener(new View.OnClickListener() { //取消
                @Override
                public void onClick(View v) {
                    dismissOverTmDialog();
                }
            });
            overTmConfirmDialog.confirmOnClickListener(new View.OnClickListener() { //确认
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    dismissOverTmDialog();
                }
            });
        }
        overTmConfirmDialog.show();
    }

    private void dismissOverTmDialog(){
        if(overTmConfirmDialog !=null){
            overTmConfirmDialog.dismiss();
            overTmConfirmDialog = null;
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Every state change of an attempt happens in handleMessage on that thread.
     */
    Handler gHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_CNT_SUCC:
                    // Removing the pending 15-second timeout keeps the over-time dialog from
                    // appearing after a success.
                    if (gHandler.hasMessages(MSG_CNT_OVERTIME)) {
                        gHandler.removeMessages(MSG_CNT_OVERTIME);
                    }
                    ToastUtil.showToast(activity, getResources().getString(R.string.connect_success));
                    dismissLoadingDialog();
                    isConnecting = false;
                    goPreviewActivity();
                    break;
                case MSG_CNT_OVERTIME:
                    // When the timeout was posted early by recvBrocast, this removes the
                    // still-queued delayed one so it does not fire a second time.
                    if (gHandler.hasMessages(MSG_CNT_OVERTIME)) {
                        gHandler.removeMessages(MSG_CNT_OVERTIME);
                    }
                    dismissLoadingDialog();
                    showOverTmDialog();
                    isConnecting = false;
                    break;
            }
        }
    };

    //命令执行结果返回的广播，
    public void recvBrocast(String rtnMsg) {
        try {
            JSONObject recvBrocastJson = new JSONObject(rtnMsg);
            // Types other than the three below are ignored. Text that is not JSON or has no "type"
            // ends in the catch with only a stack trace.
            int recvType = recvBrocastJson.getInt("type");
            if (recvType == W18Global.W18_TYPE_CONNECT_DEV_FAIL) {
                gHandler.sendEmptyMessage(MSG_CNT_OVERTIME); // 连接视频超时
            } else if (recvType == W18Global.W18_TYPE_SEARCH_OVERTIME) {
                gHandler.sendEmptyMessage(MSG_CNT_OVERTIME); // 连接视频超时
            } else if (recvType == W18Global.W18_TYPE_UPDATE_DEVICE_STATUS) {  //设备的视频socket连接成功之后
                // Several status updates can arrive for one connection; only the first of each
                // attempt reads device data and posts success.
                if (isCntSucc) {
                    return ;
                }
                isCntSucc = true;
                JSONObject devInfos = W18DVToolApi.getDevInfos();
                String productType = (String) devInfos.get("producttype");
                String softwareVersion = (String) devInfos.get("softwareversion");
                String devType = (String) devInfos.get("devType");

                // For any other device type the device is disconnected and nothing is posted here.
                // The attempt then ends when a later failure message or the armed timeout reaches
                // the handler.
                if (!devType.equals("V316")) {
                    ToastUtil.showToast(activity, getContext().getString(R.string.connect_overtime));
                    W18DVToolApi.disConnectDevice();
                    return;
                }

                // Rebuilt from empty each time: product "X" and software "Y" give "X_Y", product
                // "X" alone gives "X_", and software "Y" alone gives "Y".
                SettingsFragment.G_HARDWARE_VERSION = "";
                if (!productType.equals("")) {
                    SettingsFragment.G_HARDWARE_VERSION += productType + "_";
                }
                if (!softwareVersion.equals("")) {
                    SettingsFragment.G_HARDWARE_VERSION += softwareVersion;
                }

                DVCtrlApiV316_DY dvctrl = (DVCtrlApiV316_DY)W18DVToolApi.getDVCtrl();
                long leftTFSize = dvctrl.getTFCardSizeLeft();
                long allTFSize = dvctrl.getTFCardSizeTotal();
                SettingsFragment.G_LEFT_STORAGE = "0G/0G";
                // A total of zero or less keeps "0G/0G". Otherwise the text is the left size over
                // the total size, each formatted by fileSizeLongToString.
                if (allTFSize <= 0) {
                    SettingsFragment.G_LEFT_STORAGE = "0G/0G";
                } else {
                    SettingsFragment.G_LEFT_STORAGE = GlobalParams.fileSizeLongToString(leftTFSize)
                            +"/"+ GlobalParams.fileSizeLongToString(allTFSize);
                }

                gHandler.sendEmptyMessage(MSG_CNT_SUCC);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Set once an attempt has posted success, so later status updates are skipped until the next
     * press resets it.
     */
    private boolean isCntSucc = false;  // 视频连接是否成功

    //跳转到预览界面
    private void goPreviewActivity(){
        startActivity(new Intent(activity, DYPreviewActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect: onClickConnect(); break;
        }
    }
}
