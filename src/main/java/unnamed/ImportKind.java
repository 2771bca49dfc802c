/*
 * Kinds of KSeF batch orders, kept in the order document's Opcja1 column.
 */
package unnamed;

public enum ImportKind {
    ktzImpWsadFaktur(1),
    ktzEkspWsadFaktur(2),
    ktzImpWsadFakturWgSklepow(3);

    private final int code;

    ImportKind(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public static ImportKind fromCode(Integer code) {
        for (ImportKind kind : values()) {
            if (code != null && kind.code == code) {
                return kind;
            }
        }
        throw new IllegalArgumentException("Nieznany rodzaj zlecenia: " + code);
    }
}
