/*
 * Drives SDKHelper the way Lua does, one call per function id, and compares the Lua table strings
 * that come back. It also covers the required order of init, login, role data and pay, an order
 * without an amount, and LuaTable's quoting.
 */
package com.obratro.sl.fsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.fsn.SDKHelper;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.core.channel.ChannelImpl;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.core.UPayGameStaticsImpl;
import com.flamingo.sdk.access.GPApiFactory;

import java.util.List;

import org.junit.Test;

/** SDKHelper's calls from Lua, each answered as a Lua table string. */
public class SdkHelperTest extends GameTest {
	/**
	 * roleLevel is a JSON number here; the upload record below expects it as "level 12", and
	 * stateTag 1 is expected to reach the payment API's uploadPlayerInfo.
	 */
	static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":12,\"zoneId\":\"z1\",\"zoneName\":\"North\",\"stateTag\":1}";
	static final String ORDER = "{\"productId\":\"gold100\",\"goodsName\":\"100 gold\",\"amount\":6}";
	static final String OK = "{code=0,msg=\"";
	/**
	 * The first pay below is expected to fail until GPApiFactory is switched to paid.
	 */
	static final String FAILED = "{code=1,msg=\"pay failed\"}";

	static String last(List<String> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void answersEveryCallFromLua() {
		start();
		assertEquals("{code=0,msg=\"init success\"}", init());
		String login = call(id -> SDKHelper.login("{}", id));
		assertTrue(login, login.matches("\\{code=0,msg=\"login success\",data=\\{token=\"\\w+\",userId=\"102180001\",.*"));

		assertEquals("{code=0,msg=\"data submitted\"}", call(id -> SDKHelper.submmitData(ROLE, id)));
		assertEquals("uploadPlayerInfo r1 Ann level 12 server z1 North -> 0", last(GPApiFactory.calls));

		assertEquals(FAILED, call(id -> SDKHelper.pay(ORDER, id)));
		GPApiFactory.setPaid(true);
		String paid;
		// The paid switch is static, so finally resets it even when the call times out, and later
		// tests start unpaid.
		try {
			paid = call(id -> SDKHelper.pay(ORDER, id));
		} finally {
			GPApiFactory.setPaid(false);
		}
		assertTrue(paid, paid.matches("\\{code=0,msg=\"pay success\",data=\\{transId=\"1021\\d+\",productId=\"gold100\"}}"));
		assertTrue(last(UPayGameStaticsImpl.records).startsWith("paid 1021"));

		assertEquals("{code=0,msg=\"logout success\"}", call(id -> SDKHelper.logout("{}", id)));
		assertTrue(last(UPayGameStaticsImpl.records).startsWith("logout event 13 online "));
		assertEquals("{code=0,msg=\"showExit\"}", call(id -> SDKHelper.exitGame("", id)));
		assertTrue(call(id -> SDKHelper.hideSwitchAccount("", id)).startsWith(OK));
		assertTrue(call(id -> SDKHelper.antiAddiction("", id)).startsWith(OK));
		assertTrue(call(id -> SDKHelper.realNameRegistration("", id)).startsWith(OK));
		assertEquals("guopan", SDKHelper.getPubChannel());

		SDKHelper.endGame();
		waitUntil("the activity to finish", () -> activity.isFinishing());
	}

	@Test
	public void payNeedsLoginThenRoleData() {
		start();
		init();
		// Logging out first clears any login, so the first pay must fail on login.
		call(id -> SDKHelper.logout("{}", id));
		assertEquals("{code=1,msg=\"not logged in\"}", call(id -> SDKHelper.pay(ORDER, id)));
		call(id -> SDKHelper.login("{}", id));
		// The fresh login clears the role data, so the second pay fails on that check instead.
		assertEquals("{code=1,msg=\"no role data\"}", call(id -> SDKHelper.pay(ORDER, id)));

		// the channel itself fails a payment asked for before any role data
		final StringBuilder answer = new StringBuilder();
		// No wait follows this call, so the assertion requires the channel to call onPayFail
		// before pay returns.
		new ChannelImpl().pay(activity, new UserOrder(), new UPayGamePay() {
			public void onPaySuccess(String transId) {
				answer.append("success");
			}

			public void onPayCancel() {
				answer.append("cancel");
			}

			public void onPayFail() {
				answer.append("fail");
			}
		});
		assertEquals("fail", answer.toString());
	}

	@Test
	public void orderWithoutAmountFailsBeforeTheChannelCharges() {
		start();
		init();
		call(id -> SDKHelper.login("{}", id));
		call(id -> SDKHelper.submmitData(ROLE, id));
		int calls = GPApiFactory.calls.size();
		assertEquals(FAILED, call(id -> SDKHelper.pay("{\"productId\":\"gold100\",\"amount\":0}", id)));
		// The unchanged call count shows that the order with amount 0 failed without any call
		// reaching the payment API.
		assertEquals(calls, GPApiFactory.calls.size());
	}

	@Test
	public void luaTablesQuoteAndEscapeStrings() {
		LuaTable data = new LuaTable().add("a b", 1).add("ok", true).add("none", null);
		// Trace: "a b" is not a plain name and becomes ["a b"]; the quote and backslash gain a
		// backslash; the newline becomes \n; the tab (char 9) becomes \009; null becomes nil.
		assertEquals("{code=0,msg=\"say \\\"hi\\\"\\\\\\n\\009\",data={[\"a b\"]=1,ok=true,none=nil}}",
				new LuaTable().add("code", 0).add("msg", "say \"hi\"\\\n\t").add("data", data).toString());
	}
}
