/*
 * Uploads a recorded video to the server in slices and, once the upload is complete, shares its
 * link to chat and social platforms. onCreate reads the intent extras and starts a device login if
 * no user is known. It then looks up a saved upload record by the file's MD5 and calls
 * uploadVideo. A new video goes through tags, a Wi-Fi check and getVideoId (post type 4101). The
 * CALLBACK_GET_VEDIOID message either marks the video done or asks the server for its offset
 * (4100), and CALLBACK_GET_PROCESS then starts the postFile loop. The shared field state (-1 none,
 * 0 uploading, 1 done, 2 paused or failed, 3 waiting) drives the button text and share icons and
 * is persisted through uploadInfoDao.
 */
package com.galvito.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.galrotro.db.UploadVideoInfo;
import cn.galrotro.db.UploadVideoInfoDao;
import cn.galrotro.model.AccessTokenKeeper;
import cn.galrotro.model.SessionDao;
import cn.galrotro.model.UserDao;
import cn.galrotro.model.Video;
import cn.galrotro.model.VideoTagModel;
import cn.galrotro.share.ShareUtils;
import cn.galrotro.ui.CheckWifiDialog;
import cn.galrotro.ui.RoundProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 姿势分享页面
 *
 */
public class TlShareActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CheckWifiDialog.WifiResultBackListener,
		IWeiboHandler.Response {

	private static final String TAG = TlShareActivity.class.getName();
	private ImageButton ibBack, ibEmoji;// 后退按钮和表情
	private Button btnUpload;// 分享按钮
	private ImageView ivThum;
	private EditText etContent;// 文本框
	private GridView gvShareView;// 分享项布局
	private Video video;// 视频对象
	private RoundProgressBar rpb_progressBar;// 进度条
	public static final int CALLBACK_GET_VEDIOID = 0;
	public static final int CALLBACK_GET_PROCESS = 1;
	public static final int TYPE_WX_FRI = 1;// 微信朋友
	public static final int TYPE_WX_CIRCLE = 2;// 微信朋友圈
	public static final int TYPE_QQ_FRI = 3;// qq好友
	public static final int TYPE_QZONE = 4;// qq空间
	public static final int TYPE_SINA_WEIBO = 5;// 新浪微博
	Tencent mTencent;// qq
	private UploadVideoInfo uploadInfo;// 视频信息的实体类
	/**
	 * Set to false in onCreate when no DAO could be obtained; uploadVideo and the upload button
	 * then only show an init-failed toast.
	 */
	private boolean CheckState = true;// 系统状态判断
	private UploadVideoInfoDao uploadInfoDao = null;//视频信息dao
	/**
	 * Read by setButtonState and initShareAdapter, and stored in the upload record, so it survives
	 * restarts.
	 */
	private int state = -1;// 状态  0： 上传 1: 已上传 2： 暂停/失败 3: 等待 -1: 没有上传
	/**
	 * Byte position the server has confirmed. It is replaced by the offset from each progress
	 * reply (4100) and each chunk reply, never computed locally.
	 */
	int offset = 0;// 上传位置
	private String fileMD5;// 文件md5
	boolean isFinish = false;//  上传状态值
	String videoPath = "";//视频路径
	private int videoId;//上传后视频id
	private String videoUrl;// 上传后视频链接
	/**
	 * Stays -1 until onCreate reads the file length; completion is detected by offset >= fileSize.
	 */
	long fileSize = -1;// 文件大小
	/**
	 * lastSize, startTime and endTime feed Utils.calculateNetSpeed to size the next slice; reState
	 * puts all three back to -1.
	 */
	int lastSize = -1;// 上次上传的大小
	long startTime = -1;// 开始时间
	long endTime = -1;// 结束时间
	/**
	 * Set from the video-id reply; true means the server already holds the file, so no bytes are
	 * sent.
	 */
	boolean screen_exists = false;// 服务器上是否已有该视频
	private String upload_url;// 上传链接地址
	private int gameId;// 游戏id
	/**
	 * -1 means no error window is open; errorHand stamps it on the first retry and clears it on
	 * success or give-up.
	 */
	long errorStartTime = -1;// 错误开始时间
	/**
	 * 300 * 1000 = 300000 ms, which is five minutes of retrying before the upload is marked
	 * failed.
	 */
	long maxRetryTime = 300 * 1000;// 出错后的最长重试时间
	String videoTag = "";// 视频tag
	private String gameName;// 游戏名
	int duration;// 视频时长
	String packageName = "";// 游戏包名
	/**
	 * False when onCreate had to start a login; getTagBack then calls setTagInfo itself, because
	 * uploadVideo skipped it.
	 */
	boolean isLogin = true;// 是否登录
	private long id;
	// handler
	private Handler processHandler = new Handler(new Handler.Callback() {

		// The handler is created on the main thread with the activity, so these branches run there
		// and may touch views.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 回调返回
			case CALLBACK_GET_VEDIOID:
				try {
					// New upload: a record is inserted only if none was loaded by MD5, then the
					// server offset is requested to start or resume sending.
					if (!screen_exists) {// 服务器上没有该视频
						state = 0;
						if (uploadInfo == null) {
							uploadInfo = new UploadVideoInfo(video
									.getDisplayName(), fileMD5, etContent
									.getText().toString().equals("") ? etContent
									.getHint().toString() : etContent.getText()
									.toString(), videoId + "", video.getPath(),
									videoUrl, "", state, upload_url, videoTag);
							// 把上传内容插入表格
							videoInfoInsert(uploadInfo);
						}
						setButtonState();
						getUploadProcess();// 获取上传进度链接
					} else {// 服务器上已有该视频
						// Duplicate on the server: the video is treated as uploaded at once, the
						// progress ring is hidden and the share icons switch to colour.
						state = 1;
						if (uploadInfo == null) {// 更新的实体类不存在
							uploadInfo = new UploadVideoInfo(video
									.getDisplayName(), fileMD5, etContent
									.getText().toString().equals("") ? etContent
									.getHint().toString() : etContent.getText().toString(), videoId
									+ "", video.getPath(), videoUrl, "",
									state, upload_url, videoTag);
							// 把上传内容插入表格
							videoInfoInsert(uploadInfo);
						}
						rpb_progressBar.setVisibility(View.GONE);
						initShareAdapter();
						// 设置按钮状态
						setButtonState();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 获取上传进度百分比返回
			case CALLBACK_GET_PROCESS:
				try {
					// Reaching the file size counts as finished even if the reply's is_finished
					// flag was false; for example, offset 1000000 with fileSize 1000000 gives
					// isFinish = true.
					if (offset >= fileSize) {// 上传的大小大于文件大小
						isFinish = true;// 表示上传完成
						rpb_progressBar.setVisibility(View.GONE);
					}
					if (!isFinish) {//未完成
						state = 0;
						uploadInfo.setState(state);// 更新上传进度的实体类
						videoInfoUpdate(uploadInfo);// 把该次上传进度更新到数据库
						// Sends the slice that starts at the offset just reported; each successful
						// reply chains the next slice from postFile itself.
						postFile();// 上传文件
					} else {// 上传完成
						state = 1;
						uploadInfo.setState(state);
						videoInfoUpdate(uploadInfo);
						initShareAdapter();
					}
					setButtonState();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			// Returning false lets the plain Handler also see the message; the base Handler does
			// nothing with it.
			return false;
		}
	});
	private IWeiboShareAPI mWeiboShareAPI = null;
	private IWXAPI wx_api;// 微信
	public AsyncHttpClient postClient;// post客户端

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0设置布局
		setContentView(R.layout.activity_share);

		// 1获得传过来的信息
		videoPath = getIntent().getStringExtra("video_path");
		gameName = getIntent().getStringExtra("gameName");
		gameId = getIntent().getIntExtra("gameId", 0);
		duration = getIntent().getIntExtra("Duration", 0);
		packageName = getIntent().getStringExtra("packagename");
		if(packageName==null){
			packageName="";
		}
		// Appending to "" turns the int extra into text, for example update_tag 7 gives "7"; a
		// missing extra gives "0".
		videoTag += getIntent().getIntExtra("update_tag", 0) + "";
		// 2qq分享
		mTencent = Tencent.createInstance("", that);
		// 3数据库创建
		if (app != null) {
			uploadInfoDao = app.getDaoSession().getUploadVideoInfoDao();
		}

		if (app.getUserDao() == null) {
			// 登录
			login();
			// Set after login() only queued its request; the reply arrives later through
			// loginBack.
			isLogin = false;
		}
		if (uploadInfoDao == null) {
			CheckState = false;// 系统初始化失败
		}

		if (videoPath == null) {
			Toast.makeText(that, getResources().getString(R.string.process_failed),
					Toast.LENGTH_LONG).show();
			finish();
		}
		AbstructProvider provider = new VideoProvider(that);
		// The provider resolves the path into a Video carrying the path, id, size and thumbnail
		// used throughout.
		video = (Video) provider.getVideoInfo(videoPath);

		initView();// 初始化界面
		// 获得文件长度
		try {
			fileSize = new File(video.getPath()).length();
		} catch (Exception e1) {
			this.finish();
			e1.printStackTrace();
		}
		// A null Video ends the screen before MD5, the upload record or any network call is
		// touched.
		if (video == null) {
			Toast.makeText(that, getResources().getString(R.string.process_failed),
					Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		// 游戏标题
		if (getIntent().getStringExtra("update_title") != null) {
			etContent.setHint(getIntent().getStringExtra("update_title"));
		}
		// 计算视频md5
		fileMD5 = Utils.calculateMD5(new File(video.getPath()));
		// Must run after fileMD5 is set and before uploadVideo, which branches on the state this
		// loads.
		initUploadInfo();//初始化上传信息
		regToWx();//注册到微信
		// 视频分享和上传
		uploadVideo();

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/*
	 * 
	 * 初始化上传信息
	 */
	private void initUploadInfo() {
		try {
			// Takes the first row stored under this MD5; any exception is swallowed, and
			// uploadInfo stays null, so the video is treated as new.
			List<UploadVideoInfo> resultList = uploadInfoDao.queryRawCreate(
					"where MD5=?", fileMD5).list();
			if (resultList.size() > 0) {
				uploadInfo = resultList.get(0);// 获得之前上传的视频信息
			}
		} catch (Exception e) {
		}
		if (uploadInfo != null) {// 上传信息获得正确
			state = uploadInfo.getState();// 获得视频上传状态
			// The record stores the video id as text, so it is parsed back to int here.
			videoId = Integer.valueOf(uploadInfo.getVideoId());// 获得视频id
			upload_url = uploadInfo.getUploadHost();//获得上传地址
			videoUrl = uploadInfo.getVideoNetPath();//获得视频分享的地址
			videoTag = uploadInfo.getTag();// 获得视频tag
			// State 0 means the screen was left mid-upload. Any client still registered for this
			// video is cancelled and dropped so two loops never send the same file, then the
			// offset is re-read from the server to resume.
			if (state == 0) {
				rpb_progressBar.setVisibility(View.VISIBLE);
				// 把之前的postClient取消再初始化
				if (PostFileUtils.getInstance().getClient(videoId) == null) {
					getUploadProcess();
				} else {
					PostFileUtils.getInstance().getClient(videoId)
							.cancelAllRequests(false);
					PostFileUtils.getInstance().remove(videoId);
					getUploadProcess();
				}

			}
		}
		// 设置分享按钮的状态
		setButtonState();
		// 初始化分享到平台
		initShareAdapter();

	}

	/**
	 *  注册到微信
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wx_api = WXAPIFactory.createWXAPI(that, Constants.WX_KEY, true);
		// 将该app注册到微信
		wx_api.registerApp(Constants.WX_KEY);
	}

	/**
	 * 加密后向服务器发送POST请求，并按postType处理返回结果
	 */
	private void excuteHttpPost(String jsonFromObject, final int postType,
			String host, String rest) {

		try {

			// The UTF-8 bytes are re-read as ISO-8859-1, which maps each byte to exactly one char;
			// a 2-byte "é" becomes 2 chars, so the byte sequence survives into the string passed
			// to Utils.RC4.
			byte[] tempData = jsonFromObject.getBytes("utf-8");

			String sendStr = new String(tempData, "ISO-8859-1");
			StringEntity stringEntity = new StringEntity(Utils.RC4("",
					sendStr));
			// Only the login call (4096) gets a fresh client; every other post shares postClient
			// and its headers.
			AsyncHttpClient client = getPostClient(postType == 4096);
			client.post(that, host + rest, stringEntity,
					"application/json;charset=utf-8",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (response != null) {
								// Post types: 4096 login, 4100 upload offset, 4101 video id, 4102
								// share keys, 4103 video query, 4105 tags; a null response is
								// ignored.
								switch (postType) {
								case 4100:// 查询上传进度
									try {
										// Stores the finished flag and offset, then lets the
										// handler decide between finishing and sending the next
										// slice.
										isFinish = response
												.getBoolean("is_finished");
										offset = response.getInt("offset");
										processHandler
												.sendEmptyMessage(CALLBACK_GET_PROCESS);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								case 4101:// 获取视频id
									try {
										// All four fields must be set before the message is sent,
										// because the handler branch builds the upload record from
										// them.
										videoUrl = response
												.getString("video_url");
										screen_exists = response
												.getBoolean("screen_exists");
										videoId = response.getInt("video_id");
										upload_url = response
												.getString("upload_url");
										processHandler
												.sendEmptyMessage(CALLBACK_GET_VEDIOID);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									break;
								case 4102:// 读取分享key
									try {
										// Share keys from the configuration are written into
										// static Constants fields read by the sharing code.
										JSONObject shareJson = response
												.getJSONObject("share");
										if (!shareJson.isNull("")) {
											Constants.WX_KEY = shareJson
													.getJSONObject(
															"")
													.getString("share_key");
										}
										if (!shareJson.isNull("")) {
											Constants.SINA_KEY = shareJson
													.getJSONObject("")
													.getString("share_key");
										}
										Log.d(TAG, "==== key ==== "
												+ Constants.WX_KEY + " "
												+ Constants.SINA_KEY);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								case 4103:// 查询视频信息
									try {
										// Used as the retry step after a failure: the upload host
										// may change, so it is saved to the record before
										// errorHand re-queries progress.
										upload_url = response.getJSONObject("video").getString("upload_url");
										if (uploadInfo != null) {
											uploadInfo.setUploadHost(upload_url);
											videoInfoInsertOrReplace(uploadInfo);
											errorHand();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								case 4105:// 获取标签
									getTagBack(response);
									break;
								case 4096:// 登录获取session，再去读sdk设置信息和标签。再回调上传视频信息
									loginBack(response);
									break;
								default:
									break;
								}
							}
						}

						private void getTagBack(JSONObject response) {
							// 回调
							try {
								// The global tag list is cleared and rebuilt from the reply, so an
								// empty array leaves it empty.
								JSONArray array = response.getJSONArray("tags");
								Constants.VIDE_TAG_MODELS.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array
											.getJSONObject(i);
									int tagId = jsonObject.getInt("");
									String tagName = jsonObject
											.getString("name");
									VideoTagModel videoTagModel = new VideoTagModel(
											tagId, tagName);
									Constants.VIDE_TAG_MODELS.add(videoTagModel);
								}
								// Continues the chain that onCreate's login started, because
								// uploadVideo did not call setTagInfo while logged out.
								if (!isLogin) {
									setTagInfo(videoTag);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Stores the user and session globally, then requests share keys (4102)
						// and tags (4105); the tag reply leads on to setTagInfo.
						private void loginBack(JSONObject response) {
							try {
								JSONObject userJson = response
										.getJSONObject("user");
								JSONObject sessionJson = response
										.getJSONObject("session");
								if (userJson != null) {
									UserDao userDao = new UserDao();
									userDao.setAvatar(userJson
											.getString("avatar"));
									userDao.setMobVerified(userJson
											.getString("mobile_verified"));
									userDao.setCover(userJson.getString("cover"));
									userDao.setUserName(userJson
											.getString("username"));
									userDao.setUpdateTime(userJson
											.getString("update_time"));
									userDao.setEmail(userJson.getString("email"));
									userDao.setEmailVerified(userJson
											.getString("email_verified"));
									userDao.setCreateTime(userJson
											.getString("create_time"));
									userDao.setUserId(userJson.getInt("user_id"));
									userDao.setVideoCount(userJson
											.getInt("video_count"));
									userDao.setSmallAvatar(userJson
											.getString("small_avatar"));
									userDao.setUserIp(userJson
											.getString("user_ip"));
									userDao.setMobile(userJson
											.getString("mobile"));
									app.setUserDao(userDao);
								}
								if (sessionJson != null) {
									SessionDao sessionDao = new SessionDao();
									sessionDao.setSessionId(sessionJson
											.getString("session_id"));
									sessionDao.setExpireTime(sessionJson
											.getString("expire_time"));
									app.setSessionDao(sessionDao);
									String getKeyJson = JsonCreater.getInstance().createKeyJson(
											gameId, packageName);// 读sdk设置信息
									excuteHttpPost(getKeyJson,
											4102, "http://sdk.videoapp.example",
											"/configuration/share/");
									TlShareActivity.this.getTag();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// All three failure overloads hand off to
						// checkVideoInsertAndGetProcessError; only the JSONObject variant passes
						// the error body, which the 4101 and 4105 branches check.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONArray errorResponse) {
							checkVideoInsertAndGetProcessError(statusCode,
									postType, null);
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						// 失败

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							checkVideoInsertAndGetProcessError(statusCode,
									postType, null);
							super.onFailure(statusCode, headers, responseString,
									throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {

							checkVideoInsertAndGetProcessError(statusCode,
									postType, errorResponse);
							Log.d(TAG, " ===== " + postType);
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 初始化控件
	 * 
	 */
	private void initView() {
		ibBack = (ImageButton) findViewById(R.id.ib_share_back);
		btnUpload = (Button) findViewById(R.id.btn_share_upload);
		etContent = (EditText) findViewById(R.id.et_share_content);
		ivThum = (ImageView) findViewById(R.id.iv_tl_share_thum);
		gvShareView = (GridView) findViewById(R.id.gv_share_view);
		// The hint doubles as the default share text: it holds the game name, or the default title
		// when the intent had none.
		etContent.setHint(String.format(
				getResources().getString(R.string.share_hint),
				gameName == null ? getResources().getString(
						R.string.default_title) : gameName));
		rpb_progressBar = (RoundProgressBar) findViewById(R.id.rpb_progressBar);
		// set listener
		gvShareView.setOnItemClickListener(this);
		ibBack.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		etContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable.
				final int DRAWABLE_RIGHT = 2;

				// 点击右侧图标时消费该事件
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A touch that lifts over the right icon's width is consumed here, so the
					// EditText itself never handles that tap.
					if (event.getRawX() >= (etContent.getRight() - etContent
							.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
							.width())) {
						return true;
					}
				}
				return false;
			}
		});
		// 加载视频缩略图
		if (video != null) {
			ivThum.setImageBitmap(video.getThumbnails());
		}
	}

	/**
	 * 初始化分享到其他平台view
	 */
	private void initShareAdapter() {
		// 生成动态数组，并且转入数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Five entries in a fixed order that onItemClick's positions 0 to 4 rely on; each icon is
		// coloured only when state is 1 and black otherwise.
		HashMap<String, Object> mapweixin = new HashMap<String, Object>();
		mapweixin.put("ItemImage",
				state == 1 ? R.drawable.ic_share_item_wx
						: R.drawable.ic_share_item_wx_black);
		mapweixin.put("ItemText",
				getResources().getString(R.string.share_item_weixin));
		lstImageItem.add(mapweixin);
		HashMap<String, Object> mapwxfriend = new HashMap<String, Object>();
		mapwxfriend.put("ItemImage",
				state == 1 ? R.drawable.ic_share_item_friend
						: R.drawable.ic_share_item_friend_black);
		mapwxfriend.put("ItemText",
				getResources().getString(R.string.share_item_wx_friend));
		lstImageItem.add(mapwxfriend);
		HashMap<String, Object> mapqqfriend = new HashMap<String, Object>();
		mapqqfriend
				.put("ItemImage",
						state == 1 ? R.drawable.ic_share_item_qq
								: R.drawable.ic_share_item_qq_black);
		mapqqfriend.put("ItemText",
				getResources().getString(R.string.share_item_qq_friend));
		lstImageItem.add(mapqqfriend);
		HashMap<String, Object> mapqqzone = new HashMap<String, Object>();
		mapqqzone.put("ItemImage",
				state == 1 ? R.drawable.ic_share_item_zone
						: R.drawable.ic_share_item_zone_black);
		mapqqzone.put("ItemText",
				getResources().getString(R.string.share_item_qq_zone));
		lstImageItem.add(mapqqzone);
		HashMap<String, Object> mapsinawb = new HashMap<String, Object>();
		mapsinawb
				.put("ItemImage",
						state == 1 ? R.drawable.ic_share_item_wb
								: R.drawable.ic_share_item_wb_black);
		mapsinawb.put("ItemText",
				getResources().getString(R.string.share_item_sina_weibo));
		lstImageItem.add(mapsinawb);
		SimpleAdapter saImageItems = new SimpleAdapter(that,
				lstImageItem, R.layout.share_item, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.iv_popup_icon,
						R.id.tv_popup_title });
		// Called again after each state change, so the icons are rebuilt from the current state.
		gvShareView.setAdapter(saImageItems);
		saImageItems.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 上传到服务器端
	 */
	private void uploadVideo() {
		if (!CheckState) {
			Toast.makeText(that, getResources().getString(R.string.init_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// State -1 with a record resumes through the server offset. Without a record, a
				// logged-in user goes to tags and the video id, while a logged-out user waits for
				// the login chain to call setTagInfo.
				if (state == -1) {// 未上传
					errorStartTime = -1;
					rpb_progressBar.setVisibility(View.VISIBLE);
					if (uploadInfo != null) {
						getUploadProcess();
					} else if (isLogin) {
						setTagInfo(videoTag);
					}
					// With a record, the state moves to 0 at once. Without one it becomes 3
					// (waiting) until the video-id reply sets 0 or 1.
					if (uploadInfo != null) {
						state = 0;
						uploadInfo.setState(state);
						videoInfoUpdate(uploadInfo);
						setButtonState();
					} else {
						state = 3;
						setButtonState();
					}
				} else if (state == 1) {// 已上传

				} else {
					// Paused, failed or waiting states only show the button, so the user resumes
					// by tapping it.
					btnUpload.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 窗口组件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_share_back:// 后退
			finish();
			break;
		case R.id.btn_share_upload:// 上传
			if (!CheckState) {
				Toast.makeText(that,
						getResources().getString(R.string.init_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Start or resume, as in uploadVideo, except that setTagInfo is called even
					// when login has not finished.
					if (state == 2 || state == -1) {
						errorStartTime = -1;
						rpb_progressBar.setVisibility(View.VISIBLE);
						if (uploadInfo != null) {
							getUploadProcess();
						} else {
							setTagInfo(videoTag);
						}
						if (uploadInfo != null) {
							state = 0;
							uploadInfo.setState(state);
							videoInfoUpdate(uploadInfo);
							setButtonState();
						} else {
							state = 3;
							setButtonState();
						}

					} else if (state == 0) {// pause or continue
						// Pausing stops the request in flight, drops queued progress messages and
						// delayed retries on the handler, and unregisters the client. postFile
						// also stops chaining, because its success path only continues while state
						// is 0.
						postClient.cancelAllRequests(false);
						processHandler.removeCallbacksAndMessages(null);// 排队的重试和进度回调也不再上传
						PostFileUtils.getInstance().remove(videoId);
						reState();
						state = 2;
						lastSize = 2;
						uploadInfo.setState(state);
						videoInfoUpdate(uploadInfo);
						setButtonState();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 统计
	 * @param is_sucess   是否上传成功
	 */
	private void statistical(boolean is_sucess) {
		try {
			// The stats report names the game, user, duration, video id and success flag; it is
			// sent once and its reply is not acted on.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("msg_type", "VideoUpload");
			map.put("platform", 2);
			map.put("os_version", Build.VERSION.RELEASE);
			map.put("sdk_version", Utils.getVersionName(that));
			map.put("game_id", gameId);
			// With no user, getUserDao() is null, so the NullPointerException falls to the outer
			// catch and no report is sent.
			map.put("user_id", app.getUserDao().getUserId());
			map.put("duration", duration);
			map.put("is_sucess", is_sucess);
			map.put("video_id", videoId);
			String json = JsonCreater.getInstance().createJsonForHttpPost(
					map);
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("",
					"android-sdk");
			client.addHeader("",
					"2.0.0");
			client.addHeader("", gameId + "");
			client.addHeader("", "" + app.getSessionDao()
					.getSessionId());
			try {
				// Same byte-preserving ISO-8859-1 step as in excuteHttpPost before Utils.RC4.
				byte[] tempData = json.getBytes("utf-8");

				String sendStr = new String(tempData,
						"ISO-8859-1");
				Log.d(TAG, "send str is " + sendStr);
				StringEntity stringEntity = new StringEntity(Utils.RC4("",
						sendStr));
				client.post(that, "http://sdk.videoapp.example/sdk/stats/", stringEntity,
						"application/json;charset=utf-8",
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								if (errorResponse != null) {
									Log.d(TAG, "JSONObject response is "
											+ errorResponse.toString());
								}
								super.onFailure(statusCode, headers,
										throwable, errorResponse);
							}

						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 重置状态
	private void reState() {
		// Clearing the timing fields makes the next calculateNetSpeed call start from no
		// measurement, as after a pause or error.
		lastSize = -1;// 上次文件大小
		endTime = -1;
		startTime = -1;

	}

	// 上传文件
	public void postFile() throws Exception {
		// 计算网络速度，控制上传文件大小
		int changeSize = Utils.getInstance().calculateNetSpeed(
				lastSize, endTime - startTime);
		// 获取文件内容
		final byte[] tmpBytes = Utils.subBytes(video.getPath(), offset,
				changeSize);

		// 计算内容md5值
		String tmpMd5 = Utils.md5(tmpBytes);
		// The header JSON carries the tag, video id, whole-file MD5, slice offset, slice MD5 and
		// file size.
		String srcStr = JsonCreater.getInstance().createUploadJson(videoTag,
				videoId, fileMD5, offset, tmpMd5, fileSize);
		// Only the JSON header goes through Utils.RC4; the slice bytes follow unchanged.
		String encryptedJson = Utils.RC4("", srcStr);
		// Body layout is the processed JSON, CRLF, then the slice. Each byte becomes one
		// ISO-8859-1 char, so the bytes go out as they were read.
		final String strContent = encryptedJson + "\r\n"
				+ new String(tmpBytes, "ISO-8859-1");
		// 设置HTTP请求
		StringEntity stringEntity = new StringEntity(strContent);
		// Shares postClient, so the cancelAllRequests call on pause reaches this request too.
		AsyncHttpClient client = getPostClient(false);

		// Registering the client by video id lets initUploadInfo cancel a loop left running from
		// an earlier visit.
		if (!PostFileUtils.getInstance().contains(videoId)) {
			PostFileUtils.getInstance().put(videoId, client);
		}
		// 发送HTTP请求
		startTime = System.currentTimeMillis();// 开始时间
		client.post(that, upload_url + "/upload/video/", stringEntity,
				"application/json;charset=utf-8", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// 获取HTTP响应
						if (response != null) {
							// Any success closes the error window, so the five-minute limit counts
							// only an unbroken run of failures.
							errorStartTime = -1;
							// 初始化上传信息 大小，上传结束时间
							lastSize = tmpBytes.length;
							endTime = System.currentTimeMillis();
							// 更新上传文件偏移量
							try {
								// The server's offset is taken as the truth, so the next slice
								// starts where the server says, not at offset plus slice length.
								offset = response.getInt("offset");
								System.out.println(getResources().getString(
										R.string.upload_offset)
										+ offset);
								// 上传进度控制
								double process = (double) offset
										/ fileSize * 100;
								// 设置进度条
								rpb_progressBar.setProgress((int) process);
								// 上传完成则结束，否则继续上传下一段
								if (offset >= fileSize) {
									state = 1;
									rpb_progressBar.setVisibility(View.GONE);
									uploadInfo.setState(state);
									if (PostFileUtils.getInstance().contains(
											videoId)) {
										PostFileUtils.getInstance().remove(
												videoId);
									}
									initShareAdapter();
									setButtonState();
									statistical(true);
								} else if (state == 0) {
									try {
										postFile();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Saves the record after every slice; only the state and host live
								// in it, and the offset is re-read from the server on resume.
								videoInfoInsertOrReplace(uploadInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						checkError(statusCode);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						checkError(statusCode);
						super.onFailure(statusCode, headers, responseString,
								throwable);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						checkError(statusCode);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					private void checkError(int statusCode) {
						reState();
						// 500, 400 and 200 get no retry here; any other code, including 0 when no
						// response arrived, schedules queryVideo after 10000 ms. The reply to that
						// leads to errorHand.
						if (statusCode != 500 && statusCode != 400
								&& statusCode != 200) {
							// 10秒后重新查询视频信息，查询结果再重试（errorHand）
							processHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									queryVideo();
								}
							}, 10000);

						}
					}

				});

	}

	// 错误处理
	public void errorHand() {
		long curTime = System.currentTimeMillis();
		// Gives up once 300000 ms have passed since the first failure of a run; for example, a
		// retry answered at 305 s sets state 2 and sends a failure report.
		if (errorStartTime != -1 && (curTime - errorStartTime) >= maxRetryTime) {
			errorStartTime = -1;
			Toast.makeText(that, R.string.net_failure, Toast.LENGTH_SHORT)
					.show();
			state = 2;
			uploadInfo.setState(state);
			videoInfoInsertOrReplace(uploadInfo);
			setButtonState();
			statistical(false);
		} else {
			// The first failure opens the window; every retry then re-queries the offset, whose
			// reply restarts postFile through the handler.
			if (errorStartTime == -1) {
				errorStartTime = curTime;
			}
			try {
				getUploadProcess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取视频的缩略图，获取失败时使用默认图
	 */
	private Bitmap getThumbnails() {
		Bitmap bitmap;
		try {
			// Falls back to the loading drawable when there is no video, the MediaStore has no
			// micro thumbnail for its id, or any step throws.
			if (video == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg_loading_video_thum);
			} else {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				// RGB_565 without dithering keeps the decoded thumbnail small before
				// Utils.imageZoom scales it.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
						that.getContentResolver(), video.getId(),
						MediaStore.Video.Thumbnails.MICRO_KIND, options);
				if (thumbnail == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg_loading_video_thum);
				} else {
					bitmap = Utils.imageZoom(thumbnail);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_loading_video_thum);
		}

		return bitmap;
	}

	/**
	 * 初始化网络请求
	 * 
	 * @param isLogin 是否为登录请求
	 * @return 请求客户端
	 */
	public AsyncHttpClient getPostClient(boolean isLogin) {
		AsyncHttpClient client = null;
		// Login requests get a new client with fixed headers on every call.
		if (isLogin) {// 登录请求
			client = new AsyncHttpClient();
			client.addHeader("",
					"android-sdk");
			client.addHeader("",
					"2.0.0");
			client.addHeader("", gameId + "");
			client.addHeader("", "");
			return client;
		} else {
			// All other requests share one lazily built client; its headers, including the session
			// id, are set only when it is first created.
			if (postClient == null) {
				postClient = new AsyncHttpClient();
				postClient.addHeader("",
						"android-sdk");
				postClient.addHeader("",
						"2.0.0");
				postClient.addHeader("", gameId + "");
				if (app.getSessionDao() != null) {
					postClient.addHeader("", app
							.getSessionDao().getSessionId());
				} else {
					postClient.addHeader("", "");
				}
			}
			client = postClient;
		}
		return client;
	}

	// 设置按钮状态
	public void setButtonState() {
		// State 1 hides the button; the other states only change its text, so code that shows it
		// again calls setVisibility itself.
		if (state == -1) {// 没有上传
			btnUpload.setText(getResources().getString(R.string.share_string));
		} else if (state == 1) {// 已上传
			btnUpload.setVisibility(View.GONE);
		} else if (state == 0) {// 正在上传
			btnUpload.setText(getResources().getString(R.string.share_pause));
		} else if (state == 3) {// 等待上传
			btnUpload.setText(getResources().getString(R.string.share_wait));
		} else if (state == 2) {// 上传失败
			btnUpload.setText(getResources().getString(R.string.share_continue));
		}
	}

	/**
	 * 
	 * 分享页面的GridView的ItemClick
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 文字为空时使用提示文字
		String content;
		// Empty text falls back to the hint, which holds the game title.
		if (etContent.getText().toString().equals("")) {
			content = etContent.getHint().toString();
		} else {
			content = etContent.getText().toString();
		}
		// Sharing is refused until the upload is complete, because videoUrl is only meaningful
		// then.
		if (state != 1) {
			Toast.makeText(that, getResources().getString(R.string.share_refuse),
					Toast.LENGTH_SHORT).show();
		} else {
			// 根据栏目：微信、微信朋友圈、QQ好友、QQ空间、新浪微博
			switch (position) {
			// Positions match the item order built in initShareAdapter; entries 0 and 1 differ
			// only in the boolean flag passed to shareToWX.
			case 0:
				ShareUtils.shareToWX(that, wx_api, videoUrl, content,
						Utils.bmpToByteArray(getThumbnails(), true), false,
						videoId, gameId);
				break;
			case 1:
				ShareUtils.shareToWX(that, wx_api, videoUrl, content,
						Utils.bmpToByteArray(getThumbnails(), true), true,
						videoId, gameId);
				break;
			case 2:
				// The QQ share calls take a file path, so the thumbnail is first written to disk
				// with saveBitmap.
				String bitmapPath = saveBitmap(getThumbnails());
				ShareUtils.shareToQQFri(mTencent, that,
						new BaseUiListener(), videoUrl, content, bitmapPath,
						that, videoId, gameId);
				break;
			case 3:
				String bitmapPathForQzone = saveBitmap(getThumbnails());
				ShareUtils.shareToQzone(mTencent, that, that,
						new BaseUiListener(), videoUrl, content,
						bitmapPathForQzone, videoId, gameId);
				break;
			case 4:
				// Both texts use the same fallback as content above.
				String shareText1 = etContent.getText().toString().equals("") ? etContent
						.getHint().toString() : etContent.getText().toString();
				String defaultText = etContent.getText().toString().equals("") ? etContent
						.getHint().toString() : etContent.getText().toString();
				ShareUtils.sendSinaWeiBo(shareText1, defaultText, videoUrl,
						videoUrl, videoUrl, defaultText, getThumbnails(),
						that, that, videoId, gameId);
				break;
			default:
				Toast.makeText(that, "coming soon!", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	// 分享到新浪微博
	private void shareSinaWeiBo(String title, String description,
			String actionUrl, String dataHDUrl, String dataUrl,
			String defaultText, Bitmap bmp, final Context context,
			Activity activity, final int video_id, final int gameId) {
		WeiboMultiMessage message = new WeiboMultiMessage();
		VideoObject videoObject = new VideoObject();
		videoObject.identify = Utility.generateGUID();
		videoObject.title = title;
		videoObject.description = description;
		videoObject.setThumbImage(bmp);
		videoObject.actionUrl = actionUrl;
		videoObject.dataUrl = actionUrl;
		videoObject.dataHdUrl = dataHDUrl;
		videoObject.duration = 10;
		videoObject.defaultText = defaultText;
		message.mediaObject = videoObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
				Constants.SINA_KEY);
		mWeiboShareAPI.registerApp();
		mWeiboShareAPI.handleWeiboResponse(activity.getIntent(), this);
		AuthInfo mAuthInfo = new AuthInfo(context, Constants.SINA_KEY,
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		Oauth2AccessToken mAccessToken = AccessTokenKeeper
				.readAccessToken(context.getApplicationContext());
		String token = "";
		if (mAccessToken != null) {
			token = mAccessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(activity, request, mAuthInfo, token,
				new WeiboAuthListener() {
					@Override
					public void onWeiboException(WeiboException e) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								context.getApplicationContext(), newToken);
						Toast.makeText(
								context.getApplicationContext(),
								"onAuthorizeComplete token = "
										+ newToken.getToken(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * 
	 * 保存Bitmap到File
	 * 
	 */
	public String saveBitmap(Bitmap bitmap) {
		String path = null;

		try {
			// The bitmap always goes to the same file, which is deleted first, so each share
			// overwrites the previous image.
			File rootDir = new File(Constants.ROOTPATH);
			if (!rootDir.exists()) {
				rootDir.mkdir();
			}

			File file = new File(Constants.ROOTPATH, "tmp" + ".jpg");

			if (file.exists()) {
				file.delete();
			}

			FileOutputStream out = new FileOutputStream(file);
			// Written as PNG, for which Android ignores the quality value of 90; the method
			// returns null if any step throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			path = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Each of these three helpers silently does nothing when no DAO was obtained in onCreate.
	 */
	private void videoInfoInsert(UploadVideoInfo uploadVideoInfo) {
		if (uploadInfoDao != null) {
			uploadInfoDao.insert(uploadVideoInfo);
		}
	}

	private void videoInfoUpdate(UploadVideoInfo uploadVideoInfo) {
		if (uploadInfoDao != null) {
			uploadInfoDao.update(uploadVideoInfo);
		}
	}

	private void videoInfoInsertOrReplace(UploadVideoInfo uploadVideoInfo) {
		if (uploadInfoDao != null) {
			uploadInfoDao.insertOrReplace(uploadVideoInfo);
		}
	}

	public void checkVideoInsertAndGetProcessError(int statusCode,
			int postType, JSONObject errorResponse) {
		System.out.println("error code");
		switch (postType) {
		case 4100:// 查询处理进度
			// For the progress query, 500, 400 and 200 mark the upload failed; any other code
			// retries through queryVideo after 10000 ms.
			if (statusCode == 500 || statusCode == 400 || statusCode == 200) {
				state = 2;
				uploadInfo.setState(state);
				videoInfoUpdate(uploadInfo);
				setButtonState();
			} else {
				processHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						queryVideo();
					}
				}, 10000);
			}

			break;
		case 4101:// 获取视频id
			// A video-id failure with no JSON body is shown as a network failure and persisted as
			// state 2 if a record exists.
			if (errorResponse == null) {
				try {
					Toast.makeText(that,
							getResources().getString(R.string.net_failure),
							Toast.LENGTH_SHORT).show();
					state = 2;
					if (uploadInfo != null) {
						uploadInfo.setState(state);
						videoInfoInsertOrReplace(uploadInfo);
					}
					setButtonState();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		// A failed video query ends the retry chain and marks the upload failed.
		case 4103:// 查询上传信息
			state = 2;
			uploadInfo.setState(state);
			videoInfoUpdate(uploadInfo);
			setButtonState();
			break;
		case 4105:// 获取标签
			// Shows the server's message when there is one, then resets to -1 so the button offers
			// a fresh start.
			if (errorResponse != null) {
				try {
					Toast.makeText(that, errorResponse.getString("message"),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(that, getResources().getString(R.string.tag_failed),
						Toast.LENGTH_SHORT).show();
			}
			state = -1;
			setButtonState();
			if (uploadInfo != null) {
				uploadInfo.setState(state);
				videoInfoInsertOrReplace(uploadInfo);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取上传视频的ID
	 */
	private void getVideoId() {
		if (app.getUserDao() != null) {// 获得用户信息
			UserDao userDao = app.getUserDao();
			// Sends the user id, title (text or hint), file MD5, game id and video dimensions; the
			// reply is handled as post type 4101.
			String getIdJson = JsonCreater.getInstance().createGetVideoJson(
					userDao.getUserId(),
					etContent.getText().toString().equals("") ? etContent
							.getHint().toString() : etContent.getText()
							.toString(), fileMD5, gameId, video.getWidth(),
					video.getHeight());
			Log.d(TAG, "get video id: " + getIdJson);
			excuteHttpPost(getIdJson, 4101,
					"http://sdk.videoapp.example", "/videos/insert/");
		} else {
			// Without a user the request is not sent and the button goes back to its start text.
			Toast.makeText(that, R.string.net_failure, Toast.LENGTH_SHORT).show();
			state = -1;
			setButtonState();
		}
	}

	/**
	 * 查询服务器端是否有该视频
	 */
	private void queryVideo() {
		// 有没有这个视频已经上传过的信息
		if (videoId != 0) {
			// With videoId 0, nothing is sent, so a scheduled retry quietly ends there.
			String json = JsonCreater.getInstance()
					.createGetVideoQueryJson(videoId);
			excuteHttpPost(json, 4103,
					"http://sdk.videoapp.example", "/videos/query/");
		}

	}

	/**
	 * 查询上传进度
	 */
	private void getUploadProcess() {
		// 查询上传进度的JSON组建
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("video_id", videoId);
		map.put("", fileMD5);
		// Marks the request as a screen-recording upload; the reply's offset and is_finished drive
		// CALLBACK_GET_PROCESS.
		map.put("type", "screen");
		map.put("suffix", "");
		String json = JsonCreater.getInstance().createJsonForHttpPost(map);
		// Posted to the per-video upload host, not the main API host.
		excuteHttpPost(json, 4100, upload_url,
				"/upload/process/");

	}


	/**
	 * 在分享的输入框中添加表情
	 * 
	 */
	public void addShareText(int iconId, String iconText) {
		setFace(etContent, iconText, iconId);
	}

	private void setFace(EditText editContent, String faceTitle, int faceImg) {
		// The face text is inserted at the cursor and then drawn as a 50dp-square image. For
		// example, cursor 5 and a 7-char title give a span over 5..12.
		int current = editContent.getSelectionStart();

		Spannable ss = editContent.getText().insert(current, faceTitle);
		Drawable d = getResources().getDrawable(faceImg);
		d.setBounds(0, 0,
				(int) getResources().getDimension(R.dimen.common_measure_50dp),
				(int) getResources().getDimension(R.dimen.common_measure_50dp));
		// 用这个drawable对象代替插入的文字
		ImageSpan span = new ImageSpan(d, faceTitle + ".gif", ImageSpan.ALIGN_BASELINE);
		// 从current开始、长度为faceTitle的文字
		ss.setSpan(span, current, current + faceTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	// QQ
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded so the Tencent SDK can finish the QQ share flow it started.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 登录
	 */
	public void login() {
		TelephonyManager tm = (TelephonyManager) that
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission; the login body uses an MD5 of this
		// id, the id itself and the device model.
		String imei = tm.getDeviceId();
		String loginJson = JsonCreater.getInstance().createLoginJson(
				Utils.getInstance().md5(
						imei),imei,
						Build.MODEL);// model是手机型号
		excuteHttpPost(loginJson, 4096,
				"http://sdk.videoapp.example", "/users/device/login/");

	}

	/**
	 * 获取tag
	 */
	private void getTag() {
		if (app.getUserDao() != null) {
			// Asks for this game's tags; the reply (4105) rebuilds the global tag list in
			// getTagBack.
			String getTagJson = JsonCreater.getInstance().createTagJson(
					gameId, "");
			excuteHttpPost(getTagJson, 4105,
					"http://sdk.videoapp.example", "/games/tags/");
		} else {
			Toast.makeText(that, R.string.net_failure, Toast.LENGTH_SHORT).show();
			state = -1;
			setButtonState();
		}

	}

	/**
	 * On Wi-Fi, the video id is requested at once; otherwise the dialog's callBack continues the
	 * same path once the user agrees.
	 */
	public void setTagInfo(String videoTag) {
		this.videoTag = videoTag;
		if (Utils.isWifiConnect(that)) {
			btnUpload.setVisibility(View.VISIBLE);
			getVideoId();
		} else {
			CheckWifiDialog checkWifiDialog = new CheckWifiDialog(that, this);
			checkWifiDialog.show();
		}
	}

	/**
	 * Joins the chosen tag ids with commas, for example ids 3, 8 and 12 give "3,8,12"; an empty
	 * list gives "".
	 */
	public void chooseTagResult(boolean isOK, List<VideoTagModel> videoTagModels) {
		if (isOK) {
			videoTag = "";
			for (int i = 0; i < videoTagModels.size(); i++) {
				VideoTagModel videoTagModel = videoTagModels.get(i);
				if (i != videoTagModels.size() - 1) {
					videoTag += videoTagModel.getTagId() + ",";
				} else {
					videoTag += videoTagModel.getTagId();
				}
			}

			if (Utils.isWifiConnect(that)) {
				btnUpload.setVisibility(View.VISIBLE);
				getVideoId();
			} else {
				CheckWifiDialog checkWifiDialog = new CheckWifiDialog(that, this);
				checkWifiDialog.show();
			}
		} else {
			// Cancelling tag choice returns to the not-uploaded state with the button visible.
			state = -1;
			setButtonState();
			btnUpload.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void callBack(int dialogType) {
		btnUpload.setVisibility(View.VISIBLE);
		getVideoId();// 获取视频
	}

	// 新浪分享回调
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only success, cancel and failure codes show a toast; any other code is ignored.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:// 成功
			System.out.println("");
			Toast.makeText(that, that.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:// 取消
			System.out.println("");
			Toast.makeText(that, that.getResources().getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:// 失败
			Toast.makeText(that, that.getResources().getString(R.string.share_failed),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
