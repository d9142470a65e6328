// Stand-in for the ad SDK, an ad service that is not rebuilt here: told how a load ended.
package tv.superawesome.sdk.loader;

import tv.superawesome.sdk.models.SAAd;

public interface SALoaderListener {
  void didLoadAd(SAAd ad);

  void didFailToLoadAdForPlacementId(int placementId);
}
