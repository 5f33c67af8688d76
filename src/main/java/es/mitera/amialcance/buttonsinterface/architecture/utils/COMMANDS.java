/*
 * Integer codes used as message what values; NEXT_TASK drives ProcessListener and NO_HAY_DATOS is
 * Response's default.
 */
package es.mitera.amialcance.buttonsinterface.architecture.utils;

public class COMMANDS {
    public static final int HAY_DATOS = 9,KILL_PROCESS=2,KILL_PRESENT_INSTANCE=3,DISPATCH_PROCESS=7, NEXT_TASK =6,NO_HAY_DATOS=8;
    
    public static final int ESTADO_ESPERANDO=14,ESTADO_ON=15,ESTADO_OFF=16,ESTADO_ERROR=17;
}
