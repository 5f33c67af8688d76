package es.mitera.amialcance.buttonsinterface.architecture.abstractclasses;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Las clases que extiendan de esta clase automáticamente generan un proceso
 * de la aplicación
 *
 */
public abstract class AbstractProcess {

    public int idProcess;
    public int idProcessAsync;
    public Queue<SmartTask> queueTasks = new LinkedList<SmartTask>();
    public boolean aborted = false;

    /**
     * Este método es el constructor del proceso
     * @param idProcess : id del proceso
     * @param isDeclarative: true si el proceso está predeterminado, false si las tareas son decididas a partir de un dispatch trigger
     * @param list : lista de las tareas que se hayan declarado en el proceso (dichas tareas fueron extendidas para que implementaran SmartTask)
     * @param triggerParams : Datos relativos al mensaje que ha desencadenado la ejecución del proceso
     */
    public void onCreateProcess(int idProcess, boolean isDeclarative, ArrayList<SmartTask> list, ParamValue triggerParams) {
        // Declarative tasks are copied and then sorted by orderNum, so the caller's list stays
        // unsorted. The sort is stable, so orderNum values 3, 1, 1 queue as 1, 1, 3, keeping list
        // order among equals. The queue is not cleared first, so a second call appends.
        if (isDeclarative) {
            ArrayList<SmartTask> tmp = new ArrayList<>();
            for (SmartTask smartTask : list) {
                tmp.add(smartTask);
            }
            Collections.sort(tmp);
            queueTasks.addAll(tmp);
            this.idProcess = idProcess;
        } else {
            this.idProcess = idProcess;
            // Otherwise the list is ignored and the queue starts with the single trigger task.
            queueTasks.add(declareTriggerTask(triggerParams));
        }
    }

    /**
     * Añade una tarea a la queueTask del proceso
     * @param task : tarea a añadir
     */
    public void nextTask(SmartTask task) {
        // Queuing a task resets the aborted flag.
        queueTasks.add(task);
        aborted = false;
    }

    /**
     * Este método solo se ejecuta si es un dispatcher trigger result
     * @param triggerParams : Datos del dispatch trigger en cuestión
     * @return tarea inicial del proceso
     */
    public abstract SmartTask declareTriggerTask(ParamValue triggerParams);

    /**
     * Vacía la cola de tareas del proceso.
     */
    public void stopProcess() {
        // Stopping also clears the aborted flag, so a stopped process does not read as aborted.
        queueTasks.clear();
        aborted = false;
    }

    /**
     * aborta una tarea específica y añade al final de la cola la que la reemplaza
     * @param thisTask : tarea actual del proceso
     * @param thatTask : tarea que reemplaza a la tarea actual del proceso
     */
    public void abortThisTask(SmartTask thisTask, SmartTask thatTask) {
        // The replacement goes to the tail, not into the removed task's place. aborted is set even
        // when thatTask is null.
        queueTasks.remove(thisTask);
        if (thatTask != null) {
            queueTasks.add(thatTask);
        }
        aborted = true;
    }
}
