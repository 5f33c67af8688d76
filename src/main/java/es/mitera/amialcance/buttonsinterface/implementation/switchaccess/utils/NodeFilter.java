package es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.LinkedList;

/**
 * Composable predicate over accessibility nodes. Combined filters are checked in the order they
 * were added.
 */
public abstract class NodeFilter {
    /**
     * Accpet a {@link AccessibilityNodeInfoCompat} if it flitler is sutisfied
     */
    public abstract boolean accept(AccessibilityNodeInfoCompat node);

    /**
     * Returns a filter that satisfied if either the provide filter or this filter is satisfied
     */
    public NodeFilter or(NodeFilter filter) {
        // A null argument returns this unchanged, so or(null) is a no-op.
        return (filter != null) ? new NodeFilterOr(this, filter) : this;
    }

    /**
     * Returns a filter that is satisfied when both the provided filter and this filter are
     * satisfied.
     */
    public NodeFilter and(NodeFilter filter) {
        return (filter != null) ? new NodeFilterAnd(this, filter) : this;
    }

    /**
     * Combines several filters in a logical and
     */
    private static class NodeFilterAnd extends NodeFilter {

        private final LinkedList<NodeFilter> mFilters = new LinkedList<NodeFilter>();

        public NodeFilterAnd(NodeFilter filter1, NodeFilter filter2) {
            mFilters.add(filter1);
            mFilters.add(filter2);
        }

        @Override
        public boolean accept(AccessibilityNodeInfoCompat node) {
            // Stops at the first rejecting filter, so later filters run only when earlier ones
            // accept.
            for (NodeFilter filter : mFilters) {
                if (!filter.accept(node)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public NodeFilter and(NodeFilter filter) {
            // Appends to this instance instead of wrapping it: a.and(b).and(c) yields one filter
            // holding [a, b, c]. Any other holder of this object sees the added filter too. A
            // null argument is a no-op, as in the base and().
            if (filter != null)
                mFilters.add(filter);
            return this;
        }
    }

    /**
     * Combines several filters in a logical or.
     */
    private static class NodeFilterOr extends NodeFilter {

        private final LinkedList<NodeFilter> mFilters = new LinkedList<NodeFilter>();

        public NodeFilterOr(NodeFilter filter1, NodeFilter filter2) {
            mFilters.add(filter1);
            mFilters.add(filter2);
        }

        @Override
        public boolean accept(AccessibilityNodeInfoCompat node) {
            // Stops at the first accepting filter, so later filters run only when earlier ones
            // reject.
            for (NodeFilter filter : mFilters) {
                if (filter.accept(node)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public NodeFilter or(NodeFilter filter) {
            // Appends in place, like and() above: a.or(b).or(c) is one filter holding [a, b, c].
            if (filter != null)
                mFilters.add(filter);
            return this;
        }
    }
}
