/*
 * Module side of the activity bridge, plus a reflective dispatcher for PojoData events. Each
 * AbstractActivity registers itself here, which overwrites the single current listener, context
 * and facade name and also adds the activity to a static map keyed by lowercase name. The finish
 * helpers use that map to close one activity, all of them, or all but one. Messages and activity
 * results from the current activity reach the abstract handlers together with its context. On the
 * main thread, PojoData delivered by EventBus is routed by operation name to an @MethodModule
 * method or to generic, and the resulting Response is posted back to EventBus.
 */
package es.mitera.amialcance.buttonsinterface.architecture.abstractclasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import de.greenrobot.event.EventBus;

import es.mitera.amialcance.buttonsinterface.architecture.annotations.MethodModule;
import es.mitera.amialcance.buttonsinterface.architecture.listeners.ActivityListener;
import es.mitera.amialcance.buttonsinterface.architecture.listeners.IGListener;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.PojoData;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.COMMANDS;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * La extensión de esta clase abstracta genera una clase modulo que procesa las respuestas
 * de los mensajes enviados de forma asíncrona por los modulos a traves de la misma.
 * Las AbstractActivity se registran en esta clase y por ello la IG puede comunicarse con las
 * distintas activities que extiendan de dicha clase.
 *
 */
public abstract class AbstractIG implements ActivityListener {

    /**
     * Name of the activity registered last; returned by getNameActivityOnTop and used by
     * finishCurrentActivity.
     */
    private String facadeName = "";
    /**
     * Static, so it is shared by all AbstractIG instances; a second registration under the same
     * lowercase name replaces the first.
     */
    public static HashMap<String, Activity> activityHashMap = new HashMap<String, Activity>();
    IGListener igListener;
    private Context context;
    private static String CONTEXT = "Context";
    private static String STATE = "Estado";
    private static String GENERIC = "generic";

    public void registerActivity(IGListener igListener, String facadename) {
        this.facadeName = facadename;
        this.igListener = igListener;
        // The listener must itself be an Activity, since it is cast to Context here and to
        // Activity on the next line.
        context = (Context)igListener;
        activityHashMap.put(facadename.toLowerCase(), (Activity)context);
        // Also kept in Session so that getContext still has a context to return when the field is
        // null.
        Session.setAttribute(CONTEXT, context);
    }

    @Override
    public void onActivityListener(Message msg, String facadeName) {
        // The context passed on belongs to the last registered activity, while facadeName is the
        // one the sender supplied.
        onMessageFromActivity(context, msg, facadeName);
    }

    @Override
    public void onActivityForResultListener(int requestCode, int resultCode, Intent data, String facadeName) {
        onActivityForResult(context, requestCode, resultCode, data, facadeName);
    }

    public void sendMessageToActivity(Message msg) {
        igListener.onIGLisneter(msg);
    }

