/*
 * Runs an accessibility action on a node, with or without an argument bundle. It returns false for
 * a null node, and otherwise returns the result of the node's own performAction, after calling a
 * logging hook.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils;

import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Clases de ayuda para ejecutar acciones sobre nodos de accesibilidad.
 */
public class PerformActionUtils {

    public static boolean performAction(AccessibilityNodeInfoCompat node, int action) {
        // A null node counts as a failed action instead of throwing.
        if (node == null) {
            return false;
        }
        logPerformAction(node, action);
        return node.performAction(action);
    }

    public static boolean performAction(AccessibilityNodeInfoCompat node, int action, Bundle args){
        if (node == null) {
            return false;
        }
        logPerformAction(node, action);
        return node.performAction(action, args);
    }

    private static void logPerformAction(AccessibilityNodeInfoCompat node, int action) {
    }
}
