/*
 * Empty AbstractPojo subclass that the Pojo annotation names "datos"; all of its behaviour is
 * inherited.
 */
package es.mitera.amialcance.buttonsinterface.architecture.persistence;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractPojo;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Pojo;

@Pojo(name = "datos")
public class PojoData  extends AbstractPojo{

}
