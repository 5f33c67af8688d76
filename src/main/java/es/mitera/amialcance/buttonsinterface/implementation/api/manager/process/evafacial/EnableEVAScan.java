/*
 * Handles process 10031105 by building one ENABLE_EVA task for the EVAFACIALMOUSE target, whose id
 * matches the @Process id, and handing it the caller's parameters.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.evafacial;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that enables scanning in the EVA facial mouse module.
 */
@Process(idProcess = 10031105)
public class EnableEVAScan extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the ENABLE_EVA task
     */
    SmartTask enableEVAScan = new SmartTask(
            10031105,
            "EVAFACIALMOUSE",
            "ENABLE_EVA"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // The incoming parameters go straight into the request without being filtered or
            // validated, so any missing value must be supplied upstream.
            request.setParameters(params.getParameters());
            return request;
        }

        // Does nothing and does not call nextTask, so ENABLE_EVA is the only task this process
        // chains.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the enableEVAScan task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // paramValue is not read, so every trigger starts with the same task.
        return enableEVAScan;
    }
}
