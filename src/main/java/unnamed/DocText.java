/*
 * A text of a document (table DokTekst) under a numbered meaning, e.g. 311 the KSeF number.
 */
package unnamed;

import java.util.ArrayList;

public class DocText {

    private Integer docId;
    private int type;
    private String text;

    /** The texts of the meaning that hold the value. */
    public static ArrayList<DocText> findTexts(DbConnection con, int type, String text, boolean close) {
        // Matches meaning and text exactly, e.g. meaning 311 with a KSeF number finds every
        // document already holding that number; an empty list means none does.
        ArrayList<DocText> texts = new ArrayList<>();
        try (QueryResult result = con.query("select DokId, Znaczenie, Tekst from DokTekst where Znaczenie = :dZnaczenie and Tekst = :dTekst",
                TableRecord.params("dZnaczenie", type, "dTekst", text), null, false)) {
            while (result.next()) {
                DocText docText = new DocText();
                docText.docId = result.getRow().getInteger("DokId");
                docText.type = result.getRow().getInteger("Znaczenie");
                docText.text = result.getRow().getString("Tekst");
                texts.add(docText);
            }
        } finally {
            // Runs after the result is closed, also when reading a row throws, so close still
            // closes the connection.
            if (close) {
                con.close();
            }
        }
        return texts;
    }

    /**
     * Inserts a new text row; earlier texts of the same meaning on the document stay, and the
     * write flag is not read.
     */
    public void save(boolean write, DbConnection con, boolean close) {
        TableRecord.execute(con, "insert into DokTekst (DokId, Znaczenie, Tekst) values (:dDokId, :dZnaczenie, :dTekst)",
                "dDokId", docId, "dZnaczenie", type, "dTekst", text);
        if (close) {
            con.close();
        }
    }

    public Integer getDocId() { return docId; }
    public void setDocId(Integer docId) { this.docId = docId; }
    public void setType(int type) { this.type = type; }
    public void setText(String text) { this.text = text; }
}
