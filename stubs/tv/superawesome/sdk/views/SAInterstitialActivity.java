// Stand-in for the ad SDK, an ad service that is not rebuilt here: a full-screen ad, shown at once.
package tv.superawesome.sdk.views;

import android.content.Context;

import tv.superawesome.sdk.listeners.SAAdListener;
import tv.superawesome.sdk.models.SAAd;

public class SAInterstitialActivity {
  protected SAAd ad;
  protected SAAdListener listener;

  public SAInterstitialActivity(Context context) {
  }

  public void setAd(SAAd ad) {
    this.ad = ad;
  }

  public void setAdListener(SAAdListener listener) {
    this.listener = listener;
  }

  public void setIsParentalGateEnabled(boolean enabled) {
  }

  public void play() {
    if (ad == null) {
      listener.adFailedToShow(0);
    } else {
      listener.adWasShown(ad.placementId);
    }
  }
}
