/*
 * Encrypts text with one seed through the activity, checks that it decrypts only with that seed,
 * then reads back the device facts set up before the activity started.
 */
package com.obratro.sl.fsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bririrex.fsn.AppActivity;

import java.net.InetAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** doEncrypt/doDecrypt, and the device facts Lua asks for. */
public class EncryptTest extends GameTest {

	@Test
	public void encryptsForItsSeedAndAnswersDeviceFacts() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		wifi.setMacAddress("aa:bb:cc:dd:ee:ff");
		wifi.setInetAddress(InetAddress.getByName("192.168.1.23"));
		Context app = RuntimeEnvironment.getApplication();
		// The connection info is set on the application-context WifiManager, which is the service
		// CommonUtil.getMacID queries.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		start();

		String secret = activity.doEncrypt("seed-1", "gold=100;vip=3");
		assertNotEquals("gold=100;vip=3", secret);
		assertEquals("gold=100;vip=3", activity.doDecrypt("seed-1", secret));
		// The check only requires that the other seed does not give back the clear text, so it
		// holds whether a failed decryption yields null or other text.
		assertNotEquals("gold=100;vip=3", activity.doDecrypt("seed-2", secret));

		assertEquals("aa:bb:cc:dd:ee:ff", activity.getMacID());
		assertEquals("192.168.1.23", AppActivity.getLocalIpAddress());
		assertFalse(AppActivity.isDebug());
	}
}
