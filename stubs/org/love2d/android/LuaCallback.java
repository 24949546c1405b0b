// Stand-in for the game engine's Lua side (no Lua interpreter here): a Lua function held by Java.
package org.love2d.android;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class LuaCallback {
    private final JavaFunction function;

    private LuaCallback(JavaFunction function) {
        this.function = function;
    }

    /**
     * Holds the function at the index; anything else is an error, as in Lua.
     */
    public static LuaCallback fromLua(LuaState L, int index) {
        Object value = L.get(index);
        if (!(value instanceof JavaFunction)) {
            throw new IllegalArgumentException("bad argument #" + index + " (function expected)");
        }
        return new LuaCallback((JavaFunction) value);
    }

    /**
     * Calls the function with these values.
     */
    public void invokeWith(Object... args) {
        LuaState.call(function, args);
    }
}
