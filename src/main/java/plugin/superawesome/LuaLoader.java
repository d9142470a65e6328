package plugin.superawesome;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.superawesome.sdk.SuperAwesome;
import tv.superawesome.sdk.listeners.SAAdListener;
import tv.superawesome.sdk.listeners.SAVideoAdListener;
import tv.superawesome.sdk.loader.SALoader;
import tv.superawesome.sdk.loader.SALoaderListener;
import tv.superawesome.sdk.models.SAAd;
import tv.superawesome.sdk.views.SABannerAd;
import tv.superawesome.sdk.views.SAInterstitialActivity;
import tv.superawesome.sdk.views.SAVideoActivity;

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.library"
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
  /**
   * Static, so shared by every LuaLoader instance. It is null before init and after onExiting,
   * which is why SDK callbacks test it for null.
   */
  private static SALoader saLoader = null;
  private static Map<String, Object> superAwesomeAds;

  private final String kName = "plugin.superawesome";
  private final String kVersionNumber = "1";
  /**
   * Name of every event table sent to Lua; the "phase" field tells the events apart.
   */
  private final String kEvent = "adsRequest";
  private final String kProviderName = "superawesome";

  private final String CORONA_LOG_TAG = "Corona";

  // [Lua - Corona] Names of supported Ad type
  private final String BANNER_AD_NAME = "banner";
  private final String INTERSTITIAL_AD_NAME = "interstitial";
  private final String VIDEO_AD_NAME = "video";
  /**
   * Keys of the per-placement map stored in superAwesomeAds under each placementId.
   */
  private final String HAS_LOADED_KEY = "hasLoaded";
  private final String AD_DATA_KEY = "adData";
  private final String AD_VIEW_KEY = "adView";
  private final String AD_UNIT_TYPE_KEY = "adType";
  private final String BANNER_HEIGHT_KEY = "bannerHeight";

  private CoronaRuntimeTaskDispatcher fRuntimeTaskDispatcher;
  /**
   * -1 means no Lua listener. Every API but init refuses to work while it holds this value, and
   * init refuses once it doesn't.
   */
  private int fListener = -1;

  public LuaLoader() {
    // initialize the Corona listener
    CoronaEnvironment.addRuntimeListener(this);
  }

  // Dispatch a Lua event to our callback (dynamic handling of properties through map)
  public void dispatchLuaEvent(HashMap<String, Object> event) {
    final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
    // With no activity the event is dropped without any log.
    if (coronaActivity != null) {
      // The map is not copied; every caller builds a new map per event and does not touch it
      // afterwards.
      // Run the data dispatch on the UI thread
      Runnable runnableActivity =
        new Runnable() {
          public void run() {
            // Dispatch the event to Lua via the Corona Task Dispatcher
            fRuntimeTaskDispatcher.send(
              new CoronaRuntimeTask() {
                public void executeUsing(CoronaRuntime runtime) {
                  try {
                    LuaState L = runtime.getLuaState();
                    CoronaLua.newEvent(L, kEvent);
                    // Store event values in columns on the event table
                    Iterator<Map.Entry<String, Object>> it = event.entrySet().iterator();
                    while (it.hasNext()) {
                      Map.Entry<String, Object> entry = it.next();
                      CoronaLua.pushValue(L, entry.getValue());
                      // Each value is pushed above the event table, so the table sits at -2 when
                      // setField pops the value into it.
                      L.setField(-2, entry.getKey());
                    }
                    // Set after the map entries, so a map key named "provider" is always
                    // overwritten.
                    L.pushString(kProviderName);
                    L.setField(-2, "provider");
                    // Calls the referenced Lua listener with the event table just built and
                    // expects 0 results; fListener must still hold a live reference.
                    CoronaLua.dispatchEvent(L, fListener, 0);
                  }
                  // Catch some exception
                  catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              });
          }
        };
      coronaActivity.runOnUiThread(runnableActivity);
    }
  }

  @Override
  public int invoke(LuaState L) {
    // Register this lua library
    NamedJavaFunction[] luaFunctions =
      new NamedJavaFunction[] {
        new init(),
        new load(),
        new isLoaded(),
        new show(),
        new hide()
      };

    // get the name of the library and register it
    final String libName = L.toString(1);
    L.register(libName, luaFunctions);

    // Returns the library table that register leaves on the stack, which becomes the value of
    // require.
    return 1;
  }

  @Override
  public void onLoaded(CoronaRuntime runtime) {
    // Create the task dispatcher once the runtime is loaded
    if (fRuntimeTaskDispatcher == null) {
      fRuntimeTaskDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
    }
  }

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
    // Releases the Lua reference and returns to the uninitialised state, so init works again for a
    // new runtime.
    CoronaLua.deleteRef(runtime.getLuaState(), fListener);
    fListener = -1;
    fRuntimeTaskDispatcher = null;

    // [Lua - SuperAwesome]: clear everything.
    if (superAwesomeAds != null) {
      // The static cache and loader outlive the runtime, so they are dropped here explicitly.
      superAwesomeAds.clear();
    }
    superAwesomeAds = null;
    saLoader = null;
  }

  // [Lua - SuperAwesome] SuperAwesome Init function
  private class init implements NamedJavaFunction {
    @Override
    public String getName() {
      return "init";
    }

    @Override
    public int invoke(LuaState L) {
      // [Lua - Corona] Do nothing if SDK is already initialised
      if (fListener != -1) {
        return 0;
      }

      // [Lua - Corona] Expect one or two arguments (adListener and optional options)
      final int argc = L.getTop();
      if (argc < 1) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.init() " +
            "Expected at least one function arguments, adListener, got: " +
            argc +
            " function arguments");
        return 0;
      } else if (argc > 2) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.init() " +
            "Expected one > two function arguments, got: " +
            argc +
            " function arguments");
        return 0;
      }

      // [Lua - SuperAwesome] Create the ad cache and the loader
      superAwesomeAds = new ConcurrentHashMap<String, Object>();
      saLoader = new SALoader();

      boolean testMode = false;

      int argIndex = 2;

      // [Lua - SuperAwesome] check if there are any options sent
      // and the option is of type table
      if (L.type(argIndex) == LuaType.TABLE) {
        // getField pushes the value and the pop below keeps the stack balanced. The early return
        // leaves it pushed; Lua discards it because 0 results are returned.
        L.getField(argIndex, "testMode");
        /* check if it <nil> (not a field) or it is of bool type */
        if (!L.isNoneOrNil(-1)) {
          if (L.type(-1) != LuaType.BOOLEAN) {
            Log.i(CORONA_LOG_TAG,
              "ERROR: superawesome.init() options.testMode (boolean) expected, got " +
                L.typeName(-1));
            return 0;
          }
          testMode = L.toBoolean(-1);
        }
        L.pop(1);
      }

      // set a listener
      if (CoronaLua.isListener(L, 1, kEvent)) {
        fListener = CoronaLua.newRef(L, 1);
      } else {
        Log.i(CORONA_LOG_TAG, String.format(
          "ERROR: superawesome.init() listener expected, got %s",
          L.typeName(1)));
        return 0;
      }

      // [Lua - SuperAwesome] set the application context
      SuperAwesome.getInstance()
        .setApplicationContext(CoronaEnvironment.getApplicationContext());

      // [Lua - SuperAwesome] test mode
      SuperAwesome.getInstance().disableTestMode();
      if (testMode) {
        SuperAwesome.getInstance().enableTestMode();
      }
      CoronaBeacon.getDeviceInfo();

      // [Lua - Corona] Dispatch event to Lua
      HashMap<String, Object> event = new HashMap<String, Object>();
      event.put("phase", "init");
      // The "init" event reaches Lua asynchronously, after init has already returned.
      dispatchLuaEvent(event);

      return 0;
    }
  }

  // [Lua - Corona] SuperAwesome function for loading ads into cache
  private class load implements NamedJavaFunction {
    @Override
    public String getName() {
      return "load";
    }

    @Override
    public int invoke(LuaState L) {
      // [Lua - Corona] Do nothing if SDK is not listening to callbacks
      if (fListener == -1) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.load() " +
            "you must call superawesome.init() " +
            "before making any other superawesome.* Api calls");
        return 0;
      }

      // [Lua - Corona] Expect two or three arguments
      // (adUnitType, placementId and optional options)
      final int argc = L.getTop();
      if (argc < 2) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.load() " +
            "Expected at least two function arguments, adUnitType, placementId, got: " +
            argc +
            " function arguments");
        return 0;
      } else if (argc > 3) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.load() " +
            "Expected one > three function arguments, got: " +
            argc +
            " function arguments");
        return 0;
      }

      // [Lua - Corona] Do nothing if ad unit type is not specified or
      // not of type string
      if (L.type(1) != LuaType.STRING) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.load(adUnitType, placementId, [options]) " +
            "adUnitType (string) expected, got " +
            L.typeName(1));
        return 0;
      }
      final String adUnitType = L.toString(1);

      // [Lua - Corona] Do nothing if placementId is not specified or not
      // of type string
      if (L.type(2) != LuaType.STRING) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.load(adUnitType, placementId, [options]) " +
            "placementId (string) expected, got " +
            L.typeName(2));
        return 0;
      }

      final String placementId = L.toString(2);

      // [Lua - Corona] Do nothing unless placementId is the text of an int: the SDK loads it as an
      // int and names it by that int's text in its callbacks
      boolean isIntPlacementId;
      try {
        isIntPlacementId = String.valueOf(Integer.parseInt(placementId)).equals(placementId);
      } catch (NumberFormatException e) {
        isIntPlacementId = false;
      }
      if (!isIntPlacementId) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.load(adUnitType, placementId, [options]) " +
            "placementId (integer string) expected, got " +
            placementId);
        return 0;
      }

      // [Lua - SuperAwesome] Banner size option from the options table
      String bannerSize = "BANNER_50";

      // [Lua - SuperAwesome] If asked for options and options is of type
      // table, try to parse it
      if (L.type(3) == LuaType.TABLE) {
        L.getField(3, "bannerSize");
        if (!L.isNoneOrNil(-1)) {
          if (L.type(-1) != LuaType.STRING) {
            Log.i(CORONA_LOG_TAG,
              "ERROR: superawesome.load(adUnitType, placementId, [options]) " +
                "options.bannerSize (string) expected, got " +
                L.typeName(-1));
            return 0;
          }
          bannerSize = L.toString(-1);
        }
        L.pop(1);
      }

      // [Lua - Corona] Copy the banner size to a final field
      final String kBannerSize = bannerSize;

      // [Lua - Corona] Send broadcast on the UI thread
      final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
      if (coronaActivity != null) {
        // Run the activity on the uiThread
        Runnable runnableActivity =
          new Runnable() {
            // Runs after the Lua call has returned, so an unsupported adUnitType only produces a
            // log line, never a Lua error.
            public void run() {
              // [Lua - Corona] Validate ad unit type
              if (!adUnitType.equalsIgnoreCase(BANNER_AD_NAME) &&
                !adUnitType.equalsIgnoreCase(INTERSTITIAL_AD_NAME) &&
                !adUnitType.equalsIgnoreCase(VIDEO_AD_NAME)) {
                Log.i(CORONA_LOG_TAG,
                  String.format("WARNING: superAwesome.load(adUnitType, " +
                      "placementId, [options]) unsupported option: %s. " +
                      "Valid options are %s, %s, %s",
                    adUnitType,
                    BANNER_AD_NAME,
                    INTERSTITIAL_AD_NAME,
                    VIDEO_AD_NAME));
                return;
              }

              // [Lua - Corona] Send request beacon
              CoronaBeacon.sendDeviceDataToBeacon(
                fRuntimeTaskDispatcher,
                kName,
                kVersionNumber,
                "request",
                placementId,
                new PerkBeaconListener());

              // [Lua - Corona] Init ad objects
              Map<String, Object> adDict = new ConcurrentHashMap<String, Object>();
              // placementId was checked to be an int's text before this runnable was posted.
              saLoader.loadAd(Integer.parseInt(placementId),
                new SuperAwesomeLoaderListenerClass(adUnitType));

              // [Lua - SuperAwesome] Initialise the bannerSize parameter
              int size;
              // Matching ignores case; an unknown bannerSize string falls back to 50, the same as
              // the default.
              if (kBannerSize.equalsIgnoreCase("BANNER_50")) {
                size = 50;
              } else if (kBannerSize.equalsIgnoreCase("BANNER_90")) {
                size = 90;
              } else if (kBannerSize.equalsIgnoreCase("BANNER_250")) {
                size = 250;
              } else { // default case
                size = 50;
              }

              // set objects into dict
              adDict.put(BANNER_HEIGHT_KEY, size);
              adDict.put(AD_UNIT_TYPE_KEY, adUnitType);
              adDict.put(HAS_LOADED_KEY, false);

              // set the dictionary into the placementId
              superAwesomeAds.put(placementId, adDict);
            }
          };
        coronaActivity.runOnUiThread(runnableActivity);
      }

      return 0;
    }
  }

  // [Lua - Corona] Declare the SuperAwesome isLoaded function for Lua engine
  private class isLoaded implements NamedJavaFunction {
    @Override
    public String getName() {
      return "isLoaded";
    }

    @Override
    public int invoke(LuaState L) {
      // [Lua - Corona] The number of values returned to Lua.
      int retValue = 0;

      // [Lua - Corona] Do nothing if SDK is not listening to callbacks
      if (fListener == -1) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.isLoaded(placementId) " +
            "you must call superawesome.init() " +
            "before making any other superawesome.* Api calls");
      } else {
        // [Lua - Corona] Don't check for ad availability if placementId
        // is not specified or not of type string
        final int argc = L.getTop();
        if (argc < 1) {
          Log.i(CORONA_LOG_TAG,
            "ERROR: superawesome.isLoaded() " +
              "Expected one argument, placementId, got no function arguments");
        } else if (argc > 1) {
          Log.i(CORONA_LOG_TAG,
            "ERROR: superawesome.isLoaded() " +
              "only accepts one function argument, placementId");
        } else if (L.type(1) != LuaType.STRING) {
          Log.i(CORONA_LOG_TAG,
            "ERROR: superawesome.isLoaded(placementId) " +
              "placementId (string) expected, got " +
              L.typeName(1));
        } else {
          // [Lua - Corona] Load isLoaded ad
          final String isLoadedPlacementId = L.toString(1);
          boolean hasLoaded = false;
          // Unknown placements and entries whose hasLoaded is absent both report false.
          if (superAwesomeAds.containsKey(isLoadedPlacementId)) {
            Map<String, Object> adDict =
              (Map<String, Object>) superAwesomeAds
                .get(isLoadedPlacementId);
            hasLoaded = Boolean.TRUE.equals(adDict.get(HAS_LOADED_KEY));
          }

          // [Lua - Corona] Return boolean to Lua
          L.pushBoolean(hasLoaded);
          // Only this branch returns a value; every error path returns nothing, which Lua sees as
          // nil.
          retValue = 1;
        }
      }

      return retValue;
    }
  }

  // [Lua - Corona] SuperAwesome function for showing a ad unit
  private class show implements NamedJavaFunction {
    @Override
    public String getName() {
      return "show";
    }

    @Override
    public int invoke(LuaState L) {
      // [Lua - Corona] Do nothing if SDK is not listening to callbacks
      if (fListener == -1) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.show() " +
            "you must call superawesome.init() " +
            "before making any other superawesome.* Api calls");
        return 0;
      }

      // [Lua - Corona] Expect one or two arguments
      // (placementId and optional options)
      final int argc = L.getTop();
      if (argc < 1) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.show() " +
            "Expected at least one function argument, placementId, got no function arguments");
        return 0;
      } else if (argc > 2) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.show() " +
            "Expected one or two function arguments, got: " +
            argc +
            " function arguments");
        return 0;
      }

      // [Lua - Corona] Do nothing if placementId is not specified or not
      // of type string
      if (L.type(1) != LuaType.STRING) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.show(placementId, [options]) " +
            "placementId (string) expected, got " +
            L.typeName(1));
        return 0;
      }

      final String placementId = L.toString(1);

      // [Lua - SuperAwesome]: init default options
      boolean useParentalGate = false;
      String bannerAlignY = "top";
      boolean showVideoCloseButton = true;
      boolean closeVideoAtEnd = false;

      // [Lua - Corona] If asked for options and options is of type
      // table, try to parse it
      if (L.type(2) == LuaType.TABLE) {
        /* get the parental gate flag */
        L.getField(2, "useParentalGate");
        /* check if it <nil> (not a field) or it is of bool type */
        if (!L.isNoneOrNil(-1)) {
          if (L.type(-1) != LuaType.BOOLEAN) {
            Log.i(CORONA_LOG_TAG,
              "ERROR: superawesome.show(placementId, [options]) " +
                "options.useParentalGate (boolean) expected, got " +
                L.typeName(-1));
            return 0;
          }
          useParentalGate = L.toBoolean(-1);
        }
        L.pop(1);

        /* get the show close button flag */
        L.getField(2, "showVideoCloseButton");
        /* check if it <nil> (not a field) or it is of bool type */
        if (!L.isNoneOrNil(-1)) {
          if (L.type(-1) != LuaType.BOOLEAN) {
            Log.i(CORONA_LOG_TAG,
              "ERROR: superawesome.show(placementId, [options]) " +
                "options.showVideoCloseButton (boolean) expected, got " +
                L.typeName(-1));
            return 0;
          }
          showVideoCloseButton = L.toBoolean(-1);
        }
        L.pop(1);

        /* get the close video at end flag */
        L.getField(2, "closeVideoAtEnd");
        /* check if it <nil> (not a field) or it is of bool type */
        if (!L.isNoneOrNil(-1)) {
          if (L.type(-1) != LuaType.BOOLEAN) {
            Log.i(CORONA_LOG_TAG,
              "ERROR: superawesome.show(placementId, [options]) " +
                "options.closeVideoAtEnd (boolean) expected, got " +
                L.typeName(-1));
            return 0;
          }
          closeVideoAtEnd = L.toBoolean(-1);
        }
        L.pop(1);

        /* get the y-align parameter */
        L.getField(2, "yAlign");
        /* check if it <nil> (not a field) or it is of string type */
        if (!L.isNoneOrNil(-1)) {
          if (L.type(-1) != LuaType.STRING) {
            Log.i(CORONA_LOG_TAG,
              "ERROR: superawesome.show(placementId, [options]) " +
                "options.yAlign (string) expected, got " +
                L.typeName(-1));
            return 0;
          }
          bannerAlignY = L.toString(-1);
        }
        L.pop(1);
      }

      // [Lua - Corona] Copy these values to a final field
      final boolean kUseParentalGate = useParentalGate;
      final String kBannerAlignY = bannerAlignY;
      final boolean kShowVideoCloseButton = showVideoCloseButton;
      final boolean kCloseVideoAtEnd = closeVideoAtEnd;

      // [Lua - Corona] Send broadcast on the UI thread
      final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
      if (coronaActivity != null) {
        // Run the activity on the uiThread
        Runnable runnableActivity =
          new Runnable() {
            public void run() {
              // [Lua - Corona] Check available ads for this placementId
              if (superAwesomeAds.containsKey(placementId)) {
                Map<String, Object> adDict =
                  (Map<String, Object>) superAwesomeAds.get(placementId);

                // [Lua - Corona] Get type
                String adUnitType =
                  (String) adDict.get(AD_UNIT_TYPE_KEY);

                // [Lua - Corona] Check if the ad has loaded
                boolean isLoaded =
                  Boolean.TRUE.equals(adDict.get(HAS_LOADED_KEY));

                // [Lua - Corona] Show the ad if loaded
                if (isLoaded) {
                  // [Lua - Corona] Show it depending on its type
                  if (adUnitType.equalsIgnoreCase(BANNER_AD_NAME)) {

                    // [Lua - Corona] Send impression beacon
                    CoronaBeacon.sendDeviceDataToBeacon(
                      fRuntimeTaskDispatcher,
                      kName,
                      kVersionNumber,
                      "impression",
                      placementId,
                      new PerkBeaconListener());

                    // Width is the full display width in pixels, so the banner spans the screen.
                    WindowManager wm = (WindowManager)coronaActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    // getting screen width
                    int width = display.getWidth();
                    // [Lua - SuperAwesome] Translate banner height in px
                    int intHeight = (Integer) adDict.get(BANNER_HEIGHT_KEY);
                    float scale =
                      coronaActivity.getApplicationContext().getResources().getDisplayMetrics().density;
                    // Converts the banner height from density-independent units to pixels,
                    // rounding to nearest: 50 at density 2.0 gives 100.5, truncated to 100; 90 at
                    // density 1.5 gives 135.5, which becomes 135.
                    int pixels = (int) (intHeight * scale + 0.5f);

                    // [Lua - SuperAwesome] Instantiate the layoutParams file
                    FrameLayout.LayoutParams layoutParams =
                      new FrameLayout.LayoutParams(width, pixels);

                    // [Lua - SuperAwesome] Initialise gravity
                    layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                    // [Lua - SuperAwesome] Align properly
                    if (kBannerAlignY.equalsIgnoreCase("top")) {
                      layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    } else if (kBannerAlignY.equalsIgnoreCase("center")) {
                      layoutParams.gravity = Gravity.CENTER;
                    } else if (kBannerAlignY.equalsIgnoreCase("bottom") ) {
                      layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    }

                    // [Lua - Corona] Create banner ad
                    SABannerAd bannerAd = new SABannerAd(coronaActivity);

                    bannerAd.setAd((SAAd) adDict.get(AD_DATA_KEY));

                    bannerAd.setLayoutParams(layoutParams);

                    // [Lua - Corona] Add the AD View subview
                    coronaActivity.getOverlayView().addView(bannerAd);

                    // [Lua - Corona] Update dictionary with AdView object
                    adDict.put(AD_VIEW_KEY, bannerAd);

                    // [Lua - forward parental gate settings]
                    bannerAd.setIsParentalGateEnabled(kUseParentalGate);

                    // [Lua - prepare SuperAwesome listeners]
                    bannerAd.setAdListener(
                      new SuperAwesomeAdListenerClass(
                        placementId, adUnitType));

                    // [Lua - SuperAwesome] Play
                    bannerAd.play();

                  } else if (adUnitType.equalsIgnoreCase(
                    INTERSTITIAL_AD_NAME)) {
                    // [Lua - Corona] Send impression beacon
                    CoronaBeacon.sendDeviceDataToBeacon(
                      fRuntimeTaskDispatcher,
                      kName,
                      kVersionNumber,
                      "impression",
                      placementId,
                      new PerkBeaconListener());

                    // [Lua - Corona] Create interstitial ad
                    SAInterstitialActivity interstitialAd =
                      new SAInterstitialActivity(coronaActivity);

                    interstitialAd.setAd((SAAd) adDict.get(AD_DATA_KEY));

                    interstitialAd.setAdListener(
                      new SuperAwesomeAdListenerClass(
                        placementId, adUnitType));

                    interstitialAd.setIsParentalGateEnabled(kUseParentalGate);

                    interstitialAd.play();

                  } else if (adUnitType.equalsIgnoreCase(VIDEO_AD_NAME)) {
                    // [Lua - Corona] Send impression beacon
                    CoronaBeacon.sendDeviceDataToBeacon(
                      fRuntimeTaskDispatcher,
                      kName,
                      kVersionNumber,
                      "impression",
                      placementId,
                      new PerkBeaconListener());

                    // [Lua - Corona] Create video ad
                    SAVideoActivity videoAd = new SAVideoActivity(coronaActivity);

                    videoAd.setAd((SAAd) adDict.get(AD_DATA_KEY));

                    videoAd.setAdListener(
                      new SuperAwesomeAdListenerClass(
                        placementId, adUnitType));
                    videoAd.setVideoAdListener(
                      new SuperAwesomeVideoListenerClass(
                        placementId, adUnitType));

                    videoAd.setIsParentalGateEnabled(kUseParentalGate);
                    videoAd.setShouldShowCloseButton(kShowVideoCloseButton);
                    videoAd.setShouldAutomaticallyCloseAtEnd(kCloseVideoAtEnd);

                    videoAd.play();
                  }
                } else {
                  Log.i(CORONA_LOG_TAG,
                    "WARNING: superAwesome.show(placementId, [options]) " +
                      "The Ad hasn't loaded yet");
                }
              }
            }
          };
        coronaActivity.runOnUiThread(runnableActivity);
      }
      return 0;
    }
  }
  
  // [Lua - Corona] SuperAwesome function for hiding a banner unit
  // [Lua - SuperAwesome] also invalidate local cache information
  private class hide implements NamedJavaFunction {
    @Override
    public String getName() {
      return "hide";
    }

    @Override
    public int invoke(LuaState L) {
      // [Lua - Corona] Don't hide if arguments is not equal to 1
      final int argc = L.getTop();
      // The argument count is checked before init state, so a wrong count is reported even before
      // init.
      if (argc != 1) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.hide(placementId) " +
            "Expected one function argument, placementId, got " +
            argc +
            " function arguments");
        return 0;
      }

      // [Lua - Corona] Do nothing if SDK is not listening to callbacks
      if (fListener == -1) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.hide(placementId) " +
            "you must call superawesome.init() " +
            "before making any other superawesome.* Api calls");
        return 0;
      }

      // [Lua - Corona] Do nothing if placementId is not specified or
      // not of type string
      if (L.type(1) != LuaType.STRING) {
        Log.i(CORONA_LOG_TAG,
          "ERROR: superawesome.hide(placementId) " +
            "placementId (string) expected, got " +
            L.typeName(1));
        return 0;
      }
      final String placementId = L.toString(1);

      // [Lua - Corona] Send broadcast on the UI thread
      final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
      if (coronaActivity != null) {
        // Run the activity on the uiThread
        Runnable runnableActivity =
          new Runnable() {
            public void run() {
              // [Lua - SuperAwesome] check if local database has
              // anything stored under key or not
              if (superAwesomeAds.containsKey(placementId)) {
                Map<String, Object> adDict =
                  (Map<String, Object>) superAwesomeAds.get(placementId);
                String adUnitType =
                  (String) adDict.get(AD_UNIT_TYPE_KEY);

                // [Lua - Corona] Remove ad view if banner ad type
                if (adUnitType.equalsIgnoreCase(BANNER_AD_NAME)) {
                  SABannerAd bannerAd = (SABannerAd) adDict.get(AD_VIEW_KEY);
                  // the view only exists once the banner has been shown
                  if (bannerAd != null) {
                    bannerAd.close();
                    coronaActivity.getOverlayView().removeView(bannerAd);
                  }
                  // [Lua - SuperAwesome] clear local cache state
                  superAwesomeAds.remove(placementId);
                  adDict.clear();
                } else {
                  Log.i(CORONA_LOG_TAG,
                    "WARNING: superawesome.hide(placementId) " +
                      "only banner Ads can be hidden");
                }
              }
            }
          };
        coronaActivity.runOnUiThread(runnableActivity);
      }
      return 0;
    }
  }

  // [Lua - Corona] The SuperAwesomeVideoListener interface which
  // allows dispatching of Corona Lua Events from the SuperAwesome SDK.
  private class SuperAwesomeVideoListenerClass
    implements SAVideoAdListener {
    /**
     * Events carry this string rather than the SDK's int argument, so they echo the caller's
     * placementId text.
     */
    private final String kPlacementId;
    private final String kAdType;

    // [Lua - Corona] Constructor
    public SuperAwesomeVideoListenerClass(
      String placementId,
      String adType) {
      // [Lua - Corona] Set Ad placement id
      kPlacementId = placementId;

      // [Lua - Corona] Set ad type
      kAdType = adType;
    }

    @Override
    public void adStarted(int placementId) {
      // [Lua - Corona] Do nothing
    }

    @Override
    public void videoStarted(int placementId) {
      // [Lua - Corona] Dispatch playback began event
      HashMap<String, Object> event = new HashMap<String, Object>();
      event.put("phase", "playbackBegan");
      event.put("type", kAdType);
      event.put("placementId", kPlacementId);
      dispatchLuaEvent(event);
    }

    @Override
    public void videoReachedFirstQuartile(int placementId) {
      // [Lua - Corona] Do nothing
    }

    @Override
    public void videoReachedMidpoint(int placementId) {
      // [Lua - Corona] Do nothing
    }

    @Override
    public void videoReachedThirdQuartile(int placementId) {
      // [Lua - Corona] Do nothing
    }

    @Override
    public void videoEnded(int placementId) {
      // [Lua - Corona] Dispatch playback ended event
      HashMap<String, Object> event = new HashMap<String, Object>();
      event.put("phase", "playbackEnded");
      event.put("type", kAdType);
      event.put("placementId", kPlacementId);
      dispatchLuaEvent(event);
    }

    @Override
    public void adEnded(int placementId) {
      // [Lua - Corona] Do nothing
    }

    @Override
    public void allAdsEnded(int placementId) {
      // [Lua - Corona] Do nothing
    }
  }
  
  // [Lua - Corona] The SuperAwesomeAdListener interface which
  // allows dispatching of Corona Lua Events from the SuperAwesome SDK.
  private class SuperAwesomeAdListenerClass implements SAAdListener {
    private final String kPlacementId;
    private final String kAdType;

    // [Lua - Corona] Constructor
    public SuperAwesomeAdListenerClass(
      String placementId,
      String adType) {
      // [Lua - Corona] Set Ad placement id
      kPlacementId = placementId;

      // [Lua - Corona] Set ad type
      kAdType = adType;
    }

    @Override
    public void adWasShown(int placementId) {
      // [Lua - Corona] Dispatch shown event to Lua
      HashMap<String, Object> event = new HashMap<String, Object>();
      event.put("phase", "displayed");
      event.put("type", kAdType);
      event.put("placementId", kPlacementId);
      dispatchLuaEvent(event);
    }

    @Override
    public void adFailedToShow(int placementId) {
      // [Lua - Corona] Remove corresponding HashMap record
      if (superAwesomeAds != null &&
        superAwesomeAds.containsKey(kPlacementId)) {
        // A failed show drops the entry, so the ad must be loaded again before the next show.
        superAwesomeAds.remove(kPlacementId);
      }

      // [Lua - Corona] Dispatch not shown event to Lua
      HashMap<String, Object> event = new HashMap<String, Object>();
      event.put("phase", "notDisplayed");
      event.put("type", kAdType);
      // Only error phases carry isError.
      event.put("isError", true);
      event.put("placementId", kPlacementId);
      dispatchLuaEvent(event);
    }

    @Override
    public void adWasClosed(int placementId) {
      // [Lua - Corona] Remove corresponding HashMap record
      if (superAwesomeAds != null &&
        superAwesomeAds.containsKey(kPlacementId)) {
        // Closing drops the entry too, so each load allows one show.
        superAwesomeAds.remove(kPlacementId);
      }

      // [Lua - Corona] Dispatch closed event to Lua
      HashMap<String, Object> event = new HashMap<String, Object>();
      event.put("phase", "closed");
      event.put("type", kAdType);
      event.put("placementId", kPlacementId);
      dispatchLuaEvent(event);
    }

    @Override
    public void adWasClicked(int placementId) {

      // [Lua - Corona] Dispatch clicked event to Lua
      HashMap<String, Object> event = new HashMap<String, Object>();
      event.put("phase", "clicked");
      event.put("type", kAdType);
      event.put("placementId", kPlacementId);
      dispatchLuaEvent(event);
    }

    @Override
    public void adHasIncorrectPlacement(int placementId) {
      // [Lua - Corona] Remove corresponding HashMap record
      if (superAwesomeAds != null &&
        superAwesomeAds.containsKey(kPlacementId)) {
        // An incorrect placement also drops the entry, so show does nothing for it until the next
        // load.
        superAwesomeAds.remove(kPlacementId);
      }

      // [Lua - Corona] Dispatch incorrect placement event to Lua
      HashMap<String, Object> event = new HashMap<String, Object>();
      event.put("phase", "incorrectPlacement");
      event.put("type", kAdType);
      event.put("isError", true);
      event.put("placementId", kPlacementId);
      dispatchLuaEvent(event);
    }
  }

  // [Lua - Corona] The SuperAwesomeLoaderListener interface which
  // allows dispatching of Corona Lua Events from the SuperAwesome SDK.
  private class SuperAwesomeLoaderListenerClass
    implements SALoaderListener {
    private final String kAdType;
    // [Lua - Corona] Constructor
    public SuperAwesomeLoaderListenerClass(String adType) {
      // [Lua - Corona] Set ad type
      kAdType = adType;
    }

    @Override
    public void didLoadAd(SAAd ad) {
      if (superAwesomeAds != null) {
        // [Lua - SuperAwesome] Get the placementId
        String placementId = String.valueOf(ad.placementId);

        // [Lua - Corona] Update information based on ad type
        Map<String, Object> adDict =
          (Map<String, Object>) superAwesomeAds.get(placementId);

        // An ad arriving for a placement with no entry is dropped without any event. That covers a
        // placement removed by hide, by a failure callback, or by onExiting.
        if (adDict != null) {
          // [Lua - SuperAwesome] Store the has loaded information
          adDict.put(HAS_LOADED_KEY, true);
          // show later passes this SAAd to setAd.
          adDict.put(AD_DATA_KEY, ad);

          // [Lua - Corona] Dispatch event to Lua
          HashMap<String, Object> event = new HashMap<String, Object>();
          event.put("phase", "loaded");
          event.put("type", kAdType);
          event.put("placementId", placementId);
          dispatchLuaEvent(event);
        }
      }
    }

    @Override
    public void didFailToLoadAdForPlacementId(int pid) {
      // [Lua - SuperAwesome] Get the placement ID
      String placementId = String.valueOf(pid);
      // Failures for placements with no entry send no event.
      if (superAwesomeAds != null &&
        superAwesomeAds.containsKey(placementId)) {
        // [Lua - Corona] Dispatch error code to Lua
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("phase", "failed");
        event.put("type", kAdType);
        event.put("isError", true);
        event.put("placementId", placementId);
        dispatchLuaEvent(event);

        // [Lua - SuperAwesome] Remove old settings from data dictionary
        superAwesomeAds.remove(placementId);
      }
    }
  }

  // [Lua - Corona] Beacon callback, which returns no values to Lua
  public class PerkBeaconListener implements JavaFunction {
    public PerkBeaconListener() {}

    @Override
    public int invoke(LuaState L) {
      // Beacon results are ignored; no values go back to Lua.
      return 0;
    }
  }
}
