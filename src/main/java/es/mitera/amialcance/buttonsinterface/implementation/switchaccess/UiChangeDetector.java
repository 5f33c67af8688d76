package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils.AccessibilityEventListener;

/**
 * Watches the accessibility events for screen changes. Once the screen has changed and then
 * stayed still for STABLE_DELAY_MS, the action processor is told once; every new change within
 * that time starts the wait again.
 */
public class UiChangeDetector implements AccessibilityEventListener {

    private static final long STABLE_DELAY_MS = 500;

    // Event types that mean the screen content may have changed
    private static final int MASK_UI_CHANGED = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
            | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
            | AccessibilityEvent.TYPE_WINDOWS_CHANGED
            | AccessibilityEvent.TYPE_VIEW_SCROLLED;

    private final ActionProcessor mActionProcessor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mNotifyStable = new Runnable() {
        @Override
        public void run() {
            mActionProcessor.onUiChangedAndIsNowStable();
        }
    };

    public UiChangeDetector(ActionProcessor actionProcessor) {
        mActionProcessor = actionProcessor;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if ((event.getEventType() & MASK_UI_CHANGED) != 0) {
            mHandler.removeCallbacks(mNotifyStable);
            mHandler.postDelayed(mNotifyStable, STABLE_DELAY_MS);
        }
    }
}
