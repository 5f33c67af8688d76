/*
 * Handles process 10051002 by building a single ENABLE_SWITCHACCESS task for the
 * SWITCH_ACESS_MODULE target, with an id equal to the @Process id, and passing along the
 * parameters it was started with.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.mefacilyta;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that enables switch access in the switch access module.
 */
@Process(idProcess = 10051002)
public class EnableFocus extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the ENABLE_SWITCHACCESS task
     */
    SmartTask enableFocus = new SmartTask(
            10051002,
            "SWITCH_ACESS_MODULE",
            "ENABLE_SWITCHACCESS"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // The request reuses the incoming parameter set directly, and no key is added or
            // checked, so the caller must supply what ENABLE_SWITCHACCESS needs.
            request.setParameters(params.getParameters());
            return request;
        }

        // Empty and never calls nextTask, so nothing runs after this task.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the enableFocus task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // Returns the same task regardless of paramValue, which is unused.
        return enableFocus;
    }
}
