/*
 * Whether imported invoices must carry an attachment (CzyZalaczniki setting).
 */
package unnamed;

public enum AttachmentFilter {
    Wszystkie,
    BezZalacznika,
    ZZalacznikiem;

    /** The filter of the setting's text (name or number 0..2); anything else is all invoices. */
    public static AttachmentFilter fromText(String text) {
        for (AttachmentFilter filter : values()) {
            if (filter.name().equalsIgnoreCase(text) || String.valueOf(filter.ordinal()).equals(text)) {
                return filter;
            }
        }
        return Wszystkie;
    }
}
