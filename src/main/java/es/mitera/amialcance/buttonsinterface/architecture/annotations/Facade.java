/*
 * Declares a name attribute that reflection can read from an annotated type at runtime.
 */
package es.mitera.amialcance.buttonsinterface.architecture.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Facade{
    String name();
}
