/*
 * One Robolectric test walks through the launcher's settings panel end to end. It resets the
 * device statics, removes the stored quality and upload files, starts the launcher and waits until
 * login fills in the nickname. Each sub-screen is started by the panel; the test then builds it
 * from the intent that started() takes and checks. After each change the launcher is paused and
 * resumed so the panel shows what was stored. Quality and the upload switch are kept as text files
 * under Constants.ROOTPATH and read back with fileText; the nickname goes to the stub backend and
 * the shake switch to the default shared preferences.
 */
package com.galvito.video;

import static com.galvito.video.ShellTestSupport.backend;
import static com.galvito.video.ShellTestSupport.fileText;
import static com.galvito.video.ShellTestSupport.freshDevice;
import static com.galvito.video.ShellTestSupport.idleUntil;
import static com.galvito.video.ShellTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.VideoBackend;

/** The settings: quality screen, nickname screen and rename post, upload-on-wifi and shake switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsChangeQualityNameAndSwitches() throws Exception {
		final VideoBackend backend = backend();
		freshDevice("860000000000007");
		// Removed so that choices from an earlier run cannot decide the defaults checked below.
		new File(Constants.ROOTPATH, "clarity.txt").delete();
		new File(Constants.ROOTPATH, "isUpload.txt").delete();
		ActivityController<YxtlMainActivity> controller = startMain();
		final YxtlMainActivity main = controller.get();
		final TextView name = (TextView) main.findViewById(R.id.tv_settings_name);
		// The name view is filled only once login has answered, so non-empty text marks the
		// launcher as ready.
		idleUntil("login", new Callable<Boolean>() {
			public Boolean call() {
				return name.getText().length() > 0;
			}
		});
		// nothing stored yet: HD, upload on any network
		assertEquals(main.getString(R.string.quality_hd), text(main, R.id.tv_settings_quality));
		CheckBox upload = (CheckBox) main.findViewById(R.id.cb_upload_switch);
		assertFalse(upload.isChecked());

		main.findViewById(R.id.ll_settings_quality).performClick();
		SettingQualityActivity quality = Robolectric.buildActivity(SettingQualityActivity.class,
				started(main, SettingQualityActivity.class)).setup().get();
		// Standard definition writes "2" and HD writes "1"; the panel text is checked only after a
		// pause and resume, showing quality_notice for "2" and quality_hd for "1".
		quality.findViewById(R.id.rl_quality_Standard_definition).performClick();
		assertEquals("2", fileText("clarity.txt"));
		controller.pause().resume();
		assertEquals(main.getString(R.string.quality_notice), text(main, R.id.tv_settings_quality));
		quality.findViewById(R.id.rl_quality_hd).performClick();
		assertEquals("1", fileText("clarity.txt"));
		// Cancel finishes the quality screen, and the HD choice made before it stays stored.
		quality.findViewById(R.id.btn_cancel).performClick();
		assertTrue(quality.isFinishing());
		controller.pause().resume();
		assertEquals(main.getString(R.string.quality_hd), text(main, R.id.tv_settings_quality));

		main.findViewById(R.id.ll_settings_nikename).performClick();
		ChangeNickName nick = Robolectric.buildActivity(ChangeNickName.class,
				started(main, ChangeNickName.class)).setup().get();
		EditText edit = (EditText) nick.findViewById(R.id.et_change_nickName_name);
		// The edit field opens with the nickname the panel already shows.
		assertEquals(name.getText().toString(), edit.getText().toString());
		// A blank name leaves the screen open, while a real name finishes it and sends the rename.
		edit.setText("  ");
		nick.findViewById(R.id.btn_complete).performClick();
		assertFalse(nick.isFinishing());
		edit.setText("Ace Pilot");
		nick.findViewById(R.id.btn_complete).performClick();
		assertTrue(nick.isFinishing());
		controller.pause().resume();
		final TextView slideName = (TextView) main.findViewById(R.id.tv_slide_name);
		// The new name shows only after the server answers, so the test polls; it then checks the
		// slide menu and the backend's user for this session.
		idleUntil("rename answer", new Callable<Boolean>() {
			public Boolean call() {
				return "Ace Pilot".equals(name.getText().toString());
			}
		});
		assertEquals("Ace Pilot", slideName.getText().toString());
		assertEquals("Ace Pilot", backend.user(main.app.getSessionDao().getSessionId()).name);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// After the rename the "ChangeNickName" preference holds an empty string.
		assertEquals("", prefs.getString("ChangeNickName", null));

		// Each click flips the box: the first stores "1" and the second "2"; after a third click
		// and a resume the box still reads checked.
		upload.performClick();
		assertEquals("1", fileText("isUpload.txt"));
		upload.performClick();
		assertEquals("2", fileText("isUpload.txt"));
		upload.performClick();
		controller.pause().resume();
		assertTrue(upload.isChecked());

		CheckBox shake = (CheckBox) main.findViewById(R.id.cb_enable_yaoyiyao);
		// sensor_shake is stored as false before any click, since the default of true is not
		// returned; one click stores true, and the box is checked again after a resume.
		assertFalse(prefs.getBoolean("sensor_shake", true));
		shake.performClick();
		assertTrue(prefs.getBoolean("sensor_shake", false));
		controller.pause().resume();
		assertTrue(shake.isChecked());
	}

	private static Intent started(YxtlMainActivity main, Class<?> screen) {
		// Robolectric records started activities without launching them, so the test takes the
		// next intent, checks its target and builds that screen itself.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(YxtlMainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
