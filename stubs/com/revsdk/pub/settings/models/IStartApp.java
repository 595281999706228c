// Stand-in for the ad SDK (com.revsdk), an outside service that is not rebuilt here: it shows no ads.
package com.revsdk.pub.settings.models;

/** The StartApp ids that the app hands to the SDK. */
public interface IStartApp {
    String developerID();

    String appID();
}
