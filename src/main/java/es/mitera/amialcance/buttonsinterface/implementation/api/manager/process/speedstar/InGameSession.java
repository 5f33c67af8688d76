/*
 * Declares a process whose trigger task passes the incoming response's parameters into a new
 * request. As a side effect it stores the session attribute EVAMODE with the value "2". The
 * response that comes back after execution is not processed.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.speedstar;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;

@Process(idProcess = 1004063)
public class InGameSession extends AbstractProcess
{
    SmartTask loadEvaFacialMouse = new SmartTask(1004063,"EVAFACIALMOUSE","LOADEVA") {
        @Override
        public Request onPreExecute(Response r) {

            Request request = new Request();
            request.setParameters(r.getParameters());
            // This runs on every onPreExecute call, before the request is returned, so the
            // attribute is set even if the request is never used afterwards.
            Session.setAttributeString("EVAMODE", "2");

            return request;

        }

        @Override
        public void onPostExecute(Response response) {


        }
    };

    @Override
    public SmartTask declareTriggerTask(ParamValue param) {
        return loadEvaFacialMouse;
    }
}
