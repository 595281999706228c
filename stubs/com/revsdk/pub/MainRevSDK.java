// Stand-in for the ad SDK (com.revsdk), an outside service that is not rebuilt here: it shows no ads.
package com.revsdk.pub;

/**
 * Base of the app's main screens; the same banner slot as ActivityRevSDK.
 */
public class MainRevSDK extends ActivityRevSDK {
}
