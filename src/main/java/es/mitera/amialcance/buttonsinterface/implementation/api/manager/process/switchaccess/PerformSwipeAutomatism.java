/*
 * Declares a switch-access process that triggers PERFORM_SWIPE_ATOMATISM. Its task forwards the
 * response's parameters into a new request and has an empty post-execution step.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.switchaccess;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

@Process(idProcess = 10061008)
public class PerformSwipeAutomatism extends AbstractProcess
{

    /**
     * The task id 10061008 equals the annotation's idProcess and sits after the two automatism
     * ids, 10061006 and 10061007.
     */
    SmartTask performSwipeAutomatism = new SmartTask(10061008,"SWITCH_ACESS_MODULE","PERFORM_SWIPE_ATOMATISM") {
        @Override
        public Request onPreExecute(Response r) {
            Request request = new Request();
            // The parameters pass through as a whole, with no filtering or additions.
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {


        }
    };
    @Override
    public SmartTask declareTriggerTask(ParamValue param)
    {
        return performSwipeAutomatism;
    }
}
