/*
 * Handles process 10021001 by building one CLICK_ON_POINT task for the MOUSE4ALLMODULE target,
 * whose id equals the @Process id, and forwarding the caller's parameters.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.mouse4all;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that sends click coordinates to the Mouse4All module.
 */
@Process(idProcess = 10021001)
public class ClickOnPointProcess extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the CLICK_ON_POINT task
     */
    SmartTask sendCoordinates = new SmartTask(
            10021001,
            "MOUSE4ALLMODULE",
            "CLICK_ON_POINT"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // Whatever parameters arrive are placed in the request as they are, and no coordinate
            // is read, checked or range-limited here.
            request.setParameters(params.getParameters());
            return request;
        }

        // Does nothing and does not call nextTask, so no other task follows CLICK_ON_POINT.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the sendCoordinates task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // paramValue is unused, and the same task always starts the process.
        return sendCoordinates;
    }
}
