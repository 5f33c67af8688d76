/*
 * Runs process 51 as two chained tasks. They carry the caller's parameters first to
 * EditProfileModule's "openEditComponentScanner" operation, then to the same operation on the "IG"
 * target.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.process;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.module.EditProfileModule;

@Process(idProcess= 51)
public class OpenEditComponentScannerProcess extends AbstractProcess {

    SmartTask askParametersOpenEditComponentScanner = new SmartTask(51, EditProfileModule.MODULE, "openEditComponentScanner") {

        @Override
        public Request onPreExecute(Response r) {

            Request request=new Request();
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {
            // The scanner task is started only after the module replies, so it receives the echoed
            // parameters.
            nextTask(openEditComponentScanner);
        }
    };

    /**
     * This is the last step of the chain, and its empty onPostExecute starts no further task.
     */
    SmartTask openEditComponentScanner = new SmartTask(51, "IG", "openEditComponentScanner") {

        @Override
        public Request onPreExecute(Response r) {

            Request request=new Request();
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {

        }
    };

    /**
     * The ParamValue is ignored, and every run starts from the same first task instance.
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue pv) { return askParametersOpenEditComponentScanner; }
}
