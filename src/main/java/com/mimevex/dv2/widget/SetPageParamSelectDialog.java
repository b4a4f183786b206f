/*
 * Shows a centered dialog with a title and a list of JSON array entries, and reports a tapped
 * row's position together with a tag string set by the caller. Because the tag is passed back with
 * the index, one callback can serve several uses of the dialog. List contents and highlighting are
 * handed to SetPageParamSelectListAdapter through setLstParams and setIndexSelected.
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
import com.mimevex.dv2.view.setting.SetPageParamSelectListAdapter;

import org.json.JSONArray;

public class SetPageParamSelectDialog extends Dialog {

    private Context context;

    /**
     * Passed back unchanged in every callback. It is null until setTag is called.
     */
    private String tag;

    private SetPageParamSelectCallback callback;

    public interface SetPageParamSelectCallback{
        void respSelectedIndex(String tag, int index);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLstParams(JSONArray lstParams) {
        if(adapter!=null){
            adapter.setLstParams(lstParams);
        }
    }

    /**
     * Updates the adapter's selected index and scrolls toward it. Taps do not change it.
     */
    public void setIndexSelected(int index){
        if(adapter!=null){
            adapter.setIndexSelected(index);
            lst_params.smoothScrollToPosition(index);
        }

    }

    public void setSetPageParamSelectCallback(SetPageParamSelectCallback callback) {
        this.callback = callback;
    }

    public void setTitleText(String title){
        tv_title.setText(title);
    }

    private ListView lst_params;
    private TextView tv_title;

    private SetPageParamSelectListAdapter adapter;

    public SetPageParamSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView(){
        this.setContentView(R.layout.layout_setpageparamselectdialog);
        lst_params = (ListView)findViewById(R.id.lst_params);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Created with a null array, which setLstParams later replaces.
        adapter = new SetPageParamSelectListAdapter(context, null);
        lst_params.setAdapter(adapter);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);

        lst_params.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(callback!=null){
                    callback.respSelectedIndex(tag, i);
                }
            }
        });
    }
}
