/*
 * Lists a JSON array of option strings for picking one setting value, drawing the option at
 * indexSelected in the main color and every other option in black. setIndexSelected and
 * setLstParams each trigger a rebind of the visible rows.
 */
package com.mimevex.dv2.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevex.dv2.R;

import org.json.JSONArray;
import org.json.JSONException;

public class SetPageParamSelectListAdapter extends BaseAdapter{
	@SuppressWarnings("unused")
	private final String TAG = "SetPageParamSelectListAdapter";
	private Context context;
	private JSONArray lstParams;
	/**
	 * Starts at 0, so the first option is highlighted until setIndexSelected is called.
	 */
	private int indexSelected = 0;
	private LayoutInflater inflater;
	private ChildViewHolder childHolder;
	
	public SetPageParamSelectListAdapter(Context ctx, JSONArray list){
		this.context = ctx;
		this.lstParams = list;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setLstParams(JSONArray list) {
		this.lstParams = list;
		notifyDataSetChanged();
	}
	public void setIndexSelected(int indexSelected) {
		this.indexSelected = indexSelected;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		if(lstParams == null)
			return 0;
		return lstParams.length();
	}
	@Override
	public Object getItem(int position) {
		// Always null, so the position is the only handle on a row's option.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		childHolder = null;
		// Views are looked up once per inflated row; recycled rows reuse the holder kept in their
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_setpageparamselect_item, null);
			childHolder = new ChildViewHolder();
			childHolder.item_txt = (TextView) convertView.findViewById(R.id.item_txt);
			childHolder.item_divider = convertView.findViewById(R.id.item_divider);
			
			convertView.setTag(childHolder);
		}else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		if(lstParams != null && lstParams.length() > 0){
			try {
				String strParam = lstParams.getString(position);
				//1、标题
				childHolder.item_txt.setText(strParam);
				// Black is set before the highlight check so a recycled row that was once selected
				// loses its highlight.
				childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.black));
				
				//2、选中项高亮
				if(position == indexSelected){
					childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.color_main));
				}
				
				// The divider is hidden on every row.
				childHolder.item_divider.setVisibility(View.GONE);
			} catch (JSONException e) {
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
