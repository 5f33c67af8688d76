/*
 * Runs process 54 as a two-task chain. The trigger task sends the incoming parameters to
 * EditProfileModule's "openEditAutomat" operation, and when it finishes it hands control to a
 * second task that sends the returned parameters to the same operation on the "IG" target. Each
 * task builds a fresh Request carrying the previous Response's parameters, so one parameter set
 * flows through both steps.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.process;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.module.EditProfileModule;

@Process(idProcess= 54)
public class OpenEditAutomatProcess extends AbstractProcess {

    SmartTask askParametersOpenEditAutomat = new SmartTask(54, EditProfileModule.MODULE, "openEditAutomat") {

        @Override
        public Request onPreExecute(Response r) {

            Request request=new Request();
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {
            // The second field is read when this callback runs, not during construction, so
            // declaring it further down causes no problem.
            nextTask(openParametersOpenEditAutomat);
        }
    };

    SmartTask openParametersOpenEditAutomat = new SmartTask(54, "IG", "openEditAutomat") {

        @Override
        public Request onPreExecute(Response r) {

            Request request=new Request();
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {

        }
    };

    @Override
    public SmartTask declareTriggerTask(ParamValue pv) { return askParametersOpenEditAutomat; }
}
