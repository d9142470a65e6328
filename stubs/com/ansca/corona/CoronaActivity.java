// Stand-in for the host engine, which is not served: an activity that runs one Lua app, the file
// that its Intent names under "lua", in a runtime of its own; its content is the overlay view.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

public class CoronaActivity extends Activity {
  private FrameLayout overlayView;
  private CoronaRuntime runtime;

  private void tellListeners(Consumer<CoronaRuntimeListener> step) {
    CoronaEnvironment.listeners.forEach(step);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overlayView = new FrameLayout(this);
    setContentView(overlayView);
    CoronaEnvironment.activity = this;
    CoronaEnvironment.applicationContext = getApplicationContext();
    runtime = new CoronaRuntime(new LuaState());
    CoronaEnvironment.runtime = runtime;
    tellListeners(listener -> listener.onLoaded(runtime));

    // require "plugin.NAME" finds the Java class plugin.NAME.LuaLoader; Lua's require then calls
    // it with the name as argument 1 and keeps what it returns as the module.
    LuaState L = runtime.getLuaState();
    L.load("table.insert(package.searchers, (...))", "=host");
    L.pushJavaFunction(new JavaFunction() {
      public int invoke(LuaState L) {
        String className = L.toString(1) + ".LuaLoader";
        try {
          L.pushJavaFunction((JavaFunction) Class.forName(className).getConstructor().newInstance());
        } catch (ReflectiveOperationException ex) {
          L.pushString("\n\tno class '" + className + "'");
        }
        return 1;
      }
    });
    L.call(1, 0);

    String file = getIntent().getStringExtra("lua");
    try {
      L.load(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), "@" + file);
    } catch (IOException ex) {
      throw new IllegalArgumentException("can't read " + file, ex);
    }
    L.call(0, 0);
    tellListeners(listener -> listener.onStarted(runtime));
  }

  @Override
  protected void onPause() {
    super.onPause();
    tellListeners(listener -> listener.onSuspended(runtime));
  }

  @Override
  protected void onResume() {
    super.onResume();
    tellListeners(listener -> listener.onResumed(runtime));
  }

  @Override
  protected void onDestroy() {
    tellListeners(listener -> listener.onExiting(runtime));
    CoronaEnvironment.listeners.clear();
    CoronaEnvironment.runtime = null;
    CoronaEnvironment.activity = null;
    super.onDestroy();
  }

  public FrameLayout getOverlayView() {
    return overlayView;
  }
}
