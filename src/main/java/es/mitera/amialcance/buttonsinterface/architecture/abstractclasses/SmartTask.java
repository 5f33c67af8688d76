package es.mitera.amialcance.buttonsinterface.architecture.abstractclasses;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Las clases que extiendan de esta clase automáticamente generan una tarea
 * de la aplicación
 *
 */
public abstract class SmartTask implements Comparable<SmartTask> {

    private boolean async;
    public int orderNum;
    public String moduleName;
    public String pojoName;
    public Request request;
    public String operation;
    public int idProcess;

    /**
     * A new task is synchronous, its pojoName is "datos", and its orderNum is 0 until assigned.
     */
    public SmartTask(int idProcess, String moduleName, String operation) {
        async = false;
        pojoName = "datos";
        this.moduleName = moduleName;
        this.operation = operation;
        this.idProcess = idProcess;
    }

    /**
     * Prepara la request de la tarea a partir de la respuesta anterior
     * @param response : respuesta anterior
     * @return request.
     */
    public abstract Request onPreExecute(Response response);

    /**
     * Construye la request y le asigna los ids del proceso
     * @param response : respuesta anterior
     * @return request.
     */
    public Request builder(Response response) {
        // onPreExecute must return a non-null request, and response must not be null. Both ids are
        // then overwritten, idProcess from this task and idProcessAsync from the previous
        // response, so any values set in onPreExecute are lost.
        request = onPreExecute(response);
        request.idProcess = this.idProcess;
        request.idProcessAsync = response.idProcessAsync;
        return request;
    }

    public boolean isAsync() {
        return async;
    }

    /**
     * Recibe la respuesta de la tarea
     * @param response : respuesta de la tarea
     */
    public abstract void onPostExecute(Response response);

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Ordena las tareas por orderNum
     * @param another : tarea a comparar
     * @return -1 or 1 or 0.
     */
    @Override
    public int compareTo(SmartTask another) {
        // Tasks sort in ascending orderNum. Comparing rather than subtracting avoids overflow:
        // Integer.MIN_VALUE minus 1 would wrap to a positive value.
        return this.orderNum < another.orderNum ? -1 : this.orderNum > another.orderNum ? 1 : 0;
    }

}
