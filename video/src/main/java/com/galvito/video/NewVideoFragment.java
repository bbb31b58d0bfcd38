/*
 * Shows a game's newest videos in a WebView inside a pull-to-refresh container. onCreateView
 * builds the views and the QQ client. onActivityCreated then configures the WebView, installs a
 * client that catches the page's share and detail links, and makes the first load. Each pull-down
 * calls loadUrl again, and onPageFinished ends the refresh and stamps its time. A share link
 * stores its url, image, title and id in inherited fields and opens a popup. The chosen item
 * shares them to QQ at once, or to WeChat or Weibo after ShareAsynTask has downloaded the image.
 */
package com.galvito.video;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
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

import com.tencent.tauth.Tencent;
import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Shows the newest videos of one game in a pull-to-refresh WebView, as RankFragment shows the
 * popular ones. Share and video-detail links from the page are handled natively; a pull-down
 * loads the page again.
 */
public class NewVideoFragment extends BaseFragment {
    private WebView wv_video;
    /**
     * Starts empty and is filled by loadUrl; once it is non-empty it is kept, so later reloads
     * reuse the same token without a new lookup.
     */
    String sessionId = "";
    private PullToRefreshProgressWebView mPullWebView;
    private int gameId;
    /**
     * Set only by the two-argument constructor; the no-arg one leaves it null.
     */
    private RankFragment.OnShareClickListener onShareClickListener;
    private SharePopupWindow mShareWindow;

    /**
     * With this constructor gameId stays 0 until onCreate sets it from keptGameId.
     */
    public NewVideoFragment() {
    }

