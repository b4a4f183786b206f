/*
 * Shows the device's settings as one list and lets the user change them through dialogs that call
 * the DVCtrlApiV316_DY controller. onCreate flattens groups 0, 4 and, when present, 8 of
 * W18DVToolApi.getAllSetData() into the adapter and adds one local push-stream entry. A tap goes
 * to onItemClickOption, which routes by tag and then by item type to a selection, text,
 * multi-field or confirm dialog; their confirm handlers check the input and call the controller.
 * Long operations show a loading dialog that gHandler closes after a refresh message or a
 * ten-second timeout. Between onStart and onStop a receiver turns "W18RTNMSG" broadcasts into
 * handler messages that refresh the list or close the screen.
 */
package com.mimevex.dv2.view.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanterel.api.DVCtrlApiV316_DY;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.preview.DYPreviewActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;
import com.mimevex.dv2.widget.SetMultiTxtDialog;
import com.mimevex.dv2.widget.SetPageParamSelectDialog;
import com.mimevex.dv2.widget.SetTextDialog;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYSettingActivity extends Activity implements View.OnClickListener {
    private final String TAG = "DYSettingActivity";
    /**
     * Written by showSetTxtDialog only for the device-id tag, and read by checkDeviceID to build
     * its length regex; it stays 0 until that dialog has been opened once.
     */
    private int gLenOfDeviceId = 0;
    Button btn_back;
    ListView lst_setting;
    DYSettingListAdapter adapter;
    /**
     * Set in onCreate by casting W18DVToolApi.getDVCtrl(), so the current controller must be a
     * DVCtrlApiV316_DY or the cast throws ClassCastException; every setting read and write on this
     * screen goes through it.
     */
    DVCtrlApiV316_DY ctrl;

    /**
     * The dialog fields below each hold at most one instance: every show method dismisses and
     * drops a previous one before building a new one, and the dismiss methods null the field so a
     * closed dialog is never reused.
     */
    SetPageParamSelectDialog gSetParamDialog;
    SetTextDialog gSetTextDialog;
    SetMultiTxtDialog gSetMultiTxtDialog;
    LoadingDialog dialog;
    ConfirmDialog gDialogConfirmFormat, gDialogConfirmReset;
    /**
     * Tag of the one entry built locally rather than taken from the device data; onItemClickOption
     * tests for it before reading "type", so the entry's W18_TYPE_SET_ITEM type never decides its
     * handling.
     */
    public static final String TAG_SETPUSHSTERAMINFO = "pushstreaminfo";
    /**
     * Message codes for gHandler; MSG_LOADING_DISMISS also serves as the delayed timeout that
     * showLoadingDialog posts.
     */
    private final int MSG_UPDATE_LIST = 0xA001;
    private final int MSG_LOADING_SHOW = 0xA004;
    private final int MSG_LOADING_DISMISS = 0xA005;
    private final int MSG_DEVICE_LOST = 0xA006;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        lst_setting = findViewById(R.id.lst_settings);
        // Only groups 0, 4 and 8 are copied, in that order, into one flat list. If getAllSetData
        // has fewer than five entries, get(4) throws JSONException, which is caught below, so the
        // list keeps what was copied before the failure.
        JSONArray jsArr = W18DVToolApi.getAllSetData();
        JSONArray jsArrSet = new JSONArray();
        ctrl = (DVCtrlApiV316_DY) W18DVToolApi.getDVCtrl();
        try {
            // The instanceof test skips a group that is not an array rather than letting the cast
            // fail.
            if (jsArr.get(0) instanceof JSONArray) {
                JSONArray items = (JSONArray)jsArr.get(0);
                for (int i=0; i<items.length(); i++) {
                    jsArrSet.put(items.get(i));
                }
            }
            if (jsArr.get(4) instanceof JSONArray) {
                JSONArray items = (JSONArray)jsArr.get(4);
                for (int i=0; i<items.length(); i++) {
                    jsArrSet.put(items.get(i));
                }
            }
            // Group 8 is read only when the data has at least nine entries, so shorter data simply
            // gives a list without it.
            if (jsArr.length() >= 9) {
                JSONArray items = (JSONArray)jsArr.get(8);
                for (int i=0; i<items.length(); i++) {
                    jsArrSet.put(items.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The push-stream entry is appended after all device groups with an empty "values" array,
        // and its name comes from app resources rather than from the device.
        JSONObject itemSetPushStreamInfo = new JSONObject();
        try {
            itemSetPushStreamInfo.put("tag", TAG_SETPUSHSTERAMINFO);
            itemSetPushStreamInfo.put("name", getResources().getString(R.string.pushstreaminfo));
            itemSetPushStreamInfo.put("type", W18Global.W18_TYPE_SET_ITEM);
            itemSetPushStreamInfo.put("values", new JSONArray());
            jsArrSet.put(itemSetPushStreamInfo);

            // The push-stream entry was just appended, so the list holds at least one element here
            // and both get calls have something to read.
            GLog.d(TAG,"----> 0 :"+jsArrSet.get(0));
            GLog.d(TAG,"----> last :"+jsArrSet.get(jsArrSet.length()-1));
        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(TAG, "itemSetPushStreamInfo create error!!!");
        }

        // Adapter positions match jsArrSet indices one to one, which is what onItemClickOption
        // relies on when it reads the clicked item by position.
        adapter = new DYSettingListAdapter(this, jsArrSet);
        lst_setting.setAdapter(adapter);
        lst_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GLog.d(TAG, "onItemClick position:" + position);
                onItemClickOption(position);
            }
        });
        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText(getVersioName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart and removal to onStop, so broadcasts are handled only
        // while the screen is visible.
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

    /**
     * Back returns to the preview screen and finishes this one, and super is not called for that
     * key, so the default back handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(DYSettingActivity.this,DYPreviewActivity.class));
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            startActivity(new Intent(DYSettingActivity.this,DYPreviewActivity.class));
            finish();
        }
    }

    /**
     * Tag-specific branches run first and return, so those items are handled whatever their
     * "type"; only the remaining tags reach the type checks. For example, tag "reset" always opens
     * the reset confirmation. A missing "name", "values" or "tag" throws JSONException, which is
     * logged, and the click does nothing.
     */
    private void onItemClickOption(int position) {
        String name;
        int type = 0;
        JSONArray values;
        String tag;
        int curVal = 0;
        try {
            JSONObject obj = (JSONObject) adapter.getItem(position);
            name = obj.getString("name");
            // "values" is read before any tag test, so an item without it does nothing even for
            // tag-only actions such as reset or format.
            values = obj.getJSONArray("values");
            tag = obj.getString("tag");
            if (tag.equals("tfcard_info")) {
                return;
            }
            if (tag.equals("date_time") ||tag.equals("ml_device_time_config") ) {
                // The success toast is shown right after the call, without waiting for any reply
                // from the device.
                ctrl.syncDeviceTime();
                ToastUtil.showToast(this, getResources().getString(R.string.set_success));
                return;
            }
            if (tag.equals("format") || tag.equals("ml_device_format")) {
                // Formatting is offered only when the reported total card size is above zero; zero
                // or a negative size gets the no-card toast.
                long totalSize = ctrl.getTFCardSizeTotal();
                if (totalSize > 0) {
                    showConfirmFormatDialog();
                } else {
                    ToastUtil.showToast(this, getResources().getString(R.string.tfcard_notexist));
                }
                return;
            }
            if (tag.equals("reset") || tag.equals("ml_device_resetfactory")) {
                showConfirmResetDialog();
                return;
            }

            // The three device-info tags share one text dialog; each pairs its current value read
            // from ctrl with its own rule hint.
            if (tag.equals("ml_device_deviceinfo_unit_name") || tag.equals("ml_device_deviceinfo_device_id") || tag.equals("ml_device_deviceinfo_police_num")) {
                String content = "";
                String hint = "";
                if (tag.equals("ml_device_deviceinfo_unit_name")) {
                    content = ctrl.getUnitName();
                    hint = getResources().getString(R.string.rule_unitname);
                } else if (tag.equals("ml_device_deviceinfo_device_id")) {
                    content = ctrl.getDeviceID();
                    hint = getResources().getString(R.string.rule_deviceid);
                } else if (tag.equals("ml_device_deviceinfo_police_num")) {
                    content = ctrl.getPoliceNum();
                    hint = getResources().getString(R.string.rule_policenum);
                }
                showSetTxtDialog(name, content, hint, tag);
                return;
            }
            if (tag.equals(TAG_SETPUSHSTERAMINFO)) {
                showSetMultiTxtDialog();
                return;
            }

            type = obj.getInt("type");
            // For list and on/off items the current value from getSetValue becomes the preselected
            // index; a negative value means the device does not support the setting, so no dialog
            // opens.
            if (type == W18Global.W18_TYPE_SET_LIST) {
                curVal = ctrl.getSetValue(tag);
                if (curVal < 0) {
                    ToastUtil.showToast(this, getResources().getString(R.string.device_not_support));
                } else {
                    showSetParamDialog(name, tag, values, curVal);
                }
            } else if (type == W18Global.W18_TYPE_SET_ONOFF) {
                // On/off items ignore their own "values" and use this fixed pair, so index 0 means
                // Off and 1 means On.
                JSONArray on_off = new JSONArray();
                on_off.put("Off");
                on_off.put("On");
                curVal = ctrl.getSetValue(tag);
                if (curVal < 0) {
                    ToastUtil.showToast(this, getResources().getString(R.string.device_not_support));
                } else {
                    showSetParamDialog(name, tag, on_off, curVal);
                }
            } else if (type == W18Global.W18_TYPE_SET_ITEM) {
                // SET_ITEM entries do nothing, and any other type falls through without action.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh selection dialog on each call; its callback closes the dialog first and then
     * hands the tag and chosen index to reqParamSet.
     */
    private void showSetParamDialog(String title, String tag, JSONArray values, int curVal) {
        if (gSetParamDialog != null) {
            if (gSetParamDialog.isShowing()) {
                gSetParamDialog.dismiss();
            }
            gSetParamDialog = null;
        }
        gSetParamDialog = new SetPageParamSelectDialog(this, R.style.normal_dialog);
        gSetParamDialog.setTitleText(title);
        gSetParamDialog.setTag(tag);
        gSetParamDialog.setLstParams(values);
        gSetParamDialog.setIndexSelected(curVal);
        gSetParamDialog.setSetPageParamSelectCallback(new SetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String tag, int index) {
                dismissSetParamDialog();
                reqParamSet(tag, index);
            }
        });
        gSetParamDialog.show();
    }

    private void dismissSetParamDialog() {
        if (gSetParamDialog != null) {
            if (gSetParamDialog.isShowing()) {
                gSetParamDialog.dismiss();
            }
            gSetParamDialog = null;
        }
    }

    private void showSetTxtDialog(String title, String content, String hint, String tag) {
        if (gSetTextDialog != null) {
            if (gSetTextDialog.isShowing()) {
                gSetTextDialog.dismiss();
            }
            gSetTextDialog = null;
        }
        gSetTextDialog = new SetTextDialog(this, R.style.normal_dialog);
        gSetTextDialog.setTitleTxt(title);
        gSetTextDialog.setHintTxt(hint);
        gSetTextDialog.setContentTxt(content);
        // Only the device-id dialog shows a prefix, read from getDevInfos() under "producttype".
        if (tag.equals("ml_device_deviceinfo_device_id")) {
            gSetTextDialog.setPrefixVisiable(true);
            String prefix = "";
            try {
                // Any failure here, including a failed cast, is swallowed, and the prefix stays
                // empty.
                prefix = (String) W18DVToolApi.getDevInfos().get("producttype");
            } catch (Exception e) {
            }
            gSetTextDialog.setPrefixContent(prefix);
            gSetTextDialog.setContentTxt(content);
            // the new device id must keep the length of the current one
            gLenOfDeviceId = content.length();
            // The required length is appended to the hint; for a current id of "ABC123" the hint
            // ends in " 6".
            gSetTextDialog.setHintTxt(hint + " " + gLenOfDeviceId);
        }

        gSetTextDialog.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check used depends on the tag captured from the method parameter. Only a
                // passing value closes the dialog and is sent to the device; on failure the dialog
                // stays open with the typed text and a format-error toast.
                String curSettingTxt = gSetTextDialog.getContentTxt();
                boolean ismatch = false;
                if (tag.equals("ml_device_deviceinfo_unit_name")) {
                    ismatch = checkUnitName(curSettingTxt);
                } else if (tag.equals("ml_device_deviceinfo_device_id")) {
                    ismatch = checkDeviceID(curSettingTxt);
                } else if (tag.equals("ml_device_deviceinfo_police_num")) {
                    ismatch = checkPoliceNum(curSettingTxt);
                }
                if (ismatch) {
                    dismissSetTxtDialog();
                    if (tag.equals("ml_device_deviceinfo_unit_name")) {
                        ctrl.setUnitName(curSettingTxt);
                    } else if (tag.equals("ml_device_deviceinfo_device_id")) {
                        ctrl.setDeviceID(curSettingTxt);
                    } else if (tag.equals("ml_device_deviceinfo_police_num")) {
                        ctrl.setPoliceNum(curSettingTxt);
                    }
                    ToastUtil.showToast(DYSettingActivity.this, getResources().getString(R.string.set_success));
                } else {
                    ToastUtil.showToast(DYSettingActivity.this, getResources().getString(R.string.format_error));
                }
            }
        });

        gSetTextDialog.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSetTxtDialog();
            }
        });
        gSetTextDialog.show();
    }

    private void dismissSetTxtDialog() {
        if (gSetTextDialog != null) {
            if (gSetTextDialog.isShowing()) {
                gSetTextDialog.dismiss();
            }
            gSetTextDialog = null;
        }
    }

    /**
     * The three fields start empty on each open, and the device's current push-stream values are
     * never read into them.
     */
    private void showSetMultiTxtDialog() {
        if (gSetMultiTxtDialog != null) {
            if (gSetMultiTxtDialog.isShowing()) {
                gSetMultiTxtDialog.dismiss();
            }
            gSetMultiTxtDialog = null;
        }
        gSetMultiTxtDialog = new SetMultiTxtDialog(this, R.style.normal_dialog);
        gSetMultiTxtDialog.setTitleTxt(getResources().getString(R.string.pushstreaminfo));
        String strTitle = "";
        String strHint = "";
        strTitle = "* "+getResources().getString(R.string.pushstreaminfo_ssid);
        strHint = getResources().getString(R.string.pushstreaminfo_ssid_hint);
        gSetMultiTxtDialog.setPrefixContent1(strTitle);
        gSetMultiTxtDialog.setHintTxt1(strHint);
        gSetMultiTxtDialog.setContentTxt1("");
        strTitle = "* "+getResources().getString(R.string.pushstreaminfo_pwd);
        strHint = getResources().getString(R.string.pushstreaminfo_pwd_hint);
        gSetMultiTxtDialog.setPrefixContent2(strTitle);
        gSetMultiTxtDialog.setHintTxt2(strHint);
        gSetMultiTxtDialog.setContentTxt2("");
        strTitle = "* "+getResources().getString(R.string.pushstreaminfo_url);
        strHint = getResources().getString(R.string.pushstreaminfo_url_hint);
        gSetMultiTxtDialog.setPrefixContent3(strTitle);
        gSetMultiTxtDialog.setHintTxt3(strHint);
        gSetMultiTxtDialog.setContentTxt3("");

        gSetMultiTxtDialog.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSetMultiTxtDialog();
            }
        });

        // Fields are checked in the order SSID, password, URL, and the first failure stops with a
        // toast naming that field while the dialog stays open.
        gSetMultiTxtDialog.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = gSetMultiTxtDialog.getContentTxt1();
                String pwd = gSetMultiTxtDialog.getContentTxt2();
                String url = gSetMultiTxtDialog.getContentTxt3();
                // The password is masked in the log while the SSID and URL are written in full.
                GLog.d(TAG, "gSetMultiTxtDialog.confirmOnClickListener ssid:"+ssid+" pwd:***"+" url:"+url);
                if (!checkSSID(ssid)) {
                    ToastUtil.showToast(DYSettingActivity.this, getResources().getString(R.string.pushstreaminfo_ssid)+", "+getResources().getString(R.string.format_error));
                    return;
                }
                if (!checkPassword(pwd)) {
                    ToastUtil.showToast(DYSettingActivity.this, getResources().getString(R.string.pushstreaminfo_pwd)+", "+getResources().getString(R.string.format_error));
                    return;
                }
                if (!checkUrl(url)) {
                    ToastUtil.showToast(DYSettingActivity.this, getResources().getString(R.string.pushstreaminfo_url)+", "+getResources().getString(R.string.format_error));
                    return;
                }
                ctrl.setPushStreamInfo(ssid, pwd, url);
                // No success toast is shown here; the loading dialog stays until a refresh
                // broadcast arrives or its timeout fires.
                showLoadingDialog();
                dismissSetMultiTxtDialog();
            }
        });

        gSetMultiTxtDialog.show();
    }

    private void dismissSetMultiTxtDialog() {
        if (gSetMultiTxtDialog != null) {
            if (gSetMultiTxtDialog.isShowing()) {
                gSetMultiTxtDialog.dismiss();
            }
            gSetMultiTxtDialog = null;
        }
    }

    /**
     * Accepts 1 to 32 characters, each inside U+4E00 to U+9FA5 (the CJK Unified Ideographs block);
     * any Latin letter or digit, or an empty string, fails.
     */
    private boolean checkUnitName(String unitname) {
        GLog.d(TAG, "checkUnitName() unitname:"+unitname+" len:"+unitname.length());
        boolean result = Pattern.matches("^[\\u4e00-\\u9fa5]{1,32}$", unitname);
        GLog.d(TAG, "checkUnitName() unitname:"+unitname+" len:"+unitname.length()+" ismatch:"+result);
        return result;
    }
    private boolean checkDeviceID(String deviceId) {
        GLog.d(TAG, "checkDeviceId() deviceid:"+deviceId+" len:"+deviceId.length());
        // The pattern is built from gLenOfDeviceId, so a stored length of 6 gives "^.{6}$" and
        // requires exactly six characters other than line terminators; a stored 0 lets only the
        // empty string pass.
        boolean result = Pattern.matches("^.{"+gLenOfDeviceId+"}$", deviceId);
        GLog.d(TAG, "checkDeviceId() deviceid:"+deviceId+" len:"+deviceId.length()+" ismatch:"+result);
        return result;
    }
    private boolean checkPoliceNum(String policeNum) {
        GLog.d(TAG, "checkPoliceNum() policeNum:"+policeNum+" len:"+policeNum.length());
        // Exactly six characters of any kind other than line terminators are accepted.
        boolean result = Pattern.matches("^.{6}$", policeNum);
        GLog.d(TAG, "checkPoliceNum() unitname:"+policeNum+" len:"+policeNum.length()+" ismatch:"+result);
        return result;
    }

    private boolean checkSSID(String ssid) {
        GLog.d(TAG, "checkSSID() ssid:"+ssid);
        boolean result = false;
        // Only null and the empty string fail, so a value of spaces alone passes.
        if (ssid != null && !"".equals(ssid)){
            result = true;
        }
        return result;
    }
    private boolean checkPassword(String password) {
        GLog.d(TAG, "checkPassword()");
        // At least eight characters: "abcdefg" (7) fails and "abcdefgh" passes.
        boolean result = Pattern.matches("^.{8,}$",password);
        GLog.d(TAG, "checkPassword() password: ismatch:"+result);
        return result;
    }

    private boolean checkUrl(String url) {
        GLog.d(TAG, "checkUrl() url:"+url);
        boolean result = false;
        // Like the SSID check, only null and empty fail; the URL's format is not examined.
        if (url != null && !"".equals(url)) {
            result = true;
        }
        return result;
    }

    /**
     * "ml_device_wireless" is handled separately: only index 0 sends setWifiOff, after the loading
     * dialog appears, and any other index returns without a device call. Every other tag goes
     * through setSetValue.
     */
    private void reqParamSet(String tag, int index) {
        if (tag.equals("ml_device_wireless")) {
            if (index == 0) {
                showLoadingDialog();
                ctrl.setWifiOff();
            }
            return;
        }
        showLoadingDialog();
        ctrl.setSetValue(tag, index);
        // The success toast appears as soon as the request is sent, while the loading dialog stays
        // up until a refresh message or the timeout.
        ToastUtil.showToast(this, getResources().getString(R.string.set_success));
    }

    /**
     * Replaces any existing loading dialog with a new one that cannot be cancelled, so the user
     * cannot close it.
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
        // The 10000 ms delayed dismiss makes the dialog close even if no broadcast ever arrives.
        gHandler.sendEmptyMessageDelayed(MSG_LOADING_DISMISS, 10000);
    }

    private void dismissLoadingDialog() {
        // Pending timeout messages are removed so they cannot fire after an earlier close; the
        // null check lets this method run when no dialog exists.
        if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns the app name, two spaces, "V" and the package versionName; if the package lookup
     * throws, it returns "".
     */
    private String getVersioName() {
        String versionName = "";
        try {
            PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            versionName = getResources().getString(R.string.app_name)+"  V"+versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Confirming closes this dialog, shows the loading dialog and calls resetDevice; the later
     * W18_TYPE_RESET_SUCCESS broadcast closes the screen through MSG_DEVICE_LOST.
     */
    private void showConfirmResetDialog() {
        if (gDialogConfirmReset != null) {
            if (gDialogConfirmReset.isShowing()) {
                gDialogConfirmReset.dismiss();
            }
            gDialogConfirmReset = null;
        }
        gDialogConfirmReset = new ConfirmDialog(this, R.style.normal_dialog);
        gDialogConfirmReset.setTitleTxt(getResources().getString(R.string.tips));
        gDialogConfirmReset.setContentTxt(getResources().getString(R.string.makesure_reset));
        gDialogConfirmReset.setCancelText(getResources().getString(R.string.no));
        gDialogConfirmReset.setConfirmText(getResources().getString(R.string.yes));
        gDialogConfirmReset.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmResetDialog();
            }
        });

        gDialogConfirmReset.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmResetDialog();
                showLoadingDialog();
                ctrl.resetDevice();
            }
        });
        gDialogConfirmReset.show();
    }

    private void dismissConfirmResetDialog() {
        if (gDialogConfirmReset != null) {
            if (gDialogConfirmReset.isShowing()) {
                gDialogConfirmReset.dismiss();
            }
            gDialogConfirmReset = null;
        }
    }

    private void showConfirmFormatDialog() {
        if (gDialogConfirmFormat != null) {
            if (gDialogConfirmFormat.isShowing()) {
                gDialogConfirmFormat.dismiss();
            }
            gDialogConfirmFormat = null;
        }
        gDialogConfirmFormat = new ConfirmDialog(this, R.style.normal_dialog);
        gDialogConfirmFormat.setTitleTxt(getResources().getString(R.string.tips));
        gDialogConfirmFormat.setContentTxt(getResources().getString(R.string.makesure_format));
        gDialogConfirmFormat.setCancelText(getResources().getString(R.string.no));
        gDialogConfirmFormat.setConfirmText(getResources().getString(R.string.yes));
        gDialogConfirmFormat.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmFormatDialog();
            }
        });

        gDialogConfirmFormat.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmFormatDialog();
                showLoadingDialog();
                ctrl.formatDeviceCard();
                // The end-of-format toast is shown right after formatDeviceCard is called, not on
                // a reply from the device.
                ToastUtil.showToast(DYSettingActivity.this, getResources().getString(R.string.format_tfcard_end));
            }
        });
        gDialogConfirmFormat.show();
    }

    private void dismissConfirmFormatDialog() {
        if (gDialogConfirmFormat != null) {
            if (gDialogConfirmFormat.isShowing()) {
                gDialogConfirmFormat.dismiss();
            }
            gDialogConfirmFormat = null;
        }
    }

    /**
     * Created as a field, so it is built during construction on the main thread and uses that
     * thread's looper; the receiver posts here so that dialog and list work runs on the main
     * thread.
     */
    Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A refresh redraws the list from the adapter and ends any loading wait.
                case MSG_UPDATE_LIST:
                    adapter.notifyDataSetChanged();
                    dismissLoadingDialog();
                    break;
                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;
                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;
                // The receiver is removed first so no further broadcasts queue messages; the
                // screen then closes without opening the preview screen.
                case MSG_DEVICE_LOST:
                    unregisterBroadcastReceiver();
                    dismissLoadingDialog();
                    ToastUtil.showToast(DYSettingActivity.this, getResources().getString(R.string.device_lost));
                    finish();
                    break;
            }
        }
    };

    /**
     * The null check makes repeated calls harmless, for example onStop after MSG_DEVICE_LOST has
     * already unregistered.
     */
    private void unregisterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private BroadcastReceiver gBroadcastReceiver;
    /**
     * A new receiver is created only when the field is null, which holds after each onStop;
     * registration then runs on every call.
     */
    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts without a "rtnMsg" extra are ignored. The extra must be JSON with
                    // an int "type"; malformed JSON is logged, and the raw message is logged after
                    // the switch in every case.
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    if (rtnMsg == null) {
                        return;
                    }
                    try {
                        JSONObject msgJson = new JSONObject(rtnMsg);
                        int msgType = msgJson.getInt("type");
                        switch (msgType) {
                            // The first pair refreshes the list, the second pair is treated as
                            // device loss, and any other type is ignored.
                            case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS:
                            case W18Global.W18_TYPE_UPDATE_DEVICE_STATUS:
                                gHandler.sendEmptyMessage(MSG_UPDATE_LIST);
                                break;
                            case W18Global.W18_TYPE_CONNECT_DEV_LOST:
                            case W18Global.W18_TYPE_RESET_SUCCESS:
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    GLog.d(TAG, rtnMsg);
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        // The action string must match the one the sender broadcasts for these messages to reach
        // this receiver.
        filter.addAction("W18RTNMSG");
        // only broadcasts from this app are taken
        ContextCompat.registerReceiver(this, gBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);//注册
    }

}
