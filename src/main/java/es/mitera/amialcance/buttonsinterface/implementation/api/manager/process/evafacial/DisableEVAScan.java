/*
 * Handles process 10031106 by building a single DISABLE_EVA task for the EVAFACIALMOUSE target,
 * whose id repeats the @Process id, and sending it whatever parameters the caller supplied.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.evafacial;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that disables scanning in the EVA facial mouse module.
 */
@Process(idProcess = 10031106)
public class DisableEVAScan extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the DISABLE_EVA task
     */
    SmartTask disableEVAScan = new SmartTask(
            10031106,
            "EVAFACIALMOUSE",
            "DISABLE_EVA"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // The request takes the incoming parameter set as is, with nothing added, removed or
            // checked, so the caller must already provide everything DISABLE_EVA expects.
            request.setParameters(params.getParameters());
            return request;
        }

        // Empty and never calls nextTask, so no further task is chained after DISABLE_EVA.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the disableEVAScan task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // The same task field is returned for every call, and paramValue is ignored.
        return disableEVAScan;
    }
}
