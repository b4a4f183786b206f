package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.mimevex.dv2.R;

/**
 * A spinner with a "Loading..." text, centred. Callers decide whether it can be cancelled.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.setContentView(R.layout.dialog_loading);
        this.getWindow().setGravity(Gravity.CENTER);
    }
}
