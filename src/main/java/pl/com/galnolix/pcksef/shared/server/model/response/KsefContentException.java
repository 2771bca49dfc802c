/*
 * The error that KSeF answered with, passed on to the shop program.
 */
package pl.com.galnolix.pcksef.shared.server.model.response;

import pl.com.galnolix.pcksef.shared.ksef.model.error.ExceptionModel;

public class KsefContentException implements IKsefContent {

    private ExceptionModel ksefException;

    public ExceptionModel getKsefException() {
        return ksefException;
    }

    public void setKsefException(ExceptionModel ksefException) {
        this.ksefException = ksefException;
    }
}
