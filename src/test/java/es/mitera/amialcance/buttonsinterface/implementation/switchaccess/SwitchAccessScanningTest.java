/*
 * Checks the connected service end to end. Each test builds a screen with ScanningSupport, sends
 * key events or advances the looper, then reads the highlight the overlay draws and the actions
 * recorded on node and service shadows. Covered are manual stepping and clicking, the minimum
 * press time, reading order across windows, automatic scanning with its loops, long click on a
 * hold, global, volume and scroll keys, and the wait before a changed screen is rescanned.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScannerComponent;

import static es.mitera.amialcance.buttonsinterface.implementation.switchaccess.ScanningSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connected service scans a screen of clickable nodes driven by real key events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SwitchAccessScanningTest {

    /**
     * Three 100 px squares: first at the top left, second to its right, third below first, so
     * reading order is first, second, third.
     */
    private final AccessibilityNodeInfo first = clickable(0, 0, 100, 100);
    private final AccessibilityNodeInfo second = clickable(100, 0, 200, 100);
    private final AccessibilityNodeInfo third = clickable(0, 100, 100, 200);

    private SwitchAccessService showThreeButtons(int scannerType) {
        SwitchAccessService service = connect(scannerType);
        setScreen(service, parent(node(0, 0, 480, 800), first, second, third));
        // The 500 ms idle lets the screen settle, so the item list is built before any key
        // arrives; nothing is highlighted yet.
        idle(500);
        return service;
    }

    private static Rect bounds(AccessibilityNodeInfo node) {
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        return rect;
    }

    @Test
    public void nextMovesTheHighlightAndClickClicksTheHighlightedNode() {
        SwitchAccessService service = showThreeButtons(ScannerComponent.MANUAL_SCANNING);
        assertNull(highlightedRect(service));

        // With nothing highlighted, CLICK highlights the first item
        press(service, KEY_SELECT);
        ShadowCanvas.RectPaintHistoryEvent drawn = highlight(service);
        assertEquals(bounds(first), highlightedRect(service));
        assertEquals(Color.parseColor(COLOUR), drawn.paint.getColor());
        // The stroke is checked in pixels, scaled by the display density.
        assertEquals(8 * service.getResources().getDisplayMetrics().density,
                drawn.paint.getStrokeWidth(), 0.01);
        // Highlighting through SELECT performs no action on the node.
        assertTrue(shadowOf(first).getPerformedActions().isEmpty());

        press(service, KEY_NEXT);
        assertEquals(bounds(second), highlightedRect(service));
        press(service, KEY_SELECT);
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
                shadowOf(second).getPerformedActions());
        assertTrue(shadowOf(first).getPerformedActions().isEmpty());

        press(service, KEY_NEXT);
        assertEquals(bounds(third), highlightedRect(service));
        // After the last item, NEXT wraps back to the first.
        press(service, KEY_NEXT);
        assertEquals(bounds(first), highlightedRect(service));
    }

    @Test
    public void pressesShorterThanTheProfilesMinimumClickTimeAreIgnored() {
        SwitchAccessService service = showThreeButtons(ScannerComponent.MANUAL_SCANNING);
        // NEXT from no highlight puts it on first; the two short presses below must leave that
        // unchanged.
        press(service, KEY_NEXT);

        down(service, KEY_NEXT);
        // 199 ms is one short of the profile's 0.2 s minimum (200 ms), so neither press counts: no
        // move to second and no click.
        up(service, KEY_NEXT, 199);
        down(service, KEY_SELECT);
        up(service, KEY_SELECT, 199);
        assertEquals(bounds(first), highlightedRect(service));
        assertTrue(shadowOf(first).getPerformedActions().isEmpty());
    }

    @Test
    public void itemsOfAllWindowsButTheOwnOverlayAreScannedInReadingOrder() {
        SwitchAccessService service = connect(ScannerComponent.MANUAL_SCANNING);
        // A row whose items differ in height, listed right to left
        AccessibilityNodeInfo app = parent(node(0, 100, 480, 800),
                clickable(300, 110, 400, 200), clickable(200, 100, 300, 180),
                clickable(0, 120, 100, 160), clickable(0, 200, 100, 300));
        // Window roots are plain nodes, so only the clickable children can appear in the scan
        // order.
        AccessibilityNodeInfo statusBar = parent(node(0, 0, 480, 100), clickable(400, 0, 480, 100));
        AccessibilityNodeInfo overlay = parent(node(0, 0, 480, 800), clickable(0, 0, 480, 800));
        // The service's own overlay is recognised by its package name; the overlay from another
        // package stays in the scan.
        overlay.setPackageName(service.getPackageName());
        AccessibilityNodeInfo otherOverlay = parent(node(0, 700, 480, 800), clickable(0, 700, 480, 800));
        otherOverlay.setPackageName("com.crea_si.eviacam.service");
        shadowOf(service).setWindows(Arrays.asList(window(app, AccessibilityWindowInfo.TYPE_APPLICATION),
                window(overlay, AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY),
                window(otherOverlay, AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY),
                window(statusBar, AccessibilityWindowInfo.TYPE_SYSTEM)));
        screenChanged(service);
        idle(500);

        List<Rect> order = new ArrayList<>();
        // The first press highlights the first item and each later press steps on, giving six
        // highlights for six items.
        for (int i = 0; i < 6; i++) {
            press(service, KEY_NEXT);
            order.add(highlightedRect(service));
        }
        // The status bar item comes first at top 0, though its window is listed last. Next come
        // the three items near top 100, ordered by left edge although their tops are 120, 100 and
        // 110. Then the item at top 200, then the other overlay's item at 700. The own overlay's
        // full-screen item, which would lead at top 0, is absent.
        assertEquals(Arrays.asList(new Rect(400, 0, 480, 100),
                new Rect(0, 120, 100, 160), new Rect(200, 100, 300, 180), new Rect(300, 110, 400, 200),
                new Rect(0, 200, 100, 300), new Rect(0, 700, 480, 800)), order);
    }

    @Test
    public void automaticScanningMovesByItselfAndStopsAfterItsLoops() {
        SwitchAccessService service = showThreeButtons(ScannerComponent.AUTOMATIC_SCANNING);

        // A CLICK starts the scan when none is running; it moves every second (checked halfway)
        press(service, KEY_SELECT);
        assertTrue(SwitchAccessService.getAutoScanInstance().isAutoscanInProgress());
        assertEquals(bounds(first), highlightedRect(service));
        assertTrue(shadowOf(first).getPerformedActions().isEmpty());
        // Counting from the first highlight, each check falls halfway between jumps: 1.5, 2.5,
        // 3.5, 4.5 and 5.5 s.
        idle(1500);
        assertEquals(bounds(second), highlightedRect(service));

        // While it runs, a CLICK clicks the highlighted item
        press(service, KEY_SELECT);
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
                shadowOf(second).getPerformedActions());

        // Then the second and last loop, and it stops
        AccessibilityNodeInfo[] expected = {third, first, second, third};
        for (AccessibilityNodeInfo node : expected) {
            idle(1000);
            assertEquals(bounds(node), highlightedRect(service));
        }
        // The scan is still running on the sixth highlight; the next jump ends it and clears the
        // highlight instead of moving on.
        assertTrue(SwitchAccessService.getAutoScanInstance().isAutoscanInProgress());
        idle(1000);
        assertFalse(SwitchAccessService.getAutoScanInstance().isAutoscanInProgress());
        assertNull(highlightedRect(service));
        // Five more seconds show the scan does not restart by itself.
        idle(5000);
        assertNull(highlightedRect(service));
    }

    @Test
    public void holdingTheKeyLongClicksOnceWhenTheLongClickTimeIsReached() {
        SwitchAccessService service = showThreeButtons(ScannerComponent.MANUAL_SCANNING);
        press(service, KEY_NEXT);

        // The down is consumed at once; from here the long click follows the looper clock, not the
        // key-up.
        assertTrue(down(service, KEY_SELECT));
        // At 1900 ms of the 2000 ms hold no action has run; the last 100 ms fires
        // ACTION_LONG_CLICK exactly once.
        idle(LONG_CLICK_MS - 100);
        assertTrue(shadowOf(first).getPerformedActions().isEmpty());
        idle(100);
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_LONG_CLICK),
                shadowOf(first).getPerformedActions());

        // The real key-up that follows does nothing more
        up(service, KEY_SELECT, LONG_CLICK_MS + 500);
        idle(LONG_CLICK_MS);
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_LONG_CLICK),
                shadowOf(first).getPerformedActions());

        // and the next short press clicks again
        press(service, KEY_SELECT);
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_LONG_CLICK, AccessibilityNodeInfo.ACTION_CLICK),
                shadowOf(first).getPerformedActions());
    }

    @Test
    public void otherKeysPerformGlobalVolumeAndScrollActions() {
        SwitchAccessService service = connect(ScannerComponent.MANUAL_SCANNING);
        AccessibilityNodeInfo item = clickable(0, 0, 100, 100);
        AccessibilityNodeInfo list = parent(node(0, 0, 480, 400), item);
        list.setScrollable(true);
        setScreen(service, parent(node(0, 0, 480, 800), list));
        idle(500);

        // Each key maps to one global action, recorded in press order.
        press(service, KEY_BACK);
        press(service, KEY_HOME);
        press(service, KEY_RECENTS);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(service).getGlobalActionsPerformed());

        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The music stream moves one step per press: 5 to 6, then down twice to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        press(service, KEY_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(service, KEY_VOLUME_DOWN);
        press(service, KEY_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Nothing highlighted: nothing to scroll
        press(service, KEY_SCROLL_FORWARD);
        assertTrue(shadowOf(list).getPerformedActions().isEmpty());

        // The list comes first in reading order, the item inside it second
        press(service, KEY_NEXT);
        press(service, KEY_NEXT);
        assertEquals(bounds(item), highlightedRect(service));
        // Both scroll keys act on the scrollable list that holds the highlighted item, not on the
        // item itself.
        press(service, KEY_SCROLL_FORWARD);
        press(service, KEY_SCROLL_BACKWARD);
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD,
                AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD), shadowOf(list).getPerformedActions());
        assertTrue(shadowOf(item).getPerformedActions().isEmpty());
    }

    @Test
    public void aScreenChangeRebuildsTheListOnceTheScreenIsStill() {
        SwitchAccessService service = showThreeButtons(ScannerComponent.MANUAL_SCANNING);
        press(service, KEY_NEXT);
        press(service, KEY_NEXT);

        // Same screen built again: the highlight stays
        screenChanged(service);
        idle(500);
        assertEquals(bounds(second), highlightedRect(service));

        AccessibilityNodeInfo newButton = clickable(0, 300, 200, 400);
        // The new screen's event arrives now and a second one 400 ms later. The wait restarts at
        // the second event, so at 800 ms the old highlight still shows. Only at 900 ms, 500 ms
        // after the last event, is the list rebuilt and the highlight cleared.
        setScreen(service, parent(node(0, 0, 480, 800), newButton));
        idle(400);
        screenChanged(service);
        idle(400);
        // Still changing: the old list is kept
        assertEquals(bounds(second), highlightedRect(service));
        idle(100);
        assertNull(highlightedRect(service));

        // The rebuilt list holds only newButton, so NEXT highlights it and a further NEXT wraps
        // back to it.
        press(service, KEY_NEXT);
        assertEquals(bounds(newButton), highlightedRect(service));
        press(service, KEY_SELECT);
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
                shadowOf(newButton).getPerformedActions());
        press(service, KEY_NEXT);
        assertEquals(bounds(newButton), highlightedRect(service));
    }
}
