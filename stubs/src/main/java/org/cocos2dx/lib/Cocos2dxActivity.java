/*
 * Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxActivity (the game engine's activity base).
 * There is no GL surface here: runOnGLThread runs the task on the main thread instead.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(final Runnable runnable) {
        runOnUiThread(runnable);
    }
}
