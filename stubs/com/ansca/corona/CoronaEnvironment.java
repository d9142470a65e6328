// Stand-in for the host engine, which is not served: the running activity and runtime, and the
// listeners told of the runtime's life.
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment {
  static final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();
  static CoronaActivity activity;
  static CoronaRuntime runtime;
  static Context applicationContext;

  private CoronaEnvironment() {}

  /** A listener added while a runtime runs is told onLoaded for it at once. */
  public static void addRuntimeListener(CoronaRuntimeListener listener) {
    listeners.add(listener);
    if (runtime != null) {
      listener.onLoaded(runtime);
    }
  }

  /** The running activity, or null when there is none. */
  public static CoronaActivity getCoronaActivity() {
    return activity;
  }

  public static Context getApplicationContext() {
    return applicationContext;
  }
}
