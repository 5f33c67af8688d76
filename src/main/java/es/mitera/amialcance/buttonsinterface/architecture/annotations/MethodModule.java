package es.mitera.amialcance.buttonsinterface.architecture.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Comentario de referencia a empleo de Anotaciones en clases
 * NOTA:debe asignarse valor a todos los atributos de las próximas annotations
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodModule{
    /**
     * Required, since it has no default value; runtime retention lets reflection read it.
     */
    String operation();
}
