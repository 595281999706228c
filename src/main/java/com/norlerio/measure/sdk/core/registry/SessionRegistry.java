/*
 * One process-wide list of sessions in start order: Session.start adds to it, Session.finish
 * removes from it, and ViewProcessor's screen walk and StatePublisher's queued tasks read it.
 */
package com.norlerio.measure.sdk.core.registry;

import com.norlerio.measure.sdk.core.session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the sessions that have started and not finished, in start order.
 */
public class SessionRegistry {
    private static final SessionRegistry instance = new SessionRegistry();
    private final List<Session> sessions = new ArrayList<Session>();

    public static SessionRegistry getInstance() {
        return instance;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public void add(Session session) {
        // A second start of the same session keeps one entry.
        if (!sessions.contains(session)) {
            sessions.add(session);
        }
    }

    public void remove(Session session) {
        sessions.remove(session);
    }
}
