// Stand-in for the host engine, which is not served: its helpers for events and listeners in Lua.
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public final class CoronaLua {
  private CoronaLua() {}

  /** Pushes a new table whose field "name" is name. */
  public static void newEvent(LuaState L, String name) {
    L.newTable();
    L.pushString(name);
    L.setField(-2, "name");
  }

  /** Pushes a Java String, Boolean or Number as that Lua value; anything else as nil. */
  public static void pushValue(LuaState L, Object value) {
    if (value instanceof String) {
      L.pushString((String) value);
    } else if (value instanceof Boolean) {
      L.pushBoolean((Boolean) value);
    } else if (value instanceof Number) {
      L.pushNumber(((Number) value).doubleValue());
    } else {
      L.pushNil();
    }
  }

  /** True for a function, or for a table with a function under eventName. */
  public static boolean isListener(LuaState L, int index, String eventName) {
    if (L.type(index) != LuaType.TABLE) {
      return L.type(index) == LuaType.FUNCTION;
    }
    L.getField(index, eventName);
    boolean isFunction = L.type(-1) == LuaType.FUNCTION;
    L.pop(1);
    return isFunction;
  }

  public static int newRef(LuaState L, int index) {
    return L.ref(index);
  }

  public static void deleteRef(LuaState L, int ref) {
    L.unref(ref);
  }

  /**
   * Pops the event table on top and calls the referenced listener with it: a function directly, a
   * table through its function under the event's name, with the table as self.
   */
  public static void dispatchEvent(LuaState L, int ref, int nresults) {
    L.pushRef(ref);
    if (L.type(-1) == LuaType.TABLE) {
      L.getField(-2, "name");
      L.getField(-2, L.toString(-1));
      // event, listener, name, function: the function goes first, then the listener as self
      L.insert(-4);
      L.pop(1);
      L.insert(-2);
      L.call(2, nresults);
    } else {
      L.insert(-2);
      L.call(1, nresults);
    }
  }
}
