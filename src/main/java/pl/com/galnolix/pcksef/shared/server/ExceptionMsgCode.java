/*
 * Codes of the validation and processing errors listed in an answer's exceptions.
 */
package pl.com.galnolix.pcksef.shared.server;

public enum ExceptionMsgCode {
    expMsgCode_NO_FIELD_authToken("1001"),
    expMsgCode_INVOICE_EMPTY("1002"),
    expMsgCode_ACCESS_TOKEN_Read_Error("1003"),
    expMsgCode_SUBCRIPTION_EXPIRED("1004");

    private final String code;

    ExceptionMsgCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