    public Context getContext() {
        return context == null ? (Context) Session.getAttribute(CONTEXT, null) : context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract void onMessageFromActivity(Context incomeContext, Message msg, String facadeName);

    public abstract void onActivityForResult(Context incomeContext, int requestCode, int resultCode, Intent data, String facadeName);

    public void finishCurrentActivity() {
        Activity ac = (Activity)getContext();
        // Drops the map entry of the last registered activity and finishes the activity that
        // getContext returns.
        activityHashMap.remove(facadeName);
        ac.finish();
    }

    public String getNameActivityOnTop() {
        return facadeName;
    }

    public Activity getActivityOnTop() {
        return (Activity)getContext();
    }

    public void finishActivityByName(String facadeName) {
        // The lookup is case-insensitive through lowercasing, and an unknown name does nothing;
        // the zero transitions around finish suppress the closing animation.
        if (activityHashMap.containsKey(facadeName.toLowerCase())) {
            Activity ac = activityHashMap.remove(facadeName.toLowerCase());
            ac.overridePendingTransition(0, 0);
            ac.finish();
            ac.overridePendingTransition(0, 0);
        }
    }

    public void finishAllActivities() {
        // Values are copied to an array before finishing, and each finish has its own try, so one
        // failure does not stop the rest; the map is emptied only afterwards, and the current
        // listener and context are left as they were.
        Object[]stack = activityHashMap.values().toArray();
        for (int i = 0; i < stack.length; i++){
            try {
                ((Activity)stack[i]).overridePendingTransition(0, 0);
                ((Activity)stack[i]).finish();
                ((Activity)stack[i]).overridePendingTransition(0, 0);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        try {
            activityHashMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishSystem() {
        try {
            // All registered activities are finished before the process is terminated with exit
            // code 0.
            finishAllActivities();
            System.exit(0);
            Session.setAttribute(STATE, COMMANDS.ESTADO_OFF);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void finishAllActivitiesExcept(String facadeName) {
        try {
            // The kept activity is taken out of the map and put back after the clear, so the map
            // ends up holding only it. Other entries with the same simple class name are not
            // finished either. An unregistered name keeps none, so every activity is finished.
            Activity activity_Aux = activityHashMap.remove(facadeName.toLowerCase());
            Object[]stack = activityHashMap.values().toArray();
            for (int i = 0; i < stack.length; i++){
                if(activity_Aux == null || !activity_Aux.getClass().getSimpleName().equals(stack[i].getClass().getSimpleName())) {
                    ((Activity)stack[i]).overridePendingTransition(0, 0);
                    ((Activity)stack[i]).finish();
                    ((Activity)stack[i]).overridePendingTransition(0, 0);
                }
            }
            try {
                activityHashMap.clear();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (activity_Aux != null)
                    activityHashMap.put(facadeName.toLowerCase(), activity_Aux);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(PojoData pojo) {
        Request request = pojo.getRequest();
        Response response = pojo.getResponse();
        String operation = pojo.getOperation();
        Class<? extends AbstractIG> clazz = this.getClass().asSubclass(AbstractIG.class);
        Method[]method = clazz.getDeclaredMethods();
        try {
            if (!operation.equals(GENERIC)) {
                for (int i = 0; i < method.length; i++) {
                    if (method[i].isAnnotationPresent(MethodModule.class)) {
                        MethodModule methodModule = method[i].getAnnotation(MethodModule.class);
                        if (methodModule.operation().equals(operation)) {
                            Response result = response;
                            try {
                                // A non-null return replaces the response. If the call throws, the
                                // unchanged response is still posted, so a matched operation
                                // always produces one post; a method returning null posts the
                                // original response object.
                                Object returned = method[i].invoke(this, request, response);
                                if (returned != null) {
                                    result = (Response) returned;
                                }
                            } catch (Exception e) {
                                EventBus.getDefault().post(result);
                                return;
                            } catch (Throwable e) {
                                EventBus.getDefault().post(result);
                                return;
                            }
                            EventBus.getDefault().post(result);
                            return;
                        }
                    }
                }
            } else {
                Response result = response;
                try {
                    // If generic throws, the return still runs the finally block, which posts the
                    // original response; otherwise generic's result is posted.
                    result = generic(request, response);
                } catch (Exception e) {
                    return;
                } finally {
                    EventBus.getDefault().post(result);
                }
            }
        }catch(Exception e) {

            // A null operation makes operation.equals throw before any dispatch and ends up here,
            // where it is logged and the original response is posted. Other exceptions with a
            // non-null operation post nothing.
            if(operation == null) {
                String msgDialog = "no se ha identificado el nombre de la operacion que quieren atacar de este modulo, la ejecucion se para y " +
                        "se queda en estado indefinido, porfavor arreglalo y vuelve a instalar la app";
                Log.e("Error", msgDialog);
                EventBus.getDefault().post(response);
            }
        }
    }

    public abstract Response generic(Request request, Response response);

}
