/*
 * Hosts three tab pages (link, file and settings fragments) in a pager whose swiping is turned
 * off, so the bottom radio group is the only way to change page. Checking a button moves the
 * pager, and for the file and settings tabs it also asks that fragment to refresh. Between onStart
 * and onStop a receiver listens for the "W18RTNMSG" action and hands its "rtnMsg" text to the link
 * and file fragments. Those fragments are created by initView in onCreate, so they exist before
 * the first onStart.
 */
package com.mimevex.dv2.view.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.widget.MFragmentPagerAdapter;
import com.mimevex.dv2.widget.MSlideViewPager;

import java.util.ArrayList;

public class ConnectMainFragmentActivity extends FragmentActivity implements
        RadioGroup.OnCheckedChangeListener{

    /**
     * 底部点击导航的RadioGroup
     */
    private RadioGroup group;
    /**
     * 底部点击导航的按钮
     */
    private RadioButton[] radioButtons;
    private MSlideViewPager pager;               // 左右滑屏

    private LinkFragment linkFragment;
    private DYFileFragment fileFragment;  // 文件管理Fragment界面logic
    private SettingsFragment settingsFragment;
    private ArrayList<Fragment> fragmentsList;
    private MFragmentPagerAdapter frAdapter;

    private BroadcastReceiver gBroadcastReceiver;//广播

    private final String TAG = "ConnectMainFragmentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        initView();
    }

    private void initView() {
        GLog.d(TAG, "initView()");

        group = (RadioGroup) findViewById(R.id.cnt_radio);
        group.setOnCheckedChangeListener(this);
        radioButtons = new RadioButton[] {
                (RadioButton) findViewById(R.id.cnt_btn_link),
                (RadioButton) findViewById(R.id.cnt_btn_file),
                (RadioButton) findViewById(R.id.cnt_btn_settings)};

        linkFragment = new LinkFragment();
        fileFragment = new DYFileFragment();
        settingsFragment = new SettingsFragment();

        // The order of this list fixes each fragment's page index (0 link, 1 file, 2 settings),
        // which must match the indices used in onCheckedChanged.
        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(linkFragment);
        fragmentsList.add(fileFragment);
        fragmentsList.add(settingsFragment);
        pager = (MSlideViewPager) findViewById(R.id.cnt_viewpager);
        // A limit of 3 covers both other pages from any page, so none of the three fragments is
        // torn down when the tab changes.
        pager.setOffscreenPageLimit(3);
        // 设置是否能滑动
        pager.enabled = false;
        frAdapter = new MFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
        pager.setAdapter(frAdapter);

        pager.setCurrentItem(0);
        // Checking the first button fires onCheckedChanged, which selects page 0 again and leaves
        // the link tab marked at start.
        radioButtons[0].setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the three buttons falls to the default branch and leaves the page
        // unchanged.
        switch (checkedId) {
            case R.id.cnt_btn_link:
                pager.setCurrentItem(0);
                break;
            case R.id.cnt_btn_file:
                pager.setCurrentItem(1);
                fileFragment.refreshPage();
                break;
            case R.id.cnt_btn_settings:
                settingsFragment.refreshInfos();
                pager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    /**
     * Nulling the field after unregistering lets the next onStart build a fresh receiver, and
     * makes a second call here do nothing.
     */
    private void unregisterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    /**
     * Called from each onStart. The filter is rebuilt every time, and the receiver is registered
     * as not exported, so broadcasts from other apps do not reach it.
     */
    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The same text goes to the link fragment first and then to the file fragment.
                    // The settings fragment gets none of it.
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    linkFragment.recvBrocast(rtnMsg);
                    fileFragment.recvBrocast(rtnMsg);
                    GLog.d(TAG, rtnMsg);
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        ContextCompat.registerReceiver(this, gBroadcastReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
