package com.norlerio.measure.sdk.core.processor;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.norlerio.measure.sdk.core.registry.SessionRegistry;
import com.norlerio.measure.sdk.core.session.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads view states and walks the view tree. The null view stands for the screen, whose children
 * are the window root views of the started sessions.
 */
public class ViewProcessor {

    public interface ChildVisitor {
        void visitChild(View view, ViewProcessor processor, JSONObject viewState);
    }

    /**
     * The view's rectangle on screen; for null, the screen's.
     */
    public JSONObject getState(View view) {
        if (view == null) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            return rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rect(location[0], location[1], view.getWidth(), view.getHeight());
    }

    /**
     * Hands each child to the visitor in drawing order. Only a view on a tracked root's parent
     * chain is descended into: any other view's own rectangle stands for its subtree.
     */
    public void iterateChildren(View view, JSONObject viewState, ChildVisitor visitor, boolean isParent) {
        if (view == null) {
            Set<View> windowRoots = new LinkedHashSet<View>();
            for (Session session : SessionRegistry.getInstance().getSessions()) {
                View root = session.getRootView();
                if (root != null) {
                    windowRoots.add(root.getRootView());
                }
            }
            for (View root : windowRoots) {
                visitor.visitChild(root, this, viewState);
            }
        } else if (isParent && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<View>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            // A raised child is drawn after its siblings; the sort keeps index order otherwise.
            Collections.sort(children, new Comparator<View>() {
                @Override
                public int compare(View a, View b) {
                    return Float.compare(a.getZ(), b.getZ());
                }
            });
            for (View child : children) {
                visitor.visitChild(child, this, viewState);
            }
        }
    }

    private static JSONObject rect(int x, int y, int width, int height) {
        try {
            return new JSONObject().put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
