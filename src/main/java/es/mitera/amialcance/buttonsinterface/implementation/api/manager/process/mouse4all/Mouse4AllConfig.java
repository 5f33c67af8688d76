/*
 * Handles process 10021101 by building one MOUSE4ALLCONFIG task for the MOUSE4ALLMODULE target,
 * whose id equals the @Process id, and forwarding the caller's parameters to it.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.mouse4all;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that requests the configuration of the Mouse4All module.
 */
@Process(idProcess = 10021101)
public class Mouse4AllConfig extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the MOUSE4ALLCONFIG task
     */
    SmartTask getMouse4AllConfig = new SmartTask(
            10021101,
            "MOUSE4ALLMODULE",
            "MOUSE4ALLCONFIG"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // The request reuses the incoming parameters unchanged, with nothing added or
            // validated before sending.
            request.setParameters(params.getParameters());
            return request;
        }

        // Any Response returned by MOUSE4ALLCONFIG is left unread here, and because nextTask is
        // not called, no further task is chained.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the getMouse4AllConfig task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // The same task is returned for any paramValue, which this method ignores.
        return getMouse4AllConfig;
    }
}
