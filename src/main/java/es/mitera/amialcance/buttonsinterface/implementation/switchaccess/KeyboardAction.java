package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.content.Context;
import android.view.KeyEvent;

import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PeripheralSettings;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;

/**
 * Runs an action when a press matches its event code, coded as KeyboardEventManager registers
 * them: the key code for a short press, +9000 for a long press, +10000 and +11000 for the short
 * and long presses of a gamepad button.
 */
public class KeyboardAction {

    private static final int INDEX_LONG_PRESS = 9000;
    private static final int INDEX_GAMEPAD = 10000;
    private static final int INDEX_GAMEPAD_LC = 11000;
    private static final int MILLIS_PER_SECOND = 1000;

    private final int mEventCode;
    private final Runnable mAction;

    // Press times of the current profile, in ms
    private long mMinimumTimeClick = 0;
    private long mMinimumTimeLongClick = 0;

    public KeyboardAction(int eventCode, Runnable action) {
        mEventCode = eventCode;
        mAction = action;
    }

    /**
     * The key-down of a matching key is taken and starts the service's key timer, which ends a held
     * key as a long press with a synthetic key-up. The action runs on the key-up when the press
     * length matches this action. Returns true when the event belongs to this action.
     */
    public boolean onKeyEvent(KeyEvent keyEvent, ActionProcessor actionProcessor,
                              KeyboardActionListener keyboardActionListener) {
        int keyCode = keyEvent.getKeyCode();
        if (!isShortPressOf(keyCode) && !isLongPressOf(keyCode)) {
            return false;
        }

        SwitchAccessService service = SwitchAccessService.getInstance();
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Repeated downs of a held key belong to the press already timed
            if (keyEvent.getRepeatCount() == 0 && service != null) {
                service.setKeyTimerIsFinished(false);
                service.getKeyTimer().start();
            }
            return true;
        }
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }

        if (service != null) {
            service.getKeyTimer().cancel();
            // The timer already ended this press as a long press: the real key-up does nothing
            if (service.isKeyTimerIsFinished()) {
                service.setKeyTimerIsFinished(false);
                return true;
            }
        }

        long duration = keyEvent.getEventTime() - keyEvent.getDownTime();
        if (duration < mMinimumTimeClick) {
            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "KeyboardAction press too short: " + duration);
            return true;
        }

        boolean isLongPress = duration >= mMinimumTimeLongClick;
        if (isLongPress ? !isLongPressOf(keyCode) : !isShortPressOf(keyCode)) {
            return false;
        }

        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "KeyboardAction event: " + mEventCode);
        actionProcessor.process(mAction);
        keyboardActionListener.onKeyboardAction(mEventCode);
        return true;
    }

    /**
     * Reads the click and long-click times of the current profile, given in seconds.
     */
    public void refreshPreferences(Context context) {
        PeripheralSettings settings = new PreferencesModel(context).getcurrentProfile()
                .getPeripheralSettings();
        mMinimumTimeClick = (long) (settings.getMinimumTimeClick() * MILLIS_PER_SECOND);
        mMinimumTimeLongClick = (long) (settings.getMinimunTimeLongClick() * MILLIS_PER_SECOND);
    }

    private boolean isShortPressOf(int keyCode) {
        return mEventCode == keyCode || mEventCode == INDEX_GAMEPAD + keyCode;
    }

    private boolean isLongPressOf(int keyCode) {
        return mEventCode == INDEX_LONG_PRESS + keyCode || mEventCode == INDEX_GAMEPAD_LC + keyCode;
    }

    /**
     * Told of every action run, with its event code.
     */
    public interface KeyboardActionListener {
        void onKeyboardAction(int preferenceIdForAction);
    }
}
