// Stand-in for the host engine, which is not served: work to do in a runtime's Lua.
package com.ansca.corona;

public interface CoronaRuntimeTask {
  void executeUsing(CoronaRuntime runtime);
}
