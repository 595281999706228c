package com.norlerio.measure.sdk.core.tree.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks one at a time, in the order given, on the main looper once the current tick is done.
 */
public class TaskQueue {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void submit(Runnable task) {
        handler.post(task);
    }
}
