/*
 * Shows a centered dialog with a title, three editable text fields each with its own hint and
 * prefix label, and confirm and cancel buttons. The caller fills the labels through the setters,
 * registers click listeners on the two buttons, and reads the typed values back with
 * getContentTxt1 to 3. The dialog takes no action of its own when a button is tapped; dismissing
 * and any checking of the input are left to the listeners.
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

public class SetMultiTxtDialog extends Dialog{
    private Context context;

    private TextView tv_title;
    /**
     * The three EditText inputs. getContentTxt1 to 3 read their current text.
     */
    private EditText tv_content1;
    private TextView tv_hint1;
    private TextView tv_prefix1;

    private EditText tv_content2;
    private TextView tv_hint2;
    private TextView tv_prefix2;

    private EditText tv_content3;
    private TextView tv_hint3;
    private TextView tv_prefix3;

    private Button btn_confirm;
    private Button btn_cancel;

    public SetMultiTxtDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    /**
     * Every view is looked up here from the constructor, so all setters and getters can be called
     * right after construction. The prefix labels keep the layout's visibility, unlike
     * SetTextDialog, which hides its prefix.
     */
    private void initView(){
        this.setContentView(R.layout.layout_setmultitxtdialog);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content1 = (EditText) findViewById(R.id.tv_content1);
        tv_hint1 = (TextView)findViewById(R.id.tv_hint1);
        tv_prefix1 = (TextView)findViewById(R.id.tv_prefix1);
        tv_content2 = (EditText) findViewById(R.id.tv_content2);
        tv_hint2 = (TextView)findViewById(R.id.tv_hint2);
        tv_prefix2 = (TextView)findViewById(R.id.tv_prefix2);
        tv_content3 = (EditText) findViewById(R.id.tv_content3);
        tv_hint3 = (TextView)findViewById(R.id.tv_hint3);
        tv_prefix3 = (TextView)findViewById(R.id.tv_prefix3);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);

        // Centers the window and re-applies its current, unchanged attributes.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);
    }

    public void setContentTxt1(String content){
        tv_content1.setText(content);
    }

    public void setContentTxt2(String content){
        tv_content2.setText(content);
    }

    public void setContentTxt3(String content){
        tv_content3.setText(content);
    }

    public void setHintTxt1(String hint){
        tv_hint1.setText(hint);
    }

    public void setHintTxt2(String hint){
        tv_hint2.setText(hint);
    }

    public void setHintTxt3(String hint){
        tv_hint3.setText(hint);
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

    public void setPrefixContent1(String prefix){
        tv_prefix1.setText(prefix);
    }
    public void setPrefixContent2(String prefix){
        tv_prefix2.setText(prefix);
    }
    public void setPrefixContent3(String prefix){
        tv_prefix3.setText(prefix);
    }

    /**
     * Replaces any listener on the cancel button. Until one is set, tapping cancel does nothing in
     * this class.
     */
    public void cancelOnClickListener(View.OnClickListener onClickListener){
        btn_cancel.setOnClickListener(onClickListener);
    }

    /**
     * The confirm listener receives only the clicked view. The typed values must be read through
     * getContentTxt1 to 3.
     */
    public void confirmOnClickListener(View.OnClickListener onClickListener){
        btn_confirm.setOnClickListener(onClickListener);
    }

    /**
     * Returns the field's text at the moment of the call, whether typed or set by setContentTxt1.
     */
    public String getContentTxt1(){
        return tv_content1.getText().toString();
    }

    public String getContentTxt2(){
        return tv_content2.getText().toString();
    }

    public String getContentTxt3(){
        return tv_content3.getText().toString();
    }
}
