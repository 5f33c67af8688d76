/*
 * Turns the current profile's peripheral settings into a list of KeyboardAction objects, each
 * binding an event code to a Runnable. Each incoming key event is offered to these actions in
 * order until one of them consumes it. The constructor builds the list with setKeyBoardActions and
 * then calls reloadPreferences, which rebuilds the list from the running SwitchAccessService when
 * one exists and refreshes each action's preferences. Click actions read the scanner type, the
 * auto-scan state and bridge mode to decide between starting an automatic scan and selecting the
 * current option. Gamepad actions forward a mapped code to the current external app.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.api.ThirdPartyKeyEventMapper;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Peripheral;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KeyboardEventManager {

    /**
     * Arguments passed to performVolume, kept apart from the button-action codes VOLUME_UP_ACTION
     * (9) and VOLUME_DOWN_ACTION (10).
     */
    private static final int VOLUME_UP = 0;
    private static final int VOLUME_DOWN = 1;
    /**
     * Order matters: onKeyEvent stops at the first action that consumes the event, so an earlier
     * entry bound to the same code shadows a later one.
     */
    private final List<KeyboardAction> mKeyboardActions = new ArrayList<>();
    /**
     * These three are overwritten by the click runnable on each run; if
     * SwitchAccessService.getInstance() is null, the auto-scan and bridge-mode flags keep the
     * values from the previous click.
     */
    private int scanType = AUTOMATIC_SCANNING;
    private boolean isAutoscanInProgress = false;
    private boolean isInBridgeMode = false;

    /**
     * The list is first built from the optionManager passed in; reloadPreferences then rebuilds it
     * from the service's own option manager whenever SwitchAccessService.getInstance() is
     * non-null.
     */
    public KeyboardEventManager(final AccessibilityService service,
                                OptionManager optionManager,
                                final AutoScanController autoScanController) {
        setKeyBoardActions(optionManager, service);

        reloadPreferences(service);
    }

    /**
     * Replaced on every rebuild; the click runnable reads scanner settings through it when it
     * runs, not when it is created.
     */
    public PreferencesModel pModel;

    // Read from the session on every key event; while it is false all
    // key presses are ignored
    private boolean mIsKeyPressed = true;

    /**
     * Actions that can be assigned to a peripheral button
     */
    private static final int NOTHING_ACTION = 0;
    /**
     * Values stored as a peripheral's click or long-click setting; assignAction adds nothing for a
     * code without a case, including NOTHING_ACTION.
     */
    private static final int CLICK_ACTION = 1;
    private static final int LONG_CLICK_ACTION = 2;
    private static final int NEXT_ACTION = 3;
    private static final int SCROLL_FORWARD_ACTION = 4;
    private static final int SCROLL_BACKWARD_ACTION = 5;
    private static final int BACK_ACTION = 6;
    private static final int HOME_ACTION = 7;
    private static final int RECENT_APPS_ACTION = 8;
    private static final int VOLUME_UP_ACTION = 9;
    private static final int VOLUME_DOWN_ACTION = 10;
    /**
     * Codes 11 to 17 send gamepad codes to the external app instead of acting on the screen.
     */
    private static final int GAMEPAD_A = 11;
    private static final int GAMEPAD_B = 12;
    private static final int GAMEPAD_1 = 13;
    private static final int GAMEPAD_2 = 14;
    private static final int GAMEPAD_3 = 15;
    private static final int GAMEPAD_4 = 16;
    private static final int GAMEPAD_5 = 17;

    // Offsets added to the peripheral event code for long presses and gamepad buttons
    private static final int INDEX_LONG_PRESS = 9000;
    /**
     * Example: a peripheral with event 5 and a non-gamepad click action is bound at 5 for the
     * short press and 9005 for the long press; with a gamepad click action it is bound at 10005
     * and 11005.
     */
    private static final int INDEX_GAMEPAD = 10000;
    private static final int INDEX_GAMEPAD_LC = 11000;
    /**
     * Only the click setting is checked against this set, so the long-click binding of such a
     * peripheral also gets the INDEX_GAMEPAD_LC offset, whatever its own action is.
     */
    private static final Set<Integer> mValuesGamePad = new HashSet<>(
            Arrays.asList(GAMEPAD_A,GAMEPAD_B,GAMEPAD_1,GAMEPAD_2,GAMEPAD_3,GAMEPAD_4,GAMEPAD_5)
    );
   /**
    * Compared with the profile's scanner type in the click runnable.
    */
   private static final int AUTOMATIC_SCANNING = 0;

    /**
     * Returns true only when some action consumed the event; returns false when the session flag
     * is off or no action matched.
     */
    public boolean onKeyEvent(KeyEvent keyEvent,
                              ActionProcessor actionProcessor,
                              KeyboardAction.KeyboardActionListener keyboardActionListener) {

        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"KeyBoardEventManager onkeyevent");
        // The flag defaults to true when the session has no "KEYPRESSED" attribute, so dispatch is
        // enabled unless something stores false.
        mIsKeyPressed = (boolean) Session.Instance().getAttribute("KEYPRESSED", true);

        if (mIsKeyPressed)
        {
            for (KeyboardAction keyboardAction : mKeyboardActions) {
                if (keyboardAction.onKeyEvent(keyEvent, actionProcessor, keyboardActionListener)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setKeyBoardActions(final OptionManager optionManagerAction, Context context)
    {
        // Clearing first keeps a rebuild from leaving duplicate bindings next to the new ones.
        mKeyboardActions.clear();
        // Each rebuild reads the current profile through a new PreferencesModel, which the
        // runnables created below then share through pModel.
        pModel = new PreferencesModel(context);
        ArrayList<Peripheral> arrayPeripheral =
                pModel.getcurrentProfile().getPeripheralSettings().getPeripheralsList();

        for (Peripheral peripheral : arrayPeripheral){

            int buttonAction = peripheral.getClick();
            // The click setting alone decides which pair of offsets both bindings of this
            // peripheral use.
            if (mValuesGamePad.contains(buttonAction)){
                assignAction(peripheral.getClick(),optionManagerAction,INDEX_GAMEPAD + peripheral.getEvent());
                assignAction(peripheral.getLongClick(),optionManagerAction,INDEX_GAMEPAD_LC + peripheral.getEvent());
            }
            else
            {
                // Short presses use the raw event code and long presses are offset by 9000, so the
                // two presses of one button can carry different actions.
                assignAction(peripheral.getClick(),optionManagerAction,peripheral.getEvent());
                assignAction(peripheral.getLongClick(),optionManagerAction,INDEX_LONG_PRESS + peripheral.getEvent());

            }
        }
    }

    /**
     * Adds at most one KeyboardAction. The final event value is captured by the runnable, which
     * the gamepad A and B cases use to tell long presses from short ones.
     */
    private void assignAction(int action,final OptionManager optionManagerAction,final int event){

        switch (action){
            case CLICK_ACTION:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"Se va a hacer clic de mouse");
                        // Defaults to -1 when unset; this value only affects logging and does not
                        // change which branch runs.
                        int mScanbyNow = (int) Session.Instance().getAttribute("scan_by_app_now", -1);
                        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"scanbynow:" + mScanbyNow);
                        if ((mScanbyNow==1) || (mScanbyNow==4))
                            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"Haciendo clic...");

                        // The scanner type is read again on every click, so a profile change
                        // reaches this runnable after the next rebuild without recreating it.
                        scanType = pModel.getcurrentProfile().getScannerComponent().getScannerType();
                        if (SwitchAccessService.getInstance() != null ) {
                            isAutoscanInProgress = SwitchAccessService.getAutoScanInstance().isAutoscanInProgress();
                            isInBridgeMode = SwitchAccessService.getInstance().isBridgeMode();
                        }
                        // Bridge mode is checked first and always selects. Otherwise, with
                        // automatic scanning configured, no scan running and a controller present,
                        // the press starts a scan; any other case selects. Example: scanner type 0
                        // with no scan running, so the first press starts the scan; a press while
                        // scanning selects.
                        if (isInBridgeMode){
                            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"KeyboardManager isInbridgeMode");
                            optionManagerAction.selectOption(OptionManager.OPTION_SELECT);
                        }
                        else if (scanType == AUTOMATIC_SCANNING && !isAutoscanInProgress && SwitchAccessService.getAutoScanInstance() != null ) {
                            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"KeyboardManager automaticscan");
                            // The repeat count comes from the profile at click time and is set
                            // before the controller is activated.
                            SwitchAccessService.getAutoScanInstance().setLoopNumber(pModel.getcurrentProfile().getScannerComponent().getNumberRepeat());
                            SwitchAccessService.getAutoScanInstance().autoScanActivated(false);
                        }
                        else{
                            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"KeyboardManager else");
                            optionManagerAction.selectOption(OptionManager.OPTION_SELECT);
                        }
                    }
                }));
                break;
            case VOLUME_DOWN_ACTION:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        // Passes VOLUME_DOWN (1), not the action code 10.
                        optionManagerAction.performVolume(VOLUME_DOWN);
                    }
                }));
                break;
            case VOLUME_UP_ACTION:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        // Passes VOLUME_UP (0), not the action code 9.
                        optionManagerAction.performVolume(VOLUME_UP);
                    }
                }));
                break;
            case RECENT_APPS_ACTION:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        // Forwards the press directly to the option manager, without the scanning
                        // checks used for clicks.
                        optionManagerAction.performRecentAction();
                    }
                }));
                break;
            case HOME_ACTION:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        optionManagerAction.performHomeAction();
                    }
                }));
                break;
            case BACK_ACTION:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        optionManagerAction.performBackAction();
                    }
                }));
                break;
            case SCROLL_FORWARD_ACTION:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"SCROLL_FORWARD_ACTION");
                        // Uses the standard accessibility scroll action id, so the option manager
                        // receives a ready node action.
                        optionManagerAction.performScrollAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                    }
                }));
                break;
            case SCROLL_BACKWARD_ACTION:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"SCROLL_BACKWARD_ACTION");
                        // Same as forward scrolling, with ACTION_SCROLL_BACKWARD as the node
                        // action.
                        optionManagerAction.performScrollAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                    }
                }));
                break;
            case NEXT_ACTION:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        // Moves the selection to the next option instead of selecting, so one
                        // switch steps and another can select.
                        optionManagerAction.selectOption(OptionManager.OPTION_NEXT);
                    }
                }));
                break;
            case LONG_CLICK_ACTION:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        // The long-click action performs a long click on the current option.
                        optionManagerAction.performLongClick();
                    }
                }));
                break;
            // Example: peripheral event 5 bound as a long press gives 11005, which is above 11000,
            // so GAMEPAD_A_LONG_CLICK is sent; the short press at 10005 sends GAMEPAD_A.
            case GAMEPAD_A:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        // Long presses of gamepad buttons carry an event above the long-click offset
                        if (event>INDEX_GAMEPAD_LC)
                            SwitchAccessService.getThirdPartyKeyEventMapper().sendEvent(SwitchAccessService.getInstance(),
                                    SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_A_LONG_CLICK);
                        else

                        SwitchAccessService.getThirdPartyKeyEventMapper().sendEvent(SwitchAccessService.getInstance(),
                                SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_A);
                    }
                }));
                break;
            case GAMEPAD_B:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        // Same split as gamepad A: codes above INDEX_GAMEPAD_LC send the
                        // long-click variant.
                        if (event>INDEX_GAMEPAD_LC)
                            SwitchAccessService.getThirdPartyKeyEventMapper().sendEvent(SwitchAccessService.getInstance(),
                                    SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_B_LONG_CLICK);
                        else

                        SwitchAccessService.getThirdPartyKeyEventMapper().sendEvent(SwitchAccessService.getInstance(),
                                SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_B);
                    }
                }));
                break;
            // Gamepad buttons 1 to 5 do not check the event, so their short and long bindings send
            // the same code.
            case GAMEPAD_1:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        SwitchAccessService.getThirdPartyKeyEventMapper().sendEvent(SwitchAccessService.getInstance(),
                                SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_1);
                    }
                }));
                break;
            case GAMEPAD_2:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        SwitchAccessService.getThirdPartyKeyEventMapper().sendEvent(SwitchAccessService.getInstance(),
                                SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_2);
                    }
                }));
                break;
            case GAMEPAD_3:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        SwitchAccessService.getThirdPartyKeyEventMapper().sendEvent(SwitchAccessService.getInstance(),
                                SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_3);
                    }
                }));
                break;
            case GAMEPAD_4:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        SwitchAccessService.getThirdPartyKeyEventMapper().sendEvent(SwitchAccessService.getInstance(),
                                SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_4);
                    }
                }));
                break;
            case GAMEPAD_5:
                mKeyboardActions.add(new KeyboardAction(event, new Runnable() {
                    @Override
                    public void run() {
                        SwitchAccessService.getThirdPartyKeyEventMapper().sendEvent(SwitchAccessService.getInstance(),
                                SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_5);
                    }
                }));
                break;
        }

    }

    /**
     * Can be called again after settings change; the context is used only for refreshing each
     * action, while the rebuild uses the service instance.
     */
    public void reloadPreferences(Context context) {

        if (SwitchAccessService.getInstance() != null)
            setKeyBoardActions(SwitchAccessService.getInstance().getOptionManager(), SwitchAccessService.getInstance());

        // Runs after any rebuild, so each action, new or kept, refreshes its preferences from the
        // given context.
        for (KeyboardAction keyboardAction : mKeyboardActions) {
            keyboardAction.refreshPreferences(context);

        }
    }
}
