/*
 * Declares a switch-access process that triggers the PERFORM_RECORDED_AUTOMAT action. Its task
 * hands the incoming response's parameters to a new request and does nothing once execution
 * finishes.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.switchaccess;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

@Process(idProcess = 10061006)
public class PerformActionAutomat extends AbstractProcess
{
    /**
     * PerformActionAutomatFromPlafones has the same shape under id 10061007; only the id and the
     * action key tell the two tasks apart.
     */
    SmartTask perfomrActionAutomat = new SmartTask(10061006,"SWITCH_ACESS_MODULE","PERFORM_RECORDED_AUTOMAT") {
        @Override
        public Request onPreExecute(Response r) {
            Request request = new Request();
            // The whole parameter set moves across at once, with none added or filtered out.
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {

        }
    };

    @Override
    public SmartTask declareTriggerTask(ParamValue param) {
        return perfomrActionAutomat;
    }
}
