/*
 * show prints the non-empty visible texts of a view and saves its rendered decor view as a PNG.
 * start runs the steps in a fixed order, where each step needs the one before it. The splash must
 * be set up before the terms dialog exists. Clicking its positive button and idling the looper
 * lets the splash start the next activity, whose intent is then used to build the main activity.
 */
package es.mitera.amialcance.buttonsinterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.SplashActivity;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.FirstRunTest.awaitTermsDialog;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.FirstRunTest.visibleTexts;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here (run with `mvn -q test -Dtest=AppStart`):
 * the splash with the stand-in server running, the terms dialog of the first run, the profile
 * list, and the accessibility service as the system creates and connects it. Prints what each
 * screen shows and saves a screenshot of it in target/appstart/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Falls back to the working directory when the basedir property is not set.
     */
    private final File out = new File(System.getProperty("basedir", "."), "target/appstart");

    private void show(String name, CharSequence title, View view) throws Exception {
        System.out.println("== " + name + ": " + title);
        for (String text : visibleTexts(view)) if (!text.isEmpty()) System.out.println("   " + text);
        out.mkdirs();
        // The bitmap takes the view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void start() throws Exception {
        // The server is closed in the finally block, so the port is freed even when a step throws.
        AutoCloseable server = StubServer.start(8765);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show("1-splash", splash.getTitle(), splash.getWindow().getDecorView());

            MaterialDialog terms = awaitTermsDialog();
            show("2-terms", terms.getTitleView().getText(), terms.getWindow().getDecorView());
            terms.getActionButton(DialogAction.POSITIVE).performClick();
            // Advances the main looper by three seconds of virtual time, so delayed posts from the
            // click run before the next activity is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

            // Robolectric records the started intent but does not launch it, so the test builds
            // that activity itself from the intent.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivityConfigurator.class, next).setup().get();
            show("3-profiles", main.getTitle(), main.getWindow().getDecorView());

            SwitchAccessService service = Robolectric.setupService(SwitchAccessService.class);
            // onServiceConnected is protected, so it is reached through reflection to stand in for
            // the system's connect call.
            Method connect = SwitchAccessService.class.getDeclaredMethod("onServiceConnected");
            connect.setAccessible(true);
            connect.invoke(service);
            // Runs the work posted during connection before the service state is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== SwitchAccessService connected: " + (SwitchAccessService.getInstance() == service)
                    + ", scanning focus enabled: " + service.isFocusEnabled());
        } finally {
            server.close();
        }
    }
}
