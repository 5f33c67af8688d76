package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.graphics.Rect;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.Collections;
import java.util.List;

/**
 * Leaf of the scan tree: one on-screen item a user can act on, with its bounds when the tree
 * was built.
 */
public class OptionScanActionNode implements OptionScanNode {

    private final AccessibilityNodeInfoCompat mNode;
    private final Rect mBounds = new Rect();

    public OptionScanActionNode(AccessibilityNodeInfoCompat node) {
        mNode = node;
        node.getBoundsInScreen(mBounds);
    }

    public AccessibilityNodeInfoCompat getNode() {
        return mNode;
    }

    public Rect getBounds() {
        return new Rect(mBounds);
    }

    @Override
    public List<OptionScanActionNode> getActionNodes() {
        return Collections.singletonList(this);
    }

    // The same item at the same place
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OptionScanActionNode)) {
            return false;
        }
        OptionScanActionNode otherNode = (OptionScanActionNode) other;
        return mNode.equals(otherNode.mNode) && mBounds.equals(otherNode.mBounds);
    }

    @Override
    public int hashCode() {
        return mBounds.hashCode();
    }
}
