/*
 * Starts the launcher activity, checks what startup sets up (the push service, the voice SDK app
 * id, the channel action and the screen orientation), then runs init and login as Lua does at
 * boot.
 */
package com.obratro.sl.fsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import com.bririrex.fsn.PushService;
import com.bririrex.fsn.SDKHelper;
import com.yunva.im.sdk.lib.YvLoginInit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;

/** The README's start: the launcher starts, then Lua inits the SDK and logs in as at boot. */
public class StartTest extends GameTest {

	@Test
	public void startsPushServiceSdkBridgeAndChannel() {
		// Clearing the stored channel action first means the "guopan" read below must have been
		// written during this start.
		Cocos2dxHelper.setStringForKey("key_channel_action", null);
		start();

		assertEquals(PushService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals("1000158", YvLoginInit.appId);
		assertEquals("guopan", Cocos2dxHelper.getStringForKey("key_channel_action", null));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertEquals("{code=0,msg=\"init success\"}", init());
		assertTrue(call(id -> SDKHelper.login("{}", id)).startsWith("{code=0,msg=\"login success\",data={token="));

		// Printed only for a reader of the test output; nothing below asserts on it.
		System.out.println("What the Lua bridge received:");
		for (String c : Cocos2dxLuaJavaBridge.calls) {
			System.out.println("  " + c);
		}
	}
}
