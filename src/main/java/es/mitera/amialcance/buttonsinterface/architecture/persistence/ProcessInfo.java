/*
 * Pairs a process id with its parameter map; value stays null until a caller assigns it.
 */
package es.mitera.amialcance.buttonsinterface.architecture.persistence;

public class ProcessInfo  {

	public String value;
	public ParamValue  paramValue;
	public int idProcess;
	public ProcessInfo(int idProcess, ParamValue paramValue) {
		super();	
		this.idProcess = idProcess;
		this.paramValue = paramValue;
	}
	
	
	
}
