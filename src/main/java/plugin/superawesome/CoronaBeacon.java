package plugin.superawesome;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

// [Lua - Corona] Sends the plug-in's beacons, with the device's data, to the beacon server
public class CoronaBeacon {
  /**
   * The Java system property that holds the beacon server's URL. With none set, every beacon is an
   * error handed to its listener.
   */
  public static final String BEACON_URL_PROPERTY = "plugin.superawesome.beaconUrl";

  // Gathered once; the device's data doesn't change while the app runs.
  private static HashMap<String, Object> deviceInfo = null;

  // [Lua - Corona] Gather the device's data for the beacons
  public static HashMap<String, Object> getDeviceInfo() {
    if (deviceInfo == null) {
      Context context = CoronaEnvironment.getApplicationContext();
      deviceInfo = new HashMap<String, Object>();
      deviceInfo.put("manufacturer", Build.MANUFACTURER);
      deviceInfo.put("model", Build.MODEL);
      deviceInfo.put("osVersion", Build.VERSION.RELEASE);
      deviceInfo.put("appPackage", context.getPackageName());
      deviceInfo.put("deviceId",
        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
    return deviceInfo;
  }

  // [Lua - Corona] Send a beacon off the main thread; its answer, or the error, goes to the listener
  public static void sendDeviceDataToBeacon(
    final CoronaRuntimeTaskDispatcher dispatcher,
    final String pluginName,
    final String pluginVersion,
    final String event,
    final String placementId,
    final JavaFunction listener) {
    final JSONObject device = new JSONObject(getDeviceInfo());
    new Thread(new Runnable() {
      public void run() {
        boolean isError = true;
        String response;
        try {
          JSONObject beacon = new JSONObject();
          beacon.put("plugin", pluginName);
          beacon.put("version", pluginVersion);
          beacon.put("event", event);
          beacon.put("placementId", placementId);
          beacon.put("device", device);

          HttpURLConnection connection =
            (HttpURLConnection) new URL(System.getProperty(BEACON_URL_PROPERTY)).openConnection();
          connection.setRequestMethod("POST");
          connection.setRequestProperty("Content-Type", "application/json");
          connection.setDoOutput(true);
          OutputStream body = connection.getOutputStream();
          body.write(beacon.toString().getBytes("UTF-8"));
          body.close();
          // getInputStream throws for an error status, so reaching the next line means success
          response = new String(connection.getInputStream().readAllBytes(), "UTF-8");
          isError = false;
          connection.disconnect();
        } catch (Exception ex) {
          response = ex.toString();
        }

        // [Lua - Corona] Call the listener with an event table in the runtime's Lua
        final boolean kIsError = isError;
        final String kResponse = response;
        dispatcher.send(new CoronaRuntimeTask() {
          public void executeUsing(CoronaRuntime runtime) {
            LuaState L = runtime.getLuaState();
            L.pushJavaFunction(listener);
            CoronaLua.newEvent(L, "beacon");
            CoronaLua.pushValue(L, kIsError);
            L.setField(-2, "isError");
            CoronaLua.pushValue(L, kResponse);
            L.setField(-2, "response");
            L.call(1, 0);
          }
        });
      }
    }).start();
  }
}
