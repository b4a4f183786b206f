/*
 * Shows a centered dialog with a title and a list of strings taken from a JSON array, highlights
 * one entry, and reports the position of a tapped entry to a registered callback. A
 * ParamSelectListAdapter, created empty in initView, holds the list, and setLstParams and
 * setIndexSelected pass straight through to it.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevex.dv2.R;

import org.json.JSONArray;

public class ParamSelectDialog extends Dialog {

    private Context context;

    private ParamSelectCallback callback;

    public interface ParamSelectCallback{
        void respSelectedIndex(int index);
    }

    public void setLstParams(JSONArray lstParams) {
        if(adapter!=null){
            adapter.setLstParams(lstParams);
        }
    }

    /**
     * Highlights the entry at index in the adapter and scrolls the list toward it. The highlight
     * does not follow taps unless the caller calls this again.
     */
    public void setIndexSelected(int index){
        if(adapter!=null){
            adapter.setIndexSelected(index);
            lst_params.smoothScrollToPosition(index);
        }

    }

    public void setTitleText(String title){
        tv_title.setText(title);
    }

    public void setParamSelectCallback(ParamSelectCallback callback) {
        this.callback = callback;
    }

    private ListView lst_params;
    private TextView tv_title;

    private ParamSelectListAdapter adapter;

    public ParamSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView(){
        this.setContentView(R.layout.layout_paramselectdialog);
        lst_params = (ListView)findViewById(R.id.lst_params);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Starts with a null array, so the list shows zero rows until setLstParams supplies one.
        adapter = new ParamSelectListAdapter(context, null);
        lst_params.setAdapter(adapter);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);

        lst_params.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(callback!=null){
                    callback.respSelectedIndex(i);
                }
            }
        });
    }
}
