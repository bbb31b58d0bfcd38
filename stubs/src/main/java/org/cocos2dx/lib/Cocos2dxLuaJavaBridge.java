/*
 * Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxLuaJavaBridge (native calls into the Lua VM).
 * There is no Lua here: each call is printed and kept in calls, in order, as Lua would receive it.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** Entries like "callLuaFunctionWithString(7, {code=0})" or "releaseLuaFunction(7)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static int record(String call) {
        System.out.println("[lua] " + call);
        calls.add(call);
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("callLuaFunctionWithString(" + luaFunctionId + ", " + value + ")");
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("releaseLuaFunction(" + luaFunctionId + ")");
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record("callLuaGlobalFunctionWithString(" + luaFunctionName + ", " + value + ")");
    }
}
