/*
 * Sends a video card to Sina Weibo and turns Weibo's share result into a toast. sendSinaWeiBo
 * builds a VideoObject through getVideoObj and wraps it in a multi-message request. It then
 * creates and registers the share API, registers this object as the handler for any response in
 * the activity's intent, and sends the request with auth info and the stored access token. A fresh
 * token delivered through the auth callback is saved for later calls, and onResponse maps ERR_OK,
 * ERR_CANCEL and ERR_FAIL to toasts.
 */
package cn.galrotro.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.galrotro.model.AccessTokenKeeper;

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
import com.galvito.video.Constants;
import com.galvito.video.R;

/**
 * 新浪微博
 */
public class SinaWeiboUtils implements IWeiboHandler.Response {
	protected static final String Tag = "SinaWeiboUtils";
	public static final String KEY_SHARE_TYPE = "key_share_type";
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private int mShareType = SHARE_CLIENT;
	private Context context;
	private Activity activity;

	/**
	 * The context supplies resources and toasts; the activity supplies the intent and launches the
	 * share.
	 */
	public SinaWeiboUtils(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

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
	 */
	public void sendSinaWeiBo(String title, String description,
			String actionUrl, String dataHDUrl, String dataUrl,
			String defaultText, Bitmap bitmap) {
		try {
			// The message carries only a media object; no separate text or image part is set.
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
			VideoObject videoObject = getVideoObj(title, description, actionUrl,
					dataHDUrl, dataUrl, defaultText, bitmap);

			if (videoObject != null) {
				weiboMessage.mediaObject = videoObject;

				// 初始化从第三方到微博的消息请求
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				// The API is created and registered on every send rather than cached, using the
				// configured Sina key.
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
						Constants.SINA_KEY);
				// 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
				mWeiboShareAPI.registerApp();
				// Passing this makes onResponse run if the activity's current intent carries a
				// Weibo share result.
				mWeiboShareAPI.handleWeiboResponse(activity.getIntent(), this);
				AuthInfo authInfo = new AuthInfo(context, Constants.SINA_KEY,
						"https://api.weibo.com/oauth2/default.html",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				// When nothing is stored, token stays empty and is passed to the SDK as it is.
				Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context
						.getApplicationContext());
				String token = "";
				if (accessToken != null) {
					token = accessToken.getToken();
				}
				mWeiboShareAPI.sendRequest(activity, request, authInfo, token,
						new WeiboAuthListener() {

							// Auth errors and cancellation are ignored.
							@Override
							public void onWeiboException(WeiboException e) {
							}

							@Override
							public void onComplete(Bundle bundle) {
								// A token returned by authorization overwrites the stored one for
								// later shares.
								Oauth2AccessToken newToken = Oauth2AccessToken
										.parseAccessToken(bundle);
								AccessTokenKeeper.writeAccessToken(context
										.getApplicationContext(), newToken);
								Toast.makeText(context.getApplicationContext(),
										"onAuthorizeComplete", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onCancel() {
							}
						});
			}
		} catch (Exception e) {
			// Any exception while building or sending ends in a share_failed toast; nothing is
			// rethrown.
			Log.d("sdk", "---- weibo init fail -----");
			Toast.makeText(context,
					context.getResources().getString(R.string.share_failed),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 获取video-Obj
	 * 
	 * @return
	 */
	private VideoObject getVideoObj(String title, String description,
			String actionUrl, String dataHDUrl, String dataUrl,
			String defaultText, Bitmap bitmap) {
		// 创建媒体消息
		VideoObject videoObject = new VideoObject();
		// A new GUID per call gives each media object its own identity.
		videoObject.identify = Utility.generateGUID();
		videoObject.title = title;
		videoObject.description = description;
		videoObject.setThumbImage(bitmap);
		videoObject.actionUrl = actionUrl;
		videoObject.dataUrl = dataUrl;
		videoObject.dataHdUrl = dataHDUrl;
		// Duration is fixed at 10, whatever the video's real length.
		videoObject.duration = 10;
		videoObject.defaultText = defaultText;
		return videoObject;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes other than these three fall to default and show nothing.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			System.out.println("");
			Toast.makeText(
					context,
					context.getResources().getString(R.string.share_success),
					Toast.LENGTH_SHORT).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			System.out.println("");
			Toast.makeText(context,
					context.getResources().getString(R.string.share_cancel),
					Toast.LENGTH_SHORT).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(
					context,
					context.getResources().getString(R.string.share_failed),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

}
