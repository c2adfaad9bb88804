/*
 * Stand-in for the legacy Google AdMob SDK (com.google.ads), which no registry serves: the
 * callbacks an AdView gives as its ad loads, opens its screen, leaves the app and is dismissed.
 */
package com.google.ads;

public interface AdListener
{
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
