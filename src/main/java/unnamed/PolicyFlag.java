/*
 * The head office's order about KSeF invoices on shops (PoleceniaZCentrali setting).
 */
package unnamed;

public enum PolicyFlag {
    nfdNie,
    nfdTakBlokadaImportuKsefNaSklepie;

    /** The flag of the setting's text (name or number); anything else is no order. */
    public static PolicyFlag fromText(String text) {
        for (PolicyFlag flag : values()) {
            if (flag.name().equalsIgnoreCase(text) || String.valueOf(flag.ordinal()).equals(text)) {
                return flag;
            }
        }
        return nfdNie;
    }
}
