// Stand-in for the JNLua Lua bridge, which no registry serves with its native library: the Lua
// work is done by LuaJ, with a stack of values for each call of a Java function.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
  private final Globals globals = JsePlatform.standardGlobals();
  private final List<LuaValue> stack = new ArrayList<LuaValue>();
  /** Where index 1 of the running Java function's stack stands. */
  private int base = 0;
  private final Map<Integer, LuaValue> refs = new HashMap<Integer, LuaValue>();
  private int nextRef = 1;

  // Positive indexes count from the bottom of the current call's stack, negative ones from the top.
  private int absIndex(int index) {
    return index > 0 ? base + index - 1 : stack.size() + index;
  }

  /** The value at index, or null when the index is past the top ("none"). */
  private LuaValue get(int index) {
    int i = absIndex(index);
    return i >= base && i < stack.size() ? stack.get(i) : null;
  }

  private void push(LuaValue value) {
    stack.add(value);
  }

  private LuaValue[] popValues(int count) {
    List<LuaValue> top = stack.subList(stack.size() - count, stack.size());
    LuaValue[] values = top.toArray(new LuaValue[count]);
    top.clear();
    return values;
  }

  public int getTop() {
    return stack.size() - base;
  }

  public LuaType type(int index) {
    LuaValue value = get(index);
    return value == null ? LuaType.NIL : LuaType.values()[value.type()];
  }

  public String typeName(int index) {
    LuaValue value = get(index);
    return value == null ? "no value" : value.typename();
  }

  public boolean isNoneOrNil(int index) {
    LuaValue value = get(index);
    return value == null || value.isnil();
  }

  public String toString(int index) {
    LuaValue value = get(index);
    return value != null && value.isstring() ? value.tojstring() : null;
  }

  public boolean toBoolean(int index) {
    LuaValue value = get(index);
    return value != null && value.toboolean();
  }

  /** Pushes t[key], t being the value at index. */
  public void getField(int index, String key) {
    push(get(index).get(key));
  }

  /** Pops the value on top into t[key], t being the value at index before the pop. */
  public void setField(int index, String key) {
    LuaValue table = get(index);
    table.set(key, popValues(1)[0]);
  }

  public void pop(int count) {
    popValues(count);
  }

  /** Moves the value on top to index, shifting up the values above it. */
  public void insert(int index) {
    int i = absIndex(index);
    stack.add(i, popValues(1)[0]);
  }

  public void pushString(String value) {
    push(LuaValue.valueOf(value));
  }

  public void pushBoolean(boolean value) {
    push(LuaValue.valueOf(value));
  }

  public void pushNumber(double value) {
    push(LuaValue.valueOf(value));
  }

  public void pushNil() {
    push(LuaValue.NIL);
  }

  public void newTable() {
    push(new LuaTable());
  }

  public void pushJavaFunction(JavaFunction function) {
    push(wrap(function));
  }

  // A Lua function that calls the Java function with a stack of its own.
  private LuaValue wrap(final JavaFunction function) {
    return new VarArgFunction() {
      @Override
      public Varargs invoke(Varargs args) {
        int callerBase = base;
        base = stack.size();
        for (int i = 1; i <= args.narg(); i++) {
          push(args.arg(i));
        }
        try {
          return LuaValue.varargsOf(popValues(function.invoke(LuaState.this)));
        } finally {
          stack.subList(base, stack.size()).clear();
          base = callerBase;
        }
      }
    };
  }

  /** Makes a table of the functions under their names as package.loaded[moduleName], left on top. */
  public void register(String moduleName, NamedJavaFunction[] functions) {
    LuaTable module = new LuaTable();
    for (NamedJavaFunction function : functions) {
      module.set(function.getName(), wrap(function));
    }
    globals.get("package").get("loaded").set(moduleName, module);
    push(module);
  }

  /** Pushes the compiled chunk as a function. */
  public void load(String chunk, String chunkName) {
    push(globals.load(chunk, chunkName));
  }

  /** Calls the function below the nargs arguments on top; leaves nresults results (-1: all). */
  public void call(int nargs, int nresults) {
    LuaValue[] args = popValues(nargs);
    Varargs results = popValues(1)[0].invoke(LuaValue.varargsOf(args));
    int count = nresults < 0 ? results.narg() : nresults;
    for (int i = 1; i <= count; i++) {
      push(results.arg(i));
    }
  }

  /** Keeps the value at index and returns its reference. */
  public int ref(int index) {
    refs.put(nextRef, get(index));
    return nextRef++;
  }

  public void pushRef(int ref) {
    LuaValue value = refs.get(ref);
    push(value == null ? LuaValue.NIL : value);
  }

  public void unref(int ref) {
    refs.remove(ref);
  }
}
