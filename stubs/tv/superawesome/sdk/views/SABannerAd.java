// Stand-in for the ad SDK, an ad service that is not rebuilt here: a banner view that shows its ad
// at once; a click on it is a click on the ad.
package tv.superawesome.sdk.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import tv.superawesome.sdk.listeners.SAAdListener;
import tv.superawesome.sdk.models.SAAd;

public class SABannerAd extends FrameLayout {
  private SAAd ad;
  private SAAdListener listener;

  public SABannerAd(Context context) {
    super(context);
    setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        listener.adWasClicked(ad.placementId);
      }
    });
  }

  public void setAd(SAAd ad) {
    this.ad = ad;
  }

  public void setIsParentalGateEnabled(boolean enabled) {
  }

  public void setAdListener(SAAdListener listener) {
    this.listener = listener;
  }

  public void play() {
    if (ad == null) {
      listener.adFailedToShow(0);
    } else {
      listener.adWasShown(ad.placementId);
    }
  }

  public void close() {
    listener.adWasClosed(ad.placementId);
  }
}
