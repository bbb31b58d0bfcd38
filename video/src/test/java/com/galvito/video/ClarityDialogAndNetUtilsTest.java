/*
 * Checks three things against the stub backend. The clarity dialog writes the picked clarity to a
 * file and closes. NetUtils' post helpers return the server's answer text, and "-1" or null for a
 * path the server does not know. Utils.RC4 agrees byte for byte with the server-side Rc4. The RC4
 * check carries UTF-8 text through ISO-8859-1 so that each byte becomes one character 0-255, the
 * form Utils.RC4 works on.
 */
package com.galvito.video;

import static com.galvito.video.ShellTestSupport.GAME_ID;
import static com.galvito.video.ShellTestSupport.PACKAGE;
import static com.galvito.video.ShellTestSupport.backend;
import static com.galvito.video.ShellTestSupport.fileText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cn.galrotro.ui.SetClarityDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Rc4;
import stubs.server.VideoBackend;

/** SetClarityDialog and NetUtils as a caller uses them; the RC4 the bodies rest on. */
@RunWith(RobolectricTestRunner.class)
public class ClarityDialogAndNetUtilsTest {

	@Test
	public void clarityDialogSavesThePickedClarity() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Deleting the file first means the read after the click can only see what this dialog
		// wrote.
		new File(Constants.ROOTPATH, "clarity.txt").delete();
		SetClarityDialog dialog = new SetClarityDialog(activity);
		dialog.show();
		// Standard definition is stored as "2" and HD as "1"; each click also dismisses the
		// dialog, so a new one is built for the second pick.
		dialog.findViewById(R.id.content_set_To_Standard_Definition).performClick();
		assertEquals("2", fileText("clarity.txt"));
		assertFalse(dialog.isShowing());
		dialog = new SetClarityDialog(activity);
		dialog.show();
		dialog.findViewById(R.id.content_set_To_HD).performClick();
		assertEquals("1", fileText("clarity.txt"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void netUtilsPostsAndReturnsTheAnswer() throws Exception {
		VideoBackend backend = backend();
		String host = "http://sdk.videoshare.example";
		String tags = NetUtils.getPostStringData(host + "/games/tags/",
				JsonCreater.getInstance().createTagJson(GAME_ID, ""), GAME_ID);
		assertEquals(backend.tags(GAME_ID).get(0).name,
				new JSONObject(tags).getJSONArray("tags").getJSONObject(0).getString("name"));

		String share = NetUtils.sendPost(host + "/configuration/share/",
				JsonCreater.getInstance().createKeyJson(GAME_ID, PACKAGE), GAME_ID);
		assertEquals(backend.shareKey(GAME_ID, PACKAGE),
				new JSONObject(share).getJSONObject("share").getJSONObject("").getString("share_key"));

		int stats = backend.stats.size();
		String body = JsonCreater.getInstance().reportSdkStartStatsJson("abc", GAME_ID, 42);
		// This overload takes an already encrypted body, so the test encrypts it with the server's
		// Rc4; the list size saved before lets the check read only the entry this post added.
		String answer = NetUtils.submitPostData(host + "/sdk/stats/", Rc4.crypt(body.getBytes("utf-8")), GAME_ID);
		assertEquals("ok", new JSONObject(answer).getString("status"));
		assertEquals(42L, backend.stats.get(stats).get("user_id"));

		Map<String, String> form = new HashMap<String, String>();
		form.put("data", "[]");
		// An unknown path is signalled differently per helper: the form and byte versions return
		// the string "-1", the string version returns null.
		assertEquals("-1", NetUtils.submitPostData(host + "/no/such/", form, "utf-8", GAME_ID));
		assertEquals("-1", NetUtils.submitPostData(host + "/no/such/", new byte[0], GAME_ID));
		assertNull(NetUtils.getPostStringData(host + "/no/such/", "{}", GAME_ID));
	}

	/** The app's RC4 is the server's with the empty key, and standard RC4 with a key, either argument order. */
	@Test
	public void rc4MatchesTheServerAndTheStandard() throws Exception {
		String text = "{\"username\":\"\u00e9t\u00e9\"}";
		byte[] bytes = text.getBytes("utf-8");
		// With the empty key, the app's RC4 over the Latin-1 view of the UTF-8 bytes must equal
		// the server's Rc4 bytes, and running Rc4 again must give back the text, as RC4 undoes
		// itself.
		String sent = Utils.RC4("", new String(bytes, "ISO-8859-1"));
		assertArrayEquals(Rc4.crypt(bytes), sent.getBytes("ISO-8859-1"));
		assertEquals(text, new String(Rc4.crypt(sent.getBytes("ISO-8859-1")), "utf-8"));
		StringBuilder hex = new StringBuilder();
		// HloveyRC4 takes the data first, so this encrypts "Plaintext" with the key "Key"; each
		// output character is one byte, printed as two upper-case hex digits.
		for (char c : Utils.HloveyRC4("Plaintext", "Key").toCharArray()) {
			hex.append(String.format("%02X", (int) c));
		}
		assertEquals("BBF316E8D940AF0AD3", hex.toString());
	}
}
