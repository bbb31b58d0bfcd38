/*
 * Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxHelper: the string settings Lua reads through
 * cc.UserDefault, kept in memory.
 */
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxHelper {
    private static final Map<String, String> values = new HashMap<String, String>();

    public static synchronized void setStringForKey(String key, String value) {
        System.out.println("[cocos2dx] setStringForKey " + key + " = " + value);
        values.put(key, value);
    }

    public static synchronized String getStringForKey(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
