/*
 * Shares a video link to WeChat, QQ friends, Qzone or Sina Weibo, and reports each share as a
 * statistics event. Each public share method first checks its channel's prerequisites, then calls
 * buildParams. That builds a map of device, app, user and video fields, turns it into JSON and
 * hands it to excuteHttpPost, which re-encodes the text, passes it through Utils.RC4 and posts it
 * asynchronously with a client from getPostClient. The share methods catch all exceptions and only
 * log them, so callers get no failure signal.
 */
package cn.galrotro.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.galvito.video.BaseUiListener;
import com.galvito.video.Constants;
import com.galvito.video.JsonCreater;
import com.galvito.video.R;
import com.galvito.video.TuoluoAplication;
import com.galvito.video.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShareUtils {
	/**
	 * Log tag; the five strings below are sent as the channel field of the share statistics.
	 */
	private final static String TAG = "ShareUtils";
	/** 微信好友 */
	private final static String WX_SCENE_SESSION = "wx_friend";
	/** 微信朋友圈 */
	private final static String WX_SCENE_TIMELINE = "wx_circle";
	/** QQ好友 */
	private final static String QQ_SHARE = "qq_friend";
	/** QQ空间 */
	private final static String QQ_SHARE_QZONE = "qzone";
	/** 新浪微博 */
	private final static String SINA_SHARE_CHANNEL = "weibo";

	/**
	 * 新浪微博
	 * 
	 * @param title
	 * @param description
	 * @param actionUrl
	 * @param dataHDUrl
	 * @param dataUrl
	 * @param defaultText
	 * @param bitmap
	 * @param context
	 * @param activity
	 */
	public static void sendSinaWeiBo(String title, String description,
			String actionUrl, String dataHDUrl, String dataUrl,
			String defaultText, Bitmap bitmap, Context context,
			Activity activity, int video_id, int game_id) {
		// Stats are posted only when a Sina key is configured; SinaWeiboUtils catches its own
		// errors, so buildParams still runs after a failed share.
		try {
			if (TextUtils.isEmpty(Constants.SINA_KEY)) {
				Toast.makeText(
						activity,
						context.getResources().getString(R.string.key_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				// A new helper is made per call, bound to this context and activity for its toasts
				// and callbacks.
				SinaWeiboUtils util = new SinaWeiboUtils(context, activity);
				util.sendSinaWeiBo(title, description, actionUrl, dataHDUrl,
						dataUrl, defaultText, bitmap);
				buildParams(context, video_id, SINA_SHARE_CHANNEL, game_id);
			}

		} catch (Exception e) {
			Log.d(TAG, "分享到新浪微博发生错误");
			e.printStackTrace();
		}

	}

	/**
	 * 分享到QQ好友
	 * 
	 * @param mTencent
	 * @param activity
	 * @param listener
	 * @param videoUrl
	 * @param content
	 * @param bitmapPath
	 */
	public static void shareToQQFri(Tencent mTencent, Activity activity,
			BaseUiListener listener, String videoUrl, String content,
			String bitmapPath, Context context, int video_id, int game_id) {
		try {
			// Statistics are sent before the share is attempted, so a share that later fails or is
			// cancelled is still counted.
			buildParams(context, video_id, QQ_SHARE, game_id);
			String imageUrl = "";
			// An empty or null path falls back to a fixed hosted image, so the request always has
			// an image URL.
			if (TextUtils.isEmpty(bitmapPath)) {
				imageUrl = "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif";
			} else {
				imageUrl = bitmapPath;
			}
			// Keys and the req_type value follow the Tencent QQ share SDK's bundle format; the
			// title and app name are fixed rather than taken from the arguments.
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", "GalroTro");
			params.putString("summary", content);
			params.putString("targetUrl", videoUrl);
			params.putString("imageUrl", imageUrl);
			params.putString("appName", "GalroTro");
			mTencent.shareToQQ(activity, params, listener);
		} catch (Exception e) {
			Log.d(TAG, "分享到QQ好友发生错误");
			e.printStackTrace();
		}
	}

	/**
	 * 分享到QQ空间
	 * 
	 * @param mTencent
	 * @param shareUrl
	 * @param title
	 * @param imageLocalUrl
	 */
	public static void shareToQzone(Tencent mTencent, final Activity activity,
			Context context, BaseUiListener listener, String shareUrl,
			String title, String imageLocalUrl, int video_id, int game_id) {
		try {
			// As with QQ friends, the share is counted before it is attempted.
			buildParams(context, video_id, QQ_SHARE_QZONE, game_id);
			final Bundle params = new Bundle();
			// 分享类型
			params.putInt("req_type", 1);
			params.putString("title", "GalroTro");// 标题
			params.putString("summary", title);// 摘要
			params.putString("targetUrl", shareUrl);// 内容地址
			// The same local path is stored both as imageLocalUrl and as the single entry of the
			// imageUrl list.
			params.putString("imageLocalUrl",
					imageLocalUrl);// 图片
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(imageLocalUrl);
			params.putStringArrayList("imageUrl",
					imageUrls);
			// Hands off to a background thread, so this method returns before the share runs.
			doShareToQzone(mTencent, params, activity, context);
		} catch (Exception e) {
			Log.d(TAG, "分享到QQ空间发生错误");
			e.printStackTrace();
		}
	}

	/**
	 * 分享到QQ空间
	 * 
	 * @param params
	 * @param activity
	 * @param context
	 * @throws Exception
	 */
	private static void doShareToQzone(Tencent mTencent, final Bundle params,
			final Activity activity, final Context context) throws Exception {
		// The share object is built on the calling thread from the Tencent instance's current
		// token, then used on a new thread.
		final QzoneShare mQzoneShare = new QzoneShare(context,
				mTencent.getQQToken());
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The callbacks only print, so Qzone results never reach the UI or the caller.
				mQzoneShare.shareToQzone(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						System.out.println("");

					}

					@Override
					public void onError(UiError e) {
						System.out.println("" + e.errorMessage);
					}

					@Override
					public void onComplete(Object response) {
						System.out.println("");
					}
				});
			}
		}).start();

	}

	/**
	 * 微信分享
	 * 
	 * @param context
	 * @param wxApi
	 * @param shareLink
	 * @param description
	 * @param thumbbytes
	 * @param isWXSceneTimeline
	 */
	public static void shareToWX(Context context, IWXAPI wxApi,
			String shareLink, String description, byte[] thumbbytes,
			boolean isWXSceneTimeline, int video_id, int game_id) {
		try {
			// Each failed precondition shows a toast and returns before any statistics are sent.
			if (TextUtils.isEmpty(Constants.WX_KEY)) {
				Toast.makeText(context,
						context.getResources().getString(R.string.key_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A new API object is created and registered on every call, replacing whatever wxApi
			// the caller passed in.
			wxApi = WXAPIFactory.createWXAPI(context, Constants.WX_KEY, true);
			wxApi.registerApp(Constants.WX_KEY);
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.wx_not_install),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 检测微信版本
			if (!wxApi.isWXAppSupportAPI()) {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.wx_version_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only once the key, install and version checks pass; the timeline flag picks
			// both the stats channel and the WeChat scene.
			buildParams(context, video_id, isWXSceneTimeline ? WX_SCENE_TIMELINE
					: WX_SCENE_SESSION, game_id);
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = shareLink;
			WXMediaMessage msg = new WXMediaMessage(video);
			// The caller's description becomes the message title, while the description is a fixed
			// string.
			msg.title = description;
			msg.description = "GalroTro";
			msg.thumbData = thumbbytes;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Gives "video" followed by the current millisecond count, so each request gets a
			// distinct tag unless two fall in the same millisecond.
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = isWXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		} catch (Exception e) {
			Log.d(TAG, "分享到微信发生错误");
			e.printStackTrace();
		}
	}

	/**
	 * A null type gives just the millisecond digits.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 构建参数
	 * 
	 * @param channel
	 */
	public static void buildParams(Context context, int video_id,
			String channel, int game_id) {
		// A video_id of 0 skips reporting entirely, so shares without a video ID are never
		// counted.
		if (video_id == 0) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("msg_type", "VideoShare");
			// platform is the fixed number 2, and sdk_version comes from the app's version name.
			map.put("platform", 2);
			map.put("os_version", Build.VERSION.RELEASE);
			map.put("sdk_version", Utils.getVersionName(context));
			// 游戏id
			map.put("game_id", game_id);
			// When no user DAO is available, the event is sent with user_id 0.
			if(TuoluoAplication.getInstance(context).getUserDao() != null)
			{
				map.put("user_id", TuoluoAplication.getInstance(context).getUserDao().getUserId());//userId
			}else
			{
				map.put("user_id", 0);
			}
			map.put("video_id", video_id);//视频ID
			map.put("channel", channel);
			String templateJson = JsonCreater.getInstance().createJsonForHttpPost(
					map);
			// The path is appended to the stats host to form the POST URL; any exception from
			// building or posting is only printed.
			excuteHttpPost(context, templateJson, channel, "/sdk/stats/", game_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享统计
	 * 
	 * @param jsonContent
	 * @param channel
	 * @param postUrl
	 */
	private static void excuteHttpPost(Context context, String jsonContent,
			String channel, String postUrl, int game_id) {
		try {
			// The UTF-8 bytes are re-read as ISO-8859-1, which maps each byte to one char, so
			// Utils.RC4 receives one char per byte; a three-byte Chinese character becomes three
			// chars.
			byte[] tempData = jsonContent.getBytes("utf-8");
			String sendStr = new String(tempData, "ISO-8859-1");
			Log.d(TAG, "send str is " + sendStr);
			StringEntity strEntity = new StringEntity(
					Utils.RC4("", sendStr));
			// A new client is built for each post, carrying game_id in its headers.
			AsyncHttpClient client = getPostClient(game_id);
			// The handlers only log, so neither success nor failure affects the app or the share
			// itself.
			client.post(context, "http://stats.example" + postUrl, strEntity,
					"application/json;charset=utf-8",
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (null != response) {
								Log.d(TAG,
										"JSONObject response is "
												+ response.toString());
							}
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable error, JSONArray response) {

							if (null != response) {
								Log.d(TAG,
										"JSONObject response is "
												+ response.toString());
							}

							// Each override logs, then defers to the library's default handling.
							super.onFailure(statusCode, headers, error,
									response);
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							if (null != responseString) {
								Log.d(TAG, responseString);
							}
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							if (null != errorResponse) {
								Log.d(TAG,
										"JSONObject response is "
												+ errorResponse.toString());
							}
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
		} catch (UnsupportedEncodingException e) {
			// Only the encoding exception is caught here; any other exception propagates into the
			// catch in buildParams.
			e.printStackTrace();
		}
	}

	/**
	 * 返回HttpClient
	 * 
	 * @return
	 */
	public static AsyncHttpClient getPostClient(int game_id) {
		// No client is reused; four default headers are added, one holding game_id as decimal
		// text.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("", "android-sdk");
		client.addHeader("", "2.0.0");
		client.addHeader("", game_id + "");
		client.addHeader("", "");
		return client;
	}
}
