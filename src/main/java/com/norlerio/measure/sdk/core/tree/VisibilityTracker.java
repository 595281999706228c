/*
 * Runs a repeating pass over the view tree on the main looper: after start(), tick runs at once
 * and then every 200 ms until stop(). Each tick has ViewStateTracker scan the sessions and builds
 * a JSON tree from the root processor, recursing through visitChild. The tree is published for
 * tracked sessions, and a minimal state is published for untracked ones. Each tick then clears the
 * pass state and reports the node count and elapsed time to the listeners. The handlers and
 * runnables are static, and the shared instance is reached through getInstance().
 */
package com.norlerio.measure.sdk.core.tree;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.norlerio.measure.sdk.core.processor.ProcessorFactory;
import com.norlerio.measure.sdk.core.processor.ViewProcessor;
import com.norlerio.measure.sdk.core.tree.tasks.TaskQueue;
import com.norlerio.measure.sdk.core.util.JsonUtils;
import com.norlerio.measure.sdk.core.util.TimeUtils;
import com.norlerio.measure.sdk.core.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VisibilityTracker implements ViewProcessor.ChildVisitor {
    private static VisibilityTracker instance = new VisibilityTracker();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while ticking. tickLoopRunnable checks it, so setting it to null ends the loop
     * at its next run.
     */
    private static Handler tickHandler = null;
    private static final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            VisibilityTracker.getInstance().tick();
        }
    };
    // Posts an update and re-schedules itself every 200 ms while a tick handler exists.
    private static final Runnable tickLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if (VisibilityTracker.tickHandler != null) {
                VisibilityTracker.tickHandler.post(VisibilityTracker.updateRunnable);
                VisibilityTracker.tickHandler.postDelayed(VisibilityTracker.tickLoopRunnable, 200L);
            }
        }
    };
    private final List<VisibilityTracker.TickListener> listeners;
    private ViewStateTracker viewStates;
    private ProcessorFactory processorFactory;
    private StatePublisher publisher;
    /**
     * JSON nodes added during the current pass, reset at the start of each tick.
     */
    private int viewCount;
    private double startTime;

    VisibilityTracker() {
        this.listeners = new ArrayList<>();
        this.viewStates = new ViewStateTracker();
        this.processorFactory = new ProcessorFactory();
        this.publisher = new StatePublisher(new TaskQueue());
    }

    public static VisibilityTracker getInstance() {
        return instance;
    }

    /**
     * Every listener receives the same count and elapsed value for a tick.
     */
    private void notifyListeners(long elapsedTimeMs) {
        if (this.listeners.size() > 0) {
            Iterator<VisibilityTracker.TickListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                VisibilityTracker.TickListener listener = iterator.next();
                listener.onTick(this.viewCount, elapsedTimeMs);
            }
        }

    }

    private void recordView(View rootView, ViewProcessor processor, JSONObject viewStateJson, ViewType viewType) {
        // The last argument is true only for parent views. Children reach this tracker through
        // visitChild.
        processor.iterateChildren(rootView, viewStateJson, this, viewType == ViewType.PARENT_VIEW);
    }

    /**
     * On reaching a tracked root, this writes the session id into its JSON and turns on the
     * obstruction flag. As a result, views visited afterwards that are not in parentViews become
     * OBSTRUCTION_VIEW, such as later siblings of the root's ancestors.
     */
    private boolean addTrackedId(View view, JSONObject viewState) {
        String id = this.viewStates.takeViewId(view);
        if (id != null) {
            JsonUtils.setSessionId(viewState, id);
            this.viewStates.setObstructed();
            return true;
        }

        return false;
    }

    private void addReasons(View view, JSONObject viewState) {
        ArrayList<String> reasons = this.viewStates.takeReasons(view);
        if (reasons != null) {
            JsonUtils.putReasons(viewState, reasons);
        }

    }

    /**
     * The counters are reset before the walk so that the elapsed time covers only processTree.
     */
    private void tick() {
        this.resetCounters();
        this.processTree();
        this.dispatchElapsed();
    }

    private void resetCounters() {
        this.viewCount = 0;
        this.startTime = TimeUtils.now();
    }

    private void dispatchElapsed() {
        // The difference of the two TimeUtils.now() values is cast to long, truncating toward
        // zero.
        this.notifyListeners((long) (TimeUtils.now() - this.startTime));
    }

    private void startTicking() {
        // The null check keeps a second start() from creating a second loop.
        if (tickHandler == null) {
            tickHandler = new Handler(Looper.getMainLooper());
            tickHandler.post(updateRunnable);
            // The first update runs right away, and the loop starts 200 ms later.
            tickHandler.postDelayed(tickLoopRunnable, 200L);
        }

    }

    private void stopTicking() {
        if (tickHandler != null) {
            tickHandler.removeCallbacks(tickLoopRunnable);
            tickHandler = null;
        }

    }

    @Override
    public void visitChild(View view, ViewProcessor processor, JSONObject viewStateJson) {
        if (ViewUtils.isVisible(view)) {
            ViewType viewType = this.viewStates.getViewType(view);
            if (viewType != ViewType.UNDERLYING_VIEW) {
                JSONObject viewJson = processor.getState(view);
                JsonUtils.addChild(viewStateJson, viewJson);
                // A tracked root's own children are not walked. Only other views receive reasons
                // and have their children visited.
                if (!this.addTrackedId(view, viewJson)) {
                    this.addReasons(view, viewJson);
                    this.recordView(view, processor, viewJson, viewType);
                }

                // The count includes tracked roots as well as parent and obstruction views.
                ++this.viewCount;
            }
        }

    }

    public void start() {
        this.startTicking();
    }

    public void addTickListener(VisibilityTracker.TickListener listener) {
        this.listeners.add(listener);
    }

    public void reset() {
        this.stop();
        this.listeners.clear();
        // The publisher is cleared through a post to the main looper rather than inline. Listeners
        // must be added again after reset.
        mainHandler.post(new Runnable() {
            public void run() {
                VisibilityTracker.this.publisher.clear();
            }
        });
    }

    public void stop() {
        this.stopTicking();
    }

    @VisibleForTesting
    void processTree() {
        // scan fills the tracked and untracked sets that the checks below read, and clear at the
        // end empties them for the next tick.
        this.viewStates.scan();
        double timestamp = TimeUtils.now();
        ViewProcessor processor = this.processorFactory.getRootProcessor();
        if (this.viewStates.getUntrackedIds().size() > 0) {
            JSONObject minimalViewState = processor.getState(null);
            this.publisher.publishEmptyState(minimalViewState, this.viewStates.getUntrackedIds(), timestamp);
        }

        if (this.viewStates.getTrackedIds().size() > 0) {
            JSONObject state = processor.getState(null);
            this.recordView(null, processor, state, ViewType.PARENT_VIEW);
            JsonUtils.finalizeState(state);
            this.publisher.publishState(state, this.viewStates.getTrackedIds(), timestamp);
        } else {
            this.publisher.clear();
        }

        this.viewStates.clear();
    }

    public interface TickListener {
        void onTick(int viewCount, long elapsedTimeMs);
    }
}
