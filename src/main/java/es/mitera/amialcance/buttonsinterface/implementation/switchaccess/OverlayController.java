package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.graphics.Rect;

import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils.SimpleOverlay;

/**
 * Shows the highlight of the current option on the overlay. Once shown, the overlay window stays
 * until shutdown; clearing only removes the highlight.
 */
public class OverlayController {

    private final SimpleOverlay mOverlay;

    public OverlayController(SimpleOverlay overlay) {
        mOverlay = overlay;
    }

    public void configureOverlay() {
        mOverlay.show();
    }

    public void highlight(Rect boundsInScreen) {
        mOverlay.highlight(boundsInScreen);
    }

    public void clearOverlay() {
        mOverlay.clearHighlight();
    }

    public void shutdown() {
        mOverlay.hide();
    }
}
