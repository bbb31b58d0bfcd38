/*
 * Shows a game's popular-videos web page inside a pull-to-refresh web view and turns two kinds of
 * custom links from that page into native actions. onCreateView builds the views and the Tencent
 * instance. The framework then runs onActivityCreated, which configures the web view and loads the
 * page, adding the session token when one is found. A share link stores the video URL, image,
 * title and id in shared fields and opens a popup. The chosen item either calls the QQ share
 * helpers at once or starts ShareAsynTask, which downloads the image bytes off the main thread
 * before sharing; a video-detail link starts VideoWebPlayer as a plugin activity.
 */
package com.galvito.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.galrotro.share.ShareUtils;
import cn.galrotro.ui.ProgressWebView;
import cn.galrotro.ui.PullToRefreshBase;
import cn.galrotro.ui.PullToRefreshProgressWebView;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.tencent.tauth.Tencent;
import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class RankFragment extends BaseFragment {
    private WebView wv_video;
    /**
     * Starts empty rather than null, so the TextUtils.isEmpty checks choose the token-free URL
     * until a lookup returns an id.
     */
    String sessionId = "";
    private Context mContext;
    private PullToRefreshProgressWebView mPullWebView;
    private int gameId;
    private OnShareClickListener onShareClickListener;
    private  SharePopupWindow mShareWindow ;

    public RankFragment() {
    }

    /**
     * The activity is used both as the share listener and as the context. The no-arg constructor
     * (the system's, when it rebuilds the fragment) leaves both of these null; gameId comes back
     * from the arguments the other one kept.
     */
    public RankFragment(YxtlMainActivity context, int gameID) {
        gameId = gameID;
        onShareClickListener = context;
        mContext = context;
        keepGameId(gameID);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the id kept by the two-argument constructor, so a fragment rebuilt through
        // the no-arg constructor, where gameId starts at 0, still loads the right game.
        gameId = keptGameId(gameId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // wv_video is assigned in onCreateView, which the framework runs before this method, so it
        // is already set here.
        wv_video.getSettings().setUseWideViewPort(true);
        wv_video.getSettings().setLoadWithOverviewMode(true);
        wv_video.getSettings().setJavaScriptEnabled(true);
        wv_video.getSettings().setAllowFileAccess(true);
        wv_video.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // fall back to the bundled offline page
                wv_video.loadUrl("file:///android_asset/index.html");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("refresh", "onPageFinished: " + url);
                // Ends the pull-down spinner for every finished page, whether it came from a pull,
                // the first load or the offline fallback.
                mPullWebView.onPullDownRefreshComplete();
                setLastUpdateTime();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a custom link itself; any other
                // URL goes to the default, which returns false and lets the WebView load it.
                boolean result = true;
                if (url.indexOf("werecprotocolshare") > -1) {
                    Log.d("ymtx", "url is " + url.indexOf("werecprotocolshare"));

                    // The lazy patterns stop at the first "&", so
                    // "…werecprotocolshare?url=a&image=b&title=Hi%20there" gives "a" and "b"; the
                    // title pattern takes everything to the end of the URL, here "Hi%20there",
                    // which is decoded to "Hi there" when shared.
                    video_url = getMatcher("url=(.*?)&", url);
                    image_url = getMatcher("image=(.*?)&", url);
                    title_url = getMatcher("title=([\\s\\S]*)", url);
                    try {
                        // Only ids without a leading zero match, such as "42" but not "042". A link
                        // without one shares with id 0, not with an earlier link's id.
                        String id = getMatcher("id=([1-9]\\d*)", url);
                        video_id = Integer.parseInt(id);
                    } catch (Exception e) {
                        video_id = 0;
                        e.printStackTrace();
                    }


                    Log.d("ymtx", "url is " + url.indexOf("werecprotocolshare") + " " + video_url + " image " + image_url);
                    // Each share link overwrites the shared fields, and the popup and
                    // ShareAsynTask read whatever values they hold when they run.
                    openShareWindow();
                } else if (url.indexOf("werecprotocolvideodetail") > -1) {
                    Log.d("yxtl", "url is " + url);
                    String id = getMatcher("id=([1-9]\\d*)", url);
                    Log.d("fragment", "id is: " + id);
                    DLIntent intent = new DLIntent("com.galvito.video", VideoWebPlayer.class);
                    // The id goes out as a String extra, while gameId goes out as an int.
                    intent.putExtra("id", id);
                    intent.putExtra("gameId", gameId);
                    // The player is started through the plugin manager, using a DLIntent that
                    // names the plugin package.
                    DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), intent);
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
        // Any failure in the session lookup is swallowed, leaving sessionId empty so the page
        // loads without a token.
        try {
            sessionId = TuoluoAplication.getInstance(getActivity()).getSessionDao().getSessionId();
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(sessionId)) {
            wv_video.loadUrl("https://m.videosite.example/videos/popular/?game_id=" + gameId + "&token=" + sessionId);
        } else {
            wv_video.loadUrl("https://m.videosite.example/videos/popular/?game_id=" + gameId);
        }
        // Fills the "last updated" label before the first page finishes loading; onPageFinished
        // refreshes it again.
        setLastUpdateTime();
    }

    private void openShareWindow() {
        // A new popup is built for each share link and kept in mShareWindow so onItemClick can
        // close it.
        mShareWindow = new SharePopupWindow(getActivity(), onItemClickListener);
        mShareWindow.showAtLocation(wv_video, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Positions 2 and 3 share straight away with the image URL. Positions 0, 1 and 4 need the
     * image bytes, so they go through ShareAsynTask, whose type equals the position.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    // 微信好友
                    new ShareAsynTask(0).execute();
                    break;
                case 1:
                    // 朋友圈
                    new ShareAsynTask(1).execute();
                    break;
                case 2:
                    // QQ分享
                    try {
                        // replace changes every "300" in the URL string, so ".../300x300.jpg"
                        // becomes ".../96x96.jpg"; a URL without "300" is passed on unchanged.
                        ShareUtils.shareToQQFri(mTencent, getActivity(), new BaseUiListener(), video_url, URLDecoder.decode(title_url, "utf-8"),
                                image_url.replace("300", "96"), getActivity(), video_id, gameId);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // QQ空间
                    try {
                        ShareUtils.shareToQzone(mTencent, getActivity(), getActivity(), new BaseUiListener(), video_url, URLDecoder
                                .decode(title_url, "utf-8"), image_url.replace("300", "96"), video_id, gameId);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 4:
                    // 新浪
                    new ShareAsynTask(4).execute();
                    break;
            }
            Log.d("ymtx", "position is " + position);
            // The popup closes after any tap, including a position with no case.
            if(mShareWindow != null){
                mShareWindow.dismiss();
            }

        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newvideo, container, false);
        mPullWebView = (PullToRefreshProgressWebView) view.findViewById(R.id.wv_new_video);
        // Only pull-down does anything; it reloads, and the spinner stops in onPageFinished.
        mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ProgressWebView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
                loadUrl();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {

            }
        });
        // The web view is taken from inside the pull-to-refresh container, so the settings and
        // loads in onActivityCreated act on the view the user pulls.
        wv_video = mPullWebView.getRefreshableView();

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        return view;
    }

    protected void loadUrl() {
        // Pull-down runs the same reload as tryReLoad.
        tryReLoad();
    }

    private void setLastUpdateTime() {
        // Uses the current time, so the label shows when this call ran, not when the server
        // produced the page.
        String text = formatDateTime(System.currentTimeMillis());
        mPullWebView.setLastUpdatedLabel(text);
    }


    /**
     * Reloads the page, with the session token once one is known; the id is looked up only while
     * none is known yet.
     */
    public void tryReLoad() {
         if(TextUtils.isEmpty(sessionId)){
             try {
                 sessionId = TuoluoAplication.getInstance(getActivity()).getSessionDao().getSessionId();
             } catch (Exception ex) {
                 ex.printStackTrace();
             }
         }
             // The URLs match those built in onActivityCreated, so a reload returns the same page,
             // with the token added once one has been found.
             if (!TextUtils.isEmpty(sessionId)) {
                 wv_video.loadUrl("https://m.videosite.example/videos/popular/?game_id=" + gameId + "&token=" + sessionId);
             } else {
                 wv_video.loadUrl("https://m.videosite.example/videos/popular/?game_id=" + gameId);
             }
    }



    class JsOperation {

        Activity mActivity;

        public JsOperation(Activity activity) {
            mActivity = activity;
        }

        public void openShareWindow(String url, String png) {
           Toast.makeText(mActivity, "test url "+url +" png "+png, Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnShareClickListener {
        public void onSinaWeiboShareClick(BaseMediaObject mediaObject);
    }

    /**
     * Downloads the share image on a background thread, then shares on the UI thread; type picks
     * the target and uses the popup's position numbers.
     */
    class ShareAsynTask extends AsyncTask<Void, Void, byte[]> {

        public int type;

        public ShareAsynTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            // image_url is read when the task runs, so a newer share link that arrives before then
            // changes which image is fetched.
            return imageByter(image_url);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            // The fragment can detach during the download; without an activity, neither the share
            // calls nor the Toast can run, so the task stops.
            if (getActivity() == null) {
                return;
            }
            if (result != null) {
                // Only types 0, 1 and 4 have a case; any other type does nothing even when the
                // download succeeded.
                switch (type) {
                    case 0:
                        // 微信好友
                        try {
                            ShareUtils.shareToWX(getActivity(), wx_api, video_url, URLDecoder.decode(title_url, "utf-8"), result, false, video_id, gameId);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case 1:
                        //朋友圈
                        try {
                            // This call differs from case 0 only in the boolean argument, true
                            // here and false there.
                            ShareUtils.shareToWX(getActivity(), wx_api, video_url, URLDecoder.decode(title_url, "utf-8"), result, true, video_id, gameId);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        // 新浪
                        try {
                            // The decoded title is passed twice and video_url three times; the
                            // image bytes go through getThumbnails before they are sent.
                            ShareUtils.sendSinaWeiBo(URLDecoder.decode(title_url, "utf-8"), "GalroTro", video_url, video_url, video_url,
                                    URLDecoder.decode(title_url, "utf-8"), getThumbnails(result), getActivity(), getActivity(), video_id, gameId);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                // A null result means the download failed, so the user is told the network failed
                // and nothing is shared.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.net_failed), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
