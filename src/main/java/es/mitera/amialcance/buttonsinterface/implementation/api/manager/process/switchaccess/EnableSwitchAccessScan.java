/*
 * Declares a switch-access process that triggers the ENABLE_SWITCHACCESS action and is shaped like
 * DisableSwitchAccessScan. Its task moves the response's parameters into a new request and ignores
 * the result.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.switchaccess;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

@Process(idProcess = 10061001)
public class EnableSwitchAccessScan extends AbstractProcess {



    /**
     * The id 10061001 is the same as the annotation's idProcess, and is one below the disable
     * process's id, 10061002.
     */
    SmartTask enableSwitchAccessScan =new SmartTask(10061001,"SWITCH_ACESS_MODULE","ENABLE_SWITCHACCESS") {
        @Override
        public Request onPreExecute(Response r) {

            Request request = new Request();
            // Parameters reach the request exactly as the response holds them, and no defaults are
            // filled in.
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {


        }
    };

    @Override
    public SmartTask declareTriggerTask(ParamValue param) {
        return enableSwitchAccessScan;
    }
}
