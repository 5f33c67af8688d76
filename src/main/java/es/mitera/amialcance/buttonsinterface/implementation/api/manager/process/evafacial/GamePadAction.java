package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.evafacial;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that triggers a gamepad action in the EVA facial mouse module.
 */
@Process(idProcess = 10031103)
public class GamePadAction extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the GAMEPADACTION task
     */
    SmartTask triggerGameClick = new SmartTask(
            10031103,
            "EVAFACIALMOUSE",
            "GAMEPADACTION"
    ) {
        // Builds a new Request for GAMEPADACTION each time this task runs.
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // The incoming parameters are handed on with nothing added, removed or checked here.
            request.setParameters(params.getParameters());
            return request;
        }

        // No next task is chained here, so GAMEPADACTION is the only step of this process.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the triggerGameClick task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // paramValue is never read; every trigger starts this same task.
        return triggerGameClick;
    }
}
