package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.mefacilyta;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that asks the MEF module to hide the keyboard.
 */
@Process(idProcess = 10051003)
public class HideKeyboard extends AbstractProcess {

    /**
     * Forwards the incoming parameters to the HIDEKEYBOARD task
     */
    SmartTask hideKeyboard = new SmartTask(
            10051003,
            "MEF_MODULE",
            "HIDEKEYBOARD"
    ) {
        // Builds a new Request for HIDEKEYBOARD each time this task runs.
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // The incoming parameters are handed on with nothing added, removed or checked here.
            request.setParameters(params.getParameters());
            return request;
        }

        // No next task is chained here, so HIDEKEYBOARD is the only step of this process.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * Sets the hideKeyboard task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // paramValue is never read; every trigger starts this same task.
        return hideKeyboard;
    }
}
