/*
 * Backs the download list: each row is one JSON object in lstParams, and its status is chosen by
 * name from the success, fail and cancel lists, then the current downloading name, in that order.
 * The activity drives it through the setters and add methods, each followed by
 * notifyDataSetChanged. The cancel button on a waiting row adds that name to lstCancel, which the
 * activity checks before starting the item. Sizes come from gListFileExt, keyed by name.
 */
package com.mimevex.dv2.view.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GlobalParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListAdapter extends BaseAdapter implements View.OnClickListener {
    private final String TAG = "DownloadListAdapter" ;
    private Context context;

    private LayoutInflater inflater;
    /**
     * Item objects with "name" and "url"; null counts as an empty list.
     */
    private JSONArray lstParams;

    private String downloadingName;
    private float downloadingProgress;
    private float downloadingSpeed;
    /**
     * These lists hold names, not positions, so items with the same name share one status.
     */
    private List<String> lstSucc;
    private List<String> lstFail;
    private List<String> lstCancel;
    /**
     * Name to ext object, read for its long "size".
     */
    private Map<String,JSONObject> gListFileExt;

    public DownloadListAdapter(Context context, JSONArray params ){
        this.context = context;
        this.lstParams = params;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.lstSucc = new ArrayList<String>();
        this.lstFail = new ArrayList<String>();
        this.lstCancel = new ArrayList<String>();
    }

    public void setgListFileExt(Map<String,JSONObject> gListFileExt)
    {
        this.gListFileExt = gListFileExt;

        notifyDataSetChanged();
    }

    public void addListSucc(String strSucc)
    {
        this.lstSucc.add(strSucc);

        notifyDataSetChanged();
    }

    public void addListFail(String strFail)
    {
        this.lstFail.add(strFail);

        notifyDataSetChanged();
    }

    public List<String> getLstCancel(){
        return lstCancel;
    }

    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(lstParams == null) return 0;
        return lstParams.length();
    }

    @Override
    public Object getItem(int position) {
        if(lstParams == null) return null;
        try {
            // An out-of-range position throws JSONException, so the method returns null, which
            // stops the activity's queue.
            return lstParams.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setDownloadingName(String downName)
    {
        this.downloadingName = downName;

        notifyDataSetChanged();
    }
    public void setDownloadingProgress(float progress)
    {
        this.downloadingProgress = progress;

        notifyDataSetChanged();
    }
    public void setDownloadingSpeed(float speed)
    {
        this.downloadingSpeed = speed;

        notifyDataSetChanged();
    }

    /**
     * Scratch fields shared by all getView calls; after a pass they hold only the last row drawn.
     */
    private ChildViewHolder childHolder;
    private JSONObject gTmpObj;
    private JSONObject gTmpObjExt;
    private String gTmName;
    private long gTmSize;
    private float gTmpSpeedMB;
    private String gTmpSpeedStr;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        childHolder = null;
        // A recycled row reuses the holder stored in its tag instead of looking up the child views
        // again.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.layout_downloadlist_item, null);
            childHolder = new ChildViewHolder();
            childHolder.item_file_name = (TextView) convertView.findViewById(R.id.item_file_name);
            childHolder.item_file_size = (TextView) convertView.findViewById(R.id.item_file_size);
            childHolder.item_status = (TextView) convertView.findViewById(R.id.item_status);
            childHolder.item_progress = (ProgressBar) convertView.findViewById(R.id.item_progress);
            childHolder.item_cancel = (Button) convertView.findViewById(R.id.item_cancel);
            convertView.setTag(childHolder);
        }else{
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        if(lstParams != null && lstParams.length() > 0)
        {
            try {

                gTmpObj = lstParams.getJSONObject(position);
                gTmName = gTmpObj.getString("name");
                childHolder.item_file_name.setText(gTmName);
                gTmpObjExt = gListFileExt.get(gTmName);
                if(gTmpObjExt != null)
                {
                    gTmSize = gTmpObjExt.getLong("size");
                    childHolder.item_file_size.setText(GlobalParams.fileSizeLongToString(gTmSize));
                }else
                {
                    childHolder.item_file_size.setText("");
                }
                // Success is checked first, so a name in several lists shows success over fail
                // over cancel.
                if(lstSucc.contains(gTmName))//下载成功
                {
                    childHolder.item_cancel.setVisibility(View.GONE);
                    childHolder.item_progress.setProgress(100);
                    childHolder.item_status.setText(context.getResources().getString(R.string.download_status)+context.getResources().getString(R.string.download_success));
                }else if(lstFail.contains(gTmName))//下载失败
                {
                    childHolder.item_cancel.setVisibility(View.GONE);
                    childHolder.item_progress.setProgress(0);
                    childHolder.item_status.setText(context.getResources().getString(R.string.download_status)+context.getResources().getString(R.string.download_fail));
                }else if(lstCancel.contains(gTmName))//下载取消
                {
                    childHolder.item_cancel.setVisibility(View.GONE);
                    childHolder.item_progress.setProgress(0);
                    childHolder.item_status.setText(context.getResources().getString(R.string.download_status)+context.getResources().getString(R.string.download_cancel));
                }
                else if(downloadingName != null && downloadingName.equals(gTmName))//正在下载
                {
                    childHolder.item_cancel.setVisibility(View.GONE);
                    // Progress is a fraction: 0.5 becomes 50.
                    childHolder.item_progress.setProgress((int)(downloadingProgress*100));


                    // Bytes to megabytes; the two factors of 100 cancel, so 1572864 gives 1.5.
                    gTmpSpeedMB = (float)((100*downloadingSpeed)/(100.0*1024*1024));
                    // Rounds to two decimals: 1.23456 becomes 123.456, rounds to 123, and shows as
                    // 1.23.
                    gTmpSpeedStr = ""+(Math.round(gTmpSpeedMB * 100))/100f;
                    childHolder.item_status.setText(context.getResources().getString(R.string.download_status)+context.getResources().getString(R.string.downloading)+" "+gTmpSpeedStr + "M/s");
                }else
                {
                    // Only waiting rows show the cancel button; the position in its tag tells
                    // onClick which item to cancel.
                    childHolder.item_cancel.setVisibility(View.VISIBLE);
                    childHolder.item_cancel.setOnClickListener(this);
                    childHolder.item_cancel.setTag(position);
                    childHolder.item_progress.setProgress(0);
                    childHolder.item_status.setText(context.getResources().getString(R.string.download_status)+context.getResources().getString(R.string.download_waiting));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if((v.getId()) == R.id.item_cancel)//cancel downloading
        {
            int position = (Integer) v.getTag();
            try {
                String name = lstParams.getJSONObject(position).getString("name");
                lstCancel.add(name);
                notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Caches one row's child views; an instance is stored as the row view's tag.
     */
    public static class ChildViewHolder{
        private TextView item_file_name;
        private TextView item_file_size;
        private TextView item_status;
        private ProgressBar item_progress;
        private Button item_cancel;
    }
}
