/*
 * Runs two EVAFACIALMOUSE tasks in order under process id 10031102, first RESETMODE and then
 * EVA_READY, with each task forwarding the parameters it receives. Only resetMode is returned as
 * the trigger, and evaIsReady runs only because resetMode's onPostExecute names it through
 * nextTask.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.evafacial;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Process that resets the EVA facial mouse mode and then reports it as ready.
 */
@Process(idProcess = 10031102)
public class EvaReady extends AbstractProcess {

    /**
     * Final task: sends EVA_READY
     */
    SmartTask evaIsReady = new SmartTask(
            10031102,
            "EVAFACIALMOUSE",
            "EVA_READY"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // Parameters from the Response given to this task pass into the EVA_READY request
            // untouched, with nothing added or checked here.
            request.setParameters(params.getParameters());
            return request;
        }

        // Empty, so no task follows EVA_READY in this chain.
        @Override
        public void onPostExecute(Response params) {

        }
    };

    /**
     * First task: sends RESETMODE, then jumps to evaIsReady
     */
    SmartTask resetMode = new SmartTask(
            10031102,
            "EVAFACIALMOUSE",
            "RESETMODE"
    ) {
        @Override
        public Request onPreExecute(Response params) {
            Request request = new Request();
            // Forwards the caller's parameters to RESETMODE unchanged.
            request.setParameters(params.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response params) {
            // The outer instance is qualified with EvaReady.this because this code sits inside the
            // anonymous SmartTask. Removing the call leaves RESETMODE as the last step, so
            // EVA_READY would never be sent.
            EvaReady.this.nextTask(evaIsReady);
        }
    };

    /**
     * Sets the resetMode task as the first task
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue paramValue) {
        // paramValue is ignored, and the chain always begins with resetMode.
        return resetMode;
    }
}
