/*
 * Opens configuration screens in response to module requests. Each method tagged with an operation
 * builds an explicit Intent for one editor activity, copies the request's name and position
 * parameters into extras (plus scannerType for the scanner editor), and starts it through the
 * module's context. The message and activity-result callbacks do nothing, and generic hands back
 * its response untouched. Every handler returns the Response it was given without changes, so the
 * caller gets no data back from the opened screen.
 */
package es.mitera.amialcance.buttonsinterface.implementation.module;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractIG;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.MethodModule;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Module;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditAutomatActivity;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditComponentScanner;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditPeripherals;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditProfile;

/**
 * Modulo que abre las pantallas de configuración de perfiles, escáneres,
 * periféricos y autómatas.
 */
@Module(name = "IG")
public class InterfaceGenerator extends AbstractIG {

    @Override
    public void onMessageFromActivity(Context context, Message msg, String id) {
    }

    @Override
    public void onActivityForResult(Context context,
                                    int requestCode, int resultCode, Intent data, String id) {
    }

    @Override
    public Response generic(Request req, Response res) {
        return res;
    }

    @MethodModule(operation = "openEditProfile")
    public Response openEditProfile(Request req, Response res){

        Intent i = new Intent(getContext(), EditProfile.class);
        // setFlags replaces any earlier flags with CLEAR_TOP. If this editor is already in the
        // task, the activities above it are finished rather than stacked on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ParamValue pm = req.getParameters();
        // A missing name falls back to the four-character string "null", not a null reference, so
        // the editor always receives a non-null extra.
        String nameProfile = pm.getAttributeString("name", "null");
        // Position arrives as text and is parsed here. A missing value becomes 9999, for example,
        // while a non-numeric value such as "abc" makes Integer.valueOf throw
        // NumberFormatException; "3" becomes 3.
        int position = Integer.valueOf(pm.getAttributeString("position", "9999"));

        i.putExtra("name", nameProfile);
        i.putExtra("position", position);
        getContext().startActivity(i);

        return res;
    }

    @MethodModule(operation = "openEditComponentScanner")
    public Response openEditComponentScanner(Request req, Response res){

        Intent i = new Intent(getContext(), EditComponentScanner.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ParamValue pm = req.getParameters();
        String nameProfile = pm.getAttributeString("name", "null");
        int position = Integer.valueOf(pm.getAttributeString("position", "9999"));
        // scannerType uses the same parsing and 9999 fallback as position.
        int scannerType = Integer.valueOf(pm.getAttributeString("scannerType", "9999"));

        i.putExtra("name", nameProfile);
        i.putExtra("position", position);
        i.putExtra("scannerType", scannerType);
        getContext().startActivity(i);

        return res;
    }

    @MethodModule(operation = "openEditPeripherals")
    public Response openEditPeripherals(Request req, Response res) {

        Intent i = new Intent(getContext(), EditPeripherals.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ParamValue pm = req.getParameters();
        String nameProfile = pm.getAttributeString("name", "null");
        int position = Integer.valueOf(pm.getAttributeString("position", "9999"));

        i.putExtra("name", nameProfile);
        i.putExtra("position", position);
        getContext().startActivity(i);

        return res;
    }

    /**
     * This handler is registered under the operation name openEditAutomat, which is spelled
     * differently from the Java method name.
     */
    @MethodModule(operation = "openEditAutomat")
    public Response openEditAutimat(Request req, Response res) {

        Intent i = new Intent(getContext(), EditAutomatActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ParamValue pm = req.getParameters();
        String nameProfile = pm.getAttributeString("name", "null");
        int position = Integer.valueOf(pm.getAttributeString("position", "9999"));

        i.putExtra("name", nameProfile);
        i.putExtra("position", position);
        getContext().startActivity(i);

        return res;
    }
}
