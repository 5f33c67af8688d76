/*
 * Base activity that ties each screen to the module architecture. On creation it runs the module
 * and process factories, then registers itself with the module named "IG" under a lowercase facade
 * name. Registration is repeated on every start and resume. The IG keeps only the latest listener
 * and context, so the activity that most recently resumed is the one it talks to. Messages and
 * activity results go out to the IG with the facade name, and messages from the IG come back
 * through onIGLisneter into the subclass's onMessageFromIG.
 */
package es.mitera.amialcance.buttonsinterface.architecture.abstractclasses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import es.mitera.amialcance.buttonsinterface.architecture.annotations.Facade;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ModuleFactory;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessFactory;
import es.mitera.amialcance.buttonsinterface.architecture.listeners.ActivityListener;
import es.mitera.amialcance.buttonsinterface.architecture.listeners.IGListener;

/**
 * Esta clase debe ser extendida de todas las activities del sistema que precisen
 * hacer uso de la aquitectura cloud
 * De esta manera los modulos podran contactar con esta Activity a traves de la IG
 * y/o recibir respuestas asincronas procedentes de los modulos.
 */
public abstract class AbstractActivity extends AppCompatActivity implements IGListener {

    private static final String INTERFACE_GENERATOR = "IG";
    private String facadeName;
    /**
     * The IG module seen through its listener interface; null until buildFacade runs, so
     * sendMessageToIG and onActivityResult depend on that call having happened.
     */
    ActivityListener activityListener;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The factories run first because buildFacade then fetches the IG through ModuleFactory.
        buildArchitecture();
        buildFacade();
    }

    /**
     * Este método es invocado desde onCreate.
     * En él se construye la arquitectura cloud del proyecto.
     */
    public void buildArchitecture() {
        ModuleFactory.buildModules(getPackageName(), ctx);
        ProcessFactory.buildProcesses(getPackageName(), ctx);
    }

    public void buildFacade() {
        // For a subclass annotated with @Facade(name = "Main") the key is "main"; an unannotated
        // MainActivity gives "mainactivity".
        if(this.getClass().asSubclass(AbstractActivity.class).isAnnotationPresent(Facade.class)) {
            Facade facade = this.getClass().asSubclass(AbstractActivity.class).getAnnotation(Facade.class);
            facadeName = facade.name().toLowerCase();
        } else {
            facadeName = this.getClass().asSubclass(AbstractActivity.class).getSimpleName().toLowerCase();
        }
        // The module registered as "IG" must extend AbstractIG for this cast; registering
        // overwrites whichever activity the IG was pointing at.
        AbstractIG ig = (AbstractIG)ModuleFactory.getObjectByModule(INTERFACE_GENERATOR);
        activityListener = ig;
        ig.registerActivity(this, facadeName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ctx = this;
        // Re-registering makes this activity the IG's current target again after another activity
        // registered over it.
        buildFacade();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ctx = this;
        buildFacade();
    }

        @Override
    public void onIGLisneter(Message msg) {
        onMessageFromIG(msg);
    }

    public abstract void onMessageFromIG(Message msg);

    public void sendMessageToIG(Message msg) {
        activityListener.onActivityListener(msg, facadeName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from here are handed to the IG with this facade name.
        activityListener.onActivityForResultListener(requestCode, resultCode, data, facadeName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The Up button acts as Back and the event is reported as consumed; other items get
            // the default handling.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
