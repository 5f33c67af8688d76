/*
 * Each window that has a root, except this app's own overlay, has its actionable nodes collected
 * in TalkBack order by TalkBackOrderNDegreeTreeBuilder. The lists from all windows are merged,
 * sorted once into reading order by RowColumnTreeBuilder, and wrapped into one tree by
 * LinearScanTreeBuilder. The three builders are injected, and no field changes after construction,
 * so each build depends only on the windows and context passed in.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the scan tree from every window the service sees, except its own overlay: the items of
 * each window in TalkBack order, all put in on-screen reading order, scanned linearly.
 */
public class MultiWindowTreeBuilder {

    private final LinearScanTreeBuilder mLinearScanTreeBuilder;
    private final RowColumnTreeBuilder mRowColumnTreeBuilder;
    private final TalkBackOrderNDegreeTreeBuilder mTalkBackOrderNDegreeTreeBuilder;

    public MultiWindowTreeBuilder(Context context,
                                  LinearScanTreeBuilder linearScanTreeBuilder,
                                  RowColumnTreeBuilder rowColumnTreeBuilder,
                                  TalkBackOrderNDegreeTreeBuilder talkBackOrderNDegreeTreeBuilder) {
        mLinearScanTreeBuilder = linearScanTreeBuilder;
        mRowColumnTreeBuilder = rowColumnTreeBuilder;
        mTalkBackOrderNDegreeTreeBuilder = talkBackOrderNDegreeTreeBuilder;
    }

    /**
     * An empty window list, or windows with no actionable items, gives a tree with no items. Items
     * with the same top and left keep the order of the window list, because the sorts in
     * RowColumnTreeBuilder are stable.
     */
    public OptionScanNode buildTreeFromWindowList(List<AccessibilityWindowInfo> windows,
                                                  Context context) {
        List<OptionScanActionNode> items = new ArrayList<>();
        for (AccessibilityWindowInfo window : windows) {
            AccessibilityNodeInfo root = window.getRoot();
            // A window whose root is not available contributes nothing and does not stop the other
            // windows.
            if (root == null || isOwnOverlay(window, root, context)) {
                continue;
            }
            // The framework node is wrapped as the compat type that the collector and
            // OptionScanActionNode work with.
            items.addAll(mTalkBackOrderNDegreeTreeBuilder.collectActionNodes(
                    AccessibilityNodeInfoCompat.wrap(root)));
        }
        // Sorting after merging interleaves windows by position: an item at top 100 in a later
        // window comes before an item at top 300 in an earlier one.
        return mLinearScanTreeBuilder.buildTree(mRowColumnTreeBuilder.sortInReadingOrder(items));
    }

    private boolean isOwnOverlay(AccessibilityWindowInfo window, AccessibilityNodeInfo root,
                                 Context context) {
        // All three tests must hold, so an overlay from another package is still scanned. The null
        // check comes first because contentEquals would throw on a null argument.
        return window.getType() == AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY
                && root.getPackageName() != null
                && context.getPackageName().contentEquals(root.getPackageName());
    }

    /**
     * Nothing is kept between builds, so there is nothing to release.
     */
    public void shutdown() {
    }
}
