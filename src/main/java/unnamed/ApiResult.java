/*
 * The outcome of one KSeF API call: the HTTP status, the body, and for a failed call the error
 * that KSeF gave (ExceptionModel) or the message of what went wrong.
 */
package unnamed;

import pl.com.galnolix.pcksef.shared.ksef.model.error.ExceptionModel;

public class ApiResult {

    protected int status;
    protected String body = "";
    protected String errorMessage = "";
    protected ExceptionModel exception;

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ExceptionModel getException() {
        return exception;
    }

    void copy(ApiResult other) {
        status = other.status;
        body = other.body;
        errorMessage = other.errorMessage;
        exception = other.exception;
    }
}
