/*
 * Handles process 10021103 by building a single SELECTMENUOPTION task for the MOUSE4ALLMODULE
 * target, with an id matching the @Process id, and forwarding the parameters it receives.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.mouse4all;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that selects a menu option in the Mouse4All module.
 */
@Process(idProcess = 10021103)
public class MenuSelection extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the SELECTMENUOPTION task
     */
    SmartTask selectMenuOption = new SmartTask(
            10021103,
            "MOUSE4ALLMODULE",
            "SELECTMENUOPTION"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // The incoming parameters pass into the request unmodified, and no option value is
            // read or range-checked here.
            request.setParameters(params.getParameters());
            return request;
        }

        // Empty, so without a nextTask call nothing runs after SELECTMENUOPTION.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the selectMenuOption task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // paramValue is never read, so every trigger begins with this same task.
        return selectMenuOption;
    }
}
