// Stand-in for the ad SDK (com.revsdk), an outside service that is not rebuilt here: it shows no ads.
package com.revsdk.pub.settings.models;

/** The AdMob keys that the app hands to the SDK. */
public interface IAdMob {
    String initializeKey();

    String interstitialKey();

    String bannerKey();

    String videoRewardKey();
}
