/*
 * One full-screen window holding a HighlightView is added to or removed from the WindowManager by
 * show and hide. mIsVisible guards these calls, so repeating either call does nothing. highlight
 * reads the current profile on each call, so a colour or width change applies at the next
 * highlight. The view then redraws through invalidate and onDraw.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScannerComponent;

/**
 * Full-screen accessibility overlay window that takes no touches and draws the highlight
 * rectangle in the current profile's rectangle colour and width.
 */
public class SimpleOverlay {

    // Profile rectangle widths and their strokes in dp
    private static final int WIDTH_THIN = 0;
    /**
     * Rectangle width 0 maps to 2 dp, 2 maps to 8 dp, and any other value, including 1, falls to 4
     * dp.
     */
    private static final int WIDTH_THICK = 2;
    private static final int THIN_DP = 2;
    private static final int MEDIUM_DP = 4;
    private static final int THICK_DP = 8;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final HighlightView mView;
    /**
     * True while the view is attached, so the window is added at most once and never removed when
     * it is not attached.
     */
    private boolean mIsVisible = false;

    public SimpleOverlay(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mView = new HighlightView(context);

        // The window covers the whole screen as an accessibility overlay. Being not focusable and
        // not touchable, it lets keys and touches reach the windows below. The layout flags let it
        // extend over the system bars, so its origin can match the screen's.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // Anchors the window at the screen's top-left, the origin that onDraw's offset is measured
        // from.
        mParams.gravity = Gravity.TOP | Gravity.START;
    }

    public void show() {
        if (!mIsVisible) {
            mWindowManager.addView(mView, mParams);
            mIsVisible = true;
        }
    }

    public void hide() {
        if (mIsVisible) {
            mWindowManager.removeView(mView);
            mIsVisible = false;
        }
    }

    /**
     * Draws the highlight around the given screen rectangle, showing the overlay if needed.
     */
    public void highlight(Rect boundsInScreen) {
        // Read fresh on every call. A colour string that Color.parseColor cannot read throws
        // IllegalArgumentException here, before anything is drawn.
        ScannerComponent scanner = new PreferencesModel(mContext).getcurrentProfile()
                .getScannerComponent();
        int widthDp = MEDIUM_DP;
        if (scanner.getRectagleWidth() == WIDTH_THIN) {
            widthDp = THIN_DP;
        } else if (scanner.getRectagleWidth() == WIDTH_THICK) {
            widthDp = THICK_DP;
        }
        // applyDimension turns dp into pixels by the display density; for example, 4 dp at density
        // 2.0 gives an 8 px stroke.
        mView.setHighlight(boundsInScreen, Color.parseColor(scanner.getRectangleColour()),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
                        mContext.getResources().getDisplayMetrics()));
        // Called after the view is updated, so the first highlight also attaches the window.
        show();
    }

    public void clearHighlight() {
        // Null bounds make onDraw draw nothing, while the window stays attached.
        mView.setHighlight(null, 0, 0);
    }

    private static class HighlightView extends View {

        private final Paint mPaint = new Paint();
        private Rect mBoundsInScreen;

        HighlightView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            // Keeps the overlay and its children out of the accessibility tree, so they are not
            // collected as scan items.
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }

        void setHighlight(Rect boundsInScreen, int colour, float strokeWidth) {
            mBoundsInScreen = boundsInScreen;
            mPaint.setColor(colour);
            mPaint.setStrokeWidth(strokeWidth);
            // Schedules onDraw, which picks up the new bounds and paint.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBoundsInScreen == null) {
                return;
            }
            // Screen coordinates into this view's own
            int[] location = new int[2];
            // Turns screen coordinates into view coordinates: with the view at (0, 63) on screen,
            // a highlight at top 200 is drawn at top 137.
            getLocationOnScreen(location);
            Rect bounds = new Rect(mBoundsInScreen);
            bounds.offset(-location[0], -location[1]);
            canvas.drawRect(bounds, mPaint);
        }
    }
}
