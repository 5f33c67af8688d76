/*
 * Declares a switch-access process whose one trigger task turns the incoming response's parameters
 * into a new request. No fields are added and nothing is done after the task runs.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process.switchaccess;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

@Process(idProcess = 10061003)
public class ClickOnMefacilytaClick extends AbstractProcess
{
    /**
     * Task id 10061003 is the same number as the idProcess in the annotation above.
     */
    SmartTask clickOnMefClick =new SmartTask(10061003,"SWITCH_ACESS_MODULE","CLICK_ON_POINT_MEFACILYTA_CLICK") {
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
        return clickOnMefClick;
    }
}
