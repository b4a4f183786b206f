/*
 * Binds a JSON array of setting descriptors to list rows, showing each entry's name and its
 * current value as read from the device controller. The tag chooses where the value comes from:
 * storage card size, police number, device ID and unit name are read directly, and any other tag
 * goes through getSetValue and the entry's type. getView overwrites the shared scratch fields and
 * the holder field for each row it binds.
 */
package com.mimevex.dv2.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanterel.api.DVCtrlApiV316_DY;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GlobalParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYSettingListAdapter extends BaseAdapter{
	private final String TAG = "DYSettingListAdapter";
	private Context context;
	/**
	 * The constructor casts the shared controller to this type, so it must be one at construction.
	 */
	private DVCtrlApiV316_DY ctrl;
	
	private JSONArray lstParams;
	private LayoutInflater inflater;
	
	//临时参数
	private ChildViewHolder childHolder;
	/**
	 * Scratch values for the row being bound, replaced on each getView call and read nowhere else.
	 */
	private JSONObject mTmpObj;
	private String mTmpName;
	private String mTmpTag;
	private JSONArray mTmparyValues;
	private int mTmpType;
	private int mTmpValuesIndex;
	private String mTmpValuesIndexStr;
	private long mSizeLeft;
	private long mSizeTotal;
	
	public DYSettingListAdapter(Context ctx, JSONArray list){
		this.context = ctx;
		this.lstParams = list;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ctrl = (DVCtrlApiV316_DY) W18DVToolApi.getDVCtrl();
	}
	
	public void setLstParams(JSONArray list) {
		this.lstParams = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		if(lstParams == null || lstParams.length()<=0)
			return 0;
		return lstParams.length();
	}
	@Override
	public Object getItem(int position) {
		if(lstParams == null || lstParams.length()<=0)
			return null;
		try {
			return lstParams.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		childHolder = null;
		// A recycled row already carries its holder in its tag, so views are looked up only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_settinglist_item, null);
			childHolder = new ChildViewHolder();
			childHolder.item_txt = (TextView) convertView.findViewById(R.id.item_txt);
			childHolder.item_param = (TextView) convertView.findViewById(R.id.item_param);
			childHolder.item_divider = convertView.findViewById(R.id.item_divider);
			
			convertView.setTag(childHolder);
		}else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		if(lstParams != null && lstParams.length() > 0){
			try {
				// All four keys are required; a missing one throws and falls to the catch below.
				mTmpObj = lstParams.getJSONObject(position);
				mTmpName = mTmpObj.getString("name");
				mTmpType = mTmpObj.getInt("type");
				mTmpTag = mTmpObj.getString("tag");
				mTmparyValues = mTmpObj.getJSONArray("values");
				
				//1、标题
				childHolder.item_txt.setText(mTmpName);
				// Reset to black each time, since a recycled row may still be gray from an unset
				// value.
				childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.black));
				//2、参数
				//TF卡信息
				if(mTmpTag.equals("tfcard_info") || mTmpTag.equals("ml_device_deviceinfo_sd")){
					mSizeLeft = ctrl.getTFCardSizeLeft();
					mSizeTotal = ctrl.getTFCardSizeTotal();
					// A total of 0 or less shows 0G/0G instead of formatting the sizes; otherwise
					// the row shows space left over total.
					if(mSizeTotal <= 0){
						childHolder.item_param.setText("0G/0G");
					}else {
						childHolder.item_param.setText(GlobalParams.fileSizeLongToString(mSizeLeft)+"/"+GlobalParams.fileSizeLongToString(mSizeTotal));
					}
				}else if(mTmpTag.equals("ml_device_deviceinfo_police_num")){
					childHolder.item_param.setText(ctrl.getPoliceNum());
				}else if(mTmpTag.equals("ml_device_deviceinfo_device_id")){
					// Any failure reading producttype from the device info leaves an empty prefix,
					// so only the device ID shows.
					String producttype = "";
					try {
						producttype = (String) W18DVToolApi.getDevInfos().get("producttype");
					}catch (Exception e){
						producttype = "";
					}
					childHolder.item_param.setText(producttype + ctrl.getDeviceID());
				}else if(mTmpTag.equals("ml_device_deviceinfo_unit_name")){
					childHolder.item_param.setText(ctrl.getUnitName());
				}else{
					//params
					if(mTmpType == W18Global.W18_TYPE_SET_ITEM){
						childHolder.item_param.setText("");
					}else{
						//int
						mTmpValuesIndex = ctrl.getSetValue(mTmpTag);
						if(mTmpType == W18Global.W18_TYPE_SET_ONOFF){
							// On/off settings show On only for 1; every other value, including
							// negatives, shows Off.
							if(mTmpValuesIndex == 1){
								childHolder.item_param.setText("On");
							}else{
								childHolder.item_param.setText("Off");
							}
						}else{
							// Other types use the value as an index into values: with values
							// ["Low","High"], a value of 1 shows High, while an index of 2 throws
							// and lands in the catch.
							if(mTmpValuesIndex >= 0){
								mTmpValuesIndexStr = mTmparyValues.getString(mTmpValuesIndex);
								childHolder.item_param.setText(mTmpValuesIndexStr);
							}else {
								// A negative value grays the title and leaves the value blank.
								childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.color_gray));
								childHolder.item_param.setText("");
							}
						}
					}
				}
				
			} catch (JSONException e) {
				// A malformed entry or an index past the values shows its own name, if any, and no
				// value, rather than those left from an earlier use of the row.
				e.printStackTrace();
				childHolder.item_txt.setText(mTmpObj.optString("name"));
				childHolder.item_param.setText("");
			}
		}
		
		return convertView;
	}
	public static class ChildViewHolder {
		private TextView item_txt;
		private TextView item_param;
		private View item_divider;
	}
}
