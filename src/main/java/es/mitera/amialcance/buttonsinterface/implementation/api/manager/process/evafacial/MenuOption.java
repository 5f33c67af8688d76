package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.evafacial;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that triggers a menu option in the EVA facial mouse module.
 */
@Process(idProcess = 10031104)
public class MenuOption extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the MENUOPTION task
     */
    SmartTask triggerOption = new SmartTask(
            10031104,
            "EVAFACIALMOUSE",
            "MENUOPTION"
    ) {
        // Builds a new Request for MENUOPTION each time this task runs.
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // The incoming parameters are handed on with nothing added, removed or checked here.
            request.setParameters(params.getParameters());
            return request;
        }

        // No next task is chained here, so MENUOPTION is the only step of this process.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the triggerOption task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // paramValue is never read; every trigger starts this same task.
        return triggerOption;
    }
}
