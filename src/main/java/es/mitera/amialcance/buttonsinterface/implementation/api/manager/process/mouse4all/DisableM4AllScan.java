/*
 * Handles process 10011004 by building a single DISABLE_M4A task for the MOUSE4ALLMODULE target,
 * whose id repeats the @Process id, and passing it the caller's parameters.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.mouse4all;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that disables scanning in the Mouse4All module.
 */
@Process(idProcess = 10011004)
public class DisableM4AllScan extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the DISABLE_M4A task
     */
    SmartTask disableM4AllScan = new SmartTask(
            10011004,
            "MOUSE4ALLMODULE",
            "DISABLE_M4A"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // The request carries the incoming parameters without filtering or validation, so any
            // value DISABLE_M4A requires must already be present.
            request.setParameters(params.getParameters());
            return request;
        }

        // Empty, and without a nextTask call DISABLE_M4A is the only task chained.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the disableM4AllScan task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // Every call returns this one task, and paramValue is ignored.
        return disableM4AllScan;
    }
}
