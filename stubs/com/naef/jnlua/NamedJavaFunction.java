// Stand-in for the JNLua Lua bridge, which no registry serves with its native library.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
  String getName();
}
