package com.norlerio.measure.sdk.core.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the view states. A state holds the view's rectangle (x, y, width, height), the views
 * drawn inside it under "childViews", the id of the session it is the root of under "sessionId",
 * and the ids of the sessions that declared it an obstruction under "reasons".
 */
public final class JsonUtils {
    private static final String CHILD_VIEWS = "childViews";

    private JsonUtils() {
    }

    public static void setSessionId(JSONObject state, String sessionId) {
        put(state, "sessionId", sessionId);
    }

    public static void putReasons(JSONObject state, List<String> reasons) {
        put(state, "reasons", new JSONArray(reasons));
    }

    /**
     * Appends the child to the parent's list, in the order the children are visited.
     */
    public static void addChild(JSONObject parent, JSONObject child) {
        JSONArray children = parent.optJSONArray(CHILD_VIEWS);
        if (children == null) {
            children = new JSONArray();
            put(parent, CHILD_VIEWS, children);
        }
        children.put(child);
    }

    /**
     * A published state always has its child list, empty when the walk added no view.
     */
    public static void finalizeState(JSONObject state) {
        if (!state.has(CHILD_VIEWS)) {
            put(state, CHILD_VIEWS, new JSONArray());
        }
    }

    private static void put(JSONObject state, String key, Object value) {
        try {
            state.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
