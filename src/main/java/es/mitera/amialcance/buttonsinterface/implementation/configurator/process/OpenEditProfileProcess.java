/*
 * Runs process 50 and opens the profile editor in two steps. The trigger task calls
 * "openEditProfile" on EditProfileModule, and on completion it chains to a task with the same
 * operation on the "IG" target.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.process;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.module.EditProfileModule;

@Process(idProcess= 50)
public class OpenEditProfileProcess extends AbstractProcess {

    SmartTask askParametersOpenEditProfile = new SmartTask(50, EditProfileModule.MODULE, "openEditProfile") {

        @Override
        public Request onPreExecute(Response r) {

            Request request=new Request();
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {
            // Chaining happens only after the module has replied, so the "IG" task receives the
            // echoed parameters in its Response.
            nextTask(openEditProfile);
        }
    };

    SmartTask openEditProfile = new SmartTask(50, "IG", "openEditProfile") {

        @Override
        public Request onPreExecute(Response r) {

            Request request=new Request();
            request.setParameters(r.getParameters());
            return request;
        }

        // Empty, so the chain ends here.
        @Override
        public void onPostExecute(Response r) {

        }
    };

    @Override
    public SmartTask declareTriggerTask(ParamValue pv) { return askParametersOpenEditProfile; }
}
