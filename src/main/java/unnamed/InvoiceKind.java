/*
 * Kinds of invoices as the KSeF invoice metadata names them (invoiceType), with the numeric kind
 * that the imported record keeps.
 */
package unnamed;

public enum InvoiceKind {
    kitVat("Vat", "Podstawowa", 1),
    kitZal("Zal", "Zaliczkowa", 2),
    kitKor("Kor", "Korygująca", 3),
    kitRoz("Roz", "Rozliczeniowa", 4),
    kitUpr("Upr", "Uproszczona", 5),
    kitKorZal("KorZal", "Korygująca fakturę zaliczkową", 6),
    kitKorRoz("KorRoz", "Korygująca fakturę rozliczeniową", 7),
    kitVatPef("VatPef", "(PEF) Podstawowa", 8),
    kitVatPefSp("VatPefSp", "(PEF) Specjalizowana", 9),
    kitKorPef("KorPef", "(PEF) Korygująca", 10),
    kitVatRr("VatRr", "(RR) Podstawowa", 11),
    kitKorVatRr("KorVatRr", "(RR) Korygująca", 12);

    private final String code;
    private final String description;
    private final int type;

    InvoiceKind(String code, String description, int type) {
        this.code = code;
        this.description = description;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    /** The kind of the code, ignoring case; an unknown code is an error. */
    public static InvoiceKind fromCode(String code) {
        for (InvoiceKind kind : values()) {
            if (kind.code.equalsIgnoreCase(code)) {
                return kind;
            }
        }
        throw new IllegalArgumentException("Nieznany rodzaj faktury: " + code);
    }
}
