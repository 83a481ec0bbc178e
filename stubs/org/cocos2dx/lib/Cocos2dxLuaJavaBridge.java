// Stand-in for the game engine's Lua bridge (org.cocos2dx.lib is not served): the Lua side is not
// here, so each call is kept, in order, as "function(value)".
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        calls.add(luaFunctionName + "(" + value + ")");
        return 0;
    }
}
