/*
 * Exposes one operation, "saveInt", under the module name "sharedPreferencesModule", and
 * SaveIntProcess's task calls it.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.module;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractModule;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.MethodModule;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Module;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

@Module(name = SharedPreferencesModule.MODULE)
public class SharedPreferencesModule extends AbstractModule {

    public static final String MODULE = "sharedPreferencesModule";

    @Override
    public Response generic(Request r, Response resp) {
        return resp;
    }

    /**
     * Reads a "key" string, defaulting to empty, and a "value" attribute from the request
     * parameters, then returns the response without setting a command or parameters.
     */
    @MethodModule(operation = "saveInt")
    public Response saveInt(Request r, Response resp) {

        ParamValue pv = r.getParameters();

        String input = pv.getAttributeString("key","");

        // The stored "value" attribute must be an Integer object, or this cast throws
        // ClassCastException.
        int value = (Integer)pv.getAttribute("value","9999");

        return resp;
    }
}
