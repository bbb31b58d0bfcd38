/*
 * Stand-in for the dynamic-load plug-in framework's DLPluginManager (com.ymtx.dynamicload): as
 * when the plug-in runs on its own, the named activity starts in this process with the DLIntent's
 * extras and flags. Each start is logged and kept in `started` for tests.
 */
package com.ymtx.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DLPluginManager {
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_TYPE_ERROR = 3;

    /** Every intent started, in order. */
    public static final List<Intent> started = Collections.synchronizedList(new ArrayList<Intent>());

    private static DLPluginManager instance;

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager();
        }
        return instance;
    }

    public int startPluginActivity(Context context, DLIntent dlIntent) {
        Class<?> clazz = dlIntent.getPluginClass();
        if (clazz == null || !Activity.class.isAssignableFrom(clazz)) {
            Log.d("DLPluginManager", "not an activity: " + clazz);
            return START_RESULT_TYPE_ERROR;
        }
        Intent intent = new Intent(context, clazz);
        intent.putExtras(dlIntent);
        intent.addFlags(dlIntent.getFlags());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.d("DLPluginManager", "start " + dlIntent.getPluginPackage() + "/" + clazz.getName()
                + " " + intent.getExtras());
        started.add(intent);
        context.startActivity(intent);
        return START_RESULT_SUCCESS;
    }
}
