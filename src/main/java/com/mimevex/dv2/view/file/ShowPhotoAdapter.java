package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPhotoAdapter extends PagerAdapter {

	private String TAG = "ShowPhotoAdapter";

	private Activity mContext;
	private LayoutInflater inflater;
	private JSONArray gListFile;
	private String gPathDirLocal = "";  // 本地文件夹
    private ImageLoader imageLoader;
    
    /**
     * Keyed by file name; each value is the JSON result holding "thumburl", filled only through
     * addFileExt.
     */
    private Map<String, JSONObject> gListFileExt; // 文件拓展 (name thumburl)

    public ShowPhotoAdapter(Activity context) {
		mContext = context;
		inflater = mContext.getLayoutInflater();
		gListFileExt = new HashMap<String, JSONObject>();
        imageLoader = ImageLoader.getInstance();
        
	}
    
    public void setgListFile(JSONArray gListFile) {
		this.gListFile = gListFile;
	}
    
    public void setgPathDirLocal(String gPathDirLocal) {
		this.gPathDirLocal = gPathDirLocal;
	}
    
    /**
     * Replaces any earlier entry for the same name, then rebuilds the pages.
     */
    public void addFileExt( String name, JSONObject ext ) {
    	if (gListFileExt == null) {
    		return;
    	} 
    	
    	if (gListFileExt.containsKey(name)) {
    		gListFileExt.remove(name);
    	}
    	gListFileExt.put(name, ext);
    	
    	notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// An unset list gives an empty pager.
		return gListFile == null ? 0 : gListFile.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The inflated page view is itself the key object returned by instantiateItem.
		return view.equals(object);
	}

	
	@Override
	public Object instantiateItem(ViewGroup view, final int position) {

		GLog.d(TAG, "instantiateItem - position:" + position);
		// Inflated without attaching so it can be added at index 0 of the pager once the image
		// request is set up.
		View imageLayout = inflater.inflate(R.layout.layout_photo_item, view,
				false);
		
        final PhotoView scaleImageView = (PhotoView) imageLayout.findViewById(R.id.image);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        spinner.setTag(position);

        final Button btn_icon = (Button) imageLayout.findViewById(R.id.video_tag);
        btn_icon.setTag(position);
        // Kept hidden until a load finishes for a URI containing ".MP4".
        btn_icon.setVisibility(View.GONE);

        scaleImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (gShowPhotoAdapterListener != null) {
                    gShowPhotoAdapterListener.onTapScreen();
                }
            }
        });

		if (gListFile != null && gListFile.length() > 0 ) { 
			try {
				// These scratch fields are overwritten on every call; the callbacks below capture
				// only the local views, not these fields.
				gTmpObj = (JSONObject) gListFile.get(position);
				// "type", "name" and "url" are required; a missing key throws JSONException and
				// the page is shown with no image.
				gTmpType = (String)gTmpObj.get("type");
				gTmpName = (String)gTmpObj.get("name");
				gTmpUrl = (String)gTmpObj.get("url");
				
				btn_icon.setVisibility(View.GONE);

				if (gTmpType.equals("photo")) {
					gTmpThumbUrl = gTmpUrl;

					if (!gTmpUrl.startsWith("http") && !gTmpUrl.contains("file://")) {
						gTmpThumbUrl = "file://" +  gTmpUrl;
					}
				} else {
					if (gListFileExt != null && gListFileExt.containsKey(gTmpName)) {
						gTmpObjExt = gListFileExt.get(gTmpName);
						gTmpThumbUrl = "file://" +  gTmpObjExt.getString("thumburl");
					} else {
						// Without a cached result the spinner runs and the thumbnail and
						// secondary-video URLs are sent when present, else as empty strings; the
						// answer arrives later through addFileExt.
						spinner.setVisibility(View.VISIBLE);
						gTmpThumbUrl = "";
						
						if (gTmpObj.has("url_thumb_pic")) {
							gTmpVideoThumbUrl = gTmpObj.getString("url_thumb_pic");
						} else {
							gTmpVideoThumbUrl = "";
						}
						
						if (gTmpObj.has("url_sec_video")) {
							gTmpSecVideoUrl = gTmpObj.getString("url_sec_video");
						} else {
							gTmpSecVideoUrl = "";
						}

						W18DVToolApi.getFileExtInfos(640, 360, gTmpName, gTmpUrl, gTmpVideoThumbUrl, gTmpSecVideoUrl);
					}
				}

				// An empty URL means the page waits for the requested info and loads nothing yet.
				if (!gTmpThumbUrl.equals("")) {
                    GLog.d(TAG, "position:" + position + " gTmpThumbUrl:" + gTmpThumbUrl);
					imageLoader.displayImage(gTmpThumbUrl, scaleImageView, null, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
							GLog.d(TAG, "onLoadingStarted s:" + s);
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							GLog.d(TAG, "onLoadingFailed() MSG:" + message);
							// Any failure type shows the same toast; the reason text only goes to
							// the log.
							Toast.makeText(mContext,
									mContext.getResources().getString(
											R.string.load_err), Toast.LENGTH_SHORT)
									.show();
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}

						@Override
						public void onLoadingComplete(String s,
								View view, Bitmap bmp) {
							GLog.d(TAG, "onLoadingComplete() s:" + s);
							spinner.setVisibility(View.GONE);
							// Checked case-insensitively on the loaded URI, so only video entries
							// get the play button.
							if (s.toUpperCase().contains(".MP4")) {
								// 视频在线加载
								btn_icon.setVisibility(View.VISIBLE);
								btn_icon.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										if (gShowPhotoAdapterListener != null) {
											gShowPhotoAdapterListener.onClickVideoBtn();
										}
                                    }
								});
                            }
                        }
					});
                }
			} catch (JSONException e) {
				e.printStackTrace();
				}
			}
		
		((ViewPager) view).addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Scratch state shared by all instantiateItem calls.
	 */
	JSONObject gTmpObj;
	JSONObject gTmpObjExt;

	String gTmpType;
	String gTmpUrl;
	String gTmpName;
	String gTmpThumbUrl;

	String gTmpVideoThumbUrl;
	String gTmpSecVideoUrl;
	String gTmpLocalUrl;
	File gTmpFileLocal;
	
    /**
     * Implemented by the hosting screen; both callbacks are skipped while no listener is set.
     */
    public interface ShowPhotoAdapterListener {
         void onTapScreen();
         void onClickVideoBtn();
    }

    private ShowPhotoAdapterListener gShowPhotoAdapterListener = null;
    
    public void setgShowPhotoAdapterListener(ShowPhotoAdapterListener l) {
    	gShowPhotoAdapterListener = l;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
        // which is how new thumbnails reach pages already built.
        return POSITION_NONE;
    }

}
