/*
 * The counterparty of a document (table DokKontr).
 */
package unnamed;

public class DocCounterparty {

    private Integer docId;
    private Integer counterpartyId;

    /**
     * Only inserts a DokKontr row and never updates or deletes one; the write flag is not read,
     * and close closes the connection after the insert.
     */
    public void save(boolean write, DbConnection con, boolean close) {
        TableRecord.execute(con, "insert into DokKontr (DokId, KontrId) values (:dDokId, :dKontrId)", "dDokId", docId, "dKontrId", counterpartyId);
        if (close) {
            con.close();
        }
    }

    public void setDocId(Integer docId) { this.docId = docId; }
    public void setCounterpartyId(Integer counterpartyId) { this.counterpartyId = counterpartyId; }
}
