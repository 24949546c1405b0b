// Stand-in for the game engine's Lua side: a plain value stack, no Lua interpreter. Lua values are
// Java values: Boolean, Double, String, byte[], a function (JavaFunction), a table (Map), nil (null).
package com.naef.jnlua;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
    private final List<Object> stack = new ArrayList<Object>();

    /**
     * The engine's side: calls a function with the given arguments on a fresh stack and returns
     * its results.
     */
    public static Object[] call(JavaFunction function, Object... args) {
        LuaState L = new LuaState();
        for (Object arg : args) {
            L.stack.add(arg);
        }
        int results = function.invoke(L);
        return L.stack.subList(L.stack.size() - results, L.stack.size()).toArray();
    }

    public int getTop() {
        return stack.size();
    }

    /**
     * The value at a 1-based index, or nil past the top.
     */
    public Object get(int index) {
        return index >= 1 && index <= stack.size() ? stack.get(index - 1) : null;
    }

    public String checkString(int index) {
        Object value = get(index);
        if (!(value instanceof String)) {
            throw argumentError(index, "string", value);
        }
        return (String) value;
    }

    public byte[] checkBytes(int index) {
        Object value = get(index);
        if (value instanceof String) {
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        if (!(value instanceof byte[])) {
            throw argumentError(index, "string", value);
        }
        return (byte[]) value;
    }

    public void pushBoolean(boolean value) {
        stack.add(value);
    }

    public void pushNumber(double value) {
        stack.add(value);
    }

    public void pushString(String value) {
        stack.add(value);
    }

    public void pushNil() {
        stack.add(null);
    }

    /**
     * Drops values above the index, or fills up to it with nil.
     */
    public void setTop(int index) {
        while (stack.size() > index) {
            stack.remove(stack.size() - 1);
        }
        while (stack.size() < index) {
            stack.add(null);
        }
    }

    /**
     * Pushes the module's table of functions; returns 1, the table.
     */
    public int pushModuleTable(ModuleFunction[] functions) {
        Map<String, JavaFunction> table = new LinkedHashMap<String, JavaFunction>();
        for (ModuleFunction function : functions) {
            table.put(function.name, function.function);
        }
        stack.add(table);
        return 1;
    }

    private static IllegalArgumentException argumentError(int index, String expected, Object value) {
        String got = value == null ? "nil" : value.getClass().getSimpleName();
        return new IllegalArgumentException("bad argument #" + index + " (" + expected + " expected, got " + got + ")");
    }
}
