/*
 * Builds a connected SwitchAccessService for Robolectric tests and drives it as the system would.
 * connect() stores a one-profile configuration and starts the service. node(), clickable(),
 * parent() and window() assemble an accessibility tree, which setScreen() installs as the only
 * window before sending a content-changed event. Key presses go through down() and up(), which
 * stamp events from a shared static clock, so hold lengths come from event times; idle() advances
 * the main looper so the service's delayed work runs. highlight() and highlightedRect() read back
 * what the service's overlay draws.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Peripheral;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PeripheralSettings;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScannerComponent;

import static org.robolectric.Shadows.shadowOf;

/**
 * The profile, screen and presses the scanning tests share. Peripheral actions as the
 * configurator stores them: 0 nothing, 1 click, 2 long click, 3 next, 4/5 scroll forward/back,
 * 6 back, 7 home, 8 recents, 9/10 volume up/down, 11 gamepad A.
 */
final class ScanningSupport {

    /**
     * SELECT is the only key given a second action in connect() (2, long click); every other key
     * has 0 there.
     */
    static final int KEY_SELECT = KeyEvent.KEYCODE_SPACE;   // click, long click on a hold
    static final int KEY_NEXT = KeyEvent.KEYCODE_ENTER;
    static final int KEY_BACK = KeyEvent.KEYCODE_F1;
    static final int KEY_HOME = KeyEvent.KEYCODE_F2;
    static final int KEY_RECENTS = KeyEvent.KEYCODE_F3;
    static final int KEY_VOLUME_UP = KeyEvent.KEYCODE_F4;
    static final int KEY_VOLUME_DOWN = KeyEvent.KEYCODE_F5;
    static final int KEY_SCROLL_FORWARD = KeyEvent.KEYCODE_F6;
    static final int KEY_SCROLL_BACKWARD = KeyEvent.KEYCODE_F7;

    /**
     * Passed into the scanner component; the tests compare the drawn paint colour against COLOUR.
     */
    static final String COLOUR = "#00FF00";
    static final int THICK = 2;
    /**
     * Profile times in seconds. press() holds 300 ms, which lies between the 0.2 s (200 ms)
     * minimum and the 2 s long click; LONG_CLICK_MS is LONG_CLICK_S in milliseconds, for idling
     * the looper.
     */
    static final double MINIMUM_CLICK_S = 0.2;
    static final double LONG_CLICK_S = 2;
    static final long LONG_CLICK_MS = 2000;

    /**
     * Event time of the next key press; it only moves forward. A press from 1000 held 300 ms
     * releases at 1300, and up() moves the clock to 1400, so presses never overlap. It is separate
     * from the looper clock that idle() advances.
     */
    private static long sClock = 1000;

    private ScanningSupport() {
    }

    /**
     * The service as the system starts it, with component scanning switched on as the configurator
     * does, on profile "General": jump time 1 s, 2 loops.
     */
    static SwitchAccessService connect(int scannerType) {
        // Robolectric keeps the app's statics: drop what earlier tests left in the session and queue
        ApiSupport.resetStatics();
        // Each row is keycode, action, second action; the list index becomes the peripheral's
        // position, so positions run 0 to 8 in row order.
        ArrayList<Peripheral> peripherals = new ArrayList<>();
        int[][] keys = {{KEY_SELECT, 1, 2}, {KEY_NEXT, 3, 0}, {KEY_BACK, 6, 0}, {KEY_HOME, 7, 0},
                {KEY_RECENTS, 8, 0}, {KEY_VOLUME_UP, 9, 0}, {KEY_VOLUME_DOWN, 10, 0},
                {KEY_SCROLL_FORWARD, 4, 0}, {KEY_SCROLL_BACKWARD, 5, 0}};
        for (int[] key : keys) {
            peripherals.add(new Peripheral("key" + key[0], key[0], key[1], key[2], peripherals.size(), 3));
        }
        ProfileAMiAlcance profile = new ProfileAMiAlcance("id", "General", 0,
                new ScannerComponent(scannerType, 1, 1, 2, THICK, COLOUR),
                new PeripheralSettings(MINIMUM_CLICK_S, LONG_CLICK_S, false, peripherals));
        PreferencesModel model = new PreferencesModel(RuntimeEnvironment.getApplication());
        model.setProfileList(Collections.singletonList(profile));
        // All preferences are written before the service is created and connected below, so it
        // starts on this profile with scanning enabled.
        model.setIntParam("profileselectedpos", 0);
        model.setBooleanParam("pref_key_auto_scan_enabled", true);
        Session.setAttribute("scan_by_app_now", 0);
        SwitchAccessService service = Robolectric.setupService(SwitchAccessService.class);
        // setupService creates the service, but the system's onServiceConnected callback has to be
        // made by hand.
        service.onServiceConnected();
        return service;
    }

