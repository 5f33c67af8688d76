/*
 * Drives ProcessManager straight from test code and checks where its queued processes end up. Each
 * dispatch joins a static queue, settle() idles the main looper until that queue has stayed empty,
 * and the results are read from the activities started on the shadow application. The first two
 * tests dispatch after MainActivityConfigurator has been set up. The third clears the factories'
 * flags and maps by reflection, so a companion event has to run with no screen opened.
 */
package es.mitera.amialcance.buttonsinterface.architecture.factories;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditPeripherals;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditProfile;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.companion;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.connectService;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.resetStatics;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The process engine as the activities use it: AbstractActivity builds the registries, a
 * dispatched process sends its first task to its module over the bus, and the module's answer
 * brings on the next task, here the "IG" module opening a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessEngineTest {

    /**
     * Both values are stored as strings; the first test reads "position" back as an int extra of
     * the started intent, so the process converts it on the way.
     */
    private static ParamValue profile(String name, String position) {
        ParamValue pv = new ParamValue();
        pv.setAttributeString("name", name);
        pv.setAttributeString("position", position);
        return pv;
    }

    @Test
    public void queuedProcessesRunInTurnPastAnUnknownOne() throws Exception {
        // Setting up the activity runs its create, start and resume steps, and the dispatches
        // below look their ids up in whatever those steps registered.
        Robolectric.buildActivity(MainActivityConfigurator.class).setup();

        // No process is registered under 424242; the two dispatches after it must still run for
        // the assertions below to pass.
        ProcessManager.disptachProcess(424242, new ParamValue());
        ProcessManager.disptachProcess(50, profile("General", "0"));
        ProcessManager.disptachProcess(52, profile("Casa", "1"));

        // settle() stops only after three idles in a row find the queue empty, and throws once 15
        // seconds have passed.
        settle();
        // the most recently started screen comes first
        ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        Intent last = app.getNextStartedActivity();
        // EditPeripherals comes from process 52 and EditProfile from process 50, so both queued
        // processes reached their screens.
        assertEquals(EditPeripherals.class.getName(), last.getComponent().getClassName());
        assertEquals("Casa", last.getStringExtra("name"));
        Intent first = app.getNextStartedActivity();
        assertEquals(EditProfile.class.getName(), first.getComponent().getClassName());
        assertEquals("General", first.getStringExtra("name"));
        // -1 is the fallback when no int extra exists, so a missing or string-typed "position"
        // fails here rather than passing as 0.
        assertEquals(0, first.getIntExtra("position", -1));
    }

    @Test
    public void aProcessThatCannotReachItsModuleIsDroppedAndTheNextRuns() {
        Robolectric.buildActivity(MainActivityConfigurator.class).setup();
        // The static map is the one that later dispatches read, so removing the entry makes
        // process 98 find no "sharedpreferencesmodule".
        HashMap<String, Object> modules = ReflectionHelpers.getStaticField(ModuleFactory.class, "hashMapModules");
        Object preferences = modules.remove("sharedpreferencesmodule");
        // The finally puts the module back even if the dispatch throws; otherwise the entry would
        // stay missing for every later test in the same run.
        try {
            ProcessManager.disptachProcess(98, new ParamValue());
        } finally {
            modules.put("sharedpreferencesmodule", preferences);
        }
        // Process 50 is queued only after the module is restored, and its screen opening shows
        // that the dropped process 98 did not stall the queue.
        ProcessManager.disptachProcess(50, profile("General", "0"));

        settle();
        Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditProfile.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aCompanionEventRunsWhenOnlyTheServiceHasStarted() {
        // the app's process as the system starts it for the service: no screen, no registries
        ReflectionHelpers.setStaticField(ModuleFactory.class, "built", false);
        // Empty maps together with built set to false leave nothing that an earlier test
        // registered, so the event below runs against registries that no activity has filled.
        ReflectionHelpers.setStaticField(ModuleFactory.class, "hashMapModules", new HashMap<String, Object>());
        ReflectionHelpers.setStaticField(ModuleFactory.class, "hashMapPojos", new HashMap<String, Class>());
        ReflectionHelpers.setStaticField(ProcessFactory.class, "built", false);
        ReflectionHelpers.setStaticField(ProcessFactory.class, "hashMapProcess", new HashMap<Integer, Class>());
        // Also clears the Session parameters, the service instance, the process instance and the
        // queue.
        resetStatics();

        // as the configurator left it on an earlier run
        PreferencesModel model = new PreferencesModel(org.robolectric.RuntimeEnvironment.getApplication());
        // With no configurator screen running, the profile list and selected position are written
        // to preferences directly, where the service side can read them.
        model.setProfileList(Collections.singletonList(new ProfileAMiAlcance("General")));
        model.setIntParam("profileselectedpos", 0);

        SwitchAccessService service = connectService();
        // Focus is switched off first, so the final assertion can pass only if the companion event
        // turns it back on.
        service.setFocusEnabled(false);
        companion(10051002);

        assertTrue(service.isFocusEnabled());
    }
}
