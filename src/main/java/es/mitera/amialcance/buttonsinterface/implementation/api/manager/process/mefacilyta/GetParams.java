/*
 * Handles process 10051001 by building one GETSWIPEPARAMS task for the MEF_MODULE target, whose id
 * matches the @Process id, and forwarding the caller's parameters to it.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.mefacilyta;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that requests the swipe parameters from the MEF module.
 */
@Process(idProcess = 10051001)
public class GetParams extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the GETSWIPEPARAMS task
     */
    SmartTask getAmialcanceParams = new SmartTask(
            10051001,
            "MEF_MODULE",
            "GETSWIPEPARAMS"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // Parameters are carried over as received, with no defaults filled in and no
            // validation, so the request carries only what the caller sent.
            request.setParameters(params.getParameters());
            return request;
        }

        // Any Response from GETSWIPEPARAMS is not read here, and because nextTask is not called,
        // no follow-up task is chained.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the getAmialcanceParams task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // paramValue is ignored, so every trigger starts this same task.
        return getAmialcanceParams;
    }
}