    /**
     * Screen coordinates are left, top, right, bottom; the node is visible but not clickable, like
     * the roots of the test screens.
     */
    static AccessibilityNodeInfo node(int left, int top, int right, int bottom) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setBoundsInScreen(new Rect(left, top, right, bottom));
        node.setVisibleToUser(true);
        return node;
    }

    static AccessibilityNodeInfo clickable(int left, int top, int right, int bottom) {
        AccessibilityNodeInfo node = node(left, top, right, bottom);
        node.setClickable(true);
        return node;
    }

    /**
     * Attaches the children through the shadow and returns the parent, so screens can be written
     * as nested calls.
     */
    static AccessibilityNodeInfo parent(AccessibilityNodeInfo parent, AccessibilityNodeInfo... children) {
        for (AccessibilityNodeInfo child : children) {
            shadowOf(parent).addChild(child);
        }
        return parent;
    }

    static AccessibilityWindowInfo window(AccessibilityNodeInfo root, int type) {
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setRoot(root);
        shadowOf(window).setType(type);
        return window;
    }

    /** Puts the root's window on screen and tells the service, as the system would. */
    static void setScreen(SwitchAccessService service, AccessibilityNodeInfo root) {
        List<AccessibilityWindowInfo> windows = new ArrayList<>();
        windows.add(window(root, AccessibilityWindowInfo.TYPE_APPLICATION));
        // Replaces whatever windows the service saw before with this single application window.
        shadowOf(service).setWindows(windows);
        screenChanged(service);
    }

    /**
     * The service rebuilds its list only after 500 ms pass without another such event, as the
     * screen-change test checks, so callers idle before pressing keys.
     */
    static void screenChanged(SwitchAccessService service) {
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
    }

    static void idle(long millis) {
        // Runs every main-looper task due within the next millis; the screen-settling wait,
        // auto-scan jumps and long click all fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean down(SwitchAccessService service, int keyCode) {
        // sClock is not advanced here, so the matching up() shares this down time.
        return service.onKeyEvent(new KeyEvent(sClock, sClock, KeyEvent.ACTION_DOWN, keyCode, 0));
    }

    /** Key-up of a key pressed heldMs before, as the event times tell. */
    static boolean up(SwitchAccessService service, int keyCode, long heldMs) {
        boolean consumed = service.onKeyEvent(
                new KeyEvent(sClock, sClock + heldMs, KeyEvent.ACTION_UP, keyCode, 0));
        sClock += heldMs + 100;
        return consumed;
    }

    static void press(SwitchAccessService service, int keyCode) {
        down(service, keyCode);
        up(service, keyCode, 300);
    }

    /** The rectangle the overlay draws, or null when it draws none. */
    static ShadowCanvas.RectPaintHistoryEvent highlight(SwitchAccessService service) {
        ShadowWindowManagerImpl windowManager =
                Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The overlay is taken to be the most recently added view; with none added, nothing is
        // highlighted.
        List<View> views = windowManager.getViews();
        if (views.isEmpty()) {
            return null;
        }
        // A fresh canvas records only this frame. The extracted shadow is a ShadowLegacyCanvas
        // only under the legacy graphics mode that the test class declares.
        Canvas canvas = new Canvas();
        views.get(views.size() - 1).draw(canvas);
        ShadowLegacyCanvas shadowCanvas = Shadow.extract(canvas);
        return shadowCanvas.getRectPaintHistoryCount() == 0 ? null : shadowCanvas.getLastDrawnRect();
    }

    static Rect highlightedRect(SwitchAccessService service) {
        ShadowCanvas.RectPaintHistoryEvent drawn = highlight(service);
        // Float edges are truncated to ints so the result compares with node bounds through
        // Rect.equals.
        return drawn == null ? null : new Rect((int) drawn.left, (int) drawn.top,
                (int) drawn.right, (int) drawn.bottom);
    }
}
