/*
 * Declares a switch-access process that triggers the DISABLE_SWITCHACCESS action. Its task
 * forwards the response's parameters unchanged into a fresh request and does no post-processing.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.switchaccess;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

@Process(idProcess = 10061002)
public class DisableSwitchAccessScan extends AbstractProcess {



    /**
     * This task has the same module key as EnableSwitchAccessScan; only the id (10061002 here,
     * 10061001 there) and the action key differ.
     */
    SmartTask disableSwitchAccessScan =new SmartTask(10061002,"SWITCH_ACESS_MODULE","DISABLE_SWITCHACCESS") {
        @Override
        public Request onPreExecute(Response r) {

            Request request = new Request();
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {


        }
    };

    @Override
    public SmartTask declareTriggerTask(ParamValue param) {
        return disableSwitchAccessScan;
    }
}
