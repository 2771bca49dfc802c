/*
 * The text of a long resource (table DlugiZasobTxt, one row per resource).
 */
package unnamed;

public class LongResourceText {

    private static boolean tableFound = false;

    public static void ensureTable(DbConnection con, boolean close) {
        tableFound = TableRecord.probe(con, "DlugiZasobTxt");
        if (close) {
            con.close();
        }
    }

    public static boolean tableExists() {
        return tableFound;
    }

    /** Writes the text of the resource, replacing the one it had. */
    public static void saveText(DbConnection con, Integer id, String text, boolean close) {
        TableRecord.execute(con, "delete from DlugiZasobTxt where Id = :dId", "dId", id);
        TableRecord.execute(con, "insert into DlugiZasobTxt (Id, Tekst) values (:dId, :dTekst)", "dId", id, "dTekst", text);
        if (close) {
            con.close();
        }
    }

    /** The text of the resource, or null when it has none. */
    public static String findText(DbConnection con, Integer id, boolean close) {
        ResultRow row = con.queryOne("select Tekst from DlugiZasobTxt where Id = :dId", TableRecord.params("dId", id), null, close);
        return row == null ? null : row.getString("Tekst");
    }
}
