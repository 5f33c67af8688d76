/*
 * Tags a class with the name ModuleFactory uses, lowercased, to register it as a pojo.
 */
package es.mitera.amialcance.buttonsinterface.architecture.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Pojo {
    String name();
}
