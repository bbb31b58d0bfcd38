package com.obratro.sl.fsn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bririrex.fsn.AppActivity;
import com.bririrex.fsn.SDKHelper;

import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import stubs.server.UDataCollector;

/** Starts the game as its launcher does and plays Lua's part: calls with function ids, reads the answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	private static int lastId = 100;
	private static UDataCollector udata;
	protected AppActivity activity;

	protected AppActivity start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		return activity;
	}

	/** Calls with a new Lua function id and returns what that function got. */
	protected static String call(IntConsumer luaCall) {
		final int id = ++lastId;
		luaCall.accept(id);
		final String prefix = "callLuaFunctionWithString(" + id + ", ";
		final String[] answer = new String[1];
		waitUntil("an answer to Lua function " + id, new BooleanSupplier() {
			public boolean getAsBoolean() {
				synchronized (Cocos2dxLuaJavaBridge.calls) {
					for (String c : Cocos2dxLuaJavaBridge.calls) {
						if (c.startsWith(prefix)) {
							answer[0] = c.substring(prefix.length(), c.length() - 1);
						}
					}
				}
				return answer[0] != null;
			}
		});
		return answer[0];
	}

	protected static String init() {
		return call(id -> SDKHelper.initSDK("{}", id, 0));
	}

	/** Runs the main looper (where the SDK threads post their results) until done, at most 10 s. */
	protected static void waitUntil(String what, BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The backend replacement with the UData collector on port 80 (udata.example), started once. */
	protected static synchronized UDataCollector udata() throws Exception {
		if (udata == null) {
			StubServer server = new StubServer();
			UDataCollector collector = new UDataCollector("YOUR_RELEASE_KEY");
			collector.register(server);
			server.start(80);
			udata = collector;
		}
		return udata;
	}
}
