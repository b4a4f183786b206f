/*
 * Backs a grid of files, each row a JSONObject in gListFile with a "name", a "type", a "url" and
 * optionally "url_thumb_pic" and "url_sec_video". Size and thumbnail details come separately,
 * keyed by file name, into gListFileExt through addFileExt. getView asks W18DVToolApi for them
 * when a visible row has no entry yet. Selection holds the row objects themselves, but every
 * lookup matches them by "name", so it can outlive a call to setgListFile. The size and count
 * methods combine the selection with the details map and, optionally, with files already in the
 * directory set by setFileDirPath.
 */
package com.mimevex.dv2.view.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYFileGridViewAdapter extends BaseAdapter {

    private final String TAG = "DYFileGridViewAdapter";

    private Context context;
    /**
     * Points at the holder of the cell being bound; getView sets it at the start of every call, so
     * it carries nothing from one call to the next.
     */
    private ChildViewHolder childHolder;
    private LayoutInflater inflater;
    private boolean isEdit = false;
    /**
     * Rows in display order; grid positions index straight into this array.
     */
    private JSONArray gListFile;
    /**
     * Keyed by file name; each value carries an int "size" and, for non-recording files, a
     * "thumburl" local path, both read in getView and getSelectedSize.
     */
    private Map<String, JSONObject> gListFileExt;
    /**
     * Stores row objects, not names; every membership test compares their "name" strings.
     */
    private List<JSONObject> gListFileSelected;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private String gFileDirPath;

    public DYFileGridViewAdapter(Context ctx) {
        this.context = ctx;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();

        // The same placeholder shows while loading, for an empty URI and on failure. A corner
        // radius of 0 keeps thumbnails square.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_default_img)
                .showImageForEmptyUri(R.drawable.list_default_img)
                .showImageOnFail(R.drawable.list_default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        gListFileExt = new HashMap<String, JSONObject>();
        if(gListFileSelected == null){
            gListFileSelected = new ArrayList<JSONObject>();
        }
    }

    /**
     * Redraws at once so the selection markers appear or vanish on every visible cell.
     */
    public void setEdit(boolean val){
        this.isEdit = val;
        this.notifyDataSetChanged();
    }

    /**
     * A null list becomes an empty JSONArray, so getCount returns 0 and the loops below skip
     * cleanly. This does not redraw, so the caller must call notifyDataSetChanged. Existing
     * selection and details entries are kept and still match new rows by name.
     */
    public void setgListFile(JSONArray val){
        gListFile = val;
        if(val == null){
            gListFile = new JSONArray();
        }
        if(gListFileSelected == null){
            gListFileSelected = new ArrayList<JSONObject>();
        }
    }

    public JSONArray getgListFile(){
        return this.gListFile;
    }

    /**
     * Returns the adapter's own map, so changes made through it show on the next redraw.
     */
    public Map<String, JSONObject> getgListFileExt(){
        return this.gListFileExt;
    }

    /**
     * Redraws only when there was something to remove.
     */
    public void clearExtInfo(){
        if(gListFileExt != null && gListFileExt.size() >0)
        {
            gListFileExt.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list the adapter itself reads and changes.
     */
    public List<JSONObject> getgListFileSelected(){
        return this.gListFileSelected;
    }

    public void cleargSelectedInfo(){
        if(gListFileSelected != null && gListFileSelected.size()>0){
            gListFileSelected.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the row at pos by name. Membership is checked by name, and removal takes the
     * selected entry of that name, which after a list refresh is not the object now in gListFile
     * (JSONObject does not override equals). An out-of-range pos throws JSONException inside
     * JSONArray.get, which is caught, so nothing changes. The returned count is current either
     * way.
     */
    public int toggleFileSelected(int pos){
        try{
            JSONObject tmpObj = (JSONObject)gListFile.get(pos);
            String name = tmpObj.getString("name");
            if(isIngListFileSelected(name))
            {
                gListFileSelected.remove(getFileSelected(name));
            }else
            {
                gListFileSelected.add(tmpObj);
            }
            this.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gListFileSelected.size();
    }

    /**
     * Replaces the selection with only those rows that already have a details entry. For example,
     * 5 rows of which 3 have details gives 3. With an empty list it returns 0 and leaves the
     * selection as it was. A JSONException ends the loop, keeping the rows added before it.
     */
    public int selectAll(){
        if(gListFile != null && gListFile.length() >0){
            gListFileSelected.clear();
            try {
                for(int i=0;i<gListFile.length();i++){
                    JSONObject tmpObj = gListFile.getJSONObject(i);
                    String name = tmpObj.getString("name");
                    if(gListFileExt != null && gListFileExt.get(name) != null)
                    {
                        gListFileSelected.add(tmpObj);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else
        {
            return 0;
        }
        this.notifyDataSetChanged();
        return gListFileSelected.size();
    }

    /**
     * Always clears and redraws, even when nothing was selected.
     */
    public int selectNone(){
        gListFileSelected.clear();
        this.notifyDataSetChanged();
        return 0;
    }

    public int getSelectedCnt(){
        if(gListFileSelected != null && gListFileSelected.size()>0){
            return gListFileSelected.size();
        }else
        {
            return 0;
        }
    }

    /**
     * Sums the details "size" of selected rows, skipping rows without details. With isCheckCache
     * it also skips any file whose name already exists under gFileDirPath. Example: A (100, on
     * disk), B (200), C (no details) gives 200 with the check and 300 without. A JSONException
     * returns the partial total reached so far.
     */
    public long getSelectedSize(boolean isCheckCache){
        if(gListFileSelected != null && gListFileSelected.size()>0) {
            long tmpSelectedSize = 0;
            try {
                for (int i = 0; i < gListFileSelected.size(); i++){
                    JSONObject tmpObj = gListFileSelected.get(i);
                    String name = tmpObj.getString("name");
                    JSONObject tmpObjExt = gListFileExt.get(name);

                    if(tmpObjExt == null)
                    {
                        continue;
                    }

                    if(isCheckCache)
                    {
                        String localUrl = gFileDirPath + File.separator + name;
                        File gTmpFileLocal = new File(localUrl);
                        if (gTmpFileLocal.exists())
                        {
                            continue;
                        }
                    }
                    tmpSelectedSize += tmpObjExt.getInt("size");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return tmpSelectedSize;
        }else
        {
            return 0;
        }
    }

    /**
     * A linear scan by name, run once per visible cell in edit mode from getView.
     */
    public boolean isIngListFileSelected(String value){
        if(gListFileSelected != null && gListFileSelected.size()>0) {
            try {
                    for (int i = 0; i < gListFileSelected.size(); i++){
                        JSONObject tmpObj = gListFileSelected.get(i);
                        String name = tmpObj.getString("name");
                        if(name.equals(value))
                        {
                            return true;
                        }
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the first selected object with this name, or null. toggleFileSelected uses it so the
     * stored object, not the row object, is removed.
     */
    private JSONObject getFileSelected(String name){
        if(gListFileSelected != null && gListFileSelected.size()>0) {
            try {
                    for (int i = 0; i < gListFileSelected.size(); i++){
                        JSONObject tmpObj = gListFileSelected.get(i);
                        String tmpName = tmpObj.getString("name");
                        if(tmpName.equals(name))
                        {
                            return tmpObj;
                        }
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds the first row whose name matches and returns the new selection size. It returns -1 when
     * no row matches or the list is empty. It does not check for an existing selection of that
     * name, and does not redraw.
     */
    private int addFileSelected(String name){
        if(gListFile != null && gListFile.length() > 0) {
            try {
                for (int i = 0; i < gListFile.length(); i++){
                    JSONObject tmpObj = (JSONObject)gListFile.get(i);
                    String tmpName = tmpObj.getString("name");
                    if(tmpName.equals(name))
                    {
                        gListFileSelected.add(tmpObj);
                        return gListFileSelected.size();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Replaces any existing entry for the key. It does not redraw, so a cell showing this name
     * updates only on the next notifyDataSetChanged or rebind.
     */
    public void addFileExt(String key,JSONObject exts){
        if(gListFileExt == null){
            return;
        }else
        {
            if(gListFileExt.containsKey(key)){
                gListFileExt.remove(key);
            }
            gListFileExt.put(key,exts);
        }
    }

    /**
     * Counts selected rows whose "type" is exactly "photo". A row with no "type" throws and ends
     * the count with what was tallied before it.
     */
    public int getCntFileSelectedPhoto(){
        int tmpCnt = 0;
        if(gListFileSelected != null && gListFileSelected.size()>0){
            try {
                for(int i=0;i < gListFileSelected.size();i++){
                    JSONObject tmpObj = gListFileSelected.get(i);
                    String tmpType = tmpObj.getString("type");
                    if(tmpType.equals("photo")){
                        tmpCnt++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tmpCnt;
    }

    /**
     * Same scan as the photo count, matching "video".
     */
    public int getCntFileSelectedVideo(){
        int tmpCnt = 0;
        if(gListFileSelected != null && gListFileSelected.size()>0){
            try {
                for(int i=0;i < gListFileSelected.size();i++){
                    JSONObject tmpObj = gListFileSelected.get(i);
                    String tmpType = tmpObj.getString("type");
                    if(tmpType.equals("video")){
                        tmpCnt++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tmpCnt;
    }

    /**
     * Base directory; local paths are formed as this path, File.separator, then the file name.
     */
    public void setFileDirPath(String gFileDirPath) {
        this.gFileDirPath = gFileDirPath;
    }

    /**
     * Scratch values written on every getView call; each call overwrites them, so they describe
     * only the row bound most recently.
     */
    JSONObject gTmpObj;
    JSONObject gTmpObjExt;
    String gTmpName;
    String gTmpUrl;
    String gTmpVideoThumbUrl;
    String gTmpSecVideoUrl;
    String gTmpThumbUrl;
    String gTmpType;
    int gTmpSize;
    String gTmpSizeStr;
    String gTmpLocalUrl;
    File gTmpFileLocal;

    @Override
    public int getCount() {
        if(gListFile == null){
            return 0;
        }
        return gListFile.length();
    }

    @Override
    public Object getItem(int position) {
        if(gListFile != null && gListFile.length() > 0) {
            try {
                return gListFile.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated once and their views cached in a ChildViewHolder stored as the view
        // tag. A recycled cell still shows the previous row's state, so each visible attribute
        // below is reset before the new row's data is applied.
        childHolder = null;

        if (convertView == null) {
            // 引入布局
            convertView = inflater.inflate(R.layout.layout_dyfilegridview_item, null);

            childHolder = new ChildViewHolder();
            childHolder.item_bg = (RelativeLayout)convertView.findViewById(R.id.item_bg);
            childHolder.item_content = (RelativeLayout)convertView.findViewById(R.id.item_content);
            // 获得控件对象
            childHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            childHolder.item_selected = (ImageView)convertView.findViewById(R.id.item_selected);
            childHolder.item_videotag = (ImageView) convertView.findViewById(R.id.item_videotag);
            childHolder.item_file_name = (TextView) convertView.findViewById(R.id.item_file_name);
            childHolder.item_file_size = (TextView) convertView.findViewById(R.id.item_file_size);
            childHolder.item_mark = (ImageView) convertView.findViewById(R.id.item_mark);
            // 保存到ViewHolder
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        // 设置控件所在的位置
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(GlobalParams.ALBUM_ITEM_WIDTH,GlobalParams.ALBUM_ITEM_WIDTH);
        // Sizes are applied on every call, so recycled cells also get the current GlobalParams
        // dimensions.
        childHolder.item_bg.setLayoutParams(vp);


        vp = (RelativeLayout.LayoutParams)childHolder.item_content.getLayoutParams();
        vp.width = GlobalParams.ALBUM_ITEM_CONTENT_WIDTH;
        vp.height = GlobalParams.ALBUM_ITEM_CONTENT_WIDTH;
        childHolder.item_content.setLayoutParams(vp);

        // 获取当前要显示的数据
        if(gListFile == null || gListFile.length() <=0) {
            // With no rows, the cell is returned sized but with no data bound.
            return convertView;
        }

        try {
            gTmpObj = (JSONObject)gListFile.get(position);
            // Cast straight to String; a non-string "type" throws ClassCastException, which the
            // general catch at the end absorbs.
            gTmpType = (String)gTmpObj.get("type");
            if(gTmpType.equals("video")){
                childHolder.item_videotag.setVisibility(View.VISIBLE);
            }
            else
            {
                childHolder.item_videotag.setVisibility(View.GONE);
            }

            gTmpName = (String)gTmpObj.get("name");
            childHolder.item_file_name.setText(gTmpName);

            // Size text starts empty and hidden, and is shown only when a details entry exists for
            // this name.
            gTmpSizeStr = "";
            childHolder.item_file_size.setText(gTmpSizeStr);
            childHolder.item_file_size.setVisibility(View.GONE);

            childHolder.item_mark.setVisibility(View.GONE);
            // The mark shows when the upper-cased name contains "IMP", so "imp_01.mp4" and
            // "CLIP_IMP.mp4" both qualify.
            if(gTmpName.toUpperCase().contains("IMP"))
            {
                childHolder.item_mark.setVisibility(View.VISIBLE);
            }

            // Resetting to the placeholder first keeps a recycled cell from showing the previous
            // row's thumbnail.
            childHolder.item_img.setImageResource(R.drawable.list_default_img);

            // Names containing "AAC" in any case get a fixed recording icon. Only their size is
            // fetched, never a thumbnail.
            if(gTmpName.toUpperCase().contains("AAC"))
            {
                childHolder.item_img.setImageResource(R.drawable.dy_list_default_img_soundrecord);
                if(gListFileExt.containsKey(gTmpName))
                {
                    gTmpObjExt = gListFileExt.get(gTmpName);
                    // Cast to Integer, so "size" must be stored as an int. A size of 0 leaves the
                    // text empty but still makes the view visible.
                    gTmpSize = (Integer) gTmpObjExt.get("size");
                    GLog.d(TAG,gTmpName + ":" + gTmpSize);
                    if(gTmpSize > 0){
                        gTmpSizeStr = GlobalParams.fileSizeLongToString(gTmpSize);
                    }
                    childHolder.item_file_size.setText(gTmpSizeStr);
                    childHolder.item_file_size.setVisibility(View.VISIBLE);
                }else
                {
                    gTmpUrl = gTmpObj.getString("url");
                    // Without details, only the size is requested. The cell shows no size until
                    // the map holds this name and the grid is bound again.
                    W18DVToolApi.getFileExtInfosFileSize(gTmpName, gTmpUrl);
                }
            }
            else
            {
                // 根据地址加载图片
                if(gListFileExt.containsKey(gTmpName))
                {
                    gTmpObjExt = gListFileExt.get(gTmpName);
                    gTmpThumbUrl = gTmpObjExt.getString("thumburl");
                    gTmpSize = (Integer) gTmpObjExt.get("size");

                    if(gTmpSize > 0){
                        gTmpSizeStr = GlobalParams.fileSizeLongToString(gTmpSize);
                    }
                    childHolder.item_file_size.setText(gTmpSizeStr);
                    childHolder.item_file_size.setVisibility(View.VISIBLE);
                    imageLoader.displayImage("file:///" + gTmpThumbUrl, childHolder.item_img, options);
                }else
                {
                    // Without details, the placeholder is set as background and the full details
                    // are requested. Missing optional URLs are passed as empty strings. Each bind
                    // of this row repeats the request until an entry arrives.
                    childHolder.item_img.setBackground(context.getResources().getDrawable(R.drawable.list_default_img));
                    gTmpUrl = gTmpObj.getString("url");
                    if(gTmpObj.has("url_thumb_pic")) {
                        gTmpVideoThumbUrl = gTmpObj.getString("url_thumb_pic");
                    } else {
                        gTmpVideoThumbUrl = "";
                    }
                    if(gTmpObj.has("url_sec_video")) {
                        gTmpSecVideoUrl = gTmpObj.getString("url_sec_video");
                    } else {
                        gTmpSecVideoUrl = "";
                    }
                    W18DVToolApi.getFileExtInfos(gTmpName,gTmpUrl,gTmpVideoThumbUrl,gTmpSecVideoUrl);
                }
            }

            childHolder.item_content.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            // The marker shows only in edit mode. There it defaults to not-selected and switches
            // when the row's name is in the selection.
            if(!isEdit)
            {
                childHolder.item_selected.setVisibility(View.GONE);
            }else
            {
                childHolder.item_selected.setVisibility(View.VISIBLE);
                childHolder.item_selected.setBackgroundResource(R.drawable.dy_file_item_not_selected);
                if(gListFileSelected != null)
                {
                    if(isIngListFileSelected(gTmpName)){
                        childHolder.item_selected.setBackgroundResource(R.drawable.dy_file_item_selected);
                    }
                }
            }
            gTmpLocalUrl = gFileDirPath + File.separator + gTmpName;
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception ex){
            GLog.d("~~~~");
        }

        return convertView;
    }

    /**
     * Caches one cell's views so recycled cells skip findViewById.
     */
    public static class ChildViewHolder{
        private RelativeLayout item_bg;
        private RelativeLayout item_content;
        private ImageView item_img;
        private ImageView item_selected;
        private ImageView item_videotag;
        private TextView item_file_name;
        private TextView item_file_size;
        private ImageView item_mark;
    }
}
