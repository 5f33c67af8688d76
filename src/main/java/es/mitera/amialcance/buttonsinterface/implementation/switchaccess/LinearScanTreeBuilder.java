package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import java.util.List;

/**
 * Builds the linear scan tree: the items are highlighted one after the other.
 */
public class LinearScanTreeBuilder {

    public OptionScanNode buildTree(List<OptionScanActionNode> items) {
        return new OptionScanSelectionNode(items);
    }
}
