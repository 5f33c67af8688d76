/*
 * Static helpers for the switch-access tests, built on ApiSupport's app() and settle(). They open
 * EditAutomatActivity on the first-run profile and click a row of its list. They read and write
 * automatisms through PreferencesModel, read the real display size, and look for an
 * accessibility-overlay window among the views of the WindowManager shadow. They also turn what
 * reached dispatchGesture into comparable strings. Each profile helper builds its own
 * PreferencesModel over the application, so helpers share state only through what that model
 * stores.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.module;

import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditAutomatActivity;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.app;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.settle;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the switch-access tests share beside ApiSupport's: the automatism list, the stored
 * automatisms, the overlay and what reached dispatchGesture.
 */
final class SwitchAccessSupport {

    private SwitchAccessSupport() {
    }

    /** EditAutomatActivity for the first-run profile, laid out so that its list shows the rows. */
    static EditAutomatActivity openAutomatList() {
        EditAutomatActivity edit = Robolectric.buildActivity(EditAutomatActivity.class, editAutomatIntent()).setup().get();
        // Main-looper time and settle() run before returning, so the RecyclerView has attached
        // rows by the time clickFirstRow is called.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        settle();
        return edit;
    }

    /**
     * Child 0 is the first attached row. If the list has not been laid out, for example without
     * openAutomatList, getChildAt(0) returns null and the click throws NullPointerException.
     */
    static void clickFirstRow(EditAutomatActivity edit, int button) {
        ((RecyclerView) edit.findViewById(R.id.recyclerActionSaved)).getChildAt(0).findViewById(button).performClick();
    }

    static Intent editAutomatIntent() {
        // These are the same extras PerformActionAutomatFromPlafonesTest builds by hand to open
        // the screen on "General" at position 0.
        return new Intent(app(), EditAutomatActivity.class).putExtra("name", "General").putExtra("position", 0);
    }

    static ProfileAMiAlcance currentProfile() {
        return new PreferencesModel(app()).getcurrentProfile();
    }

    /** Stores an automatism in the current profile (position 0), as a recording or a download would. */
    static void storeAutomat(ActionBasic actionBasic) {
        // Profile 0 is always written, whichever profile is selected. The automatism is put under
        // its unique ID, so storing the same ID twice keeps a single entry, and the whole list is
        // then written back.
        PreferencesModel model = new PreferencesModel(app());
        ArrayList<ProfileAMiAlcance> profiles = model.getProfilesFromPreferences();
        profiles.get(0).getmActionsAutomat().put(actionBasic.getUniqueID(), actionBasic);
        model.setProfileList(profiles);
    }

    static int[] screen() {
        // Real metrics give the full display, returned as {width, height}.
        // SwitchAccessBroadcastTest halves these values to build the expected swipe points.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }

    /** Whether the service's accessibility overlay (the scanner's highlight window) is shown. */
    static boolean overlayShown() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Every added view is assumed to carry WindowManager.LayoutParams. The search stops at
            // the first overlay-type window and returns false when no views are attached.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY) {
                return true;
            }
        }
        return false;
    }

    /** Each dispatched gesture as "x,y" (tap) or "x1,y1>x2,y2" (swipe). */
    static List<String> gestures(SwitchAccessService sa) {
        List<String> out = new ArrayList<>();
        ShadowAccessibilityService shadow = shadowOf(sa);
        for (ShadowAccessibilityService.GestureDispatch dispatch : shadow.getGesturesDispatched()) {
            GestureDescription gesture = dispatch.description();
            StringBuilder text = new StringBuilder();
            // Only stroke 0 is read. The first point has no prefix and each later point is
            // preceded by ">", so one point gives "x,y" and two give "x1,y1>x2,y2". The int casts
            // truncate, so 40.7 becomes 40.
            for (ShadowPath.Point point : shadowOf(gesture.getStroke(0).getPath()).getPoints()) {
                text.append(text.length() == 0 ? "" : ">").append((int) point.getX()).append(',').append((int) point.getY());
            }
            out.add(text.toString());
        }
        return out;
    }
}
