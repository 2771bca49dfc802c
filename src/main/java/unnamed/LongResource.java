/*
 * A long resource (file) record of the DlugiZasob table; its text lies in DlugiZasobTxt
 * (LongResourceText) and documents point at it through DokDlugiZasob (DocLink).
 */
package unnamed;

public class LongResource extends TableRecord {

    /**
     * setKind and setType take plain ints, so these enums reach a record only through their
     * code().
     */
    public enum Kind {
        zdzKSeFParametryZlecenia(1),
        zdzKSeFListaFakturDoImportu(2),
        zdzKsefFakturaDoImp(3),
        zdzKSeFUPO(4);

        private final int code;

        Kind(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

    public enum Type {
        tdzTXT(1);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

    /**
     * Static, so shared by every instance. It is false until ensureTable runs, and then holds the
     * result of its last probe.
     */
    private static boolean tableFound = false;

    public LongResource() {
        super("DlugiZasob", "Id");
    }

    /**
     * With close set, the connection is closed after the probe; otherwise the caller keeps it.
     */
    public static void ensureTable(DbConnection con, boolean close) {
        tableFound = probe(con, "DlugiZasob");
        if (close) {
            con.close();
        }
    }

    public static boolean tableExists() {
        return tableFound;
    }

    /**
     * Returns null when load finds no row for the id. With close set, the connection is closed
     * whether or not a row was found.
     */
    public static LongResource findById(DbConnection con, Integer id, boolean close) {
        LongResource resource = new LongResource();
        boolean found = resource.load(con, id);
        if (close) {
            con.close();
        }
        return found ? resource : null;
    }

    /** The next value of the resource counter. */
    public static int nextId(DbConnection con, boolean close) {
        // One above the largest Licznik in the table, for example 8 when the largest is 7;
        // coalesce makes an empty table give 1. The close flag is passed on to queryOne.
        ResultRow row = con.queryOne("select coalesce(max(Licznik), 0) + 1 as Nastepny from DlugiZasob", QueryParams.create(), null, close);
        return row.getInteger("Nastepny");
    }

    public void setKind(int kind) { set("Rodzaj", kind); }
    public void setType(int type) { set("Typ", type); }
    public int getNumber() { return getInt("Numer"); }
    public void setNumber(int number) { set("Numer", number); }
    public void setName(String name) { set("Nazwa", name); }
    public void setTitle(String title) { set("Tytul", title); }
    public void setNote(String note) { set("Notatka", note); }
    public void setFooter(String footer) { set("Stopka", footer); }
    public void setCounter(int counter) { set("Licznik", counter); }
}
