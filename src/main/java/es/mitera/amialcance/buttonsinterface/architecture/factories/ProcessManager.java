/*
 * Runs queued processes, each a queue of tasks that become pojo objects posted to the module named
 * by the task. disptachProcess feeds the handler synchronously, and dispatchNextProcess starts the
 * queue head. A synchronous task keeps its process as processInstance at the head until
 * executeNextTask gets its response. An asynchronous task parks the process in asyncProcesses
 * under a random session id and lets the next queued process start. Each response closes the
 * current task with onPostExecute before onPreExecute builds the next, and a process ends when no
 * pojo can be built.
 */
package es.mitera.amialcance.buttonsinterface.architecture.factories;

import android.os.Handler;
import android.os.Message;

import de.greenrobot.event.EventBus;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractIG;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractModule;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractPojo;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractProcess;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.SmartTask;
import es.mitera.amialcance.buttonsinterface.architecture.listeners.ProcessListener;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ProcessInfo;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.architecture.utils.COMMANDS;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessManager {
    //cola de procesos que se construye
    public static Queue<ProcessInfo> queueProcesses = new LinkedList<ProcessInfo>();
    /**
     * Guards the one-time registration of a ProcessListener on the default EventBus.
     */
    private static boolean registered=false;
    private static boolean processIsRunning=false;
    /**
     * The synchronous process whose task is awaiting a response; while non-null it is also the
     * head of queueProcesses, and no other queued process starts.
     */
    private static Object processInstance=null;
    private static Object moduleRegistered=null;
    /**
     * Processes whose current task is asynchronous, keyed by the session id stamped on that task's
     * request and response.
     */
    private static HashMap<Integer,Object> asyncProcesses=new HashMap<Integer,Object>();
    private static String INTERFACE_GENERATOR="GestorInterfaces";
    /**
     * Checked by executeNextTask, which ignores responses while it is true; dispatching a process
     * resets it.
     */
    private static boolean stopped=false;
//genera el proceso y se llama al primer pojo.
public static void disptachProcess(int idProcess,ParamValue datos){
    TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "dispatchProcess");
    if (!registered){
        EventBus.getDefault().register(new ProcessListener());
        registered=true;
    }
    stopped=false;
    Message msg=new Message();
    msg.arg1=idProcess;
    msg.obj=datos;
    msg.what= COMMANDS.DISPATCH_PROCESS;
    // dispatchMessage calls handleMessage on the calling thread at once, so the process is queued
    // and possibly started before this method returns.
    handler.dispatchMessage(msg);

}
private static void dispatchNextProcess() {
    try {
        boolean execute=false;
        // Does nothing while a synchronous process holds the queue head or the queue is empty; the
        // head is only peeked here, and it is removed once the process finishes, fails or goes
        // async.
        if(processInstance==null&& !queueProcesses.isEmpty()){
            int idSession=new Random().nextInt(999999999);
            ProcessInfo info=queueProcesses.element();
            Object process = null;
            try {
                if(ProcessFactory.getProcess(info.idProcess)!=null) {
                    process = ProcessFactory.getProcess(info.idProcess).newInstance();
                }
            } catch (Exception e) {
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Object could not be instantiated");
                e.printStackTrace();
            }
            if (process != null) {
                execute = true;
            } else {
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Objeto nulo");
            }

            if(execute) {
                AbstractProcess p =(AbstractProcess)process;
                // onCreateProcess gets the queued id and parameters; the response built below
                // tells the first task's builder whether input exists, e.g. a null paramValue
                // gives NO_HAY_DATOS.
                p.onCreateProcess(info.idProcess, false, null, info.paramValue);
                Response r=new Response(info.idProcess);

                if (info.paramValue==null){
                    r.what=COMMANDS.NO_HAY_DATOS;
                }else{
                    r.what=COMMANDS.HAY_DATOS;
                    r.setParameters(info.paramValue);
                }
                Object pojo=onPreExecute(process,r);
                if(pojo!=null){
                    // An async first task frees the queue: the process leaves it, is parked under
                    // idSession, and the recursive call starts the next queued process.
                    if(((AbstractPojo) pojo).isAsync()){

                        processIsRunning=false;
                        ((AbstractPojo) pojo).getRequest().idProcessAsync =idSession;
                        ((AbstractPojo) pojo).getResponse().idProcessAsync =idSession;
                        sendTask(pojo, process);
                        processInstance=null;
                        queueProcesses.remove();
                        asyncProcesses.put(idSession, process);
                        dispatchNextProcess();

                    }else{

                        // A synchronous task keeps the process at the queue head, blocking the
                        // queue until executeNextTask receives its response.
                        processInstance=process;
                        processIsRunning =true;
                        sendTask(pojo, process);
                    }
                }else{
                    // No buildable task, so the process is dropped; each recursive call removes
                    // one entry, so recursion stops once the queue empties or a process holds it.
                    processInstance=null;
                    processIsRunning =false;
                    queueProcesses.remove();
                    dispatchNextProcess();
                }
            }else{
                processIsRunning =false;
                processInstance =null;
                queueProcesses.remove();
                dispatchNextProcess();
            }
        }
    } catch (Exception e) {
        // A process that fails to start (an unknown module, a wrong cast) is dropped like one
        // that cannot be built, so the queue moves on.
        Logger.getLogger(ProcessManager.class.getName()).log(Level.SEVERE, null, e);
        processInstance=null;
        processIsRunning=false;
        if(!queueProcesses.isEmpty())
            queueProcesses.remove();
        dispatchNextProcess();
    }
}

    public static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what== COMMANDS.DISPATCH_PROCESS){ //inicio
                ProcessManager.queueProcesses.add(new ProcessInfo(msg.arg1,(ParamValue)msg.obj));
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "processRunning:" + processIsRunning);
                dispatchNextProcess();

            } else if(msg.what== COMMANDS.NEXT_TASK){
                executeNextTask((Response)msg.obj);
            }else if(msg.what==COMMANDS.KILL_PROCESS){
                stopProcess((Response) msg.obj);
            }else if(msg.what==COMMANDS.KILL_PRESENT_INSTANCE){
                stopProcessInstance();
            }

        }
    };

    /**
     * Routes a task's response to its process. It goes first to the synchronous processInstance
     * when the process ids match, otherwise to a parked async process found by idProcessAsync; a
     * response matching neither is ignored.
     */
    public static synchronized void executeNextTask(Response response) {
        try {
            if(!stopped){
                processIsRunning=true;
                int idSession=new Random().nextInt(999999999);
                if((processInstance!=null)&&(((AbstractProcess)processInstance).idProcess== response.idProcess)){
                    Object process = processInstance;
                    // The finished task is removed before the next is built, so onPreExecute sees
                    // the following task at the head.
                    onPostExecute(process,response);
                    Object pojo=onPreExecute(process,response);
                    if(pojo!=null){
                        if(((AbstractPojo) pojo).isAsync()){
                            // The process leaves the queue head it held and is parked under the
                            // new session id, letting the next queued process start.
                            processInstance=null;
                            queueProcesses.remove();
                            processIsRunning=false;
                            ((AbstractPojo) pojo).getRequest().idProcessAsync =idSession;
                            ((AbstractPojo) pojo).getResponse().idProcessAsync =idSession;
                            sendTask(pojo, process);
                            asyncProcesses.put(idSession, process);
                            dispatchNextProcess();

                        }else{

                            processInstance=process;
                            processIsRunning =true;
                            sendTask(pojo, process);
                        }
                    }else{
                        // The process has no more tasks, so its queue entry is released and the
                        // next process starts.
                        processInstance=null;
                        if(!queueProcesses.isEmpty())
                            queueProcesses.remove();
                        processIsRunning =false;
                        dispatchNextProcess();
                    }
                }else if(asyncProcesses.containsKey(response.idProcessAsync)){
                    Object process = asyncProcesses.get(response.idProcessAsync);
                    onPostExecute(process, response);
                    Object pojo=onPreExecute(process, response);
                    if(pojo!=null){
                        ((AbstractPojo) pojo).getRequest().idProcessAsync =response.idProcessAsync;
                        ((AbstractPojo) pojo).getResponse().idProcessAsync =response.idProcessAsync;
                        if(((AbstractPojo) pojo).isAsync()){
                            processIsRunning=false;
                            sendTask(pojo, process);
                            // The parked process left the queue when it first went async, so the
                            // queue is not touched here.
                            asyncProcesses.put(response.idProcessAsync, process);
                            dispatchNextProcess();
                        }else{
                            processIsRunning=true;
                            sendTask(pojo, process);
                        }
                    }else{
                        // Last task of a parked process: its entry is dropped without touching
                        // queueProcesses.
                        asyncProcesses.remove(response.idProcessAsync);
                        processIsRunning=false;
                        dispatchNextProcess();
                    }
                }

            }
        } catch (Exception ex) {
            Logger.getLogger(ProcessManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the pojo for the task at the head of the process's task queue without removing that
     * task. Returns null when the queue is empty or building fails, which callers treat as the end
     * of the process.
     */
    private static synchronized Object onPreExecute(Object process,Response r){
        Object result=null;

        try{
            Queue<SmartTask> queue=((AbstractProcess)process).queueTasks;
            if(!queue.isEmpty()){
                SmartTask t=buildSmartTask(process,queue, r);
                if(t!=null)
                    result=pojoBuilder((AbstractProcess)process, t);
                else result=null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private static synchronized void onPostExecute(Object process,Response r){
        try{

            Queue<SmartTask> queue=((AbstractProcess)process).queueTasks;
            if(!queue.isEmpty()){
                SmartTask t= queue.remove();
                t.onPostExecute(r);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public static void stopProcess(Response r){
        try{

            // The synchronous instance is stopped only when the queue head, the entry it occupies,
            // has the response's process id.
            if(processInstance!=null&& queueProcesses.element().idProcess==r.idProcess){
                stopProcessInstance();
            }
            if(asyncProcesses.containsKey(r.idProcessAsync)){
                asyncProcesses.remove(r.idProcessAsync);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Drops the running synchronous process along with its queue entry and starts the next one;
     * parked async processes are unaffected.
     */
    private static void stopProcessInstance() {
        try{
            if(processInstance!=null){
                processInstance=null;
                queueProcesses.remove();
                dispatchNextProcess();
            }
        }catch (Exception e){

        }
    }

    /**
     * Instantiates the pojo class registered under the task's pojoName and fills it by reflection.
     * Only methods declared directly on the pojo's superclass are searched. Any method whose name
     * contains setRequest, setResponse or setAsync gets, in turn, the task's request, a fresh
     * Response for the task's process id, or the task's async flag. Any failure, including an
     * unknown pojo name, returns null.
     */
    private static synchronized Object pojoBuilder(AbstractProcess process,SmartTask task){
        Object pojo=null;
        try{
            Class cl= ModuleFactory.getClassPojo(task.pojoName);
            pojo=cl.newInstance();
            Method[] m=pojo.getClass().getSuperclass().getDeclaredMethods();
            Response response=new Response(task.idProcess);
            response.idProcessAsync=process.idProcessAsync;//garantiza asincronía
            task.request.idProcessAsync=process.idProcessAsync;//garantiza asincronía
            ((AbstractPojo)pojo).setOperation(task.operation);
            for(Method me:m){
                if(me.getName().contains("setRequest")){
                    me.invoke(pojo,task.request);
                }
                if(me.getName().contains("setResponse")){
                    me.invoke(pojo,response);
                }
                if(me.getName().contains("setAsync")){
                    me.invoke(pojo,task.isAsync());
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            pojo=null;
        }

        return pojo;
    }

    /**
     * Peeks the head task and lets it build itself from the previous response. If the aborted
     * field, declared on the process's direct superclass, is set, the flag is cleared and the head
     * is built again, or null is returned when the queue is empty. Any exception also yields null.
     */
    public static synchronized SmartTask buildSmartTask(Object process,Queue<SmartTask> queue, Response r){
        SmartTask t=null;
        try{
            t= queue.element();
            t.builder(r);
            Field f=process.getClass().getSuperclass().getDeclaredField("aborted");
            if((Boolean)f.get(process)){
                process.getClass().getSuperclass().getDeclaredField("aborted").set(process, false);
                if(!queue.isEmpty()) {
                    t = buildSmartTask(process,queue, r);
                }else {
                    t = null;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            t=null;
        }

        return t;
    }
    /**
     * Posts the pojo on a new EventBus where only the module named by the process's head task is
     * registered, so that module alone receives it. That head is the task the pojo was built from,
     * since onPreExecute only peeks. A missing module makes getClass throw, and the exception goes
     * to the caller's catch block.
     */
    private static synchronized void sendTask(Object pojo,Object process){
        EventBus eb=new EventBus();
        if(eb.isRegistered(moduleRegistered))
            eb.unregister(moduleRegistered);

        moduleRegistered=ModuleFactory.getModuleByName(((AbstractProcess)process).queueTasks.element().moduleName);

        // A module whose simple class name is InterfaceGenerator is cast to AbstractIG, and any
        // other to AbstractModule; a failed cast throws to the caller.
        if((moduleRegistered).getClass().getSimpleName().equals("InterfaceGenerator"))
            moduleRegistered = (AbstractIG)moduleRegistered;
        else
            moduleRegistered = (AbstractModule)moduleRegistered;

        eb.register(moduleRegistered);

        eb.post(pojo);

    }

}
