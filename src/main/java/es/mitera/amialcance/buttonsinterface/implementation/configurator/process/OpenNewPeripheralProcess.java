/*
 * Runs process 53 as a single task that forwards the trigger Response's parameters to the
 * "openNewPeripheral" operation on the "IG" target. Unlike the edit processes, no
 * EditProfileModule step comes before it.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.process;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

@Process(idProcess= 53)
public class OpenNewPeripheralProcess extends AbstractProcess {

    SmartTask openNewPeripheral = new SmartTask(53, "IG", "openNewPeripheral") {

        @Override
        public Request onPreExecute(Response r) {

            Request request=new Request();
            request.setParameters(r.getParameters());
            return request;
        }

        // No next task is chained, so the process finishes after this one call.
        @Override
        public void onPostExecute(Response r) {

        }
    };

    /**
     * Ignores pv and returns the only task.
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue pv) { return openNewPeripheral; }
}
