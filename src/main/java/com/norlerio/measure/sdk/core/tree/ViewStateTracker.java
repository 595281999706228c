/*
 * Holds the bookkeeping for one pass over the view tree. scan() sorts each active session from the
 * registry into tracked or untracked ids. For tracked sessions it marks the root and every
 * ancestor as parent views, and it lists each obstruction view against the ids of the sessions
 * that declare it. During the walk, callers read view types and consume each root's id and each
 * view's reasons once through the take methods, which remove the entry. scan only adds to these
 * collections, so clear() must run between passes.
 */
package com.norlerio.measure.sdk.core.tree;

import android.view.View;
import android.view.ViewParent;

import com.norlerio.measure.sdk.core.registry.SessionRegistry;
import com.norlerio.measure.sdk.core.session.Session;
import com.norlerio.measure.sdk.core.util.ViewUtils;
import com.norlerio.measure.sdk.core.weakref.ViewReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ViewStateTracker {
    /**
     * Root view of each tracked session mapped to its session id. If two active sessions share a
     * root view, the later one in iteration replaces the earlier here, while both ids stay in
     * trackedIds.
     */
    private final HashMap<View, String> viewIds = new HashMap<>();
    /**
     * Per obstruction view, one session id per listing, so a view declared by two sessions holds
     * both ids.
     */
    private final HashMap<View, ArrayList<String>> viewReasons = new HashMap<>();
    /**
     * Every tracked root together with all of its ancestors up to the top of the hierarchy.
     */
    private final HashSet<View> parentViews = new HashSet<>();
    private final HashSet<String> trackedIds = new HashSet<>();
    private final HashSet<String> untrackedIds = new HashSet<>();
    /**
     * Turned on by setObstructed once the walk reaches a tracked root. From then on, views outside
     * parentViews are typed as obstructions instead of underlying views.
     */
    private boolean hasObstruction;

    private void addReason(View view, Session session) {
        ArrayList<String> reasons = this.viewReasons.get(view);
        if (reasons == null) {
            reasons = new ArrayList<>();
            this.viewReasons.put(view, reasons);
        }

        reasons.add(session.getId());
    }

    private void addReasonToViews(Session session) {
        Iterator<ViewReference> iterator = session.getObstructions().iterator();

        while (iterator.hasNext()) {
            ViewReference ref = iterator.next();
            View view = ref.get();
            // Entries whose get() returns null are skipped, so they add no reason.
            if (view != null) {
                this.addReason(view, session);
            }
        }

    }

    // Adds the view and all its ancestors as parent views, but only if every one of them is visible.
    private boolean collectVisibleParents(View view) {
        // A root without window focus is rejected before any ancestor is examined.
        if (!view.hasWindowFocus()) {
            return false;
        } else {
            HashSet<View> workingParents;
            ViewParent parent;
            // Climbs through getParent until it returns null or a non-View parent. Views go into a
            // local set first, so a hidden ancestor found halfway leaves parentViews unchanged.
            for (workingParents = new HashSet<>(); view != null; view = parent instanceof View ? (View) parent : null) {
                if (!ViewUtils.isVisible(view)) {
                    return false;
                }

                workingParents.add(view);
                parent = view.getParent();
            }

            this.parentViews.addAll(workingParents);
            return true;
        }
    }

    /**
     * Returns the session id for a tracked root and removes it, so a second call for the same view
     * returns null.
     */
    public String takeViewId(View view) {
        String stringId = null;
        if (this.viewIds.size() != 0) {
            stringId = this.viewIds.get(view);
            if (stringId != null) {
                this.viewIds.remove(view);
            }
        }

        return stringId;
    }

    public HashSet<String> getTrackedIds() {
        return this.trackedIds;
    }

    /**
     * Returns the stored list sorted in natural string order and removes it; for example ["s2",
     * "s1"] comes back as ["s1", "s2"]. Views with no reasons give null.
     */
    public ArrayList<String> takeReasons(View view) {
        ArrayList<String> reasons = null;
        if (this.viewReasons.size() != 0) {
            reasons = this.viewReasons.get(view);
            if (reasons != null) {
                this.viewReasons.remove(view);
                Collections.sort(reasons);
            }
        }

        return reasons;
    }

    public HashSet<String> getUntrackedIds() {
        return this.untrackedIds;
    }

    public ViewType getViewType(View view) {
        // Parent views win over the obstruction flag, so a tracked root's ancestors stay
        // PARENT_VIEW even after setObstructed.
        return this.parentViews.contains(view) ? ViewType.PARENT_VIEW : (this.hasObstruction ? ViewType.OBSTRUCTION_VIEW : ViewType.UNDERLYING_VIEW);
    }

    public void scan() {
        SessionRegistry registry = SessionRegistry.getInstance();
        // Without a registry instance nothing is collected, and both id sets stay empty.
        if (registry != null) {
            Iterator<Session> iterator = registry.getSessions().iterator();

            while (iterator.hasNext()) {
                Session session = iterator.next();
                View view = session.getRootView();
                // Inactive sessions are left out of both trackedIds and untrackedIds.
                if (session.isActive()) {
                    if (view == null || !this.collectVisibleParents(view)) {
                        this.untrackedIds.add(session.getId());
                        continue;
                    }

                    this.trackedIds.add(session.getId());
                    this.viewIds.put(view, session.getId());
                    this.addReasonToViews(session);
                }
            }
        }

    }

    public void clear() {
        this.viewIds.clear();
        this.viewReasons.clear();
        this.parentViews.clear();
        this.trackedIds.clear();
        this.untrackedIds.clear();
        this.hasObstruction = false;
    }

    public void setObstructed() {
        this.hasObstruction = true;
    }
}
