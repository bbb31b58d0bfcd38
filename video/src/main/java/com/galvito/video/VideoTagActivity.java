/*
 * Lets the user give a shared video a title and pick one tag, then forwards both, with the extras
 * it was started with, to TlShareActivity. When the app holds no user, onCreate shows a dialog and
 * starts a chain of posts. loginBack parses the device login, stores the user and session,
 * requests the tags and reports start statistics on a background thread. getTagBack then refills
 * the shared Constants.VIDE_TAG_MODELS list and posts to mHandler, which builds the list on the
 * main thread. With a user already present the cached tags are shown at once, in an
 * ExpandableListView whose single group holds the current choice and whose children are the cached
 * tags.
 */
package com.galvito.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galrotro.model.SessionDao;
import cn.galrotro.model.UserDao;
import cn.galrotro.model.VideoTagModel;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTagActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = VideoTagActivity.class.getSimpleName();
    /**
     * Message codes for mHandler: VIDEO_TAG rebuilds the tag list, VIDEO_FAILD hides the complete
     * button and shows a network error.
     */
    private static final int VIDEO_TAG = 1;
    private static final int VIDEO_FAILD = 2;
    private Button btn_complete;
    private Button btn_cancel;
    private EditText etSharedTitle;
    private ExpandableListView snSharedTag;
    /**
     * Holds exactly one entry once loadDataForTag has run, the tag currently chosen, shown as the
     * group header; null before that.
     */
    private List<VideoTagModel> GroupData;
    /**
     * One child list for the single group; when tags are cached it is the shared
     * Constants.VIDE_TAG_MODELS list itself, not a copy.
     */
    private List<List<VideoTagModel>> ChildrenData;
    private ExpandableAdapter mAdapter;
    /**
     * Shared by every non-login post; built once by getPostClient.
     */
    public AsyncHttpClient postClient;
    private int gameId;
    private String gameName;
    private String packageName;
    /**
     * Set false when login starts and true again once loginBack parses a user or session;
     * getTagBack posts VIDEO_FAILD instead of VIDEO_TAG while it is false.
     */
    boolean isLogin = true;
    /**
     * Created along with the activity, so it runs on that thread; the response handlers reach the
     * views through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_TAG:
                    loadDataForTag();
                    break;
                case VIDEO_FAILD:
                    btn_complete.setVisibility(View.GONE);
                    Toast.makeText(that, getResources().getString(R.string.net_failed), Toast.LENGTH_SHORT).show();
                    break;

            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_tag);
        gameId = getIntent().getIntExtra("gameId", 0);
        gameName = getIntent().getStringExtra("gameName");
        packageName = getIntent().getStringExtra("packagename");
        // An absent packagename extra is stored as an empty string rather than null.
        if (packageName == null) {
            packageName = "";
        }
        initViews();
        setListener();

        // Without a stored user the login chain runs first, and the dialog stays up until a tag
        // reply, a failed post or a login parse error dismisses it.
        if (app.getUserDao() == null) {
            showDialog();
            login();
            isLogin = false;
            Log.d(TAG, "need login !!!");
        } else {
            loadDataForTag();
            Log.d(TAG, "set data !!!");
        }
    }


    private void initViews() {
        etSharedTitle = (EditText) findViewById(R.id.et_share_title);
        snSharedTag = (ExpandableListView) findViewById(R.id.tag_spinner);
        btn_complete = (Button) findViewById(R.id.btn_complete);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        etSharedTitle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                // Only finger-up events are checked. Returning true consumes the event, so the
                // field's own touch handling does not run, while false leaves it to the EditText.
                // The layout must give the field a right compound drawable (index 2 of
                // getCompoundDrawables), whose width sets the tap zone.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a tap on the right-hand drawable clears the title
                    if (event.getRawX() >= (etSharedTitle.getRight() - etSharedTitle
                            .getCompoundDrawables()[2].getBounds().width())) {
                        etSharedTitle.setText("");
                        flag = true;
                    }

                }

                return flag;
            }

        });
        btn_complete.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * Builds both lists and a new adapter on every call. With cached tags [A id 3, B id 7] the
     * group is [A] and the children are [A, B]. With no cached tags, a placeholder group and
     * child, both id -1, are shown, and that id makes onClick refuse to submit.
     */
    private void loadDataForTag() {
        GroupData = new ArrayList<VideoTagModel>();
        ChildrenData = new ArrayList<List<VideoTagModel>>();
        if (Constants.VIDE_TAG_MODELS.size() > 0) {
            GroupData.add(Constants.VIDE_TAG_MODELS.get(0));
            ChildrenData.add(Constants.VIDE_TAG_MODELS);
        } else {
            VideoTagModel noDataTag = new VideoTagModel(-1, getResources().getString(R.string.no_data));
            ArrayList<VideoTagModel> tList = new ArrayList<VideoTagModel>();
            tList.add(noDataTag);
            GroupData.add(new VideoTagModel(-1, getResources().getString(R.string.please_choose)));
            ChildrenData.add(tList);
        }

        mAdapter = new ExpandableAdapter();


        snSharedTag.setAdapter(mAdapter);

        snSharedTag.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Placeholder children are ignored, so the choice only changes when real tags
                // exist; choosing child 1 of [A, B] makes B the header, and invalidating redraws
                // it.
                if (Constants.VIDE_TAG_MODELS.size() > 0) {
                    GroupData.set(0, Constants.VIDE_TAG_MODELS.get(childPosition));
                }
                parent.collapseGroup(0);
                mAdapter.notifyDataSetInvalidated();
                return false;
            }
        });
    }

    /**
     * Sends the device id, its MD5 and the device model as a type 4096 post; the reply is handled
     * by loginBack.
     */
    public void login() {
        TelephonyManager tm = (TelephonyManager) that.getSystemService(Activity.TELEPHONY_SERVICE);

        String imei = tm.getDeviceId();

        String loginJson = JsonCreater.getInstance().createLoginJson(Utils.getInstance().md5(imei), imei, Build.MODEL);
        excuteHttpPost(loginJson, 4096, "http://sdk.gamevideo.example",
                "/users/device/login/");
    }


    /**
     * The parameter shadows the field of the same name and means "this is the login post". A login
     * post gets a new client each time. Every other post shares postClient, whose headers,
     * including the session id, are fixed when it is first built, so it must not be built before
     * the session is stored.
     */
    public AsyncHttpClient getPostClient(boolean isLogin) {
        AsyncHttpClient client;
        if (isLogin) {
            client = new AsyncHttpClient();
            client.addHeader("", "android-sdk");
            client.addHeader("", "2.0.0");
            client.addHeader("", "" + gameId);
            client.addHeader("", "");
        } else {
            if (postClient == null) {
                postClient = new AsyncHttpClient();
                postClient.addHeader("", "android-sdk");
                postClient.addHeader("", "2.0.0");
                postClient.addHeader("", "" + gameId);
                if (app.getSessionDao() != null) {
                    postClient.addHeader("", app.getSessionDao().getSessionId());
                } else {
                    postClient.addHeader("", "");
                }
            }
            client = postClient;
        }
        return client;
    }


    /**
     * postType picks both the client (4096 gets a fresh one) and the branch of onSuccess that
     * handles the reply: 4096 login, 4102 share keys, 4105 tags; other types are ignored.
     */
    private void excuteHttpPost(String params, final int postType, String hostUrl, String postSubUrl) {
        StringEntity strEntity;
        try {
            Log.d(TAG, "params: " + params);
            // Re-reading the UTF-8 bytes as ISO-8859-1 maps each byte to one char, e.g. 'é' (bytes
            // C3 A9) becomes two chars, so RC4 receives one char per UTF-8 byte.
            byte[] tempData = params.getBytes("utf-8");
            String sendStr = new String(tempData, "ISO-8859-1");
            strEntity = new StringEntity(Utils.RC4("", sendStr));
            AsyncHttpClient client = getPostClient(postType == 4096);

            client.post(that, hostUrl + postSubUrl, strEntity, "application/json;charset=utf-8", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    // A null body is ignored, so no branch runs and the dialog stays up.
                    if (response != null) {
                        switch (postType) {
                            case 4096:
                                loginBack(response);
                                break;
                            case 4102:
                                try {
                                    // Missing share data throws and is only printed; the second
                                    // key is read only when its entry exists and is non-null,
                                    // otherwise SINA_KEY keeps its old value.
                                    JSONObject share = response.getJSONObject("share");
                                    Constants.WX_KEY = share.getJSONObject("").getString("share_key");
                                    if (!share.isNull(""))
                                        Constants.SINA_KEY = share.getJSONObject("").getString("share_key");
                                    Log.d(TAG, "==== key ==== " + Constants.WX_KEY + " " + Constants.SINA_KEY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 4105:
                                getTagBack(response);
                                dismissDialog();
                                break;

                            default:
                                break;
                        }

                    }
                }

                // Clears the shared tag cache before refilling it, so a parse error part way
                // through leaves only the tags read so far. It touches the views only through
                // mHandler.
                private void getTagBack(JSONObject response) {
                    try {
                        Log.d(TAG, "response: " + response.toString());
                        JSONArray tags = response.getJSONArray("tags");
                        Constants.VIDE_TAG_MODELS.clear();
                        for (int i = 0; i < tags.length(); i++) {
                            JSONObject tag = tags.getJSONObject(i);
                            int tagId = tag.getInt("");
                            String name = tag.getString("name");
                            VideoTagModel videoTagModel = new VideoTagModel(tagId, name);
                            Constants.VIDE_TAG_MODELS.add(videoTagModel);
                        }

                        if (isLogin) {
                            mHandler.sendEmptyMessage(VIDEO_TAG);
                        } else {
                            mHandler.sendEmptyMessage(VIDEO_FAILD);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A missing user or session object makes getJSONObject throw JSONException, which
                // dismisses the dialog and skips the tag request and the statistics report.
                private void loginBack(JSONObject response) {
                    try {
                        JSONObject user = response.getJSONObject("user");
                        JSONObject session = response.getJSONObject("session");
                        UserDao userDao = null;
                        if (null != user) {
                            userDao = new UserDao();
                            userDao.setAvatar(user.getString("avatar"));
                            userDao.setMobVerified(user.getString("mobile_verified"));
                            userDao.setCover(user.getString("cover"));
                            userDao.setUserName(user.getString("username"));
                            userDao.setUpdateTime(user.getString("update_time"));
                            userDao.setEmail(user.getString("email"));
                            userDao.setEmailVerified(user.getString("email_verified"));
                            userDao.setCreateTime(user.getString("create_time"));
                            userDao.setUserId(user.getInt("user_id"));
                            userDao.setVideoCount(user.getInt("video_count"));
                            userDao.setSmallAvatar(user.getString("small_avatar"));
                            userDao.setUserIp(user.getString("user_ip"));
                            userDao.setMobile(user.getString("mobile"));
                            app.setUserDao(userDao);
                            isLogin = true;
                        }
                        SessionDao sessionDao = null;

                        if (null != session) {
                            sessionDao = new SessionDao();
                            sessionDao.setSessionId(session.getString("session_id"));
                            sessionDao.setExpireTime(session.getString("expire_time"));
                            app.setSessionDao(sessionDao);
                            Log.d(TAG, "session is " + sessionDao.toString());
                            isLogin = true;

                            // The tag request is sent only after the session is stored, so a
                            // postClient first built by this post picks up the new session.
                            VideoTagActivity.this.getTag();
                        }

                        // Statistics are reported only when both objects were parsed.
                        if (userDao != null && sessionDao != null)
                            reportSdkEntryInfo(userDao.getUserId(), sessionDao.getSessionId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                }

                // Any failed post, whatever its type, closes the dialog; the logged value is the
                // post type, not the status code.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d(TAG, " ---- error code ---- " + postType);
                    dismissDialog();
                }

            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped when the device id is null. It runs on its own thread because execute blocks until
     * the server answers, which Android forbids on the main thread. The status is only logged, and
     * the listed exceptions are ignored.
     */
    private void reportSdkEntryInfo(final int user_id, final String sessionId) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
        final String imei = tm.getDeviceId();

        if (imei != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpPost httpPost = new HttpPost("http://sdk.gamevideo.example/sdk/stats/");
                        httpPost.addHeader("Content-Type", "application/json");
                        httpPost.addHeader("", "android-sdk");
                        httpPost.addHeader("", "2.0.0");
                        httpPost.addHeader("", gameId + "");
                        httpPost.addHeader("", "" + sessionId);

                        HttpClient httpClient = new DefaultHttpClient();
                        String statsJson = JsonCreater.getInstance().reportSdkStartStatsJson(Utils.getInstance().md5(imei), gameId, user_id);

                        StringEntity requestStrEntity = new StringEntity(Utils.RC4("", statsJson));
                        httpPost.setEntity(requestStrEntity);
                        HttpResponse response = httpClient.execute(httpPost);
                        int responseCode = response.getStatusLine().getStatusCode();
                        Log.d("sdk", "Report Sdk Start Thread :" + responseCode);
                        httpClient.getConnectionManager().shutdown();
                    } catch (UnsupportedEncodingException e) {
                    } catch (ClientProtocolException e) {
                    } catch (IOException e) {
                    }

                }
            }).start();
        }

    }

    /**
     * Needs a stored user, and without one only shows a network-failure toast; otherwise it sends
     * a 4105 post whose reply fills the tag cache through getTagBack.
     */
    private void getTag() {
        if (app.getUserDao() != null) {
            String getTagJson = JsonCreater.getInstance().createTagJson(gameId, "");
            Log.d(TAG, " get tag : " + getTagJson);
            excuteHttpPost(getTagJson, 4105, "http://sdk.gamevideo.example", "/games/tags/");
        } else {
            Toast.makeText(that, R.string.net_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_complete:
                String title = etSharedTitle.getText().toString();

                // Titles of 2 to 20 chars pass: "ab" or a 20-char title is accepted, "a" or a
                // 21-char title is rejected.
                if (TextUtils.isEmpty(title) || title.length() < 2 || title.length() > 20) {
                    Toast.makeText(that, getResources().getString(R.string.tag_input_title), Toast.LENGTH_LONG).show();
                } else if (GroupData != null && GroupData.get(0).getTagId() != -1) {


                    // Reached only with a real tag chosen (id not -1); the starting intent's
                    // extras are passed on with the title and tag id added, and this screen
                    // closes.
                    DLIntent intent = new DLIntent("", TlShareActivity.class);
                    Bundle bundle = getIntent().getExtras();
                    bundle.putString("update_title", title);
                    bundle.putInt("update_tag", GroupData.get(0).getTagId());
                    intent.putExtras(bundle);
                    DLPluginManager.getInstance(that).startPluginActivity(that, intent);

                    finish();
                } else {
                    // Also reached before any tag list is built, while GroupData is still null.
                    Toast.makeText(that, getResources().getString(R.string.tag_failed), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Shows one header row per group entry and the cached tags as plain TextViews below it; every
     * id is 0 and hasStableIds is false, so rows are matched by position only.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ChildrenData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            TextView tagView;
            // Child rows are bare TextViews from createView, so a recycled view is cast straight
            // back and only its text changes.
            if (convertView != null) {
                tagView = (TextView) convertView;
                tagView.setText(ChildrenData.get(groupPosition).get(childPosition).getTagName());
            } else {
                tagView = createView(ChildrenData.get(groupPosition).get(childPosition).getTagName());
            }
            return tagView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return ChildrenData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return GroupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return GroupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            ViewHolder holder;
            // Group rows keep their title and arrow views in a ViewHolder stored as the row's tag,
            // set once when the row is inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(that).inflate(R.layout.indicator_item, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.title);
                holder.iv_indicator = (ImageView) convertView.findViewById(R.id.indicator);
                convertView.setTag(holder);
            }

            holder.tv_title.setText(GroupData.get(groupPosition).getTagName());
            // The arrow icon follows the expanded state passed in on each redraw.
            if (isExpanded) {
                holder.iv_indicator.setBackgroundResource(R.drawable.ic_item_expand);
            } else {
                holder.iv_indicator.setBackgroundResource(R.drawable.ic_item_collapse);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private TextView createView(String content) {
            // Rows are 80 px high; getDimension already returns pixels, so the size is applied as
            // COMPLEX_UNIT_PX to avoid scaling it twice.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, 80);
            TextView myText = new TextView(that);
            myText.setLayoutParams(layoutParams);
            myText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            myText.setPadding(0, 0, 0, 0);
            myText.setText(content);
            myText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
            return myText;
        }
    }


    static class ViewHolder {
        TextView tv_title;
        ImageView iv_indicator;

    }
}
