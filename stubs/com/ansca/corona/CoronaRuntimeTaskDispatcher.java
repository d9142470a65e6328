// Stand-in for the host engine, which is not served: runs tasks in a runtime on the main thread.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

public class CoronaRuntimeTaskDispatcher {
  private final CoronaRuntime runtime;
  private final Handler handler = new Handler(Looper.getMainLooper());

  public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
    this.runtime = runtime;
  }

  /** Runs the task later on the main thread, from any thread. */
  public void send(final CoronaRuntimeTask task) {
    handler.post(new Runnable() {
      public void run() {
        task.executeUsing(runtime);
      }
    });
  }
}
