/*
 * Which subject of the invoices the import asks KSeF for, as the TypPodmiotu setting names it.
 */
package unnamed;

public enum RecipientType {
    Podmiot2Nabywca,
    Podmiot3,
    PodmiotUpowazniony;

    /** The type of the setting's text (name or number 0..2); anything else is the buyer. */
    public static RecipientType fromText(String text) {
        for (RecipientType type : values()) {
            if (type.name().equalsIgnoreCase(text) || String.valueOf(type.ordinal()).equals(text)) {
                return type;
            }
        }
        return Podmiot2Nabywca;
    }
}
