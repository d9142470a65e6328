// Stand-in for the ad SDK, an ad service that is not rebuilt here: the one instance that holds
// the app's context and the test mode.
package tv.superawesome.sdk;

import android.content.Context;

public class SuperAwesome {
  private static final SuperAwesome instance = new SuperAwesome();
  private Context applicationContext;
  private boolean testMode;

  public static SuperAwesome getInstance() {
    return instance;
  }

  public void setApplicationContext(Context context) {
    applicationContext = context;
  }

  public void enableTestMode() {
    testMode = true;
  }

  public void disableTestMode() {
    testMode = false;
  }

  public boolean isTestModeEnabled() {
    return testMode;
  }
}
