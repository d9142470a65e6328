// Stand-in for the ad SDK, an ad service that is not rebuilt here: told what happens to a shown ad.
package tv.superawesome.sdk.listeners;

public interface SAAdListener {
  void adWasShown(int placementId);

  void adFailedToShow(int placementId);

  void adWasClosed(int placementId);

  void adWasClicked(int placementId);

  void adHasIncorrectPlacement(int placementId);
}
