import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// The example's start: runs the Lua file named by -Dlua (example/main.lua when none is given) in
// the host stand-in's CoronaActivity under Robolectric, as the host engine runs an app, until its
// events stop; then ends the runtime.
@RunWith(RobolectricTestRunner.class)
public class RunLua {
  @Test
  public void run() throws InterruptedException {
    String file = System.getProperty("lua", "example/main.lua");
    ActivityController<CoronaActivity> activity =
      Robolectric.buildActivity(CoronaActivity.class, new Intent().putExtra("lua", file)).setup();
    ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    // Beacons answer from other threads: wait until the main looper has had nothing to do for a
    // second, or ten seconds have passed.
    for (int quiet = 0, round = 0; quiet < 10 && round < 100; round++) {
      quiet = mainLooper.isIdle() ? quiet + 1 : 0;
      mainLooper.idle();
      Thread.sleep(100);
    }
    activity.destroy();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Corona")) {
      System.out.println("Corona log: " + item.msg);
    }
  }
}
