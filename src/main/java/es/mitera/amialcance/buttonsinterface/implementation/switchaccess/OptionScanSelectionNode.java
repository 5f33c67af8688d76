/*
 * Holds a fixed list of action nodes as the whole scan tree. Its equality lets OptionManager tell
 * a rebuilt tree with the same items apart from a new one.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root of a linear scan tree: its items are scanned one after the other, in order.
 */
public class OptionScanSelectionNode implements OptionScanNode {

    private final List<OptionScanActionNode> mOptions;

    public OptionScanSelectionNode(List<OptionScanActionNode> options) {
        // The list is copied, so later changes to the caller's list do not alter the tree, and
        // then wrapped read-only for getActionNodes callers.
        mOptions = Collections.unmodifiableList(new ArrayList<>(options));
    }

    @Override
    public List<OptionScanActionNode> getActionNodes() {
        return mOptions;
    }

    /**
     * Two trees are equal when their items are equal in the same order, that is the same nodes at
     * the same bounds.
     */
    @Override
    public boolean equals(Object other) {
        return (other instanceof OptionScanSelectionNode)
                && mOptions.equals(((OptionScanSelectionNode) other).mOptions);
    }

    @Override
    public int hashCode() {
        return mOptions.hashCode();
    }
}
