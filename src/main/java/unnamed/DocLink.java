/*
 * A link from a document to a long resource (table DokDlugiZasob) with the link's type.
 */
package unnamed;

import java.util.ArrayList;

public class DocLink {

    /**
     * The code is what the Typ column holds, e.g. dokdzUPO is stored as 4; setType takes that int,
     * not the enum.
     */
    public enum Type {
        dokdzParametryZlecenia(1),
        dokdzListaPaczekFaktur(2),
        dokdzFakturaDoImportu(3),
        dokdzUPO(4);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

    /**
     * Static and shared by every caller; only ensureTable sets it, so tableExists reports false
     * until ensureTable has run.
     */
    private static boolean tableFound = false;

    private Integer docId;
    private Integer resourceId;
    private int type;

    /**
     * Records whether TableRecord.probe finds DokDlugiZasob, then closes the connection when close
     * is set.
     */
    public static void ensureTable(DbConnection con, boolean close) {
        tableFound = TableRecord.probe(con, "DokDlugiZasob");
        if (close) {
            con.close();
        }
    }

    public static boolean tableExists() {
        return tableFound;
    }

    /**
     * Collects every link of the document in ZasobId order, or an empty list when it has none. The
     * query itself is run without closing, and the finally closes the connection when close is
     * set, even if reading a row throws.
     */
    public static ArrayList<DocLink> listLinks(DbConnection con, Integer docId, boolean close) {
        ArrayList<DocLink> links = new ArrayList<>();
        try (QueryResult result = con.query("select DokId, ZasobId, Typ from DokDlugiZasob where DokId = :dDokId order by ZasobId", TableRecord.params("dDokId", docId), null, false)) {
            while (result.next()) {
                DocLink link = new DocLink();
                link.docId = result.getRow().getInteger("DokId");
                link.resourceId = result.getRow().getInteger("ZasobId");
                link.type = result.getRow().getInteger("Typ");
                links.add(link);
            }
        } finally {
            if (close) {
                con.close();
            }
        }
        return links;
    }

    /**
     * Removes every link of that type for the document, e.g. type 4 drops all its UPO links and
     * keeps the others.
     */
    public static void deleteLink(DbConnection con, Integer docId, int type, boolean close) {
        TableRecord.execute(con, "delete from DokDlugiZasob where DokId = :dDokId and Typ = :dTyp", "dDokId", docId, "dTyp", type);
        if (close) {
            con.close();
        }
    }

    /**
     * Inserts a new row and never replaces an existing link; the write flag is not read.
     */
    public void save(boolean write, DbConnection con, boolean close) {
        TableRecord.execute(con, "insert into DokDlugiZasob (DokId, ZasobId, Typ) values (:dDokId, :dZasobId, :dTyp)",
                "dDokId", docId, "dZasobId", resourceId, "dTyp", type);
        if (close) {
            con.close();
        }
    }

    public void setDocId(Integer docId) { this.docId = docId; }
    public Integer resourceId() { return resourceId; }
    public void setResourceId(Integer resourceId) { this.resourceId = resourceId; }
    public int type() { return type; }
    public void setType(int type) { this.type = type; }
}
