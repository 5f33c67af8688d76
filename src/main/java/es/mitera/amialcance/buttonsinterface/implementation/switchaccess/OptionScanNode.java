package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import java.util.List;

/**
 * A node of the scan tree.
 */
public interface OptionScanNode {
    /**
     * The items a user can act on under this node, in scan order.
     */
    List<OptionScanActionNode> getActionNodes();
}
