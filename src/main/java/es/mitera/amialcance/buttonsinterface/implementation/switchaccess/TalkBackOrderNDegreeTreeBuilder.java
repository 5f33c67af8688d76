package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils.NodeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the items of a window a user can act on in TalkBack order: a parent before its
 * children, children in their order.
 */
public class TalkBackOrderNDegreeTreeBuilder {

    // Shown on screen, with some area to highlight
    private static final NodeFilter VISIBLE = new NodeFilter() {
        @Override
        public boolean accept(AccessibilityNodeInfoCompat node) {
            Rect bounds = new Rect();
            node.getBoundsInScreen(bounds);
            return node.isVisibleToUser() && !bounds.isEmpty();
        }
    };

    private static final NodeFilter ACTIONABLE = new NodeFilter() {
        @Override
        public boolean accept(AccessibilityNodeInfoCompat node) {
            return node.isClickable() || node.isLongClickable() || node.isScrollable();
        }
    };

    private final NodeFilter mFilter = VISIBLE.and(ACTIONABLE);

    public TalkBackOrderNDegreeTreeBuilder(Context context) {
    }

    public List<OptionScanActionNode> collectActionNodes(AccessibilityNodeInfoCompat root) {
        List<OptionScanActionNode> actionNodes = new ArrayList<>();
        addActionNodes(root, actionNodes);
        return actionNodes;
    }

    private void addActionNodes(AccessibilityNodeInfoCompat node,
                                List<OptionScanActionNode> actionNodes) {
        if (mFilter.accept(node)) {
            actionNodes.add(new OptionScanActionNode(node));
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfoCompat child = node.getChild(i);
            if (child != null) {
                addActionNodes(child, actionNodes);
            }
        }
    }

    /**
     * Called when the profile's peripherals change. The order depends on no preference, so
     * there is nothing to read again.
     */
    public void reloadPreferences(Context context) {
    }
}
