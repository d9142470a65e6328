// Stand-in for the ad SDK, an ad service that is not rebuilt here: loads an ad for every positive
// placement id and fails for any other, answering later on the main thread.
package tv.superawesome.sdk.loader;

import android.os.Handler;
import android.os.Looper;

import tv.superawesome.sdk.models.SAAd;

public class SALoader {
  public void loadAd(final int placementId, final SALoaderListener listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        if (placementId > 0) {
          SAAd ad = new SAAd();
          ad.placementId = placementId;
          listener.didLoadAd(ad);
        } else {
          listener.didFailToLoadAdForPlacementId(placementId);
        }
      }
    });
  }
}
