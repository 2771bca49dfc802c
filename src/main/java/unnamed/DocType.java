/*
 * Document types (Dok.TypDok) of the documents that the KSeF batch work writes.
 */
package unnamed;

public enum DocType {
    tdFakturaKSeF(90),
    tdZlecenieKSeF(91);

    private final int code;

    DocType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
