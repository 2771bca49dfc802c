/*
 * The answer to opening an online session (201 with the session's reference number).
 */
package unnamed;

public class OpenSessionResponse extends ApiResult {

    /** The opened session. */
    public static class Session {
        private String referenceNumber = "";
        private String validUntil;

        public String getReferenceNumber() {
            return referenceNumber;
        }

        public String getValidUntil() {
            return validUntil;
        }
    }

    private Session session = new Session();

    public Session getSession() {
        return session;
    }

    void setSession(Session session) {
        this.session = session;
    }
}
