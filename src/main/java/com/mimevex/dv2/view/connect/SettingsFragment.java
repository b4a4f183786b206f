package com.mimevex.dv2.view.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimevex.dv2.R;

/**
 * The settings tab: shows the camera version and storage that LinkFragment set at connect.
 */
public class SettingsFragment extends Fragment {
    public static String G_HARDWARE_VERSION = "";
    public static String G_LEFT_STORAGE = "0G/0G";

    private View view;
    private TextView tv_version;
    private TextView tv_storage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, as in the sibling fragments.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings, container, false);
            tv_version = (TextView) view.findViewById(R.id.tv_version);
            tv_storage = (TextView) view.findViewById(R.id.tv_storage);
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        refreshInfos();
        return view;
    }

    /** Shows the current values; does nothing before the view exists. */
    public void refreshInfos() {
        if (view == null) return;
        tv_version.setText(G_HARDWARE_VERSION);
        tv_storage.setText(G_LEFT_STORAGE);
    }
}
