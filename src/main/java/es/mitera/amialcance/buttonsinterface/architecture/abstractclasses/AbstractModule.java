/*
 * Base for the application's modules, which answer PojoData events on a background thread.
 * EventBus hands each posted PojoData to onEventBackgroundThread, which picks a handler by the
 * operation name carried in it. Either generic or the subclass's own @MethodModule method matching
 * that name builds the Response, which is then posted back to EventBus. The routing rules mirror
 * the main-thread dispatcher in AbstractIG.
 */
package es.mitera.amialcance.buttonsinterface.architecture.abstractclasses;

import android.util.Log;

import de.greenrobot.event.EventBus;

import es.mitera.amialcance.buttonsinterface.architecture.annotations.MethodModule;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.PojoData;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

import java.lang.reflect.Method;

/**
 * Las clases que extiendan de esta clase automáticamente generan un modulo
 * de la aplicación que puede comunicarse entre si.
 *
 */
public abstract class AbstractModule {

    /**
     * Operation name that selects generic instead of an annotated method; the comparison is
     * case-sensitive.
     */
    private static String GENERIC = "generic";

    public void onEventBackgroundThread(PojoData pojo) {
        Request request = pojo.getRequest();
        Response response = pojo.getResponse();
        String operation = pojo.getOperation();
        Class<? extends AbstractModule> clazz = this.getClass().asSubclass(AbstractModule.class);
        Method[]method = clazz.getDeclaredMethods();
        try {
            if (!operation.equals(GENERIC)) {
                for (int i = 0; i < method.length; i++) {
                    if (method[i].isAnnotationPresent(MethodModule.class)) {
                        MethodModule methodModule = method[i].getAnnotation(MethodModule.class);
                        if (methodModule.operation().equals(operation)) {
                            Response result = response;
                            try {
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
                    // An exception from generic leads to the return, but the finally block still
                    // posts the original response.
                    result = generic(request, response);
                } catch (Exception e) {
                    return;
                } finally {
                    EventBus.getDefault().post(result);
                }
            }
        }catch(Exception e) {

            // Reached when the operation is null and its equals call throws; the log names the
            // module class and the original response is posted.
            if(operation == null) {
                String msgDialog = "no se ha identificado el nombre de la operacion que quieren atacar de este modulo, la ejecucion se para y " +
                        "se queda en estado indefinido, porfavor arreglalo y vuelve a instalar la app : modulo : " + clazz.getSimpleName();
                Log.e("Error", msgDialog);
                EventBus.getDefault().post(response);
            }
        }
    }

    public abstract Response generic(Request request, Response response);

}
