/*
 * Extends AddextraInterface to connect the game's channel calls to the GPApi platform SDK.
 * initApplication reads the app id and key from meta-data, and initActivity starts the SDK with
 * them and stores the activity. Login, pay and player-info upload call the SDK and pass its
 * results to the game through mActivity.runOnUiThread, so initActivity has to run first. Role data
 * from submmitChannelData is kept in mChannelBean and supplies the server id that pay requires.
 * Session timing uses the inherited loginTime and targetTime fields.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.core.AddextraInterface;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.core.UPayGameStaticsImpl;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.LogHelper;

public class ChannelImpl extends AddextraInterface{
	String TAG="MainActivity";
	/**
	 * Rebuilt on each successful login on the worker thread, then handed to the game's login
	 * callback on the UI thread.
	 */
	LoginResult loginResult;
	 /**
	  * Assigned in initActivity; the login worker reads the token, uin and account name through
	  * it, so login must follow initActivity.
	  */
	 private IGPApi gpApi;
	 private Activity mActivity;
     private ChannelBean mChannelBean;
     /**
      * Static and filled by initApplication, which must run before initActivity hands them to
      * initSdk.
      */
     private static String APP_ID ;
  	 private static String APP_KEY;
    private Activity loginActivity;
	@Override
	public void initActivity(final Activity activity,final UPayGameInit init) {
		super.initActivity(activity, init);
		mActivity=activity;
		  GPApiFactory.getGPApi().setLogOpen(false);
	       gpApi = GPApiFactory
	                .getGPApi();
	        gpApi.initSdk(activity, APP_ID, APP_KEY, new IGPSDKInitObsv() {
	            @Override
	            public void onInitFinish(GPSDKInitResult initResult) {
	                Log.e(TAG, "GPSDKInitResult mInitErrCode: " + initResult.mInitErrCode);
	                // Only code 0 calls onInitSuccess and any other code calls onInitFailed; both
	                // reach the game through runOnUiThread.
	                if(initResult.mInitErrCode==0){
	                	mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								init.onInitSuccess();
							}
						});
	                }else{
	                	mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								init.onInitFailed();
							}
						});
	                }
	            
	            }
	        });
	}

	@Override
	public void initApplication(Context context) {
		// String.valueOf turns a non-string meta-data value into text, while APP_KEY is cast and
		// so must already be a String or the cast throws.
		APP_ID = String.valueOf(UPayGameChannelHelper.getMetaDataValue(context,"guopan_appId"));
		APP_KEY	 = (String) UPayGameChannelHelper.getMetaDataValue(context, "guopan_appKey") ;
	}

	@Override
	public void destoryApplication(Context context) {
		
	}

	@Override
	public void Login(final Activity activity, final UPayGameLogin login) {
		/**
		 * 调用快速登录接口
		 */
		loginActivity = activity;		
		GPApiFactory.getGPApi().login(activity, new IGPUserObsv() {
		            @Override
		            public void onFinish(final GPUserResult result) {
		                // The result is handled on a new thread that records the login statistics
		                // before posting success to the UI thread.
		                new Thread(){
		                    @Override
		                    public void run(){
		                        if(result.mErrCode==0){
		                            // Both timestamps start equal; logout computes the session
		                            // length from targetTime.
		                            loginTime = UPayGameChannelHelper.getTime();
		                            targetTime=loginTime;
		                            loginResult = new LoginResult();
		                            loginResult.setToken(gpApi.getLoginToken());
		                      	    loginResult.setChannelId(UPayGameChannelHelper.getPubChannelId(loginActivity));
		                      	  // The user id is built with + from the public channel id and the
		                      	  // platform uin, whereas the channel id field holds the public
		                      	  // channel id alone.
		                      	  loginResult.setUserId(UPayGameChannelHelper.getPubChannelId(loginActivity)+gpApi.getLoginUin());
		                            loginResult.setExtInfo(gpApi.getAccountName());
		                            loginResult.setChannelAction(UPayGameChannelHelper.getPubChannel(loginActivity));
		                            statics.recordLogin(loginResult.getToken(), UPayGameChannelHelper.getDivceUserId(loginActivity), "2", loginActivity);
		                        	mActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											login.onLoginSuccess(loginResult);
										}
									});
		                        
		                        }else{
		                        	mActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											login.onLoginFailed();
										}
									});
		                        	
		                        }
		                    }
		                }.start();
		            
		            }
		        });
	}

	@Override
	public void logout(final Activity activity,final UPayGameLogout logout) {
		loginActivity = activity;		
		// The SDK logout runs first, and the game's release callback is called on the caller's
		// thread whether or not loginTime is positive.
		gpApi.logout();
		    long logoutTime = UPayGameChannelHelper.getTime();
            // For example targetTime 1,000,000 and logoutTime 1,125,500 give 125 after integer
            // division; the value is used only inside the check below.
            long sessionSeconds = (logoutTime - targetTime) / 1000;
            // The session is recorded only when loginTime is positive, which happens once a login
            // has succeeded; the logout ends that session.
            if (loginTime > 0) {
                statics.recordGameOnLogout("", "", "13", String.valueOf(sessionSeconds), activity);
                loginTime = 0;
            }
			logout.onLogoutSuccessAndDoReleaseUser();
	}

	/**
	 * These lifecycle hooks only delegate to the base class, with onResume and onDestroy also
	 * writing a log line.
	 */
	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		LogHelper.out("uq", "impl   ---onresume");
		super.onResume(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		LogHelper.out("uq", "impl   ---ondestroy");
		super.onDestroy(activity);
	}

	@Override
	public void pay(final Activity activity, final UserOrder product,
			final UPayGamePay pay) {
		// mChannelBean is set only by submmitChannelData, so the role data must be submitted
		// before pay is called; without it the payment fails.
		if (mChannelBean == null) {
			pay.onPayFail();
			return;
		}
		// Read before the worker starts, so a later submmitChannelData call does not change the
		// server id of this order.
		final String serveridStr = mChannelBean.getZoneId();
		LogHelper.out("uq", "pay--serverid:"+serveridStr);
		 // The order is completed and its transaction id fetched off the calling thread; each
		 // result reaches the game via mActivity.runOnUiThread.
		 new Thread(){

				             @Override
				             public void run(){
		
		product.setCurrency("CNY");
		 product.setChannelTransId("");
		 product.setChannelId(UPayGameChannelHelper.getPubChannelId(activity));
		product.setServerId(serveridStr);
		// A null or empty id leads to onPayFail without starting a platform payment.
		final String transId = new UPayGameStaticsImpl().getTransId(product, activity.getApplicationContext());
		System.out.println("pay--=="+transId);
		if (!TextUtils.isEmpty(transId)) {
		/**
		 * 修改order的transId
		 */
		 product.setTransId(transId);
		 final GPSDKGamePayment payParam = new GPSDKGamePayment();

         payParam.mItemName = product.getGoodsName();
         payParam.mPaymentDes = product.getGoodsName();
         payParam.mItemPrice = (float)product.getAmount();
         // The activity stored by initActivity, not the one passed to pay, hosts the payment
         // screen.
         payParam.mCurrentActivity = mActivity;
         // Reuses the transaction id just written into the order, so the platform payment and the
         // success callback carry the same id.
         payParam.mSerialNumber = product.getTransId();
         payParam.mItemId = product.getProductId();

         //调用支付接口
         GPApiFactory.getGPApi().buy(payParam, new IGPPayObsv() {
             @Override
             public void onPayFinish(final GPPayResult payResult) {
            	 mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						    // On code 0 the paid order is reported before onPaySuccess receives
						    // its transaction id; codes other than 0 and 4 end in onPayFail.
						    if (payResult.mErrCode == 0){
								new UPayGameStaticsImpl().reportPayInfo(product, activity);
								
								pay.onPaySuccess(product.getTransId());
							} else if (4 == payResult.mErrCode){
								// 支付取消
								pay.onPayCancel();
							} else {
								pay.onPayFail();
							}
						
					}
				});
				  
                }

         });
 
		}else{
			
        	mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pay.onPayFail();
				}
			});
			
		
		}
				             
		 }}.start();
	}


	@Override
	public void exit(Activity activity, UPayGameExit exit) {
		// Only asks the game to show its own exit prompt; the platform SDK is not called here.
		exit.onShowExit();
	}

	@Override
	public void submmitChannelData(ChannelBean channelBean, int stateTag) {
		super.submmitChannelData(channelBean, stateTag);
		
		// Stored for every stateTag, even a null bean, which then makes pay fail at once.
		mChannelBean = channelBean;
		// Player info is uploaded only for stateTag 1 with a non-null bean; other calls just
		// replace the stored bean.
		if (stateTag == 1 && channelBean != null) {
			 //配置游戏玩家信息
    		GPSDKPlayerInfo gpsdkPlayerInfo = new GPSDKPlayerInfo();
            gpsdkPlayerInfo.mGameLevel = channelBean.getRoleLevel();//int类型
            gpsdkPlayerInfo.mPlayerId = channelBean.getRoleId();
            gpsdkPlayerInfo.mPlayerNickName = channelBean.getRoleName();
            gpsdkPlayerInfo.mServerId = channelBean.getZoneId();
            gpsdkPlayerInfo.mServerName = channelBean.getZoneName();
         //调用玩家信息上传接口
		GPApiFactory.getGPApi().uploadPlayerInfo(gpsdkPlayerInfo, new IGPUploadPlayerInfoObsv() {
            @Override
            public void onUploadFinish(final GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {
         	   
         	   mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The upload outcome is only logged, never reported to the game.
						if (gpUploadPlayerInfoResult.mResultCode == 0) {
                        // 信息上传成功
                        	out("upload:","success");
	                    } else {
	                       
                            // 信息上传失败
                        	out("upload:","failed");
	                    }
					}
				});
            }
        });

		}
	}
	
	

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
	}
	
	
	
}
