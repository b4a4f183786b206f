/*
 * Shows a centered dialog with a title, one editable text field with a hint and an optional prefix
 * label, and confirm and cancel buttons. The caller sets the texts, registers listeners on the
 * buttons, and reads the input with getContentTxt. Tapping a button does nothing beyond calling
 * the registered listener.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevex.dv2.R;

public class SetTextDialog extends Dialog{
    private Context context;

    private TextView tv_title;
    private EditText tv_content;
    private TextView tv_hint;
    private TextView tv_prefix;
    private Button btn_confirm;

    private Button btn_cancel;

    public SetTextDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView(){
        this.setContentView(R.layout.layout_settextdialog);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (EditText) findViewById(R.id.tv_content);
        tv_hint = (TextView)findViewById(R.id.tv_hint);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        tv_prefix = (TextView)findViewById(R.id.tv_prefix);
        // The prefix label starts hidden, so setPrefixVisiable(true) is needed to show it.
        tv_prefix.setVisibility(View.GONE);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);
    }

    public void setContentTxt(String content){
        tv_content.setText(content);
    }

    public void setHintTxt(String hint){
        tv_hint.setText(hint);
    }

    public void setTitleTxt(String title){
        tv_title.setText(title);
    }

    public void setConfirmText(String text){
        btn_confirm.setText(text);
    }

    public void setCancelText(String text){
        btn_cancel.setText(text);
    }

    /**
     * Changes only visibility. The text set by setPrefixContent is kept either way.
     */
    public void setPrefixVisiable(boolean isVisiable){
        if(isVisiable) tv_prefix.setVisibility(View.VISIBLE);
        else tv_prefix.setVisibility(View.GONE);
    }

    /**
     * Sets the text without showing the label, so call setPrefixVisiable(true) as well.
     */
    public void setPrefixContent(String prefix){
        tv_prefix.setText(prefix);
    }

    public void cancelOnClickListener(View.OnClickListener onClickListener){
        btn_cancel.setOnClickListener(onClickListener);
    }

    public void confirmOnClickListener(View.OnClickListener onClickListener){
        btn_confirm.setOnClickListener(onClickListener);
    }

    /**
     * Returns the field's text at the time of the call, including any text set by setContentTxt.
     */
    public String getContentTxt(){
        return tv_content.getText().toString();
    }
}
