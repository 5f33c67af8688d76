package es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils;

import android.accessibilityservice.GestureDescription;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.view.ViewConfiguration;

/**
 * Utilities for supporting gestures.
 */
@TargetApi(Build.VERSION_CODES.N)
public class GestureUtils {

    /**
     * Returns a one-stroke tap at the given screen point. GestureDescription exists only from API
     * 24 (N), so callers must not reach this on older devices.
     */
    public static GestureDescription createTap(
            Context context,
            int one_finger_x,
            int one_finger_y) {
        Path p = new Path();
        p.moveTo(one_finger_x, one_finger_y);

        // A tap is built from a very short stroke - no movement, just a single point, starting
        // at t=0 and lasting ViewConfiguration.getTapTimeout().
        return createGestureDescription(
                new GestureDescription.StrokeDescription(p, 0, ViewConfiguration.getTapTimeout()));
    }

    /**
     * Straight line from (x1,y1) to (x2,y2), starting at once. The 500 ms duration is fixed, so
     * speed grows with distance: 1000 px gives 2 px/ms.
     */
    public static GestureDescription createSwipe(
            int one_finger_x1,
            int one_finger_y1,
            int one_finger_x2,
            int one_finger_y2) {
        Path p = new Path();
        p.moveTo(one_finger_x1, one_finger_y1);
        p.lineTo(one_finger_x2, one_finger_y2);

        // A swipe is built from a stroke longer than the ViewConfiguration.getTapTimeout().
        return createGestureDescription(
                new GestureDescription.StrokeDescription(p, 0, 500));
    }

    /**
     * All strokes share one description and start relative to the same dispatch time. The builder
     * rejects more strokes, or a longer duration, than GestureDescription allows.
     */
    private static GestureDescription createGestureDescription(
            GestureDescription.StrokeDescription... strokes) {
        GestureDescription.Builder builder = new GestureDescription.Builder();
        for (GestureDescription.StrokeDescription stroke : strokes) {
            builder.addStroke(stroke);
        }
        return builder.build();
    }
}
