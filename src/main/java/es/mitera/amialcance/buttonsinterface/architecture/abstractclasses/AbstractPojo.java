package es.mitera.amialcance.buttonsinterface.architecture.abstractclasses;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;

/**
 * Lo que viaja por el bus hacia un modulo: la operacion que se ataca, su request y su response.
 * ProcessManager busca por reflexion setRequest, setResponse y setAsync en esta clase.
 */
public abstract class AbstractPojo {
    private Request request;
    private Response response;
    private String operation;
    private boolean async;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }
}
