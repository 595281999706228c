/*
 * Drives the shared visibility tracker on the Robolectric main looper. A test starts sessions on
 * activity views, adds a tick listener, starts the tracker, and moves the looper clock on so that
 * ticks and posted state hand-offs run. It then reads each session's last state tree and the view
 * count recorded for each tick. Teardown resets the tracker and finishes the sessions, so the next
 * test starts with an empty registry.
 */
package com.norlerio.measure.sdk.core.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.norlerio.measure.sdk.core.session.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisibilityTrackerTest {
    /**
     * One instance serves every test, which is why stopTracking resets it.
     */
    private final VisibilityTracker tracker = VisibilityTracker.getInstance();
    private final List<Session> sessions = new ArrayList<Session>();
    private final List<Integer> ticks = new ArrayList<Integer>();

    @After
    public void stopTracking() {
        tracker.reset();
        for (Session session : sessions) {
            session.finish();
        }
        // Runs any task still posted, such as a state hand-off, before the next test.
        idle(0);
    }

    private Session start(View root) {
        Session session = new Session(root);
        sessions.add(session);
        session.start();
        return session;
    }

    private void track() {
        // The listener is added before start so that the first tick is recorded. idle(0) then runs
        // what is already due, which the first test shows is one tick with its state handed on.
        tracker.addTickListener(new VisibilityTracker.TickListener() {
            @Override
            public void onTick(int viewCount, long elapsedTimeMs) {
                ticks.add(viewCount);
            }
        });
        tracker.start();
        idle(0);
    }

    private static void idle(long millis) {
        // idleFor moves the paused looper's clock on and runs each task due by then; the tests see
        // one tick per 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A screen of three views: one drawn under the root that a session tracks, the root, and one drawn over it. */
    private static FrameLayout[] screen(boolean focused) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        FrameLayout screen = new FrameLayout(activity);
        // views[0] is the content view. Its children 1, 2 and 3 share one Z, so drawing order is
        // index order: 1 is under 2 and 3 is over it.
        FrameLayout[] views = {screen, new FrameLayout(activity), new FrameLayout(activity), new FrameLayout(activity)};
        for (int i = 1; i < 4; i++) {
            screen.addView(views[i]);
        }
        // Gives views[3] a child, so the obstruction test can show that a view off the parent
        // chain keeps no child list.
        views[3].addView(new View(activity));
        activity.setContentView(screen);
        controller.windowFocusChanged(focused);
        idle(0);
        return views;
    }

    /** The state in the tree that carries the session's id, or null. */
    private static JSONObject find(JSONObject state, String sessionId) throws JSONException {
        // optString gives an empty string for a missing key, which a session's UUID never equals.
        if (sessionId.equals(state.optString("sessionId"))) {
            return state;
        }
        JSONArray children = state.optJSONArray("childViews");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject found = find(children.getJSONObject(i), sessionId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JSONArray siblingsOf(JSONObject state, String sessionId) throws JSONException {
        JSONArray children = state.optJSONArray("childViews");
        for (int i = 0; children != null && i < children.length(); i++) {
            // Comparing by identity works because find returns the object held in this very tree.
            if (children.getJSONObject(i) == find(state, sessionId)) {
                return children;
            }
            JSONArray found = siblingsOf(children.getJSONObject(i), sessionId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aStartedSessionIsToldItsRootStateOnEachTick() throws JSONException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        View content = activity.findViewById(android.R.id.content);
        Session session = start(content);

        track();

        JSONObject root = find(session.getLastState(), session.getId());
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        assertEquals(location[1], root.getInt("y"));
        assertEquals(content.getWidth(), root.getInt("width"));
        assertEquals(content.getHeight(), root.getInt("height"));
        assertTrue(content.getHeight() > 0);
        assertEquals(1, ticks.size());
        // The first tick counted more than the root alone, and 200 ms later there is a second
        // tick.
        assertTrue(ticks.get(0) > 1);
        idle(200);
        assertEquals(2, ticks.size());
    }

    @Test
    public void viewsUnderTheRootAreSkippedAndViewsOverItAreObstructionsWithTheirReasons() throws JSONException {
        FrameLayout[] views = screen(true);
        Session session = start(views[2]);
        session.addObstruction(views[3]);

        track();

        // The root's sibling list holds the root first and the over view second; views[1], drawn
        // under the root, is left out.
        JSONArray siblings = siblingsOf(session.getLastState(), session.getId());
        assertEquals(2, siblings.length());
        assertEquals(session.getId(), siblings.getJSONObject(0).getString("sessionId"));
        JSONObject over = siblings.getJSONObject(1);
        assertEquals(session.getId(), over.getJSONArray("reasons").getString(0));
        // The obstruction's own rectangle stands for its subtree, so its child is not listed.
        assertFalse(over.has("childViews"));
    }

    @Test
    public void aRootWithoutFocusOrWithAHiddenAncestorIsToldOnlyTheScreen() throws JSONException {
        Session unfocused = start(screen(false)[2]);
        FrameLayout[] hidden = screen(true);
        hidden[0].setVisibility(View.INVISIBLE);
        Session covered = start(hidden[2]);

        track();

        // Neither root is reached, so each session gets a bare rectangle with a positive width and
        // no child list.
        for (Session session : new Session[] {unfocused, covered}) {
            JSONObject state = session.getLastState();
            assertNotNull(state);
            assertFalse(state.has("childViews"));
            assertTrue(state.getInt("width") > 0);
        }
    }

    @Test
    public void aFinishedSessionIsIgnored() {
        Session session = start(screen(true)[2]);
        session.finish();

        track();

        assertNull(session.getLastState());
        assertEquals(Integer.valueOf(0), ticks.get(0));
    }

    @Test
    public void anUnchangedStateIsToldOnceAndStopOrResetEndTheTicks() {
        Session session = start(screen(true)[2]);
        track();
        double first = session.getLastTimestamp();

        idle(400);
        assertEquals(3, ticks.size());
        // The two further ticks hand on nothing new because the state is unchanged, so the
        // timestamp stays the same.
        assertEquals(first, session.getLastTimestamp(), 0);

        tracker.stop();
        idle(1000);
        assertEquals(3, ticks.size());

        // After reset, start hands the same state on again with a new timestamp, yet the count
        // stays at 3 because the listener added before reset hears no more ticks.
        tracker.reset();
        idle(0);
        tracker.start();
        idle(0);
        assertEquals(3, ticks.size());
        assertNotEquals(first, session.getLastTimestamp(), 0);
    }
}
