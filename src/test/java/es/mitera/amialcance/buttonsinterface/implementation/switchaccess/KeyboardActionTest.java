package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScannerComponent;

import static es.mitera.amialcance.buttonsinterface.implementation.switchaccess.ScanningSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Press-timing rules: which registered event code a press runs, by key and by how long it was
 * held (profile: minimum click 0.2 s, long click 2 s).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardActionTest {

    private static final int KEY = KeyEvent.KEYCODE_SPACE;
    private static final int PAD_KEY = KeyEvent.KEYCODE_BUTTON_A;

    private final List<String> ran = new ArrayList<>();
    private final List<Integer> told = new ArrayList<>();
    private final ActionProcessor processor = new ActionProcessor(null);
    private final List<KeyboardAction> actions = new ArrayList<>();

    @Before
    public void setUp() {
        storeProfile(ScannerComponent.MANUAL_SCANNING);
        // No running service: no key timer, the event times alone decide
        ReflectionHelpers.setStaticField(SwitchAccessService.class, "sInstance", null);
        register("short", KEY);
        register("long", KEY + 9000);
        register("pad", PAD_KEY + 10000);
        register("pad long", PAD_KEY + 11000);
    }

    private void register(final String name, int eventCode) {
        KeyboardAction action = new KeyboardAction(eventCode, new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        });
        action.refreshPreferences(RuntimeEnvironment.getApplication());
        actions.add(action);
    }

    /** As KeyboardEventManager does: the first action taking the event wins. */
    private boolean send(int action, int keyCode, long heldMs) {
        KeyEvent event = new KeyEvent(1000, 1000 + heldMs, action, keyCode, 0);
        for (KeyboardAction keyboardAction : actions) {
            if (keyboardAction.onKeyEvent(event, processor, told::add)) {
                return true;
            }
        }
        return false;
    }

    private List<String> release(int keyCode, long heldMs) {
        ran.clear();
        assertTrue(send(KeyEvent.ACTION_UP, keyCode, heldMs));
        return new ArrayList<>(ran);
    }

    @Test
    public void theHoldTimePicksTheShortOrTheLongAction() {
        assertEquals(Collections.singletonList("short"), release(KEY, 200));
        assertEquals(Collections.singletonList("short"), release(KEY, 1999));
        assertEquals(Collections.singletonList("long"), release(KEY, 2000));
        assertEquals(Collections.singletonList("pad"), release(PAD_KEY, 500));
        assertEquals(Collections.singletonList("pad long"), release(PAD_KEY, 3000));
        assertEquals(Arrays.asList(KEY, KEY, KEY + 9000, PAD_KEY + 10000, PAD_KEY + 11000), told);
    }

    @Test
    public void pressesShorterThanTheMinimumClickTimeAreIgnored() {
        assertEquals(Collections.emptyList(), release(KEY, 199));
        assertEquals(Collections.emptyList(), release(PAD_KEY, 0));
        assertTrue(told.isEmpty());
    }

    @Test
    public void keyDownsAreTakenWithoutActingAndOtherKeysAreLeft() {
        assertTrue(send(KeyEvent.ACTION_DOWN, KEY, 0));
        assertTrue(send(KeyEvent.ACTION_DOWN, PAD_KEY, 0));
        assertFalse(send(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0));
        assertFalse(send(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 500));
        assertTrue(ran.isEmpty());
    }
}
