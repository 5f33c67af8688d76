/*
 * Declares a process with one trigger task for a point-click action. The task copies the incoming
 * response's parameters onto a new request and does nothing after it runs.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.mouse4all;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * This id matches the first SmartTask constructor argument below, 10031101.
 */
@Process(idProcess = 10031101)
public class OverlayClickProcess extends AbstractProcess {

    /**
     * The task is built once per process instance, so every call of declareTriggerTask returns
     * this same object.
     */
    SmartTask clickOnOverlay =new SmartTask(10031101,"MOUSE4ALLMODULE","CLICK_ON_POINT") {
        @Override
        public Request onPreExecute(Response r) {
            Request request = new Request();
            // No parameter is added, removed or renamed before the request is returned.
            request.setParameters(r.getParameters());

            return request;
        }

        @Override
        public void onPostExecute(Response r) {

        }
    };
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        return clickOnOverlay;
    }
}
