/*
 * Declares a switch-access process that triggers STOP_RECORDING_AUTOMAT. Its task passes the
 * response's parameters unchanged into a new request and leaves the returned response untouched.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.switchaccess;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

@Process(idProcess = 10061005)
public class StopRecordAutomat extends AbstractProcess
{
    /**
     * Id 10061005 follows StartRecordAutomat's 10061004 and matches this class's idProcess
     * annotation.
     */
    SmartTask stopRecordAutomat=new SmartTask(10061005,"SWITCH_ACESS_MODULE","STOP_RECORDING_AUTOMAT") {
        @Override
        public Request onPreExecute(Response r) {
            Request request = new Request();
            // No parameter is checked or changed before the request is built.
            request.setParameters(r.getParameters());
            return request;
        }

        @Override
        public void onPostExecute(Response r) {


        }
    };

    @Override
    public SmartTask declareTriggerTask(ParamValue param) {
        return stopRecordAutomat;
    }
}
