/*
 * Builds a dialog from the dialog_confirm layout, with a title, a message and confirm and cancel
 * buttons, and centres it. Callers set the texts and attach click listeners through the setters;
 * no click handling is built in.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mimevex.dv2.R;

/**
 * Title, message and confirm/cancel buttons. The buttons act only through the listeners the
 * caller attaches; the dialog does not dismiss itself.
 */
public class ConfirmDialog extends Dialog {
    private TextView tv_title;
    private TextView tv_content;
    private Button btn_confirm;
    private Button btn_cancel;

    /**
     * initView runs in the constructor, so the views are found before any setter can be called,
     * and each setter may be used right after new and before show().
     */
    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        this.setContentView(R.layout.dialog_confirm);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        // Centres the window with setGravity, then hands the window's own attribute object back
        // through onWindowAttributesChanged.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);
    }

    public void setTitleTxt(String title) {
        tv_title.setText(title);
    }

    public void setContentTxt(String content) {
        tv_content.setText(content);
    }

    public void setConfirmText(String text) {
        btn_confirm.setText(text);
    }

    public void setCancelText(String text) {
        btn_cancel.setText(text);
    }

    /**
     * Replaces any earlier confirm listener. With none attached, a click does nothing and the
     * dialog stays open, so the listener must call dismiss() itself to close it.
     */
    public void confirmOnClickListener(View.OnClickListener onClickListener) {
        btn_confirm.setOnClickListener(onClickListener);
    }

    public void cancelOnClickListener(View.OnClickListener onClickListener) {
        btn_cancel.setOnClickListener(onClickListener);
    }
}
