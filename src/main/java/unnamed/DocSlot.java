/*
 * A numbered slot of a document holding a counterparty id (table DokDodKth); slot 1000 and on
 * are the counterparties an order or invoice is for.
 */
package unnamed;

public class DocSlot {

    private Integer docId;
    private int slot;
    private Integer valueId;
    /**
     * Written to the Format column as the enum's ordinal, so the order of the SlotFormat constants
     * decides the stored numbers.
     */
    private SlotFormat format = SlotFormat.DEFAULT;

    /**
     * Returns null when no row matches the document and slot. Only KontrId is read back, so a
     * found slot keeps the DEFAULT format. Close is passed to the query itself.
     */
    public static DocSlot findSlot(int docId, int slot, DbConnection con, boolean close) {
        ResultRow row = con.queryOne("select KontrId from DokDodKth where DokId = :dDokId and Znaczenie = :dZnaczenie",
                TableRecord.params("dDokId", docId, "dZnaczenie", slot), null, close);
        if (row == null) {
            return null;
        }
        DocSlot found = new DocSlot();
        found.docId = docId;
        found.slot = slot;
        found.valueId = row.getInteger("KontrId");
        return found;
    }

    /**
     * Inserts a new row; an existing slot with the same number is neither replaced nor checked,
     * and the write flag is not read.
     */
    public void save(boolean write, DbConnection con, boolean close) {
        TableRecord.execute(con, "insert into DokDodKth (DokId, Znaczenie, KontrId, Format) values (:dDokId, :dZnaczenie, :dKontrId, :dFormat)",
                "dDokId", docId, "dZnaczenie", slot, "dKontrId", valueId, "dFormat", format.ordinal());
        if (close) {
            con.close();
        }
    }

    public void setDocId(Integer docId) { this.docId = docId; }
    public void setSlot(int slot) { this.slot = slot; }
    public Integer valueId() { return valueId; }
    public void setValueId(Integer valueId) { this.valueId = valueId; }
    public void setFormat(SlotFormat format) { this.format = format; }
}
