/*
 * Runs a full round trip against a StubServer on its default port. An automatism is added to the
 * profile and uploaded from EditAutomatActivity after typing credentials and confirming the
 * dialog, then cleared from the profile. Request 10061007 with its unique ID must then fetch it,
 * replay it as home then back, and leave it stored again. The await helper from
 * SplashVersionCheckTest polls each asynchronous step. tearDown stops the server and resets
 * statics even when the test fails partway.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.switchaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.*;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditAutomatServerTest.row;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditAutomatServerTest.type;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.SplashVersionCheckTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Coordinates;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditAutomatActivity;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Request 10061007: the launcher app asks to download one action from MeFacilyta and play it. */
@RunWith(RobolectricTestRunner.class)
public class PerformActionAutomatFromPlafonesTest {

    /**
     * This stays null until the test starts the server, which is why tearDown checks it before
     * stopping.
     */
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        resetStatics();
    }

    @Test
    public void downloadsTheActionFromMefacilytaAndPlaysIt() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        openApp();
        // The action has two steps 400 ms apart, both with zero coordinates, PARSE_HOME then
        // PARSE_BACK. The replay must perform them as GLOBAL_ACTION_HOME and GLOBAL_ACTION_BACK.
        ActionBasic action = new ActionBasic("Volver", new ArrayList<>(Arrays.asList(0L, 400L)),
                new ArrayList<>(Arrays.asList(new Coordinates(0, 0, 0, 0), new Coordinates(0, 0, 0, 0))),
                new ArrayList<>(Arrays.asList(SwitchAccessService.PARSE_HOME, SwitchAccessService.PARSE_BACK)));

        // The user uploads the action from the automatisms screen (which also keeps the login) ...
        profile(p -> p.getmActionsAutomat().put(action.getUniqueID(), action));
        EditAutomatActivity screen = Robolectric.buildActivity(EditAutomatActivity.class,
                new Intent(app(), EditAutomatActivity.class).putExtra("name", "General").putExtra("position", 0)).setup().get();
        type(screen, "ana", "secreta");
        row(screen, 0).findViewById(R.id.btnrow_action_save).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The upload is confirmed only by the success toast text; the label names the wait in a
        // failure.
        await(() -> app().getString(R.string.toast_upload_ok).equals(ShadowToast.getTextOfLatestToast()), "upload");

        // ... and it is no longer on the device.
        profile(p -> p.getmActionsAutomat().clear());
        SwitchAccessService sa = connectService();
        companion(10061007, "action", action.getUniqueID());

        await(() -> {
            // Each poll advances 100 ms of main-looper time, so the 400 ms step delay elapses over
            // several polls. Polling stops once two global actions exist.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the steps' delays
            return shadowOf(sa).getGlobalActionsPerformed().size() >= 2;
        }, "replay of the downloaded action");
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(sa).getGlobalActionsPerformed());
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The downloaded action must be stored under the same unique ID with its name "Volver".
        assertEquals("Volver", new PreferencesModel(app()).getcurrentProfile().getmActionsAutomat().get(action.getUniqueID()).getName());
    }
}
