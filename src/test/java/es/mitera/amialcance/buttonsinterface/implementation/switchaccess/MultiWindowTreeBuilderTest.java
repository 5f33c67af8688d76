package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.content.Context;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static es.mitera.amialcance.buttonsinterface.implementation.switchaccess.ScanningSupport.*;
import static org.junit.Assert.assertEquals;

/**
 * Which nodes make the scan tree, and in which order.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiWindowTreeBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MultiWindowTreeBuilder builder = new MultiWindowTreeBuilder(context,
            new LinearScanTreeBuilder(), new RowColumnTreeBuilder(),
            new TalkBackOrderNDegreeTreeBuilder(context));

    private List<Rect> scanOrder(AccessibilityWindowInfo... windows) {
        List<Rect> order = new ArrayList<>();
        for (OptionScanActionNode item : builder.buildTreeFromWindowList(Arrays.asList(windows), context)
                .getActionNodes()) {
            order.add(item.getBounds());
        }
        return order;
    }

    @Test
    public void onlyVisibleClickableLongClickableOrScrollableNodesAreScanned() {
        AccessibilityNodeInfo hidden = clickable(0, 0, 50, 50);
        hidden.setVisibleToUser(false);
        AccessibilityNodeInfo longClickable = node(0, 100, 50, 150);
        longClickable.setLongClickable(true);
        AccessibilityNodeInfo scrollable = node(0, 200, 480, 300);
        scrollable.setScrollable(true);
        AccessibilityNodeInfo root = parent(node(0, 0, 480, 800),
                hidden,
                clickable(0, 60, 0, 90),                                  // no area
                parent(node(0, 400, 480, 500), clickable(10, 410, 50, 450)), // inside a plain layout
                longClickable, scrollable);

        assertEquals(Arrays.asList(new Rect(0, 100, 50, 150), new Rect(0, 200, 480, 300),
                new Rect(10, 410, 50, 450)),
                scanOrder(window(root, AccessibilityWindowInfo.TYPE_APPLICATION)));
    }

    @Test
    public void itemsOfAllWindowsButTheOwnOverlayComeInReadingOrder() {
        // A row whose items differ in height, listed right to left
        AccessibilityNodeInfo app = parent(node(0, 100, 480, 800),
                clickable(300, 110, 400, 200), clickable(200, 100, 300, 180),
                clickable(0, 120, 100, 160), clickable(0, 200, 100, 300));
        AccessibilityNodeInfo statusBar = parent(node(0, 0, 480, 100), clickable(400, 0, 480, 100));
        AccessibilityNodeInfo overlay = parent(node(0, 0, 480, 800), clickable(0, 0, 480, 800));
        overlay.setPackageName(context.getPackageName());
        AccessibilityNodeInfo otherOverlay = parent(node(0, 700, 480, 800), clickable(0, 700, 480, 800));
        otherOverlay.setPackageName("com.crea_si.eviacam.service");

        assertEquals(Arrays.asList(new Rect(400, 0, 480, 100),
                new Rect(0, 120, 100, 160), new Rect(200, 100, 300, 180), new Rect(300, 110, 400, 200),
                new Rect(0, 200, 100, 300), new Rect(0, 700, 480, 800)),
                scanOrder(window(app, AccessibilityWindowInfo.TYPE_APPLICATION),
                        window(overlay, AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY),
                        window(otherOverlay, AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY),
                        window(statusBar, AccessibilityWindowInfo.TYPE_SYSTEM)));
    }
}
