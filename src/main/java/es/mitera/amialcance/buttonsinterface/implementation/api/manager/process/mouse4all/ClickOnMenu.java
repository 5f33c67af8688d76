package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.mouse4all;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that sends a menu click to the Mouse4All module.
 */
@Process(idProcess = 10021004)
public class ClickOnMenu extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the CLICK_MENU task
     */
    SmartTask clickMenu = new SmartTask(
            10021004,
            "MOUSE4ALLMODULE",
            "CLICK_MENU"
    ) {
        // Builds a new Request for CLICK_MENU each time this task runs.
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // The incoming parameters are handed on with nothing added, removed or checked here.
            request.setParameters(params.getParameters());
            return request;
        }

        // No next task is chained here, so CLICK_MENU is the only step of this process.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the clickMenu task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // paramValue is never read; every trigger starts this same task.
        return clickMenu;
    }
}
