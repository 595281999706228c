package com.norlerio.measure.sdk.core.session;

import android.view.View;

import com.norlerio.measure.sdk.core.registry.SessionRegistry;
import com.norlerio.measure.sdk.core.weakref.ViewReference;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Measures one root view. Its owner starts and finishes it; while it runs, the tracker tells it
 * the view states published to it, and it keeps the last one with its timestamp.
 */
public class Session {
    private final String id = UUID.randomUUID().toString();
    private final ViewReference rootView;
    private final List<ViewReference> obstructions = new ArrayList<ViewReference>();
    private boolean active;
    private JSONObject lastState;
    private double lastTimestamp;

    public Session(View rootView) {
        this.rootView = new ViewReference(rootView);
    }

    public String getId() {
        return id;
    }

    /**
     * Null once the view is gone.
     */
    public View getRootView() {
        return rootView.get();
    }

    /**
     * Declares a view that is drawn over the root on purpose, so that its state names this
     * session among its reasons.
     */
    public void addObstruction(View view) {
        obstructions.add(new ViewReference(view));
    }

    public List<ViewReference> getObstructions() {
        return obstructions;
    }

    public boolean isActive() {
        return active;
    }

    public void start() {
        active = true;
        SessionRegistry.getInstance().add(this);
    }

    public void finish() {
        active = false;
        SessionRegistry.getInstance().remove(this);
    }

    public void onState(JSONObject state, double timestamp) {
        lastState = state;
        lastTimestamp = timestamp;
    }

    public JSONObject getLastState() {
        return lastState;
    }

    public double getLastTimestamp() {
        return lastTimestamp;
    }
}
