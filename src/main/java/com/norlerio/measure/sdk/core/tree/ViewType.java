package com.norlerio.measure.sdk.core.tree;

/**
 * How a view counts in one tick: on a tracked root's parent chain, drawn over a tracked root, or
 * drawn under it.
 */
public enum ViewType {
    PARENT_VIEW,
    OBSTRUCTION_VIEW,
    UNDERLYING_VIEW
}
