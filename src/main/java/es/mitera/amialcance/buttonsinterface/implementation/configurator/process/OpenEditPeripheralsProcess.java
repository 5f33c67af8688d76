/*
 * Runs process 52. A first task sends the incoming parameters to EditProfileModule's
 * "openEditPeripherals" operation, which echoes them back with COMMANDS.HAY_DATOS. Its
 * onPostExecute then chains to a second task that forwards those parameters to the "IG" target
 * under the same operation name.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.process;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.module.EditProfileModule;

@Process(idProcess= 52)
public class OpenEditPeripheralsProcess extends AbstractProcess {

    SmartTask askParametersOpenEditPeripherals = new SmartTask(52, EditProfileModule.MODULE, "openEditPeripherals") {

        @Override
        public Request onPreExecute(Response r) {

            // A new Request is built on each run instead of reusing the Response, and only the
            // parameters carry over.
            Request request=new Request();
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {
            nextTask(openParametersOpenEditPeripherals);
        }
    };

    SmartTask openParametersOpenEditPeripherals = new SmartTask(52, "IG", "openEditPeripherals") {

        @Override
        public Request onPreExecute(Response r) {

            Request request=new Request();
            request.setParameters(r.getParameters());
            return request;
        }

        // Nothing follows this task, so the process ends after the "IG" call.
        @Override
        public void onPostExecute(Response r) {

        }
    };

    /**
     * Always returns the first task, whatever pv holds.
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue pv) { return askParametersOpenEditPeripherals; }
}
