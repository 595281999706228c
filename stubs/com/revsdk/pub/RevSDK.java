// Stand-in for the ad SDK (com.revsdk), an outside service that is not rebuilt here: it shows no ads.
package com.revsdk.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

public final class RevSDK {

    private RevSDK() {
    }

    /** The banner slot stays empty: no ad is shown. */
    public static void banner(Activity activity, LinearLayout slot) {
    }

    /** No ads are counted, so there is nothing to clear. */
    public static void cleanCounter(Activity activity) {
    }

    /** Leaves the app by finishing the activity. */
    public static void exitApp(Activity activity) {
        activity.finish();
    }

    /** Back navigation: opens the given screen, with the extras when there are any, and closes the caller. */
    public static void onBackActivity(Activity activity, Class<?> target, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
