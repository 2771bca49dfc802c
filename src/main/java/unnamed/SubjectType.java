/*
 * The subject type of an invoice query, as the KSeF query filter names it.
 */
package unnamed;

public enum SubjectType {
    kstSubject1("Subject1"),
    kstSubject2("Subject2"),
    kstSubject3("Subject3"),
    kstSubjectAuthorized("SubjectAuthorized");

    private final String code;

    SubjectType(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }
}
