// Stand-in for the ad SDK, an ad service that is not rebuilt here: a full-screen video ad that plays
// through at once, then closes when it is to close at the end.
package tv.superawesome.sdk.views;

import android.content.Context;

import tv.superawesome.sdk.listeners.SAVideoAdListener;

public class SAVideoActivity extends SAInterstitialActivity {
  private SAVideoAdListener videoListener;
  private boolean closeAtEnd;

  public SAVideoActivity(Context context) {
    super(context);
  }

  public void setVideoAdListener(SAVideoAdListener videoListener) {
    this.videoListener = videoListener;
  }

  public void setShouldShowCloseButton(boolean show) {
  }

  public void setShouldAutomaticallyCloseAtEnd(boolean close) {
    closeAtEnd = close;
  }

  @Override
  public void play() {
    super.play();
    if (ad == null) {
      return;
    }
    int id = ad.placementId;
    videoListener.adStarted(id);
    videoListener.videoStarted(id);
    videoListener.videoReachedFirstQuartile(id);
    videoListener.videoReachedMidpoint(id);
    videoListener.videoReachedThirdQuartile(id);
    videoListener.videoEnded(id);
    videoListener.adEnded(id);
    videoListener.allAdsEnded(id);
    if (closeAtEnd) {
      listener.adWasClosed(id);
    }
  }
}
