/*
 * Serves the switch-access operations named by MethodModule. Each handler sets the response code
 * to HAY_DATOS and echoes the request's parameters. It reads and converts its own parameters on
 * the calling thread, then posts the real work through runOnService. The response is returned
 * before that work runs, so it never says whether the action happened; a parameter that fails to
 * parse throws before anything is posted. runOnService fetches the running SwitchAccessService on
 * the main thread and drops the task when there is none. Swipe requests decode a direction code
 * into gravity and sense, and createSwipe turns those into screen coordinates.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.module;

import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractModule;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.MethodModule;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.architecture.utils.COMMANDS;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScannerComponent;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.utils.NotificationService;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.utils.RequestMefacilyta;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils.GestureUtils;

import java.util.HashMap;

/**
 * Clase para manejar los eventos del escaneo por componentes y de los automatismos (grabar,
 * reproducir, descargar de MeFacilyta, clicks y swipes), procesos 10061001 a 10061008.
 * Cada operación necesita el SwitchAccessService en marcha y sin él no hace nada. El trabajo sobre
 * el servicio se ejecuta en el hilo principal, donde el servicio graba y reproduce.
 */
@es.mitera.amialcance.buttonsinterface.architecture.annotations.Module(name = "SWITCH_ACESS_MODULE")
public class SwitchAccessModule extends AbstractModule {

    /**
     * Scanner type that starts the timed highlight when switch access is enabled; any other type
     * only turns on focus and the overlay.
     */
    private static final int AUTOMATIC_SCANNING = 0;

    // Swipe directions, as NotificationService builds them: 2000 + gravity * 100 + sense
    private static final int SWIPE_BASE = 2000;
    /**
     * Example of the code layout: 2103 is gravity 1 (left) and sense 3 (down).
     */
    private static final int GRAVITY_CENTER = 0;
    private static final int GRAVITY_LEFT = 1;
    private static final int GRAVITY_RIGHT = 2;
    private static final int SENSE_LEFT = 0;
    private static final int SENSE_RIGHT = 1;
    private static final int SENSE_UP = 2;
    private static final int SENSE_DOWN = 3;

    @Override
    public Response generic(Request request, Response response) {
        // Returns null, with no response at all.
        return null;
    }

    @MethodModule(operation = "ENABLE_SWITCHACCESS")
    public Response enableSwitchAccess(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        runOnService(new ServiceTask() {
            @Override
            public void run(SwitchAccessService sa) {
                // The profile is read when the task runs, so the scanner settings are those
                // current at that moment, not when the request came in.
                ScannerComponent scanner = new PreferencesModel(sa.getApplicationContext())
                        .getcurrentProfile().getScannerComponent();
                sa.setFocusEnabled(true);
                sa.initOverlay();
                // The loop number is set before autoScanActivated because that call resets the
                // pass count and starts the first step at once.
                if (scanner.getScannerType() == AUTOMATIC_SCANNING) {
                    SwitchAccessService.getAutoScanInstance().setLoopNumber(scanner.getNumberRepeat());
                    SwitchAccessService.getAutoScanInstance().autoScanActivated(false);
                }
            }
        });
        return resp;
    }

    @MethodModule(operation = "DISABLE_SWITCHACCESS")
    public Response disableSwitchAccess(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        runOnService(new ServiceTask() {
            @Override
            public void run(SwitchAccessService sa) {
                // stopScan also clears the focus highlight, so nothing stays highlighted once the
                // overlay is hidden.
                SwitchAccessService.getAutoScanInstance().stopScan();
                sa.hideOverlay();
            }
        });
        return resp;
    }

