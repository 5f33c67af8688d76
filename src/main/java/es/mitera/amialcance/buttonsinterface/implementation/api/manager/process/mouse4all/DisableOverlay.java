/*
 * Handles process 10011002 by building one DISABLE_OVERLAY task for the MOUSE4ALLMODULE target,
 * with an id matching the @Process id, and forwarding the parameters it is started with.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.mouse4all;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that disables the Mouse4All overlay.
 */
@Process(idProcess = 10011002)
public class DisableOverlay extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the DISABLE_OVERLAY task
     */
    SmartTask disableOverlay = new SmartTask(
            10011002,
            "MOUSE4ALLMODULE",
            "DISABLE_OVERLAY"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // Incoming parameters are passed into the request as received, with nothing added,
            // removed or checked along the way.
            request.setParameters(params.getParameters());
            return request;
        }

        // Empty and never calls nextTask, so DISABLE_OVERLAY ends the chain.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the disableOverlay task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // The same task is returned whatever paramValue holds, since it is never read.
        return disableOverlay;
    }
}
