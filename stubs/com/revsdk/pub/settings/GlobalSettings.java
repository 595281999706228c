// Stand-in for the ad SDK (com.revsdk), an outside service that is not rebuilt here: it shows no ads.
package com.revsdk.pub.settings;

public final class GlobalSettings {

    /** True while the SDK opens one of the app's screens as its settings; the screens clear it. */
    public static boolean ENABLE_EXTERNAL_SETTINGS = false;

    private GlobalSettings() {
    }
}
