package es.mitera.amialcance.buttonsinterface.architecture.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Comentario de referencia a empleo de Anotaciones en clases
 * NOTA:debe asignarse valor a todos los atributos de las próximas annotations
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Module{
    /**
     * ModuleFactory lowercases this, so names differing only in case collide.
     */
    String name();
}
