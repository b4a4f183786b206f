/*
 * Adapts a JSON array of strings to list rows, drawing each entry as white text and the entry at
 * indexSelected in the main color. Replacing the array or the selected index calls
 * notifyDataSetChanged, so the visible rows are redrawn.
 */
package com.mimevex.dv2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevex.dv2.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ParamSelectListAdapter extends BaseAdapter {
    private final String TAG = "ParamSelectListAdapter";

    private Context context;
    private LayoutInflater inflater;
    private ChildViewHolder childHolder;

    /**
     * Position drawn in the main color. It starts at 0 and is not checked against the array
     * length, so an out-of-range value highlights no row.
     */
    private int indexSelected = 0;

    public ParamSelectListAdapter(Context context, JSONArray lstParams) {
        this.context = context;
        this.lstParams = lstParams;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private JSONArray lstParams;

    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return lstParams == null ?0 : lstParams.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Either reuses a recycled row's holder from its tag, or inflates a new row and stores a
        // holder on it. findViewById therefore runs once per inflated row.
        childHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_paramselect_item, null);
            childHolder = new ChildViewHolder();
            childHolder.item_txt = (TextView)convertView.findViewById(R.id.item_txt);
            childHolder.item_divider = (View)convertView.findViewById(R.id.item_divider);
            convertView.setTag(childHolder);
        }else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        if(lstParams!=null&&lstParams.length()>0){
            try{
                childHolder.item_txt.setText(lstParams.getString(position));
                // The text color is reset to white before the selection check because a recycled
                // row may still carry the main color from an earlier position.
                childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.white));
                if(position==indexSelected){
                    childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.color_main));
                }
                // The divider is hidden on every row.
                childHolder.item_divider.setVisibility(View.GONE);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return convertView;
    }

    public static class ChildViewHolder {
        private TextView item_txt;
        private View item_divider;
    }
}
