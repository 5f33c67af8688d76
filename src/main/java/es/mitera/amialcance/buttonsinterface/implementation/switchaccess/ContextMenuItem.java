/*
 * An option scan node that also supplies its action labels, resolved through a Context.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.content.Context;

import java.util.List;

public interface ContextMenuItem extends OptionScanNode {
    List<CharSequence> getActionLabels(Context context);
}
