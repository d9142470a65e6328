// Stand-in for the host engine, which is not served: one run of a Lua app.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
  private final LuaState luaState;

  public CoronaRuntime(LuaState luaState) {
    this.luaState = luaState;
  }

  public LuaState getLuaState() {
    return luaState;
  }
}
