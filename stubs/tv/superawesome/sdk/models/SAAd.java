// Stand-in for the ad SDK, an ad service that is not rebuilt here: a loaded ad.
package tv.superawesome.sdk.models;

public class SAAd {
  public int placementId;
}
