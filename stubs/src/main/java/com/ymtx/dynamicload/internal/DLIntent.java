/*
 * Stand-in for the dynamic-load plug-in framework's DLIntent (com.ymtx.dynamicload): an intent
 * naming the plug-in package and the activity class to start, carrying the extras and flags.
 */
package com.ymtx.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    private final String pluginPackage;
    private final Class<?> pluginClass;

    public DLIntent(String pluginPackage, Class<?> pluginClass) {
        this.pluginPackage = pluginPackage;
        this.pluginClass = pluginClass;
    }

    public String getPluginPackage() {
        return pluginPackage;
    }

    public Class<?> getPluginClass() {
        return pluginClass;
    }
}
