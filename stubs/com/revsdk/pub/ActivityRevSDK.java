// Stand-in for the ad SDK (com.revsdk), an outside service that is not rebuilt here: it shows no ads.
package com.revsdk.pub;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Base of the app's screens. setBanner names the layout slot where the SDK would put its banner.
 */
public class ActivityRevSDK extends Activity {

    public void setBanner(int id) {
        RevSDK.banner(this, (LinearLayout) findViewById(id));
    }
}
