/*
 * States of an export order and of each exported invoice, kept in the document status columns.
 */
package unnamed;

public enum ExportStatus {
    szeNowe(0),
    szeWyslane(1),
    szeZlecenieZakonczone(2),
    szeBladPrzetwarzania(3);

    private final int code;

    ExportStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public static ExportStatus fromCode(int code) {
        for (ExportStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        throw new IllegalArgumentException("Nieznany status zlecenia eksportu: " + code);
    }
}
