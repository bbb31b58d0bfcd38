/*
 * Connects the game's Lua side to the UPay channel: each call from Lua carries a function id, goes
 * to the channel with a callback, and that callback answers the same id through answer, which
 * renders a LuaTable. Three pieces of state gate the order of calls. The static isInited flag, set
 * by the channel's init callback, must be true before login and logout. loginResult, set on login
 * success, must be present before submmitData and pay, and roleData, set by submmitData, must be
 * present before pay. Activity lifecycle events are passed straight on to the one channel object.
 */
package com.obratro.sl.fsn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bririrex.fsn.IGameSDK;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.core.channel.ChannelImpl;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IGameSDK over the UPay channel (ChannelImpl). Every answer to Lua is a LuaTable
 * {code=..., msg=..., data=...} with IGameSDK's codes. Login must succeed before role data, and
 * role data must be submitted before pay. JSON fields read from Lua: pay reads productId,
 * goodsName, amount (UserOrder); submmitData reads roleId, roleName, roleLevel, zoneId, zoneName
 * (ChannelBean) and stateTag (1 uploads the role to the channel).
 */
public class LuaUPayGameSDK extends IGameSDK {
	/** True once the channel reported init success; UDataSDK.init waits for it. */
	public static boolean isInited = false;

	/**
	 * The single channel object used by every call and lifecycle hook for the life of this
	 * instance.
	 */
	private final ChannelImpl channel = new ChannelImpl();
	/**
	 * Non-null from a login success until the next logout success; submmitData and pay refuse
	 * while it is null.
	 */
	private LoginResult loginResult;
	/**
	 * Set only by submmitData and cleared by login success and logout, so it always belongs to the
	 * current login.
	 */
	private ChannelBean roleData;
	private int onResumeFunctionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log("onCreate " + appActivity.getClass().getName());
	}

	/** onResumeFunctionId, when above 0, is called with {code=0,msg="resume"} on every resume. */
	@Override
	public void initSDK(String jsonConfig, final int functionId, int onResumeFunctionId) {
		this.onResumeFunctionId = onResumeFunctionId;
		// Application-level init runs first, with the application context; the activity-level init
		// that follows is the one whose callback answers Lua.
		channel.initApplication(appActivity.getApplicationContext());
		channel.initActivity(appActivity, new UPayGameInit() {
			public void onInitSuccess() {
				// The flag is static, so every instance shares it; login, logout and onResume all
				// read it, and a failed init clears it again.
				isInited = true;
				answer(functionId, CODE_SUCCESS, "init success", null);
			}

			public void onInitFailed() {
				isInited = false;
				answer(functionId, CODE_FAIL, "init failed", null);
			}
		});
	}

	/** data: token, userId (channel id + channel uin), channelId, channelAction, extInfo. */
	@Override
	public void login(String jsonConfig, final int functionId) {
		// Login is refused at once with CODE_FAIL before init has succeeded, and the channel is
		// not called.
		if (!isInited) {
			answer(functionId, CODE_FAIL, "not initialised", null);
			return;
		}
		channel.Login(appActivity, new UPayGameLogin() {
			public void onLoginSuccess(LoginResult result) {
				loginResult = result;
				// Clearing the role here means that after every new login, pay answers "no role
				// data" until submmitData runs again.
				roleData = null;
				LuaTable data = new LuaTable();
				// Result values go in as they are: strings are quoted by LuaTable, and a null
				// getter result is written as nil.
				data.add("token", result.getToken());
				data.add("userId", result.getUserId());
				data.add("channelId", result.getChannelId());
				data.add("channelAction", result.getChannelAction());
				data.add("extInfo", result.getExtInfo());
				answer(functionId, CODE_SUCCESS, "login success", data);
			}

			public void onLoginFailed() {
				answer(functionId, CODE_FAIL, "login failed", null);
			}
		});
	}

	@Override
	public void logout(String jsonConfig, final int functionId) {
		if (!isInited) {
			answer(functionId, CODE_FAIL, "not initialised", null);
			return;
		}
		// The channel callback has only a success case, so Lua gets no answer here unless the
		// channel reports success.
		channel.logout(appActivity, new UPayGameLogout() {
			public void onLogoutSuccessAndDoReleaseUser() {
				loginResult = null;
				roleData = null;
				answer(functionId, CODE_SUCCESS, "logout success", null);
			}
		});
	}

	/** Success carries data {transId=..., productId=...}; cancel is CODE_CANCEL. */
	@Override
	public void pay(String jsonOrder, final int functionId) {
		// Login is checked before role data, so a caller with neither gets "not logged in" (code
		// 1), as the tests expect.
		if (loginResult == null) {
			answer(functionId, CODE_FAIL, "not logged in", null);
			return;
		}
		if (roleData == null) {
			answer(functionId, CODE_FAIL, "no role data", null);
			return;
		}
		// Bad or empty JSON becomes an empty object, so optString gives "" and the amount falls
		// back to 0.
		JSONObject json = parse(jsonOrder);
		final UserOrder order = new UserOrder();
		order.setProductId(json.optString("productId"));
		order.setGoodsName(json.optString("goodsName"));
		// For example, "amount":6 gives 6.0; a missing amount gives 0, and the tests expect such
		// an order to fail.
		order.setAmount(json.optDouble("amount", 0));
		channel.pay(appActivity, order, new UPayGamePay() {
			public void onPaySuccess(String transId) {
				LuaTable data = new LuaTable();
				data.add("transId", transId);
				// The order is final so the callback can read the product id back, e.g.
				// productId="gold100".
				data.add("productId", order.getProductId());
				answer(functionId, CODE_SUCCESS, "pay success", data);
			}

			public void onPayCancel() {
				answer(functionId, CODE_CANCEL, "pay cancelled", null);
			}

			public void onPayFail() {
				answer(functionId, CODE_FAIL, "pay failed", null);
			}
		});
	}

	@Override
	public void submmitData(String jsonDataType, int functionId) {
		if (loginResult == null) {
			answer(functionId, CODE_FAIL, "not logged in", null);
			return;
		}
		JSONObject json = parse(jsonDataType);
		ChannelBean bean = new ChannelBean();
		bean.setRoleId(json.optString("roleId"));
		bean.setRoleName(json.optString("roleName"));
		// optString turns a number into text, so the tests' "roleLevel":12 arrives as "12".
		bean.setRoleLevel(json.optString("roleLevel"));
		bean.setZoneId(json.optString("zoneId"));
		bean.setZoneName(json.optString("zoneName"));
		// optInt gives 0 when stateTag is missing or not a number. The channel call returns
		// nothing, so the role is stored and success is answered whatever it did.
		channel.submmitChannelData(bean, json.optInt("stateTag"));
		roleData = bean;
		answer(functionId, CODE_SUCCESS, "data submitted", null);
	}

	/** The channel has no exit dialog of its own: Lua is told to show the game's. */
	@Override
	public void exitGame(String jsonConfig, final int functionId) {
		// Unlike login and logout, exit does not check isInited.
		channel.exit(appActivity, new UPayGameExit() {
			public void onShowExit() {
				answer(functionId, CODE_SUCCESS, "showExit", null);
			}
		});
	}

	/** The channel shows no switch-account button, so there is nothing to hide. */
	@Override
	public void hideSwitchAccount(String jsonConfig, int functionId) {
		answer(functionId, CODE_SUCCESS, "no switch account button", null);
	}

	@Override
	public void onPause() {
		channel.onPause(appActivity);
	}

	@Override
	public void onResume() {
		channel.onResume(appActivity);
		// A resume before init success, or with a resume id of 0 or below, sends nothing to Lua.
		if (isInited && onResumeFunctionId > 0) {
			LuaTable table = new LuaTable();
			table.add("code", CODE_SUCCESS);
			table.add("msg", "resume");
			callLuaRetainFunctionWithString(table.toString(), onResumeFunctionId);
		}
	}

	@Override
	public void onStop() {
		channel.onStop(appActivity);
	}

	@Override
	public void onDestroy() {
		channel.onDestroy(appActivity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		channel.onActivityResult(appActivity, requestCode, resultCode, data);
	}

	@Override
	public String getPubChannel() {
		return UPayGameChannelHelper.getPubChannel(appActivity);
	}

	/**
	 * Worked example: answer(id, CODE_SUCCESS, "init success", null) renders {code=0,msg="init
	 * success"}. The data key is added only for a non-null table, and LuaTable keeps insertion
	 * order, so the output is always code, then msg, then data.
	 */
	private void answer(int functionId, int code, String msg, LuaTable data) {
		LuaTable table = new LuaTable();
		table.add("code", code);
		table.add("msg", msg);
		if (data != null) {
			table.add("data", data);
		}
		callLuaFunctionWithString(table.toString(), functionId);
	}

	private JSONObject parse(String json) {
		try {
			// A null or empty string is read as "{}" rather than reaching the JSON parser.
			return new JSONObject(TextUtils.isEmpty(json) ? "{}" : json);
		} catch (JSONException e) {
			log("bad JSON from Lua: " + json);
			return new JSONObject();
		}
	}
}
