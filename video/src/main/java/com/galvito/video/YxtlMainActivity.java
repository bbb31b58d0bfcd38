/*
 * Hosts a four-tab video screen inside a left slide-out menu, and on creation logs the device in
 * to a remote service so later requests can carry a session. onCreate builds the drawer, settings
 * panel, tab cursor and pager, then posts a login request. excuteHttpPost sends every JSON request
 * and routes each reply by its numeric post type; the login reply stores the user and session,
 * then chains a share-key request, a tag request and a background stats report. Replies reach the
 * UI through updateHandler, and onResume pushes any pending nickname change and reloads the
 * settings from preferences and files.
 */
package com.galvito.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;
import cn.galrotro.model.SessionDao;
import cn.galrotro.model.UserDao;
import cn.galrotro.model.VideoTagModel;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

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

/**
 * Acts as the click listener for the menu rows, title bar and settings rows, as the receiver of
 * Weibo share results, and as the share callback that RankFragment calls.
 */
public class YxtlMainActivity extends BaseActivity implements View.OnClickListener,
		IWeiboHandler.Response,RankFragment.OnShareClickListener {

	/**
	 * Bundle key under which onSaveInstanceState stores mActivePosition.
	 */
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.LeftDrawerSample.activePosition";
	private static final String TAG = YxtlMainActivity.class.getName();

	private LinearLayout llHome;
	private LinearLayout llSettings;
	private LinearLayout llBackGame;

	private View settings_view;
	private LinearLayout ignored_view;

	private LinearLayout nikename_view;
	private LinearLayout quality_view;

	private TextView tvUserName;
	
	private TextView tv_nikename,tv_qulity;

	private CheckBox cb_switch,cb_yaoYiYao_switch;

	private Button leftBtn,btnBack;
	
	private ImageView iv_anim_cusor;
	private TextView tv_my_title, tv_rank_title, tv_new_title, tv_raiders_title;
	TextView tv_setting_title;
	private ViewPager mViewPager;
	
	/**
	 * Written by onPageScrolled and read by isViewDraggable, so the drawer knows whether the pager
	 * is resting on its first page.
	 */
	private int mPagerPosition;
	private int mPagerOffsetPixels;
	
	/**
	 * Left margin, in pixels, that centres the cursor bitmap within one quarter of the screen
	 * width; set in initImageView.
	 */
	private int offset = 0;
	private int bmpW;
	/**
	 * Page the cursor currently sits under; onPageSelected animates from here and then overwrites
	 * it.
	 */
	private int currIndex = 0;
	
	SharedPreferences share;
	
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	private int gameId = 0;
	private String gameName;
	private String packageName = "";
	
	private AsyncHttpClient client;
	private Context mContext;
	
	/**
	 * Both stay null until a login reply is parsed, and getSeesionId returns null until then.
	 */
	private SessionDao sessionDao;
	private UserDao userDao;

	ImageView ivTitle;

	/**
	 * Built on the main thread with the activity, so message 0 updates the views on that thread.
	 * It copies userDao's name into both the settings nickname field and the drawer name label.
	 * loginBack and changeNickBack post it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (userDao != null) {
					tv_nikename.setText(userDao.getUserName());
					tvUserName.setText(userDao.getUserName());
				}
				break;

			default:
				break;
			}
			
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The drawer is attached before any content is set, so the layouts go through mMenuDrawer
		// rather than setContentView.
		mMenuDrawer = MenuDrawer.attach(that, MenuDrawer.Type.BEHIND, getDrawerPosition(), getDragMode());
		mMenuDrawer.setMenuView(R.layout.residemenu);
		mMenuDrawer.setContentView(R.layout.activity_main);
		mMenuDrawer.setDrawerIndicatorEnabled(true);
		
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		// Returning true lets the pager keep the drag. Only on page 0 at rest with a rightward or
		// zero dx does this return false, which leaves the gesture to the drawer so it can open.
		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {

			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				return v == mViewPager && (mPagerPosition != 0 || mPagerOffsetPixels != 0 || dx <0);
			}

		});
		
		// Must be assigned before initYaoYiYao and setSettings, because both use it.
		share = PreferenceManager.getDefaultSharedPreferences(that);

		initYaoYiYao();

		// Kept for reportSdkEntryInfo, which reads the telephony service after the login reply.
		mContext = that;
		
		tv_setting_title = (TextView) findViewById(R.id.tv_setting_title);
		ivTitle = (ImageView) findViewById(R.id.tv_title);

		// Order matters: initImageView sets offset and bmpW before MyOnPageChangeListener is
		// built, and initTextView sets tv_new_title before it is styled below.
		setUpMenu();
		setSettings();
		initImageView();
		initTextView();
		mViewPager = (ViewPager) findViewById(R.id.pager);

		// Without extras, gameId stays 0 and packageName stays empty, and both are still passed to
		// the fragments and requests.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			gameId = bundle.getInt("game_id");
			gameName = bundle.getString("game_name");
			packageName = bundle.getString("packagename");
			Log.d(TAG, "gameId and gameName is " + gameId + " " + gameName + " packageName is " + packageName);
		}
		
		// Tab order new, rank, raiders, my fixes indexes 0 to 3, and both MyOnClickListener and
		// onPageSelected depend on that order.
		TlPagerAdapter tlAdapter = new TlPagerAdapter(getSupportFragmentManager(), that);
		rankFragment = new RankFragment(this, gameId);
		newVideoFragment = new NewVideoFragment(this, gameId);
		raidersFragment = new VideoRaidersFragment(this, gameId);
		myVideoFragment = new MyVideoFragment(gameName, gameId, packageName);
		tlAdapter.addTab(newVideoFragment);
		tlAdapter.addTab(rankFragment);
		tlAdapter.addTab(raidersFragment);
		tlAdapter.addTab(myVideoFragment);
		mViewPager.setAdapter(tlAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// ViewPager raises any limit below 1 to 1, so a neighbouring page on each side stays
		// created.
		mViewPager.setOffscreenPageLimit(0);
		
		// onPageSelected does not fire for the starting page, so page 0's title gets its highlight
		// colour and large size here.
		tv_new_title.setTextColor(getResources().getColor(R.color.font_color));
		tv_new_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_38sp));
		
		// A failure here is only logged, which leaves mWeiboShareAPI null.
		try {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(that, "");
			mWeiboShareAPI.registerApp();
			
			// After recreation from saved state, the launching intent may carry a Weibo share
			// result, and this routes it to onResponse.
			if (savedInstanceState != null) {
				mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			}
		} catch (Exception e) {
			Log.d(TAG, "----- weibo init fail! " + e.getMessage());
		}
		
		TelephonyManager tm = (TelephonyManager) that.getSystemService(TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		
		Log.d(TAG, "imei is :" + imei + " hash is " + Utils.getInstance().md5(imei));
		// The device id is sent twice, once hashed and once raw, together with the model name. The
		// request uses post type 4096 with no session, so its reply goes to loginBack.
		String loginJson = JsonCreater.getInstance().createLoginJson(Utils.getInstance().md5(imei), imei, Build.MODEL);
		Log.d(TAG, "loginJson is " + loginJson);
		excuteHttpPost(loginJson, 4096, 
				"/users/device/login/", null, null);
	}

	/**
	 * Binds the drawer rows and the title-bar menu button to this activity's onClick.
	 */
	private void setUpMenu() {
		llHome = (LinearLayout) findViewById(R.id.ll_slide_home);
		llSettings = (LinearLayout) findViewById(R.id.ll_slide_settings);
		llBackGame = (LinearLayout) findViewById(R.id.ll_slide_back);
		settings_view = findViewById(R.id.settings_layout);
		ignored_view = (LinearLayout) findViewById(R.id.ignored_view);
		leftBtn = (Button) findViewById(R.id.title_bar_left_menu);
		tvUserName = (TextView) findViewById(R.id.tv_slide_name);
		llHome.setOnClickListener(this);
		llSettings.setOnClickListener(this);
		llBackGame.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
	}
	
	private void initYaoYiYao() {
		// Stores false under "sensor_shake" only when the key is absent, so a user's earlier
		// choice survives.
		if(!PerferencesUtils.isContainsKey(share, "sensor_shake")){
			PerferencesUtils.editBoolPerferences(share, "sensor_shake", false);
		}
	}
	
	/**
	 * Sends params as an encoded JSON body to the base URL plus postSubUrl. The reply handler
	 * picks its follow-up by postType: 4096 goes to loginBack, 4099 to changeNickBack, 4102 to
	 * setShareKey, 4105 to getTagBack and 4104 is only logged. 4097 and 4098 reach empty handlers,
	 * and any other value is ignored. nickName is used only for 4099. Each call creates its own
	 * AsyncHttpClient, so headers never carry over between requests.
	 */
	private void excuteHttpPost(String params, final int postType, String postSubUrl,
			String sessionId, final String nickName) {
		AsyncHttpClient client = new AsyncHttpClient();
		
		try {
			byte[] tempData = params.getBytes("utf-8");
			String sendStr = new String(tempData, "ISO-8859-1");
			Log.d(TAG, "send str is " + sendStr);

			StringEntity strEntity = new StringEntity(Utils.RC4("", sendStr));
			
			client.addHeader("", "android-sdk");
			client.addHeader("", "2.0.0");
			client.addHeader("", "" + gameId);
			// Requests without a session, such as login, still add this header, with no value.
			if (sessionId != null && !sessionId.equals("")) {
				client.addHeader("", sessionId);
			} else {
				client.addHeader("", "");
			}
			client.post(that, "http://sdk.videoshare.example" + postSubUrl, strEntity, "application/json;", 
					new  JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// A null JSON body is dropped without a log line.
					if (response != null) {
						Log.d(TAG, "JSONObject response is " + response.toString());
						switch(postType) {
						case 4096:
							loginBack(response);
							break;
						case 4097:
							bindPhoneBack(response);
							break;
						case 4098:
							changePsdBack(response);
							break;
						case 4099:
							changeNickBack(response, nickName);
							break;
						case 4102:
							setShareKey(response);
							break;
						case 4104:
							Log.d(TAG, "JSONObject response is " + response.toString());
							break;
						case 4105:
							getTagBack(response);
							break;
						default:
							break;
						}
					}
				}
				
				// The shared tag list is cleared before parsing. If an entry fails to parse, the
				// list keeps only the entries read before it, and the exception is just printed.
				private void getTagBack(JSONObject response) {
					try {
						JSONArray tags=response.getJSONArray("tags");
						Constants.VIDE_TAG_MODELS.clear();
						int tagId;
						String name;
						for (int i = 0; i < tags.length(); i++) {
							JSONObject tag=tags.getJSONObject(i);
							tagId=tag.getInt("");
							name=tag.getString("name");
							VideoTagModel videoTagModel=new VideoTagModel(tagId, name);
							Constants.VIDE_TAG_MODELS.add(videoTagModel);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Both failure paths only log the post type and never retry. A failed login leaves
				// userDao and sessionDao null, so later requests go out without a session.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Log.d(TAG, " ======1 : " + postType);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.d(TAG, " ======2 : " + postType);
				}

				// Each key is copied only when its nested object is present. regToWx runs on the
				// rank and new-video fragments after the keys are stored. Any parse error skips
				// both regToWx calls.
				private void setShareKey(JSONObject response) {
					try {
						JSONObject share = response.getJSONObject("share");
						if (!share.isNull("")) {
							Constants.WX_KEY = share.getJSONObject("").getString("share_key");
						}
						if (!share.isNull("")) {
							Constants.SINA_KEY = share.getJSONObject("").getString("share_key");
						}
						Log.d(TAG, "==== key ==== " + Constants.WX_KEY + " " + Constants.SINA_KEY);
						rankFragment.regToWx();
						newVideoFragment.regToWx();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The reply body is not checked, so any success callback applies the new name
				// locally and refreshes both labels.
				private void changeNickBack(JSONObject response,
						String nickName) {
					userDao.setUserName(nickName);
					updateHandler.sendEmptyMessage(0);
				}

				private void changePsdBack(JSONObject response) {
				}

				private void bindPhoneBack(JSONObject response) {
				}

				// getJSONObject throws when a key is missing, so a reply lacking "user" or
				// "session" changes nothing. A missing user field throws after userDao is replaced
				// but before it reaches app.
				private void loginBack(JSONObject response) {
					try {
						JSONObject user = response.getJSONObject("user");
						JSONObject session = response.getJSONObject("session");
						if (user != null) {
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
							Log.d(TAG, "" + userDao.toString());
							app.setUserDao(userDao);
							
							updateHandler.sendEmptyMessage(0);
						}
						// The session is stored before the share-key and tag requests because
						// getTag reads it through getSeesionId. The stats report is sent only once
						// both user and session are set.
						if (session != null) {
							sessionDao = new SessionDao();
							
							sessionDao.setSessionId(session.getString("session_id"));
							sessionDao.setExpireTime(session.getString("expire_time"));
							app.setSessionDao(sessionDao);
							String keyJson = JsonCreater.getInstance().createKeyJson(gameId, packageName);
							excuteHttpPost(keyJson, 4102, "/configuration/share/",
									sessionDao.getSessionId(), null);
							Log.d(TAG, "session is " + sessionDao.toString());
							YxtlMainActivity.this.getTag();
						}
						
						if (null != userDao && null != sessionDao) {
							reportSdkEntryInfo(userDao.getUserId(), sessionDao.getSessionId());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on its own thread because DefaultHttpClient.execute blocks, and Android rejects network
	 * calls on the main thread. It returns early when the device id is null. The status code is
	 * only logged, all exceptions are swallowed, and the connection manager is shut down only on
	 * the success path.
	 */
	private void reportSdkEntryInfo(final int user_id, final String sessionId) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE);
		final String imei = tm.getDeviceId();
		if (imei == null) return;
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpPost httpPost = new HttpPost("http://sdk.videoshare.example/sdk/stats/");
					httpPost.addHeader("Content-Type", "application/json");
					httpPost.addHeader("", "android-sdk");
					httpPost.addHeader("", "2.0.0");
					httpPost.addHeader("", "" + gameId);
					httpPost.addHeader("", "" + sessionId);
					
					HttpClient httpClient = new DefaultHttpClient();
					String statsJson = JsonCreater.getInstance().reportSdkStartStatsJson(
							Utils.getInstance().md5(imei), gameId, user_id);
					
					StringEntity requestStrEntity = new StringEntity(Utils.RC4("", statsJson));
					httpPost.setEntity(requestStrEntity);
					
					HttpResponse response = httpClient.execute(httpPost);
					int responseCode = response.getStatusLine().getStatusCode();
					Log.d("sdk", "Report Sdk Start Thread ====================== :" + responseCode);
					httpClient.getConnectionManager().shutdown();
				} catch (UnsupportedEncodingException e) {
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
	           }
		}).start();
	}
	/**
	 * Requires a stored session; loginBack calls it right after setting sessionDao. Replies
	 * rebuild Constants.VIDE_TAG_MODELS in getTagBack.
	 */
	private void getTag() {
		String getTagJson=JsonCreater.getInstance().createTagJson(gameId, "");
		excuteHttpPost(getTagJson, 4105,
				"/games/tags/", getSeesionId(), null);
	}
	
	/**
	 * The upload box writes "1" when checked and "2" when not, and onResume reads the same file
	 * back. The other box writes the "sensor_shake" preference. setChecked fires these listeners
	 * only when the state changes, so onResume rewrites a value only if it differs.
	 */
	private void setSettings(){
		nikename_view = (LinearLayout) findViewById(R.id.ll_settings_nikename);
		quality_view = (LinearLayout) findViewById(R.id.ll_settings_quality);
		tv_nikename=(TextView) findViewById(R.id.tv_settings_name);
		tv_qulity=(TextView) findViewById(R.id.tv_settings_quality);
		cb_switch=(CheckBox) findViewById(R.id.cb_upload_switch);
		cb_yaoYiYao_switch=(CheckBox) findViewById(R.id.cb_enable_yaoyiyao);
		
		nikename_view.setOnClickListener(this);
		quality_view.setOnClickListener(this);
		
		cb_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FileUtils.writeFileData(Constants.ROOTPATH+File.separator+"isUpload.txt", isChecked?"1":"2");
			}
		});
		cb_yaoYiYao_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PerferencesUtils.editBoolPerferences(share, "sensor_shake", isChecked);
			}
		});
		
	}
	
	
	/**
	 * Returns null when external storage is not mounted.
	 */
	public String getSDPath(){ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED);
		if (sdCardExist) { 
			sdDir = Environment.getExternalStorageDirectory();
		} 
		return sdDir == null ? null : sdDir.toString(); 
	}

	private void initImageView() {
		iv_anim_cusor = (ImageView) findViewById(R.id.cursor);
		// Only the bitmap's width is used, to size and place the tab cursor.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cursor).getWidth();
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Integer division applies. With screenW 1080 and bmpW 60: 1080/4 = 270, then (270 - 60)/2
		// = 105, which centres the cursor in the first quarter. A bitmap wider than a quarter
		// gives a negative offset.
		offset = (screenW / 4 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		iv_anim_cusor.setImageMatrix(matrix);
	}

	private void initTextView() {
		tv_my_title = (TextView) findViewById(R.id.tv_my_video);
		tv_rank_title = (TextView) findViewById(R.id.tv_rank_video);
		tv_new_title = (TextView) findViewById(R.id.tv_new_video);
		tv_raiders_title = (TextView) findViewById(R.id.tv_raiders_video);
		btnBack = (Button) findViewById(R.id.btn_back_game);
		
		tv_rank_title.setOnClickListener(new MyOnClickListener(1));  
		tv_new_title.setOnClickListener(new MyOnClickListener(0));
		tv_raiders_title.setOnClickListener(new MyOnClickListener(2));
		tv_my_title.setOnClickListener(new MyOnClickListener(3));
		
		btnBack.setOnClickListener(this);
	}

	/**
	 * Switches the pager to a fixed tab index and recolours the titles straight away. Font sizes
	 * change only in onPageSelected, which ViewPager fires only when the page actually changes.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
			switch (index) {
			case 0:
				tv_my_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_rank_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_new_title.setTextColor(getResources().getColor(R.color.font_color));
				tv_raiders_title.setTextColor(getResources().getColor(R.color.tab_title));
				break;
			case 1:
				tv_my_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_rank_title.setTextColor(getResources().getColor(R.color.font_color));
				tv_new_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_raiders_title.setTextColor(getResources().getColor(R.color.tab_title));
				break;
			case 2:
				tv_my_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_rank_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_new_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_raiders_title.setTextColor(getResources().getColor(R.color.font_color));
				break;
			case 3:
				tv_my_title.setTextColor(getResources().getColor(R.color.font_color));
				tv_rank_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_new_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_raiders_title.setTextColor(getResources().getColor(R.color.tab_title));
				break;
			default:
				break;
			}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		/**
		 * Computed once, when the listener is built, from offset and bmpW. With offset 105 and
		 * bmpW 60, tabStep is 270, which is one quarter of a 1080-pixel screen.
		 */
		int tabStep = offset * 2 + bmpW;
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mPagerPosition = position;
			mPagerOffsetPixels = positionOffsetPixels;
		}

		@Override
		public void onPageSelected(int position) {
			// Moves from the old tab to the new one, so going from page 1 to page 3 slides x from
			// 270 to 810. setFillAfter keeps the cursor at the end position, because the animation
			// does not move the view itself.
			Animation animation = new TranslateAnimation(tabStep * currIndex, tabStep * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			iv_anim_cusor.startAnimation(animation);
			Log.d(TAG, "cur selecte is: " + position);
			switch (position) {
			case 0:
				tv_my_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_rank_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_new_title.setTextColor(getResources().getColor(R.color.font_color));
				tv_raiders_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_new_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_38sp));
				tv_rank_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				tv_my_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				tv_raiders_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				break;
			case 1:
				tv_my_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_rank_title.setTextColor(getResources().getColor(R.color.font_color));
				tv_new_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_raiders_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_rank_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_38sp));
				tv_my_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				tv_new_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				tv_raiders_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				break;
			case 2:
				tv_my_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_rank_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_new_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_raiders_title.setTextColor(getResources().getColor(R.color.font_color));
				tv_raiders_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_38sp));
				tv_rank_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				tv_new_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				tv_my_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				break;
			case 3:
				tv_my_title.setTextColor(getResources().getColor(R.color.font_color));
				tv_rank_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_new_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_raiders_title.setTextColor(getResources().getColor(R.color.tab_title));
				tv_my_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_38sp));
				tv_rank_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				tv_new_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				tv_raiders_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_measure_34sp));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Protected so a subclass can change how the drawer is dragged and which side it opens from;
	 * onCreate reads both when attaching.
	 */
	protected int getDragMode() {
		return MenuDrawer.MENU_DRAG_CONTENT;
	}

	protected Position getDrawerPosition() {
		return Position.LEFT;
	}

	protected MenuDrawer mMenuDrawer;

	/**
	 * Stays 0 in this class; onSaveInstanceState saves it.
	 */
	private int mActivePosition = 0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
	}

	/**
	 * View.setBackground only exists from API 16, so older devices use the deprecated setter.
	 * Passing null for two rows clears them, which leaves only the chosen row highlighted.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void setMenuItemBackground(Drawable homeBackground, Drawable settingsBackground,
			Drawable backBackground) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			llHome.setBackgroundDrawable(homeBackground);
			llSettings.setBackgroundDrawable(settingsBackground);
			llBackGame.setBackgroundDrawable(backBackground);
		} else {
			llHome.setBackground(homeBackground);
			llSettings.setBackground(settingsBackground);
			llBackGame.setBackground(backBackground);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			mMenuDrawer.openMenu();
			return;
		case R.id.btn_back_game:
			finish();
			return;
			
			
		case R.id.ll_settings_quality:
			// Settings rows open plugin activities through DLPluginManager. onResume then reads
			// the quality file and the "ChangeNickName" preference to pick up changes.
			DLIntent quality_intent = new DLIntent("", SettingQualityActivity.class);
			DLPluginManager.getInstance(that).startPluginActivity(that, quality_intent);
			break;
		case R.id.ll_settings_nikename:
			DLIntent intent=new DLIntent("",ChangeNickName.class);
			 DLPluginManager.getInstance(that).startPluginActivity(that, intent);
			break;
			
		// "Home" shows the pager area and title image and hides the settings panel; "settings"
		// swaps them.
		case R.id.ll_slide_home:
			setMenuItemBackground(getResources().getDrawable(R.drawable.bg_home), null, null);
			tv_setting_title.setVisibility(View.GONE);
			ivTitle.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
			settings_view.setVisibility(View.GONE);
			ignored_view.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_slide_settings:
			setMenuItemBackground(null, getResources().getDrawable(R.drawable.bg_settings), null);
			tv_setting_title.setVisibility(View.VISIBLE);
			ivTitle.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			ignored_view.setVisibility(View.GONE);
			settings_view.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_slide_back:
			setMenuItemBackground(null, null, getResources().getDrawable(R.drawable.bg_back_game));
			finish();
			return;
		default:
			break;
		}
		mMenuDrawer.closeMenu();
	}

	RankFragment rankFragment;
	NewVideoFragment newVideoFragment;
	VideoRaidersFragment raidersFragment;
	MyVideoFragment myVideoFragment;
	
	/**
	 * Returns null, after printing the stack trace, while no session has been stored.
	 * excuteHttpPost then sends the session header with no value.
	 */
	public String getSeesionId() {
		try {
			return sessionDao.getSessionId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only a failed share shows a toast; success and cancel are silent.
		switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
        	Toast.makeText(that, "" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
            break;
        }
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	@Override
	public void onSinaWeiboShareClick(BaseMediaObject requestObj) {
		// registerApp returning false skips the share. The cast accepts only a VideoObject, so any
		// other media type throws ClassCastException.
		if (mWeiboShareAPI.registerApp()) {
			Log.d(TAG, "start share!!!");
			
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.mediaObject = (VideoObject) requestObj;
			
			
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as this request's transaction id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(that, request);
		}
	}

	@Override
	public void onResume() {
		try {
			// Any exception skips the remaining steps, but super.onResume still runs after the
			// catch.
			boolean yaoyiyao=PerferencesUtils.getBoolPerferences(share, "sensor_shake");
			cb_yaoYiYao_switch.setChecked(yaoyiyao);
			String nick_name=share.getString("ChangeNickName","");
			if (!TextUtils.isEmpty(nick_name)) {
				// The pending name is cleared before the request is sent, so a failed update is
				// not retried on the next resume.
				share.edit().putString("ChangeNickName","").commit();
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("username", nick_name);
				excuteHttpPost(JsonCreater.getInstance().createJsonForHttpPost(map),
						4099,
						"/users/username/update/", getSeesionId(), nick_name);
			}
			// An empty or missing clarity file counts as "1". Only "2" selects the notice text,
			// and any other value shows the HD text.
			String curHdState = Utils.readFileAsString(Constants.ROOTPATH+File.separator+"clarity.txt");
			if(TextUtils.isEmpty(curHdState)){
				curHdState = "1";
			}
			if(curHdState.equals("2")){
				tv_qulity.setText(getResources().getString(R.string.quality_notice));
			} else {
				tv_qulity.setText(getResources().getString(R.string.quality_hd));
			}
			
			String curWifiSetState=Utils.readFileAsString(Constants.ROOTPATH+File.separator+"isUpload.txt");
			// An empty or missing upload file counts as "2", which means unchecked, matching what
			// the checkbox listener writes.
			if (TextUtils.isEmpty(curWifiSetState)) {
				curWifiSetState = "2";
			}
			if (curWifiSetState.equals("2")) {
				cb_switch.setChecked(false);
			} else {
				cb_switch.setChecked(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	
	
}
