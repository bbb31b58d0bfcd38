package com.galvito.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;
import stubs.server.VideoBackend;

/** Shared steps of the launcher tests: server, device, launcher start, waiting, screenshots. */
final class ShellTestSupport {
	static final int GAME_ID = 7;
	static final String PACKAGE = "com.example.game";

	private ShellTestSupport() {
	}

	static VideoBackend backend() throws Exception {
		return VideoBackend.of(StubServer.shared());
	}

	/** Forgets the state the plug-in keeps in statics between runs, and gives the device an id (null: none). */
	static void freshDevice(String deviceId) throws Exception {
		Field instance = TuoluoAplication.class.getDeclaredField("tlInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Constants.WX_KEY = "";
		Constants.SINA_KEY = "";
		Constants.VIDE_TAG_MODELS.clear();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	/** Starts the launcher as the game does, with game_id, game_name and packagename. */
	static ActivityController<YxtlMainActivity> startMain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YxtlMainActivity.class);
		intent.putExtra("game_id", GAME_ID);
		intent.putExtra("game_name", "Demo game");
		intent.putExtra("packagename", PACKAGE);
		return Robolectric.buildActivity(YxtlMainActivity.class, intent).setup();
	}

	/** Runs the main looper until the condition holds (answers arrive from loopj's threads). */
	static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what + "; the server's last answers: " + lastAnswers());
			}
			Thread.sleep(20);
		}
	}

	/** The server's last few answers, shortened, to tell in a timeout whether the app's requests went out. */
	private static String lastAnswers() throws Exception {
		StringBuilder answers = new StringBuilder();
		List<String> received = new ArrayList<String>(StubServer.shared().received);
		for (String answer : received.subList(Math.max(0, received.size() - 6), received.size())) {
			answers.append("\n  ").append(answer.length() > 100 ? answer.substring(0, 100) : answer);
		}
		return answers.toString();
	}

	/** Keeps the main looper running for a while, for checks that something does not happen. */
	static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static String fileText(String name) throws Exception {
		return Utils.readFileAsString(Constants.ROOTPATH + File.separator + name);
	}

	/** Draws the view into a PNG in the module's build directory and returns the file. */
	static File screenshot(View view, String name) throws Exception {
		Properties config = new Properties();
		InputStream in = ShellTestSupport.class.getClassLoader()
				.getResourceAsStream("com/android/tools/test_config.properties");
		config.load(in);
		in.close();
		File dir = new File(config.getProperty("android_resource_apk")).getParentFile();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
