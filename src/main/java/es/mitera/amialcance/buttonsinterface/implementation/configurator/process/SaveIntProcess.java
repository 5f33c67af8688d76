/*
 * Runs process 98 as one task that passes the trigger Response's parameters to
 * SharedPreferencesModule's "saveInt" operation, which reads their "key" and "value" entries.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.process;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.module.SharedPreferencesModule;

@Process(idProcess= 98)
public class SaveIntProcess extends AbstractProcess {

    SmartTask saveIntTask = new SmartTask(98, SharedPreferencesModule.MODULE, "saveInt") {

        @Override
        public Request onPreExecute(Response r) {

            // The parameters must hold an Integer under "value" for the module's cast to succeed.
            Request request=new Request();

            request.setParameters(r.getParameters());

            return request;
        }

        // No follow-up task is chained, so the process ends here.
        @Override
        public void onPostExecute(Response r) {

        }
    };

    /**
     * The ParamValue argument is not read, and the same task instance is returned each time.
     */
    @Override
    public SmartTask declareTriggerTask(ParamValue pv) { return saveIntTask; }

}
