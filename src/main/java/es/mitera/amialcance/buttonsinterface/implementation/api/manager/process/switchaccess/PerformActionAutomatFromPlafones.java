/*
 * Declares a switch-access process that triggers PERFORM_ACTION_AUTOMATISM_PLAFONES. Its task
 * builds a request carrying the response's parameters as they are and leaves the post-execution
 * response unhandled.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.switchaccess;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

@Process(idProcess = 10061007)
public class PerformActionAutomatFromPlafones extends AbstractProcess
{
    /**
     * The field has the same name as the one in PerformActionAutomat, but here it carries id
     * 10061007 and its own action key.
     */
    SmartTask perfomrActionAutomat = new SmartTask(10061007,"SWITCH_ACESS_MODULE","PERFORM_ACTION_AUTOMATISM_PLAFONES") {

        @Override
        public Request onPreExecute(Response r) {
            Request request = new Request();
            // Nothing is inserted or removed, so the action receives exactly what the previous
            // response held.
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
