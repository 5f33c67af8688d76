/*
 * Serializable request that carries process ids, a what code starting at 0 and a parameter map the
 * constructor creates empty.
 */
package es.mitera.amialcance.buttonsinterface.architecture.persistence;

import java.io.Serializable;

public class Request implements Serializable {
	public int idProcess;
	public int idProcessAsync;

	private ParamValue parameters;
	public int what=0;


	public ParamValue getParameters() {
		return parameters;
	}

	public void setParameters(ParamValue parameters) {
		this.parameters = parameters;
	}

	 /**
	  * Each call returns a new Session, but Session's attributes are static and shared.
	  */
	 public Session getSession(){
		return  new Session();
		
		  
	 }
	 public Request() {					
		 this.parameters= new ParamValue();
	}
	
	
}
