/*
 * Hosts a WebView that shows a video page and turns the page's navigations to special marker links
 * into native actions. A link containing the share marker fills the shared fields video_url,
 * image_url, title_url and video_id, then opens a share popup. The item picked there either calls
 * ShareUtils directly or runs ShareAsynTask, which downloads thumbnail bytes on a background
 * thread before sharing. Video-detail links open another instance of this activity through the
 * plugin manager. Fullscreen links start NetVideoPlayerActivity with values parsed from the link.
 * The share handlers read the fields left by the most recent share link, so one must arrive before
 * the popup is used.
 */
package com.galvito.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.galrotro.share.ShareUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoWebPlayer extends BaseActivity implements View.OnClickListener{
    private WebView wv_video;
    /**
     * Starts as the page to load when no id extra is given; later overwritten by each share link
     * with the URL to share.
     */
    private String video_url;
    /**
     * Stream address taken from the last fullscreen link and passed to the player as "path".
     */
    private String net_video_url;
    private TextView tvTitle;
    private Button btn_back;
    private Button btn_back_game;
    private int gameId;
    private SharePopupWindow mShareWindow;
    private IWXAPI wx_api;
    /**
     * Thumbnail address from the last share link; every "300" in it is replaced with "96" before
     * use.
     */
    private String image_url;
    /**
     * Title from the last share link, still URL-encoded; each share call decodes it as UTF-8.
     */
    protected String title_url;
    private int video_id;
    String sessionId = "";
    Tencent mTencent;
    /**
     * Time of the last accepted fullscreen link, used to drop repeats that arrive within one
     * second.
     */
    private long curTime;
	/**
	 * Reads the intent extras, configures the WebView and its two clients, then loads either the
	 * page built from the id extra or the video_url extra, preferring id when both are present.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_comment);
        wv_video =(WebView) this.findViewById(R.id.wv_new_video);
        tvTitle =(TextView) this.findViewById(R.id.tv_title);
        btn_back = (Button) this.findViewById(R.id.title_bar_left_menu);
        btn_back_game = (Button) this.findViewById(R.id.btn_back_game);
        btn_back.setOnClickListener(this);
        btn_back_game.setOnClickListener(this);
        String id = getIntent().getStringExtra("id");
        video_url = getIntent().getStringExtra("video_url");
        String tag_name = getIntent().getStringExtra("tag_name");
        gameId = getIntent().getIntExtra("gameId", 0);
        regToWx();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", that);
        Log.d("yxtl", "id is : "+id);
        if(tag_name!= null){
        	Log.d("yxtl", "tag_name is : "+tag_name);
        	try {
				tvTitle.setText(URLDecoder.decode(tag_name, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
        // Seeded here, so a fullscreen link arriving less than a second after creation is also
        // ignored.
        curTime = System.currentTimeMillis();
        WebSettings webSettings = wv_video.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true); //wap必备
        webSettings.setLoadWithOverviewMode(true); //wap必备
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        wv_video.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		// WebView progress runs from 0 to 100, while the activity's progress bar expects 0
        		// to 10000, hence the multiplication by 100.
        		if(VideoWebPlayer.this.that!= null){
        			VideoWebPlayer.this.setProgress(newProgress*100);
        		}
        	}
        	
        });
        wv_video.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        	}
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Markers are tested with indexOf, so a marker anywhere in the URL matches, and
        		// they are checked in order: share, then detail, then fullscreen.
        		if(url.indexOf("werecprotocolshare") > -1){
        			Log.d("ymtx", "url is " + url.indexOf("werecprotocolshare"));
        			// For "...werecprotocolshare?url=abc&image=p&title=Hi" this yields "abc", "p"
        			// and "Hi". The title pattern runs to the end of the URL, so title must come
        			// last.
        			video_url = getMatcher("url=(.*?)&", url);
        			image_url = getMatcher("image=(.*?)&", url);
        			title_url = getMatcher("title=([\\s\\S]*)", url);
        			try {
        				// When no id made of digits starting at 1-9 is found, getMatcher returns
        				// "" and parseInt throws, which sets video_id to 0.
        				video_id = Integer.parseInt(getMatcher("id=([1-9]\\d*)", url));
        			} catch (Exception e) {
        				video_id = 0;
        				e.printStackTrace();
        			}
        			Log.d("ymtx", "url is "+url.indexOf("werecprotocolshare")+" "+video_url+" image " + image_url);
        			// Returning true keeps the WebView from navigating to the marker link itself.
        			openShareWindow();
        			return true;
        		} else if(url.indexOf("werecprotocolvideodetail") > -1){
        			Log.d("yxtl", "url is "+url);
        			String id = getMatcher("id=([1-9]\\d*)", url);
        			Log.d("fragment", "id is: "+id);
        			// The id is passed as a String, matching what onCreate reads back with
        			// getStringExtra. An empty id is still non-null, so the new page URL is built
        			// with an empty segment.
        			DLIntent intent = new DLIntent("com.galvito.video", VideoWebPlayer.class);
        			intent.putExtra("id", id);
        			intent.putExtra("gameId", gameId);
        			DLPluginManager.getInstance(that).startPluginActivity(that, intent);
        			return true;
        		} else if(url.indexOf("werecprotocolfullscreen") > -1){
        			// Some devices deliver the same link twice, so a second call within 1000 ms is
        			// dropped without updating curTime.
        			if(System.currentTimeMillis()-curTime < 1000){
        				Log.d("twice", "galrotro: some phone called twice");
        				return true;
        			}
        			curTime = System.currentTimeMillis();
        			Log.d("yxtl", "url is "+url);
        			net_video_url = getMatcher("video_url=(.*?)&", url);
        			String duration = getMatcher("duration=(.*?)&", url);
        			// Width, height and currentTime default to "0" when missing, so the Integer
        			// and Long parsing below gets a number. Duration has no default and is passed
        			// on as an empty string.
        			String width = getMatcher("v_width=([0-9]\\d*)&", url);
        			String height = getMatcher("v_height=([0-9]\\d*)&", url);
        			if(width.equals("")){
        				width = "0";
        			}
        			if(height.equals("")){
        				height = "0";
        			}
        			String currentTime = getMatcher("currentTime=([0-9]\\d*)", url);
        			Log.d("full", "video_url: "+net_video_url+" duration: "+duration+" "+width+" "+height+" "+currentTime);
        			DLIntent intent = new DLIntent("com.galvito.video", NetVideoPlayerActivity.class);
        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			intent.putExtra("path", net_video_url);
        			intent.putExtra("duration", duration);
        			intent.putExtra("v_width", Integer.valueOf(width));
        			intent.putExtra("v_height", Integer.valueOf(height));
        			if(currentTime.equals("")){
        				currentTime= "0";
        			}
        			intent.putExtra("currentTime", Long.valueOf(currentTime));
        			DLPluginManager.getInstance(that).startPluginActivity(that, intent);
        			return true;
        		}
        		return super.shouldOverrideUrlLoading(view, url);
        	}
        });
        
        // If neither id nor video_url came in the intent, nothing is loaded.
        String url = null;
        if(id != null){
        	 url = "http://m.video.example/videos/"+id+"/";
        } else if (video_url != null){
        	 url = video_url;
        }
        Log.d("yxtl", "url is : "+url);
        if(url != null){
        	wv_video.loadUrl(url);
        }
	}

	/**
	 * Creates the WX API handle with Constants.WX_KEY and registers the app. The handle is later
	 * passed to ShareUtils.shareToWX.
	 */
	public void regToWx(){
        wx_api = WXAPIFactory.createWXAPI(that, Constants.WX_KEY, true);
        wx_api.registerApp(Constants.WX_KEY);
    }
	
	/**
	 * Returns group 1 of the last match in source, or "" when there is none. With "id=(\\d+)" on
	 * "a?id=3&id=7", the result is "7".
	 */
	private String getMatcher(String regex, String source) {
		String result = "";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(source);
		while (matcher.find()) {
			result = matcher.group(1);
		}
		return result;
	}
	private String buildTransaction(final String type) {
		return(type == null) ? String.valueOf(System.currentTimeMillis()) : type+System.currentTimeMillis();
	}
	
	/**
	 * Downloads the thumbnail over the network, reading in 8192-byte chunks. It blocks, so it is
	 * called only from doInBackground. It returns null on a malformed URL or an I/O error, and the
	 * task reports that as a network failure.
	 */
	protected byte[] imageByter() {
		byte[] byteIcon = null;
		try {
			// String.replace changes every "300" in the URL, not only one.
			URL imgUrl = new URL(image_url.replace("300", "96"));
			InputStream is = (InputStream) imgUrl.getContent();
			try {
				byte[] byts = new byte[8192];
				int readBytes = -1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((readBytes = is.read(byts)) != -1) {
					baos.write(byts, 0, readBytes);
				}
				byteIcon = baos.toByteArray();
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteIcon;
	}
	/**
	 * Decodes the downloaded bytes into a Bitmap for the Weibo share. If decoding throws, it falls
	 * back to the bg_loading_video_thum drawable.
	 */
	private Bitmap getThumbnails(byte[] bytes) {
		Bitmap thumb = null;
		try {
			thumb = BitmapFactory.decodeByteArray(bytes, 0,
			        bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			thumb = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.bg_loading_video_thum);
		}
		return thumb;
	}
	
	/**
	 * Builds a new popup each time and anchors it at the bottom centre of the WebView. Keeping the
	 * reference lets the item handler dismiss it.
	 */
	private void openShareWindow() {
	    mShareWindow = new SharePopupWindow(that, onItemClickListener);
	    mShareWindow.showAtLocation(wv_video, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	//分享
	 AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
	        // Positions 0, 1 and 4 need thumbnail bytes, so they go through ShareAsynTask.
	        // Positions 2 and 3 pass the thumbnail URL, so they call ShareUtils at once. Any other
	        // position does nothing, but the popup is still dismissed.
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            switch (position) {
	                case 0://微信好友
	                	new ShareAsynTask(0).execute();
	                	break;
	                case 1://微信朋友圈
	                	new ShareAsynTask(1).execute();
	                    break;
	                case 2://QQ好友
	                	try {
	                		// The title is decoded before sharing. On a decoding error the share
	                		// is skipped and only the stack trace is printed.
	                		ShareUtils.shareToQQFri(mTencent, that, new BaseUiListener(), video_url, URLDecoder.decode(title_url, "utf-8"), image_url.replace("300", "96"), that, video_id, gameId);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        break;
                    case 3://qq空间
                    	try {
                    		ShareUtils.shareToQzone(mTencent, that, that, new BaseUiListener(), video_url, URLDecoder.decode(title_url, "utf-8"), image_url.replace("300", "96"), video_id, gameId);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        break;
                    case 4://新浪微博
						new ShareAsynTask(4).execute();
						break;
	                default:
	                    break;
	            }
	            Log.d("ymtx", "position is " + position);
	            if (mShareWindow != null) {
	            	mShareWindow.dismiss();
	            }
	        }
	    };
	    
	    /**
	     * type holds the popup position. 0 and 1 differ only in the boolean passed to shareToWX,
	     * and 4 goes to sendSinaWeiBo with a decoded Bitmap.
	     */
	    class ShareAsynTask extends AsyncTask<Void, Void, byte[]>{
			public int type;
			public ShareAsynTask(int type) {
				super();
				this.type = type;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(byte[] result) {
				super.onPostExecute(result);
				// A null result means the download failed, so a net_failed toast is shown and
				// nothing is shared.
				if(result != null){
					switch (type) {
					case 0:
						try {
							ShareUtils.shareToWX(that, wx_api, video_url, URLDecoder.decode(title_url, "utf-8"), result , false, video_id, gameId);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						try {
							ShareUtils.shareToWX(that, wx_api, video_url, URLDecoder.decode(title_url, "utf-8"), result , true, video_id, gameId);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 4:
						try {
							// The same decoded title is passed twice and video_url three times, in
							// the argument order sendSinaWeiBo expects.
							ShareUtils.sendSinaWeiBo("GalroTro", URLDecoder.decode(title_url, "utf-8"), video_url, video_url, video_url, URLDecoder.decode(title_url, "utf-8"), getThumbnails(result), that, that, video_id, gameId);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
					
				}else{
					Toast.makeText(that, getResources().getString(R.string.net_failed), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			protected byte[] doInBackground(Void... params) {
				// Runs imageByter off the main thread; the bytes are then handed to onPostExecute
				// on the main thread.
				return imageByter();
			}
			
		}
	/**
	 * Pausing and resuming the WebView together with the activity stops page activity such as
	 * playback while the screen is hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();
		wv_video.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		wv_video.onResume();
	}
	
	/**
	 * Both buttons just close this activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_left_menu:
				finish();
				break;
			case R.id.btn_back_game:
				finish();
				break;
		}
	}


}
