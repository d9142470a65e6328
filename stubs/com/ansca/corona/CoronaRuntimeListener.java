// Stand-in for the host engine, which is not served: told of each step of a runtime's life.
package com.ansca.corona;

public interface CoronaRuntimeListener {
  void onLoaded(CoronaRuntime runtime);

  void onStarted(CoronaRuntime runtime);

  void onSuspended(CoronaRuntime runtime);

  void onResumed(CoronaRuntime runtime);

  void onExiting(CoronaRuntime runtime);
}
