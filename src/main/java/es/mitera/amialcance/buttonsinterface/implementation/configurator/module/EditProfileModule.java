/*
 * Handles four edit-screen operations under the module name "editProfileModule". Each operation
 * sets the response's what to COMMANDS.HAY_DATOS and copies the request's parameters into the
 * response unchanged, so whatever the calling process sent comes back as the payload. The
 * OpenEdit*Process classes call these operations as their first task and then pass the returned
 * parameters to a second task.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.module;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractModule;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.MethodModule;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Module;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.architecture.utils.COMMANDS;

@Module(name = EditProfileModule.MODULE)
public class EditProfileModule extends AbstractModule {

    public static final String MODULE = "editProfileModule";

    /**
     * Returns the response untouched, with no command set.
     */
    @Override
    public Response generic(Request r, Response resp) {
        return resp;
    }


    @MethodModule(operation = "openEditProfile")
    public Response openEditProfile(Request r, Response resp) {

        resp.what = COMMANDS.HAY_DATOS;

        resp.setParameters(r.getParameters());

        return resp;
    }

    @MethodModule(operation = "openEditComponentScanner")
    public Response openEditComponentScanner(Request r, Response resp) {

        resp.what = COMMANDS.HAY_DATOS;

        resp.setParameters(r.getParameters());

        return resp;
    }

    @MethodModule(operation = "openEditPeripherals")
    public Response openEditPeripherals(Request r, Response resp) {

        resp.what = COMMANDS.HAY_DATOS;

        resp.setParameters(r.getParameters());

        return resp;
    }


    /**
     * The operation string "openEditAutomat" is the one OpenEditAutomatProcess requests, so that
     * string, not the Java method name, has to match.
     */
    @MethodModule(operation = "openEditAutomat")
    public Response openEditAutomats(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        return resp;
    }
}
