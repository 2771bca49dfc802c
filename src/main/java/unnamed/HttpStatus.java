/*
 * HTTP status codes that the KSeF API answers with, as the handlers compare them.
 */
package unnamed;

public enum HttpStatus {
    rscPcKSeF_HTTP_OK(200),
    rscPcKSeF_HTTP_CREATED(201),
    rscPcKSeF_HTTP_ACCEPTED(202),
    rscPcKSeF_HTTP_NO_CONTENT(204);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
