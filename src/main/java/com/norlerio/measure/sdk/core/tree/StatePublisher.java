package com.norlerio.measure.sdk.core.tree;

import com.norlerio.measure.sdk.core.registry.SessionRegistry;
import com.norlerio.measure.sdk.core.session.Session;
import com.norlerio.measure.sdk.core.tree.tasks.TaskQueue;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands the states of each tick to the sessions named, through the task queue. A tracked state
 * equal to the last one handed on is dropped until clear() is called.
 */
public class StatePublisher {
    private final TaskQueue taskQueue;
    private String lastState;

    public StatePublisher(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    public void publishState(JSONObject state, HashSet<String> sessionIds, double timestamp) {
        String text = state.toString();
        if (!text.equals(lastState)) {
            lastState = text;
            publish(state, sessionIds, timestamp);
        }
    }

    public void publishEmptyState(JSONObject state, HashSet<String> sessionIds, double timestamp) {
        publish(state, sessionIds, timestamp);
    }

    public void clear() {
        lastState = null;
    }

    /**
     * The ids are copied, since the caller clears its set after the tick. A session that finished
     * before the task runs is told nothing.
     */
    private void publish(final JSONObject state, HashSet<String> sessionIds, final double timestamp) {
        final Set<String> ids = new HashSet<String>(sessionIds);
        taskQueue.submit(new Runnable() {
            @Override
            public void run() {
                for (Session session : SessionRegistry.getInstance().getSessions()) {
                    if (ids.contains(session.getId())) {
                        session.onState(state, timestamp);
                    }
                }
            }
        });
    }
}
