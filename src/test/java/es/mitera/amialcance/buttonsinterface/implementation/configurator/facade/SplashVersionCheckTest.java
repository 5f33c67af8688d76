/*
 * Checks how SplashActivity reacts to the update server's answer: from a local StubServer on its
 * default port, or with no server at all. It also checks how the splash lists installed launcher
 * apps into Session. setUp marks the terms as accepted, so going on means MainActivityConfigurator
 * is started. tearDown stops any server a test started. await idles the main looper and polls a
 * condition on the real clock; assertConfiguratorStarted and the app-list test rely on it.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScanByApp;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** SplashActivity's version check against the update-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashVersionCheckTest {

    /**
     * Holds the versions file a test writes; the rule deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Null unless the test started a server, which is what tearDown checks.
     */
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Terms already accepted: "goes on" means the configurator is started after the delay.
        new PreferencesModel(app).setBooleanParam("APPINSTALLED", true);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void enabledVersionGoesOnToConfigurator() throws Exception {
        // Uses the server's default versions data, which this test expects to mark the app's
        // version as enabled.
        server = StubServer.start(StubServer.DEFAULT_PORT); // stubs/server/versions.json
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertConfiguratorStarted(splash);
        assertNull(shownUpdateDialog());
    }

    @Test
    public void disabledVersionShowsBlockingUpdateDialog() throws Exception {
        File versions = tmp.newFile("versions.json");
        // The body has one entry for this package with versionCode "33" and enabled "0". The test
        // expects this answer to block the app with the update dialog.
        Files.write(versions.toPath(), ("{\"" + app.getPackageName() + "\":[{\"versionCode\":\"33\",\"enabled\":\"0\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(StubServer.DEFAULT_PORT, versions.toPath());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        await(() -> shownUpdateDialog() != null, "update dialog");
        Dialog dialog = shownUpdateDialog();
        // Back goes straight to the dialog. After 5 s of virtual time it must still be showing,
        // with nothing started or finished.
        dialog.onBackPressed(); // not cancelable: stays up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void noServerStillGoesOn() {
        // Waits until the default port refuses connections, so the splash really finds no server.
        awaitNoServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertConfiguratorStarted(splash);
        assertNull(shownUpdateDialog());
    }

    @Test
    public void appWithTwoLauncherActivitiesIsListedOnce() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each of the two activities of one package gets a MAIN/LAUNCHER filter, giving two
        // launcher entries for the same package.
        for (String activity : new String[] {".Main", ".Widgets"}) {
            ComponentName component = new ComponentName("com.example.maps", "com.example.maps" + activity);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launcher);
        }
        // Removing the list from Session first makes the wait below see the list built by this
        // splash, not one left by an earlier test.
        Session.removeAttribute("LISTAPPINSTALLED");
        Robolectric.buildActivity(SplashActivity.class).setup();

        await(() -> Session.getAttribute("LISTAPPINSTALLED", null) != null, "installed apps");
        int listed = 0;
        for (ScanByApp a : (List<ScanByApp>) Session.getAttribute("LISTAPPINSTALLED", null)) {
            if (a.getAppPackageName().equals("com.example.maps")) listed++;
        }
        // Counting by package name, the two launcher entries must collapse to 1.
        assertEquals(1, listed);
    }

    private void assertConfiguratorStarted(SplashActivity splash) {
        await(() -> {
            // Each poll advances the looper 500 ms of virtual time, so a delayed start is reached
            // after enough rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // SPLASH_TIME_OUT
            return shadowOf(splash).peekNextStartedActivity() != null;
        }, "start of MainActivityConfigurator");
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityConfigurator.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The update dialog if it is showing, else null. */
    private Dialog shownUpdateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, so a dismissed earlier one is ignored. A showing dialog
        // with another message fails the asserts instead of returning null.
        if (d == null || !d.isShowing()) return null;
        TextView message = d.findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals(app.getString(R.string.update_available_message), message.getText().toString());
        return d;
    }

    /** Waits (30 s at most) while another run on this machine has a stand-in on the port. */
    static void awaitNoServer() {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            // A successful connect means the port is still taken. The socket is closed at once by
            // try-with-resources, and the loop tries again after 200 ms.
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), StubServer.DEFAULT_PORT)) {
                Thread.sleep(200);
            } catch (IOException e) {
                return; // refused: no server
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("port " + StubServer.DEFAULT_PORT + " stays in use");
    }

    /** Idles the main looper (Volley delivers there) until the condition holds, 15 s at most. */
    public static void await(BooleanSupplier condition, String what) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            // Idling comes before the first check, so already queued deliveries count. The
            // deadline is checked after the condition, so a condition met on the last round still
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            try {
                // The 20 ms real sleep lets background threads progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
