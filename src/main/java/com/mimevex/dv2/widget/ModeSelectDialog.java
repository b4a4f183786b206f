/*
 * Shows a centered dialog with two groups of four mode buttons, record modes numbered 0 to 3 and
 * capture modes numbered 4 to 7, and reports the number of a tapped button to a registered
 * callback. The caller builds the dialog, calls setMode to choose which group is visible and which
 * button is highlighted, and registers a ModeSelectCallback. onClick then sends the same numbers
 * back through respCallback. Tapping a button neither dismisses the dialog nor changes the
 * highlighting, so the caller must call setMode again or dismiss the dialog itself.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevex.dv2.R;

public class ModeSelectDialog extends Dialog implements View.OnClickListener{
    /**
     * Kept from the constructor to resolve the colors and drawables that setMode swaps in.
     */
    private Context gContext;

    /**
     * Optional listener. It stays null until setModeSelectCallback is called, and until then taps
     * are ignored.
     */
    private ModeSelectCallback callback;

    public void setModeSelectCallback(ModeSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the mode number of the tapped button: 0 to 3 for the record group and 4 to 7 for
     * the capture group, the same values setMode highlights.
     */
    public interface ModeSelectCallback{
        void respSelectMode(int mode);
    }

    /**
     * Row containers of the record group. setMode shows all four or hides all four together.
     */
    private LinearLayout ll_r_normal;
    private LinearLayout ll_r_slow;
    private LinearLayout ll_r_loop;
    private LinearLayout ll_r_fast;

    /**
     * Row containers of the capture group. initView hides them, and only setMode with isRecord
     * false shows them.
     */
    private LinearLayout ll_c_normal;
    private LinearLayout ll_c_auto;
    private LinearLayout ll_c_triple;
    private LinearLayout ll_c_timer;

    /**
     * Labels whose text color marks the selected mode: black when unselected, the main color when
     * selected.
     */
    private TextView tv_r_normal;
    private TextView tv_r_slow;
    private TextView tv_r_loop;
    private TextView tv_r_fast;

    private TextView tv_c_normal;
    private TextView tv_c_auto;
    private TextView tv_c_triple;
    private TextView tv_c_timer;

    /**
     * Buttons whose background switches between a normal and a selected drawable. All eight use
     * this dialog as their click listener.
     */
    private Button btn_r_normal;
    private Button btn_r_slow;
    private Button btn_r_loop;
    private Button btn_r_fast;

    private Button btn_c_normal;
    private Button btn_c_auto;
    private Button btn_c_triple;
    private Button btn_c_timer;

    /**
     * Inflates and wires the whole layout at once, so every view field is set before any setter
     * can run.
     */
    public ModeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.gContext = context;
        initView();
    }



    /**
     * Looks up each view by id and registers this dialog as listener on all eight buttons. The
     * record rows keep whatever visibility the layout gives them.
     */
    private void initView(){
        this.setContentView(R.layout.layout_modeselectdialog);

        ll_r_normal = (LinearLayout)findViewById(R.id.ll_r_normal);
        ll_r_slow = (LinearLayout)findViewById(R.id.ll_r_slow);
        ll_r_loop = (LinearLayout)findViewById(R.id.ll_r_loop);
        ll_r_fast = (LinearLayout)findViewById(R.id.ll_r_fast);

        btn_r_normal = (Button) findViewById(R.id.btn_r_normal);
        btn_r_normal.setOnClickListener(this);
        btn_r_slow = (Button) findViewById(R.id.btn_r_slow);
        btn_r_slow.setOnClickListener(this);
        btn_r_loop = (Button) findViewById(R.id.btn_r_loop);
        btn_r_loop.setOnClickListener(this);
        btn_r_fast = (Button) findViewById(R.id.btn_r_fast);
        btn_r_fast.setOnClickListener(this);

        tv_r_normal = (TextView)findViewById(R.id.tv_r_normal);
        tv_r_slow = (TextView)findViewById(R.id.tv_r_slow);
        tv_r_loop = (TextView)findViewById(R.id.tv_r_loop);
        tv_r_fast = (TextView)findViewById(R.id.tv_r_fast);

        // The capture rows start hidden, so before setMode runs only the record group can appear.
        ll_c_normal = (LinearLayout)findViewById(R.id.ll_c_normal);
        ll_c_normal.setVisibility(View.GONE);
        ll_c_auto = (LinearLayout)findViewById(R.id.ll_c_auto);
        ll_c_auto.setVisibility(View.GONE);
        ll_c_triple = (LinearLayout)findViewById(R.id.ll_c_triple);
        ll_c_triple.setVisibility(View.GONE);
        ll_c_timer = (LinearLayout)findViewById(R.id.ll_c_timer);
        ll_c_timer.setVisibility(View.GONE);
        btn_c_normal = (Button) findViewById(R.id.btn_c_normal);
        btn_c_normal.setOnClickListener(this);
        btn_c_auto = (Button) findViewById(R.id.btn_c_auto);
        btn_c_auto.setOnClickListener(this);
        btn_c_triple = (Button) findViewById(R.id.btn_c_triple);
        btn_c_triple.setOnClickListener(this);
        btn_c_timer = (Button) findViewById(R.id.btn_c_timer);
        btn_c_timer.setOnClickListener(this);

        tv_c_normal = (TextView)findViewById(R.id.tv_c_normal);
        tv_c_auto = (TextView)findViewById(R.id.tv_c_auto);
        tv_c_triple = (TextView)findViewById(R.id.tv_c_triple);
        tv_c_timer = (TextView)findViewById(R.id.tv_c_timer);

        // Centers the dialog window and passes the window's current attributes back unchanged to
        // re-apply them.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);

    }

    /**
     * isRecord picks the visible group and mode picks the highlighted button. The two are
     * independent, so setMode(true, 5) highlights the capture auto button while its row stays
     * hidden.
     */
    public void setMode(boolean isRecord, int mode){
        ll_r_normal.setVisibility(isRecord?View.VISIBLE:View.GONE);
        ll_r_slow.setVisibility(isRecord?View.VISIBLE:View.GONE);
        ll_r_loop.setVisibility(isRecord?View.VISIBLE:View.GONE);
        ll_r_fast.setVisibility(isRecord?View.VISIBLE:View.GONE);

        ll_c_normal.setVisibility(isRecord?View.GONE:View.VISIBLE);
        ll_c_auto.setVisibility(isRecord?View.GONE:View.VISIBLE);
        ll_c_triple.setVisibility(isRecord?View.GONE:View.VISIBLE);
        ll_c_timer.setVisibility(isRecord?View.GONE:View.VISIBLE);

        // Each button is first reset to black text and its normal drawable, then switched to the
        // selected look only if mode matches its number. So exactly one button is highlighted for
        // modes 0 to 7, and none for any other value.
        tv_r_normal.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_r_normal.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordnormal_normal));
        if(mode==0){
            tv_r_normal.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_r_normal.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordnormal_selected));
        }
        tv_r_slow.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_r_slow.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordslow_normal));
        if(mode==1){
            tv_r_slow.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_r_slow.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordslow_selected));
        }
        tv_r_loop.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_r_loop.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordloop_normal));
        if(mode==2){
            tv_r_loop.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_r_loop.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordloop_selected));
        }
        tv_r_fast.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_r_fast.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordfast_normal));
        if(mode==3){
            tv_r_fast.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_r_fast.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordfast_selected));
        }

        // Capture group, modes 4 to 7. For example, setMode(false, 5) hides the record rows, shows
        // these four, and gives only the auto button the main color and its selected drawable.
        tv_c_normal.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_c_normal.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturenormal_normal));
        if(mode==4){
            tv_c_normal.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_c_normal.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturenormal_selected));
        }
        tv_c_auto.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_c_auto.setBackground(gContext.getResources().getDrawable(R.drawable.video_captureauto_normal));
        if(mode==5){
            tv_c_auto.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_c_auto.setBackground(gContext.getResources().getDrawable(R.drawable.video_captureauto_selected));
        }
        tv_c_triple.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_c_triple.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturetriple_normal));
        if(mode==6){
            tv_c_triple.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_c_triple.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturetriple_selected));
        }
        tv_c_timer.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_c_timer.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturetimer_normal));
        if(mode==7){
            tv_c_timer.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_c_timer.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturetimer_selected));
        }

    }

    /**
     * Forwards the number only when a callback is registered.
     */
    private void respCallback(int mode){
        if(callback!=null){
            callback.respSelectMode(mode);
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each button id to the same number that setMode tests for that button. A click from
        // any other view id matches no case and sends no callback.
        switch (view.getId()){
            case R.id.btn_r_normal:{
                respCallback(0);
                break;
            }
            case R.id.btn_r_slow:{
                respCallback(1);
                break;
            }
            case R.id.btn_r_loop:{
                respCallback(2);
                break;
            }
            case R.id.btn_r_fast:{
                respCallback(3);
                break;
            }
            case R.id.btn_c_normal:{
                respCallback(4);
                break;
            }
            case R.id.btn_c_auto:{
                respCallback(5);
                break;
            }
            case R.id.btn_c_triple:{
                respCallback(6);
                break;
            }
            case R.id.btn_c_timer:{
                respCallback(7);
                break;
            }
        }
    }
}