    /**
     * x and y arrive as Integer (replay) or as String (companion apps).
     */
    @MethodModule(operation = "CLICK_ON_POINT_MEFACILYTA_CLICK")
    public Response clickOnPoint(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        // toInt goes through String.valueOf, so both an Integer and a numeric String work; a
        // missing coordinate defaults to 0, e.g. a request with only x=300 taps (300, 0).
        final int x = toInt(r.getParameters().getAttribute("x", "0"));
        final int y = toInt(r.getParameters().getAttribute("y", "0"));
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "SwitchAccessModule tap x:" + x + " y:" + y);
        runOnService(new ServiceTask() {
            @Override
            public void run(SwitchAccessService sa) {
                // No callback or handler is given, so whether the gesture completed or was
                // cancelled is never reported.
                sa.dispatchGesture(GestureUtils.createTap(sa, x, y), null, null);
            }
        });
        return resp;
    }

    /**
     * Parameters as EditAutomatActivity sends them: nameAutomat, positionProfile, redirect2Plafon
     * and millisecons.
     */
    @MethodModule(operation = "START_RECORDING_AUTMAT")
    public Response startRecording(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        ParamValue p = r.getParameters();
        // A missing name becomes the empty string; the key "millisecons" is read exactly as
        // spelled here.
        final String name = String.valueOf(p.getAttribute("nameAutomat", ""));
        final int positionProfile = toInt(p.getAttribute("positionProfile", "0"));
        // parseBoolean is true only for "true" in any letter case, so a missing or other value
        // gives false.
        final boolean redirect2Plafon = Boolean.parseBoolean(String.valueOf(p.getAttribute("redirect2Plafon", "false")));
        // A non-numeric value throws here, before posting, so in that case recording never starts.
        final long milliseconds = Long.parseLong(String.valueOf(p.getAttribute("millisecons", "0")));
        runOnService(new ServiceTask() {
            @Override
            public void run(SwitchAccessService sa) {
                sa.setActionRecording(true, name, positionProfile, redirect2Plafon, milliseconds);
                // Two separate notification intents are started: one for the recording and one for
                // swipes.
                sa.startService(new Intent(sa, NotificationService.class)
                        .setAction(NotificationService.ACTION_SHOW_NOTIFICATION_RECORDING));
                sa.startService(new Intent(sa, NotificationService.class)
                        .setAction(NotificationService.ACTION_SHOW_SWIPE_NOTIFICATION));
            }
        });
        return resp;
    }

    /**
     * Stopping saves the automatism in the profile chosen when the recording started and takes
     * down the recording and swipe notifications, as tapping the recording notification does.
     */
    @MethodModule(operation = "STOP_RECORDING_AUTOMAT")
    public Response stopRecording(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        runOnService(new ServiceTask() {
            @Override
            public void run(SwitchAccessService sa) {
                // Only an active recording is ended; a stop with nothing being recorded does
                // nothing, not even hide the notification.
                if (sa.isActionRecording()) {
                    // false ends the recording; the remaining arguments carry no values in this
                    // call.
                    sa.setActionRecording(false, null, 0, false, 0);
                    sa.startService(new Intent(sa, NotificationService.class)
                            .setAction(NotificationService.ACTION_HIDE_NOTIFICATION_RECORDING));
                }
            }
        });
        return resp;
    }

    /**
     * Plays the current profile's automatism named by nameAutomat; an unknown name plays nothing.
     */
    @MethodModule(operation = "PERFORM_RECORDED_AUTOMAT")
    public Response performRecordedAutomat(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        final String name = String.valueOf(r.getParameters().getAttribute("nameAutomat", ""));
        runOnService(new ServiceTask() {
            @Override
            public void run(SwitchAccessService sa) {
                // The map is keyed by uniqueID, so names can repeat; HashMap iteration order is
                // unspecified, so with two automatisms of the same name either one may play.
                HashMap<String, ActionBasic> automats = new PreferencesModel(sa.getApplicationContext())
                        .getcurrentProfile().getmActionsAutomat();
                for (ActionBasic actionBasic : automats.values()) {
                    if (name.equals(actionBasic.getName())) {
                        sa.performBasicsAction(actionBasic);
                        // Only the first match plays.
                        return;
                    }
                }
                // A name with no match only writes a debug line.
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "SwitchAccessModule no automatism named " + name);
            }
        });
        return resp;
    }

    /**
     * Asks the MeFacilyta server, with the saved user and password, for the action whose unique id
     * comes in "action"; RequestMefacilyta plays the answer and stores it.
     */
    @MethodModule(operation = "PERFORM_ACTION_AUTOMATISM_PLAFONES")
    public Response performActionFromPlafones(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        final String idAction = String.valueOf(r.getParameters().getAttribute("action", ""));
        runOnService(new ServiceTask() {
            @Override
            public void run(SwitchAccessService sa) {
                PreferencesModel pModel = new PreferencesModel(sa.getApplicationContext());
                HashMap<String, String> params = new HashMap<>();
                // Credentials not saved are sent as empty strings.
                params.put("userid", pModel.getStringParam(PreferencesModel.PREFERENCES_USER_MEFACILYTA, ""));
                params.put("password", pModel.getStringParam(PreferencesModel.PREFERENCES_PASS_MEFACILYTA, ""));
                params.put("action", idAction);
                // A Volley POST to the URL held in the app's resources.
                new RequestMefacilyta(sa, com.android.volley.Request.Method.POST,
                        sa.getString(R.string.mefacilyta_download_action_url), params).execute();
            }
        });
        return resp;
    }

    @MethodModule(operation = "PERFORM_SWIPE_ATOMATISM")
    public Response performSwipe(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        // A missing direction defaults to 0.
        int direction = toInt(r.getParameters().getAttribute("direction", "0"));
        // Example: 2102 gives gravity 102 / 100 = 1 (left) and sense 102 % 100 = 2 (up). The
        // default 0 gives gravity -20 and sense 0, so createSwipe returns null and nothing is
        // dispatched.
        final int gravity = (direction - SWIPE_BASE) / 100;
        final int sense = (direction - SWIPE_BASE) % 100;
        runOnService(new ServiceTask() {
            @Override
            public void run(SwitchAccessService sa) {
                // getRealMetrics gives the full display size in pixels, system bars included.
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) sa.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
                GestureDescription swipe = createSwipe(metrics.widthPixels, metrics.heightPixels, gravity, sense);
                // An unknown gravity or sense ends here without any gesture or log.
                if (swipe != null) {
                    sa.dispatchGesture(swipe, null, null);
                }
            }
        });
        return resp;
    }

    /**
     * Horizontal swipes run at mid height across the half of the screen at the gravity's side (the
     * middle half for the centre); vertical ones run along the gravity's line (centre, left or
     * right edge) over the middle half of the height. Null for an unknown gravity or sense.
     */
    private static GestureDescription createSwipe(int width, int height, int gravity, int sense) {
        int x;
        int left;
        int right;
        switch (gravity) {
            case GRAVITY_CENTER:
                // Example with a 1080 x 1920 display: x is 540 and the horizontal span runs from
                // 270 to 810.
                x = width / 2;
                left = width / 4;
                right = width * 3 / 4;
                break;
            case GRAVITY_LEFT:
                // Vertical swipes follow column 0; in the example the horizontal span runs from 0
                // to 540.
                x = 0;
                left = 0;
                right = width / 2;
                break;
            case GRAVITY_RIGHT:
                // width - 1 is the last pixel column, 1079 in the example; the horizontal span
                // runs from 540 to 1079.
                x = width - 1;
                left = width / 2;
                right = width - 1;
                break;
            default:
                return null;
        }
        // For height 1920 this gives y 960, top 480 and bottom 1440.
        int y = height / 2;
        int top = height / 4;
        int bottom = height * 3 / 4;
        switch (sense) {
            case SENSE_LEFT:
                // A leftward swipe starts at the right end, e.g. centre on 1080 wide goes from
                // (810, 960) to (270, 960).
                return GestureUtils.createSwipe(right, y, left, y);
            case SENSE_RIGHT:
                return GestureUtils.createSwipe(left, y, right, y);
            case SENSE_UP:
                // y grows downward, so an upward swipe starts at bottom (1440) and ends at top
                // (480).
                return GestureUtils.createSwipe(x, bottom, x, top);
            case SENSE_DOWN:
                return GestureUtils.createSwipe(x, top, x, bottom);
            default:
                return null;
        }
    }

    private static int toInt(Object value) {
        // trim accepts surrounding spaces; a null value becomes "null" and, like any non-integer
        // text, throws NumberFormatException.
        return Integer.parseInt(String.valueOf(value).trim());
    }

    /**
     * Work that needs the service; it receives the instance runOnService found.
     */
    private interface ServiceTask {
        void run(SwitchAccessService sa);
    }

    /**
     * Runs the task on the main thread with the service running at that moment, if any.
     */
    private static void runOnService(final ServiceTask task) {
        // Posting to the main looper works from any calling thread, and the caller returns without
        // waiting.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The service is looked up when the task runs, not when it was posted, so one
                // stopped in between counts as absent.
                SwitchAccessService sa = SwitchAccessService.getInstance();
                if (sa == null) {
                    TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "SwitchAccessModule: no SwitchAccessService running");
                    return;
                }
                task.run(sa);
            }
        });
    }
}
