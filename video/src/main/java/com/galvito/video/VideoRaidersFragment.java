/*
 * Shows a game's video tag page in a pull-to-refresh WebView and turns two kinds of in-page links
 * into launches of the VideoWebPlayer plugin activity. onCreateView must run first, because it
 * binds mPullWebView and wv_video, which every later method uses. onActivityCreated then
 * configures the WebView, installs its client and starts the first load. A pull-down, loadUrl or
 * tryReLoad loads the same address again. Each finished page ends the refresh animation and stamps
 * the refresh time, and a load error swaps in a bundled asset page.
 */
package com.galvito.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galrotro.ui.ProgressWebView;
import cn.galrotro.ui.PullToRefreshBase;
import cn.galrotro.ui.PullToRefreshProgressWebView;

import com.tencent.tauth.Tencent;
import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

public class VideoRaidersFragment extends BaseFragment {


    private WebView wv_video;

    private SharePopupWindow mShareWindow;
    /**
     * Appended to the page address as game_id and passed on to every player launch; with the
     * no-argument constructor it is 0 until onCreate reassigns it.
     */
    private int gameId;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Set only by the two-argument constructor, from the activity passed in.
     */
    private RankFragment.OnShareClickListener onShareClickListener;

    public VideoRaidersFragment() {
    }

    /**
     * The assignment compiles only because the activity type implements
     * RankFragment.OnShareClickListener; the id is also handed to keepGameId.
     */
    public VideoRaidersFragment(YxtlMainActivity yxtlMainActivity, int gameId) {
        this.gameId = gameId;
        this.onShareClickListener = yxtlMainActivity;
        keepGameId(gameId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gameId is replaced by whatever keptGameId returns for it, the only change it gets after
        // construction.
        gameId = keptGameId(gameId);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    private PullToRefreshProgressWebView mPullWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_newvideo, container, false);

        mPullWebView = (PullToRefreshProgressWebView) v.findViewById(R.id.wv_new_video);
        // Only a pull-down reloads; onPageFinished later closes the refresh indicator.
        mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ProgressWebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
                loadUrl();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {


            }
        });
        //获取WebView
        wv_video = mPullWebView.getRefreshableView();
        //获取Tencent
        mTencent = Tencent.createInstance("", getActivity());
        return v;
    }

    /**
     * The same address is built in onActivityCreated and tryReLoad, so a change must be made in
     * all three; gameId 12 gives the query game_id=12.
     */
    protected void loadUrl() {
        wv_video.loadUrl("http://m.gamevideo.example/games/tags/?game_id=" + gameId);
    }

    /**
     * Runs after every finished page and once right after the first load starts, so the label
     * shows the latest attempt.
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullWebView.setLastUpdatedLabel(text);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wide viewport with overview mode lays the page out at full width and zooms it to fit the
        // screen.
        WebSettings settings = wv_video.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);


        wv_video.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with the bundled asset, whose own finish then
                // closes the refresh.
                wv_video.loadUrl("file:///android_asset/index.html");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("refresh", "onPageFinished: " + url);
                mPullWebView.onPullDownRefreshComplete();
                setLastUpdateTime();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean result;

                // Returning true stops the WebView from loading these links and hands them to the
                // player activity instead. All other links get the default handling, which returns
                // false, so the WebView loads them itself. Both branches pass gameId along with
                // the values getMatcher pulls from the link.
                if (url.indexOf("werecprotocolvideodetail") > -1) {

                    Log.d("", "url is " + url);
                    String videoId = getMatcher("", url);
                    Log.d("fragment", "" + videoId);
                    DLIntent intent = new DLIntent("", VideoWebPlayer.class);
                    intent.putExtra("", videoId);
                    intent.putExtra("gameId", gameId);
                    DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), intent);
                    result = true;
                } else if (url.indexOf("werecprotocolweburl") > -1) {


                    Log.d("", "url is " + url);
                    String webUrl = getMatcher("url=(.*)", url);
                    String tag_name = getMatcher("tag_name=(.*)", url);
                    DLIntent intent = new DLIntent("", VideoWebPlayer.class);
                    intent.putExtra("video_url", webUrl);
                    intent.putExtra("gameId", gameId);
                    intent.putExtra("tag_name", tag_name);
                    DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), intent);
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }


                return result;
            }
        });
        wv_video.loadUrl("http://m.gamevideo.example/games/tags/?game_id=" + gameId);
        setLastUpdateTime();
    }

    String sessionId = "";

    public void tryReLoad() {
        // The session id is looked up only while still empty and kept afterwards; a failed lookup
        // is printed and the page reloads anyway.
        if (TextUtils.isEmpty(sessionId)) {
            try {
                sessionId = TuoluoAplication.getInstance(getActivity()).getSessionDao().getSessionId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        wv_video.loadUrl("http://m.gamevideo.example/games/tags/?game_id=" + gameId);
    }


}
