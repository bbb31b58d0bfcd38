/*
 * Sends tracking calls and checks the converted values recorded by the TalkingData and ReYun
 * libraries, then runs the UData calls in order and checks the events the collector accepted.
 */
package com.obratro.sl.fsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.fsn.AdTrackingSDK;
import com.bririrex.fsn.ReYunSDK;
import com.bririrex.fsn.UDataSDK;
import com.reyun.sdk.ReYun;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;

import stubs.server.UDataCollector;

/** Tracking calls reach TalkingData and ReYun converted; UData events reach the collector signed. */
public class TrackingTest extends GameTest {

	@Test
	public void tracksConvertedValuesAndSignedEvents() throws Exception {
		start();
		AdTrackingSDK.onPay("u1", "o1", 6.5f, "CNY", "alipay");
		AdTrackingSDK.onPay("u1", "o2", 4.99f, "CNY", "alipay");
		ReYunSDK.setRegisterWithAccountID("a1", "guopan", 2, 17.9f, "s1");
		ReYunSDK.setQuest("q1", 1, "main", 12.5f);
		waitUntil("the UI thread", () -> true);
		// Amounts are expected multiplied by 100: 6.5 as 650 and 4.99 as 499.
		assertTrue(TalkingDataAppCpa.calls.contains("onPay u1 o1 650 CNY alipay"));
		assertTrue(TalkingDataAppCpa.calls.contains("onPay u1 o2 499 CNY alipay"));
		// The count 2 is expected as F and 17.9 as 17; in setQuest below, 1 is expected as c and
		// 12.5 as 12.
		assertTrue(ReYun.calls.contains("setRegisterWithAccountID a1 guopan F 17 s1"));
		assertTrue(ReYun.calls.contains("setQuest q1 c main 12"));

		final UDataCollector udata = udata();
		final int before = udata.events.size();
		// SDK init has to succeed first, since UDataSDK.init waits for isInited.
		init();
		UDataSDK.init("app1", "chan1");
		waitFor(udata, before + 1);
		assertTrue(Cocos2dxLuaJavaBridge.calls.contains("callLuaGlobalFunctionWithString(UPAYSDKANDROID, init)"));
		UDataSDK.setGameLogin("u1", "a1", "s 1");
		UDataSDK.setGameResume(); // not after a pause: nothing is sent
		UDataSDK.setGamePause();
		waitFor(udata, before + 2);
		UDataSDK.setGameResume();
		waitFor(udata, before + 3);
		UDataSDK.setLogout();
		waitFor(udata, before + 4);
		UDataSDK.exitGame();
		waitFor(udata, before + 5);

		List<Object> ids = new ArrayList<Object>();
		for (Map<String, Object> e : udata.events.subList(before, udata.events.size())) {
			ids.add(e.get("eventId"));
		}
		// Five accepted events in this order, one for each waitFor step.
		assertEquals("[4, 11, 12, 13, 14]", ids.toString());
		Map<String, Object> exit = udata.events.get(before + 4);
		// The exit event carries the ids given to init and setGameLogin; the server id "s 1" is
		// expected as "s+1", with the space in its form-encoded form.
		assertEquals("app1 chan1 u1 a1 s+1", exit.get("appId") + " " + exit.get("channelId") + " "
				+ exit.get("userId") + " " + exit.get("accountId") + " " + exit.get("serverId"));
	}

	private static void waitFor(final UDataCollector udata, final int events) {
		// At least, not exactly, the given count, so an extra event does not make the wait time
		// out.
		waitUntil(events + " accepted UData events", () -> udata.events.size() >= events);
	}
}
