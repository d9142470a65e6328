// Stand-in for the JNLua Lua bridge, which no registry serves with its native library.
package com.naef.jnlua;

// In LuaJ's order of type numbers, so that a LuaJ type number is its ordinal.
public enum LuaType {
  NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