    public NewVideoFragment(YxtlMainActivity context, int gameID) {
        gameId = gameID;
        onShareClickListener = context;
        // Kept here so that onCreate can read the id back through keptGameId.
        keepGameId(gameID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView and onActivityCreated, so gameId is settled before any
        // page URL is built.
        gameId = keptGameId(gameId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newvideo, container, false);
        mPullWebView = (PullToRefreshProgressWebView) view.findViewById(R.id.wv_new_video);
        // Only a pull-down reloads; a pull-up does nothing.
        mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ProgressWebView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
                loadUrl();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {

            }
        });
        // Must be assigned here, because onActivityCreated runs later and configures and loads
        // this inner WebView rather than the pull container.
        wv_video = mPullWebView.getRefreshableView();
        // mTencent is created before any share link can arrive, since the QQ shares in onItemClick
        // pass it on.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        regToWx();
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wide viewport with overview mode fits the page width to the screen; the page needs
        // JavaScript to run.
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
                // Also fires for the asset fallback page, so a pull-down still completes when the
                // remote page fails.
                mPullWebView.onPullDownRefreshComplete();
                setLastUpdateTime();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from opening share and detail links; any other
                // link gets the default answer from super, so the WebView loads it normally.
                boolean result = true;
                if (url.indexOf("werecprotocolshare") > -1) {
                    // title= takes the rest of the link, so it comes last
                    video_url = getMatcher("url=(.*?)&", url);
                    // The lazy groups for url= and image= stop at the first '&' after each one.
                    image_url = getMatcher("image=(.*?)&", url);
                    title_url = getMatcher("title=([\\s\\S]*)", url);
                    try {
                        // Only ids starting with 1 to 9 match. A link without one sets video_id to
                        // 0, so an earlier link's id is not reused.
                        video_id = Integer.parseInt(getMatcher("id=([1-9]\\d*)", url));
                    } catch (Exception e) {
                        video_id = 0;
                        e.printStackTrace();
                    }
                    Log.d("ymtx", "share " + video_url + " image " + image_url);
                    openShareWindow();
                } else if (url.indexOf("werecprotocolvideodetail") > -1) {
                    String id = getMatcher("id=([1-9]\\d*)", url);
                    Log.d("fragment", "id is: " + id);
                    // The video id goes to the player as a String extra and gameId as an int
                    // extra.
                    DLIntent intent = new DLIntent("com.galvito.video", VideoWebPlayer.class);
                    intent.putExtra("id", id);
                    intent.putExtra("gameId", gameId);
                    DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), intent);
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
        // Loading comes after the client is installed, so share links and errors on the very first
        // page are handled.
        loadUrl();
        // Stamps the label at once; onPageFinished stamps it again when the page is done.
        setLastUpdateTime();
    }

    /** The page of the newest videos, with the session token once the device has logged in. */
    protected void loadUrl() {
        // The session is looked up only while none is known; a failed lookup leaves sessionId
        // empty.
        if (TextUtils.isEmpty(sessionId)) {
            try {
                sessionId = TuoluoAplication.getInstance(getActivity()).getSessionDao().getSessionId();
            } catch (Exception e) {
                // no session before the device login: the page loads without a token
            }
        }
        // The token is appended only when a session id is known.
        if (!TextUtils.isEmpty(sessionId)) {
            wv_video.loadUrl("https://m.videosite.example/videos/new/?game_id=" + gameId + "&token=" + sessionId);
        } else {
            wv_video.loadUrl("https://m.videosite.example/videos/new/?game_id=" + gameId);
        }
    }

    private void setLastUpdateTime() {
        mPullWebView.setLastUpdatedLabel(formatDateTime(System.currentTimeMillis()));
    }

    /**
     * Each share link makes a new popup, anchored at the bottom centre of the WebView;
     * mShareWindow holds the latest so that onItemClick can dismiss it.
     */
    private void openShareWindow() {
        mShareWindow = new SharePopupWindow(getActivity(), onItemClickListener);
        mShareWindow.showAtLocation(wv_video, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** WeChat friend, WeChat moments, QQ friend, Qzone, Sina Weibo, in the popup's order. */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        // Positions 0, 1 and 4 start ShareAsynTask with the position as its type. Positions 2 and
        // 3 pass the image URL straight to QQ.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                switch (position) {
                    case 0:
                    case 1:
                    case 4:
                        new ShareAsynTask(position).execute();
                        break;
                    case 2:
                        ShareUtils.shareToQQFri(mTencent, getActivity(), new BaseUiListener(), video_url, URLDecoder.decode(title_url, "utf-8"),
                                image_url.replace("300", "96"), getActivity(), video_id, gameId);
                        break;
                    case 3:
                        ShareUtils.shareToQzone(mTencent, getActivity(), getActivity(), new BaseUiListener(), video_url,
                                URLDecoder.decode(title_url, "utf-8"), image_url.replace("300", "96"), video_id, gameId);
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime supports, so this catch is not expected to
                // run.
                e.printStackTrace();
            }
            // The popup closes for any position, including one outside 0 to 4, which shares
            // nothing.
            if (mShareWindow != null) {
                mShareWindow.dismiss();
            }
        }
    };

    /** Fetches the share image off the UI thread, then shares to WeChat or Weibo with it. */
    class ShareAsynTask extends AsyncTask<Void, Void, byte[]> {
        /**
         * The popup position: 4 shares to Weibo, and any other value shares to WeChat, as moments
         * when it is 1 and as a friend chat otherwise.
         */
        private int type;

        public ShareAsynTask(int type) {
            this.type = type;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            // image_url is read when the task runs, so a newer share link can replace it first; a
            // null result is handled as a network failure.
            return imageByter(image_url);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // The fragment may have been detached while the download ran; then nothing is shared.
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.net_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The title is decoded once and used by both the Weibo and WeChat paths.
                String title = URLDecoder.decode(title_url, "utf-8");
                if (type == 4) {
                    ShareUtils.sendSinaWeiBo(title, "GalroTro", video_url, video_url, video_url, title, getThumbnails(result),
                            getActivity(), getActivity(), video_id, gameId);
                } else {
                    // type == 1 picks WeChat moments; any other non-4 type sends to a friend chat.
                    ShareUtils.shareToWX(getActivity(), wx_api, video_url, title, result, type == 1, video_id, gameId);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
