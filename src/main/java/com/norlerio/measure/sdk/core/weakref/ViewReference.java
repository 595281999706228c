package com.norlerio.measure.sdk.core.weakref;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds a view without keeping it alive; get() returns null once the view is gone.
 */
public class ViewReference extends WeakReference<View> {

    public ViewReference(View view) {
        super(view);
    }
}
