package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

/**
 * Runs the actions of key presses and passes on to the service that the screen changed and is
 * now stable.
 */
public class ActionProcessor {

    private final UiChangedListener mUiChangedListener;

    public ActionProcessor(UiChangedListener uiChangedListener) {
        mUiChangedListener = uiChangedListener;
    }

    /**
     * Runs the action at once, on the calling thread.
     */
    public void process(Runnable action) {
        action.run();
    }

    public void onUiChangedAndIsNowStable() {
        mUiChangedListener.onUiChangedAndIsNowStable();
    }

    /**
     * Told when the screen changed and then stayed still.
     */
    public interface UiChangedListener {
        void onUiChangedAndIsNowStable();
    }
}
