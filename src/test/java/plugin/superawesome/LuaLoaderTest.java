/*
 * Drives the plug-in's Lua API end to end: each test writes a Lua app to a temp file, runs it in a
 * new CoronaActivity under Robolectric, then reads what the app's listener recorded, what was
 * logged under the "Corona" tag and which views went into the overlay. The test adds itself as a
 * runtime listener before the activity is built, so onLoaded hands it the runtime, and lua() then
 * runs chunks in that same Lua state. Listener events reach Lua through tasks posted to the main
 * looper, so start() and lua() idle it before anything is read.
 */
package plugin.superawesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.superawesome.sdk.SuperAwesome;

// Each test runs a Lua app in the host stand-in, as the example does.
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest implements CoronaRuntimeListener {
  // The app's listener records each event as "phase:type:placementId", with "!" for an error.
  private static final String APP =
    "superawesome = require 'plugin.superawesome'\n" +
    "events = {}\n" +
    "function listener(e)\n" +
    "  last = e\n" +
    "  events[#events + 1] = e.phase .. ':' .. tostring(e.type) .. ':' .. tostring(e.placementId)\n" +
    "    .. (e.isError and '!' or '')\n" +
    "end\n";

  /**
   * Built by start(); its overlay view holds the banners that show() adds.
   */
  private ActivityController<CoronaActivity> activity;
  /**
   * Set by onLoaded, which the activity's onCreate calls before running the app's file, so it is
   * ready once start() returns; after a destroy it still holds the old runtime.
   */
  private CoronaRuntime runtime;

  @Override
  public void onLoaded(CoronaRuntime runtime) {
    this.runtime = runtime;
  }

  /**
   * Only onLoaded is needed; the other steps of the runtime's life carry nothing these tests
   * check.
   */
  @Override
  public void onStarted(CoronaRuntime runtime) {
  }

  @Override
  public void onSuspended(CoronaRuntime runtime) {
  }

  @Override
  public void onResumed(CoronaRuntime runtime) {
  }

  @Override
  public void onExiting(CoronaRuntime runtime) {
  }

  // Runs APP and the script as the main file of a new host activity, then its pending events.
  private void start(String script) throws IOException {
    // The host reads the app from the file named in the Intent, so the script has to go to disk.
    Path file = Files.createTempFile("main", ".lua");
    Files.write(file, (APP + script).getBytes(StandardCharsets.UTF_8));
    // Must come before setup(): the host tells only listeners already added of onLoaded, and
    // onDestroy clears them, so each start adds this test again.
    CoronaEnvironment.addRuntimeListener(this);
    activity = Robolectric.buildActivity(
      CoronaActivity.class, new Intent().putExtra("lua", file.toString())).setup();
    // Runs the tasks posted while the app's file ran, such as its listener events.
    shadowOf(Looper.getMainLooper()).idle();
  }

  // Runs the pending events, then a chunk in the app's Lua; returns its first result.
  private String lua(String chunk) {
    // Idling first delivers events still waiting on the main looper, so the chunk sees them.
    shadowOf(Looper.getMainLooper()).idle();
    LuaState L = runtime.getLuaState();
    L.load(chunk, "=test");
    L.call(0, 1);
    // A nil result comes back as null.
    String result = L.toString(-1);
    L.pop(1);
    return result;
  }

  private String events() {
    return lua("return table.concat(events, ' ')");
  }

  private String logs() {
    StringBuilder logs = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Corona")) {
      logs.append(item.msg).append('\n');
    }
    return logs.toString();
  }

  private FrameLayout overlay() {
    return activity.get().getOverlayView();
  }

  @After
  public void exit() {
    // The activity is null once it has been destroyed, so a test that destroyed it itself is not
    // destroyed twice.
    if (CoronaEnvironment.getCoronaActivity() != null) {
      activity.destroy();
    }
  }

  @Test
  public void requireGivesTheModule() throws IOException {
    start("");
    assertEquals("function function function function function", lua(
      "return type(superawesome.init) .. ' ' .. type(superawesome.load) .. ' ' .. " +
        "type(superawesome.isLoaded) .. ' ' .. type(superawesome.show) .. ' ' .. " +
        "type(superawesome.hide)"));
  }

  @Test
  public void initSendsInitAndSetsTestMode() throws IOException {
    start("superawesome.init(listener, {testMode = true})");
    // tostring(nil) gives "nil", so an init event with no type or placementId reads
    // "init:nil:nil".
    assertEquals("init:nil:nil", events());
    // The event's name is also the key a table listener's function is looked up under.
    assertEquals("adsRequest superawesome", lua("return last.name .. ' ' .. last.provider"));
    assertTrue(SuperAwesome.getInstance().isTestModeEnabled());
  }

  @Test
  public void initRefusesBadOptionsAndListenersThenTakesATableListenerOnce() throws IOException {
    // Both early inits are refused, load before a successful init only logs, the table listener is
    // taken and the last init is ignored, so only the table's adsRequest(self, e) records
    // anything.
    start("superawesome.init(listener, {testMode = 'yes'})\n" +
      "superawesome.init(42)\n" +
      "superawesome.load('banner', '1')\n" +
      "superawesome.init({adsRequest = function(self, e) events[#events + 1] = 'table:' .. e.phase end})\n" +
      "superawesome.init(listener)");
    assertEquals("table:init", events());
    String logs = logs();
    assertTrue(logs, logs.contains("options.testMode (boolean) expected, got string"));
    assertTrue(logs, logs.contains("listener expected, got number"));
    assertTrue(logs, logs.contains("superawesome.load() you must call superawesome.init()"));
  }

  @Test
  public void wrongArgumentsAreLoggedAndReturnNothing() throws IOException {
    String[] calls = {
      "init()", "init(listener, {}, 3)", "isLoaded('1')", "show('1')", "hide('1')", "hide()",
      "init(listener)",
      "load('banner')", "load('banner', '1', {}, 4)", "load(1, '1')", "load('banner', 1)",
      "load('banner', '1', {bannerSize = 90})", "isLoaded()", "isLoaded('1', '2')",
      "isLoaded(1)", "show()", "show('1', {}, 3)", "show(1)", "show('1', {useParentalGate = 1})",
      "show('1', {showVideoCloseButton = 1})", "show('1', {closeVideoAtEnd = 1})",
      "show('1', {yAlign = 1})", "hide(1)"};
    StringBuilder script = new StringBuilder("results = ''\n");
    for (String call : calls) {
      // Each call appends its result count from select('#', ...) as one digit, so a call that
      // returns nothing adds "0".
      script.append("results = results .. select('#', superawesome.").append(call).append(")\n");
    }
    start(script.toString());
    assertEquals("00000000000000000000000", lua("return results"));
    assertEquals("init:nil:nil", events());
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Corona");
    // Every call but init(listener) logs exactly one line.
    assertEquals(calls.length - 1, logs.size());
    for (int i = 0, call = 0; i < logs.size(); i++, call++) {
      // Skips the one call that logs nothing, keeping call in step with log i: at i = 6, call
      // moves from "init(listener)" to "load('banner')".
      call += calls[call].equals("init(listener)") ? 1 : 0;
      // Cuts the call at its first parenthesis, e.g. "show('1', {yAlign = 1})" gives
      // "superawesome.show(".
      String name = "superawesome." + calls[call].substring(0, calls[call].indexOf('(')) + "(";
      assertTrue(logs.get(i).msg, logs.get(i).msg.startsWith("ERROR: " + name));
    }
  }

  @Test
  public void loadSendsLoadedOrFailed() throws IOException {
    start("superawesome.init(listener)\n" +
      "superawesome.load('banner', '1')\n" +
      "superawesome.load('video', '-2')\n" +
      "superawesome.load('banner', 'abc')\n" +
      "superawesome.load('interstitial', '007')");
    // Loads 'abc' and '007' give no event but one log line each, hence two logs.
    assertEquals("init:nil:nil loaded:banner:1 failed:video:-2!", events());
    assertEquals(2, ShadowLog.getLogsForTag("Corona").size());
  }

  @Test
  public void isLoadedOnlyOnceLoaded() throws IOException {
    start("superawesome.init(listener)\n" +
      "superawesome.load('interstitial', '1')\n" +
      "before = superawesome.isLoaded('1')");
    // before was taken while the app's file ran, ahead of start()'s idle, so the load had not yet
    // been reported.
    assertEquals("false true false", lua("return tostring(before) .. ' ' .. " +
      "tostring(superawesome.isLoaded('1')) .. ' ' .. tostring(superawesome.isLoaded('9'))"));
  }

  @Test
  public void unsupportedTypeAndShowBeforeLoadAreLogged() throws IOException {
    start("superawesome.init(listener)\n" +
      "superawesome.load('native', '5')\n" +
      "superawesome.load('banner', '1')\n" +
      "superawesome.show('1')");
    // show('1') ran in the app's file before the looper idled, ahead of the banner's loaded event,
    // so it only logged.
    assertEquals("init:nil:nil loaded:banner:1", events());
    String logs = logs();
    assertTrue(logs, logs.contains("unsupported option: native"));
    assertTrue(logs, logs.contains("The Ad hasn't loaded yet"));
    assertEquals("false", lua("return tostring(superawesome.isLoaded('5'))"));
  }

  @Test
  public void showSendsEachTypesEvents() throws IOException {
    start("superawesome.init(listener)\n" +
      "superawesome.load('banner', '1')\n" +
      "superawesome.load('interstitial', '2')\n" +
      "superawesome.load('video', '3')");
    // Clearing events leaves only what show() and the click bring.
    lua("events = {}\n" +
      "superawesome.show('1')\n" +
      "superawesome.show('2')\n" +
      "superawesome.show('3', {closeVideoAtEnd = true})");
    assertEquals(1, overlay().getChildCount());
    // The click comes after the video's events, so clicked is last.
    overlay().getChildAt(0).performClick();
    assertEquals("displayed:banner:1 displayed:interstitial:2 displayed:video:3 " +
      "playbackBegan:video:3 playbackEnded:video:3 closed:video:3 clicked:banner:1", events());
  }

  @Test
  public void bannerSizeAndYAlignGiveTheBannersLayout() throws IOException {
    start("superawesome.init(listener)\n" +
      "superawesome.load('banner', '1')\n" +
      "superawesome.load('banner', '2', {bannerSize = 'banner_90'})\n" +
      "superawesome.load('banner', '3', {bannerSize = 'BANNER_250'})\n" +
      "superawesome.load('banner', '4', {bannerSize = 'BANNER_12'})");
    lua("superawesome.show('1')\n" +
      "superawesome.show('2', {yAlign = 'CENTER'})\n" +
      "superawesome.show('3', {yAlign = 'bottom'})\n" +
      "superawesome.show('4', {yAlign = 'middle'})");
    // Heights in dp: the default is 50, names match regardless of case, and an unknown size such
    // as BANNER_12 falls back to 50.
    int[] heights = {50, 90, 250, 50};
    // yAlign also matches regardless of case; an unknown value such as 'middle' keeps the default
    // top alignment.
    int[] gravities = {Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER,
      Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.CENTER_HORIZONTAL};
    float density = activity.get().getResources().getDisplayMetrics().density;
    int width = activity.get().getSystemService(WindowManager.class).getDefaultDisplay().getWidth();
    assertEquals(4, overlay().getChildCount());
    for (int i = 0; i < 4; i++) {
      FrameLayout.LayoutParams params =
        (FrameLayout.LayoutParams) overlay().getChildAt(i).getLayoutParams();
      assertEquals(width, params.width);
      // Layout heights are pixels: at density 1.5 a 90 dp banner is Math.round(135.0) = 135.
      assertEquals(Math.round(heights[i] * density), params.height);
      assertEquals(gravities[i], params.gravity);
    }
  }

  @Test
  public void hideClosesTheBannerAndForgetsIt() throws IOException {
    start("superawesome.init(listener)\n" +
      "superawesome.load('banner', '1')\n" +
      "superawesome.load('interstitial', '2')");
    lua("superawesome.show('1')\nsuperawesome.show('2')");
    lua("events = {}\n" +
      "superawesome.hide('1')\n" +
      "superawesome.hide('2')");
    // hide('2') on an interstitial gives no event, only the log checked below.
    assertEquals("closed:banner:1", events());
    assertEquals(0, overlay().getChildCount());
    assertEquals("false", lua("return tostring(superawesome.isLoaded('1'))"));
    assertTrue(logs().contains("only banner Ads can be hidden"));
  }

  @Test
  public void runtimeExitLetsGoSoInitWorksAgain() throws IOException {
    String app = "superawesome.init(listener)\nsuperawesome.load('banner', '1')";
    start(app);
    // Destroying tells the plug-in onExiting and clears the host's runtime; lua() still runs in
    // the old Lua state.
    activity.destroy();
    assertEquals("0", lua("return select('#', superawesome.isLoaded('1'))"));
    assertTrue(logs().contains("superawesome.isLoaded(placementId) you must call"));
    // A second start adds this listener again and builds a new runtime and Lua state, so events
    // start empty.
    start(app);
    assertEquals("init:nil:nil loaded:banner:1", events());
  }

  @Test
  public void beaconsReachTheServerWithTheDevicesData() throws Exception {
    final BlockingQueue<JSONObject> beacons = new LinkedBlockingQueue<JSONObject>();
    // Port 0 lets the system choose a free port, read back below through getAddress().
    HttpServer server =
      HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      try {
        beacons.add(new JSONObject(
          new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
      } catch (Exception ex) {
        throw new IOException(ex);
      }
      // Length -1 sends the 200 status with no response body.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    // Set before start() so the beacons sent for load and show go to this server.
    System.setProperty(CoronaBeacon.BEACON_URL_PROPERTY,
      "http://127.0.0.1:" + server.getAddress().getPort() + "/beacon");
    try {
      start("superawesome.init(listener)\nsuperawesome.load('interstitial', '7')");
      // Beacons come from their own thread, so poll waits up to ten seconds; on timeout it returns
      // null and the first getString fails the test.
      JSONObject request = beacons.poll(10, TimeUnit.SECONDS);
      lua("superawesome.show('7')");
      JSONObject impression = beacons.poll(10, TimeUnit.SECONDS);
      assertEquals("plugin.superawesome 1 request 7", request.getString("plugin") + " " +
        request.getString("version") + " " + request.getString("event") + " " +
        request.getString("placementId"));
      assertEquals(Build.MODEL, request.getJSONObject("device").getString("model"));
      assertEquals("impression 7", impression.getString("event") + " " +
        impression.getString("placementId"));
    } finally {
      // Cleared in finally so later tests run with no beacon URL, where every beacon is an error
      // handed to its listener.
      System.clearProperty(CoronaBeacon.BEACON_URL_PROPERTY);
      server.stop(0);
    }
  }
}
