package com.norlerio.measure.sdk.core.util;

import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Only the view's own visibility flag counts; its ancestors are checked by the callers.
     */
    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
