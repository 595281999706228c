/*
 * Supplies the StartApp developer and app IDs and the AdMob app, interstitial, banner and
 * rewarded-video keys through the IStartApp and IAdMob interfaces. Each method returns a fixed
 * string.
 */
package com.zenrilio.security.avoidstolenmobile;

import com.revsdk.pub.settings.models.IAdMob;
import com.revsdk.pub.settings.models.IStartApp;

public class Claves implements IStartApp, IAdMob {

    @Override
    public String developerID() {
        return "YOUR_STARTAPP_DEVELOPER_ID";
    }

    @Override
    public String appID() {
        return "YOUR_STARTAPP_APP_ID";
    }

    @Override
    public String initializeKey() {
        return "YOUR_ADMOB_APP_ID";
    }

    @Override
    public String interstitialKey() {
        return "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    }

    @Override
    public String bannerKey() {
        return "YOUR_ADMOB_BANNER_UNIT_ID";
    }

    @Override
    public String videoRewardKey() {
        return "YOUR_ADMOB_REWARDED_UNIT_ID";
    }
}
