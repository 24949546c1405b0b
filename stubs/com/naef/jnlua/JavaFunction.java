// Stand-in for the game engine's Lua side (no Lua interpreter here): a function Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
    /**
     * Called with the arguments on the state's stack; returns how many results it pushed.
     */
    int invoke(LuaState L);
}
