/*
 * Result codes of the server's answers to the shop program, each with the HTTP status that the
 * answer is sent with and its description.
 */
package pl.com.galnolix.pcksef.shared.server;

public enum ServerError {
    errServer_OK(0, 200, "OK"),
    errServer_SEND_INVOICE_OK(100, 200, "Faktura została przesłana do KSeF"),
    errServer_SEND_OFFLINE_INVOICE_OK(101, 200, "Utworzono linki faktury offline"),
    errServer_BAD_REQUEST(400, 400, "Błędne żądanie"),
    errServer_UNAUTHORIZED(401, 401, "Brak autoryzacji"),
    errServer_FORBIDDEN_SUBSCRIPTION(403, 403, "Subskrypcja wygasła"),
    errServer_WRONG_CONTENT_TYPE(415, 415, "Nieobsługiwany Content-Type"),
    errServer_SEND_INVOICE_EXCEPTION(450, 400, "Błąd przesłania faktury do KSeF"),
    errServer_SEND_OFFLINE_INVOICE_EXCEPTION(451, 400, "Błąd tworzenia linków faktury offline"),
    errServer_INTERNAL_SERVER_ERROR(500, 500, "Wewnętrzny błąd serwera");

    private final int code;
    private final int httpCode;
    private final String details;

    ServerError(int code, int httpCode, String details) {
        this.code = code;
        this.httpCode = httpCode;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }

    /** The HTTP status of the answer with the code; 500 for a code that is not known. */
    public static int castIntCode2HttpCode(int code) {
        for (ServerError error : values()) {
            if (error.code == code) {
                return error.httpCode;
            }
        }
        return 500;
    }
}
