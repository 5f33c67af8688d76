/*
 * Result of a process: its id, a what code and a parameter map that starts empty.
 */
package es.mitera.amialcance.buttonsinterface.architecture.persistence;

import es.mitera.amialcance.buttonsinterface.architecture.utils.COMMANDS;

import java.io.Serializable;

public class Response implements Serializable{
	
	  public Response(int idProcess) {
	
		this.idProcess=idProcess;
	}
	 /**
	  * Each call returns a new Session, yet every Session reads one static attribute store.
	  */
	 public Session getSession(){
			return  new Session();
			
			  
		 }
	
	public int idProcess;
	public int idProcessAsync;
	private ParamValue parameters = new ParamValue();
	/**
	 * Defaults to COMMANDS.NO_HAY_DATOS.
	 */
	public int what=COMMANDS.NO_HAY_DATOS;
	 /**
	  * This is an ordinary void method, not a constructor, so calling it only reassigns idProcess
	  * on an existing object.
	  */
	 public void Response(int idProcess){
		 this.idProcess=idProcess;
	 }

	public ParamValue getParameters() {
		return parameters;
	}

	public void setParameters(ParamValue parameters) {
		this.parameters = parameters;
	}

}
