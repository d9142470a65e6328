// Stand-in for the JNLua Lua bridge, which no registry serves with its native library.
package com.naef.jnlua;

// A Java function that Lua calls: its arguments stand at indexes 1..getTop(), and it returns how
// many values it left on top as its results.
public interface JavaFunction {
  int invoke(LuaState L);
}
