package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.media.AudioManager;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils.PerformActionUtils;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the scan tree and the highlighted item, and performs the key actions on them.
 */
public class OptionManager {

    // Options of selectOption
    static final int OPTION_SELECT = 0;
    static final int OPTION_NEXT = 1;

    // Directions of performVolume
    private static final int VOLUME_UP = 0;
    private static final int VOLUME_DOWN = 1;

    private static final int NO_HIGHLIGHT = -1;

    private final OverlayController mOverlayController;
    private OptionScanNode mTree;
    private List<OptionScanActionNode> mOptions = Collections.emptyList();
    private int mHighlighted = NO_HIGHLIGHT;

    public OptionManager(OverlayController overlayController) {
        mOverlayController = overlayController;
    }

    /**
     * A tree different from the current one replaces it and clears the highlight; the same tree
     * built again keeps it.
     */
    public void clearFocusIfNewTree(OptionScanNode tree) {
        if (tree.equals(mTree)) {
            return;
        }
        mTree = tree;
        mOptions = tree.getActionNodes();
        clearFocus();
    }

    public void clearFocus() {
        mHighlighted = NO_HIGHLIGHT;
        mOverlayController.clearOverlay();
    }

    /**
     * 0 clicks the highlighted item, or highlights the first one when none is highlighted.
     * 1 highlights the next item, after the last one the first again.
     */
    public void selectOption(int option) {
        if (mOptions.isEmpty()) {
            return;
        }
        if (option == OPTION_SELECT) {
            if (mHighlighted == NO_HIGHLIGHT) {
                highlight(0);
            } else {
                PerformActionUtils.performAction(getHighlightedNode(),
                        AccessibilityNodeInfoCompat.ACTION_CLICK);
            }
        } else if (option == OPTION_NEXT) {
            highlight((mHighlighted + 1) % mOptions.size());
        }
    }

    /**
     * True when the next move starts a new pass over the items; always so with no items.
     */
    public boolean isLastOptionHighlighted() {
        return mHighlighted == mOptions.size() - 1;
    }

    public void performLongClick() {
        PerformActionUtils.performAction(getHighlightedNode(),
                AccessibilityNodeInfoCompat.ACTION_LONG_CLICK);
    }

    /**
     * Scrolls the highlighted item, or its nearest scrollable ancestor.
     */
    public void performScrollAction(int scrollAction) {
        AccessibilityNodeInfoCompat node = getHighlightedNode();
        while (node != null && !node.isScrollable()) {
            node = node.getParent();
        }
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "performScrollAction found:" + (node != null));
        PerformActionUtils.performAction(node, scrollAction);
    }

    public void performBackAction() {
        performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }

    public void performHomeAction() {
        performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
    }

    public void performRecentAction() {
        performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
    }

    /**
     * 0 raises and 1 lowers the media volume, showing the volume panel.
     */
    public void performVolume(int direction) {
        SwitchAccessService service = SwitchAccessService.getInstance();
        if (service == null || (direction != VOLUME_UP && direction != VOLUME_DOWN)) {
            return;
        }
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                direction == VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
    }

    public void shutdown() {
        mTree = null;
        mOptions = Collections.emptyList();
        clearFocus();
    }

    private void highlight(int index) {
        mHighlighted = index;
        mOverlayController.highlight(mOptions.get(index).getBounds());
    }

    private AccessibilityNodeInfoCompat getHighlightedNode() {
        return (mHighlighted == NO_HIGHLIGHT) ? null : mOptions.get(mHighlighted).getNode();
    }

    private void performGlobalAction(int action) {
        SwitchAccessService service = SwitchAccessService.getInstance();
        if (service != null) {
            service.performGlobalAction(action);
        }
    }
}
