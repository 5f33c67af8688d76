package es.mitera.amialcance.buttonsinterface.implementation.api;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;

import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import eu.fundacionvf.communication.CommunicationIntent;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the broadcast-API tests share: the app as the user opens it (the configurator builds the
 * process and module registries and the "General" profile), the service as the system creates and
 * connects it, a companion app's event, and what the app broadcast to the companion apps.
 */
public final class ApiSupport {

    private ApiSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Robolectric keeps the app's statics between tests: the session and the engine start clean. */
    public static void openApp() {
        resetStatics();
        Robolectric.buildActivity(MainActivityConfigurator.class).setup();
        settle();
    }

    public static void resetStatics() {
        ReflectionHelpers.setStaticField(Session.class, "parameters", new ParamValue());
        ReflectionHelpers.setStaticField(SwitchAccessService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ProcessManager.class, "processInstance", null);
        ProcessManager.queueProcesses.clear();
    }

    /** Changes the selected profile, as the configurator's screens save it. */
    public static void profile(Consumer<ProfileAMiAlcance> change) {
        PreferencesModel model = new PreferencesModel(app());
        ArrayList<ProfileAMiAlcance> profiles = model.getProfilesFromPreferences();
        change.accept(profiles.get(0));
        model.setProfileList(profiles);
    }

    public static SwitchAccessService connectService() {
        SwitchAccessService sa = Robolectric.setupService(SwitchAccessService.class);
        ReflectionHelpers.callInstanceMethod(sa, "onServiceConnected");
        settle();
        shadowOf(app()).clearBroadcastIntents();
        return sa;
    }

    /** Idles the main looper until no process is queued or running. */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = ProcessManager.queueProcesses.isEmpty() ? quiet + 1 : 0;
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("processes still queued: " + ProcessManager.queueProcesses.size());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A companion app's event to AmialcanceReceiver; params come in key, value pairs. */
    public static void companion(int idEvent, String... params) {
        CommunicationIntent ci = new CommunicationIntent(app(), "amialcance.buttonsinterface", idEvent, "event");
        for (int i = 0; i < params.length; i += 2) {
            ci.setParams(params[i], params[i + 1]);
        }
        ci.sendEvent(app());
        settle();
    }

    /** The events broadcast so far under an intent filter, each as "idEvent name {params}". */
    public static List<String> sent(String intentFilter) {
        List<String> out = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (!intentFilter.equals(intent.getAction())) continue;
            Bundle params = intent.getBundleExtra("params");
            TreeMap<String, String> values = new TreeMap<>();
            for (String key : params.keySet()) values.put(key, params.getString(key));
            out.add(intent.getIntExtra("idEvent", 0) + " " + intent.getStringExtra("name") + " " + values);
        }
        return out;
    }

    /** A short press of a key, as the system hands it to the service. */
    public static void press(SwitchAccessService sa, int keyCode) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            ReflectionHelpers.callInstanceMethod(sa, "onKeyEvent",
                    ReflectionHelpers.ClassParameter.from(KeyEvent.class, new KeyEvent(0, 10, action, keyCode, 0)));
        }
        settle();
    }

    /** A window of another app comes to the front; the service acts once the screen is still. */
    public static void foreground(SwitchAccessService sa, String pkg, String className) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(className);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(AccessibilityNodeInfo.obtain());
        sa.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }
}
