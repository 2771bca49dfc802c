/*
 * A configuration entry of the Konfig table: a value under a section and key, with a short value
 * (Wartosc, up to 255 characters) and its full text (Tekst). The static helpers read and write
 * entries; an instance is one entry to save.
 */
package unnamed;

public class DbWriter {

    /** Entries of the shop program's own parameters. */
    public enum Key {
        pcmparFirmaNrSklepu("Firma", "NrSklepu");

        private final String section;
        private final String keyName;

        Key(String section, String keyName) {
            this.section = section;
            this.keyName = keyName;
        }
    }

    private String section;
    private String keyName;
    private String value;

    /** The entry, or null when there is none. */
    public static DbWriter findEntry(DbConnection con, String section, String keyName, boolean close) {
        ResultRow row = con.queryOne("select Wartosc, Tekst from Konfig where Sekcja = :dSekcja and Klucz = :dKlucz",
                TableRecord.params("dSekcja", section, "dKlucz", keyName), null, close);
        if (row == null) {
            return null;
        }
        DbWriter entry = new DbWriter();
        entry.section = section;
        entry.keyName = keyName;
        entry.value = row.getString("Tekst") != null ? row.getString("Tekst") : row.getString("Wartosc");
        return entry;
    }

    /** The short value of the entry, or its full text when fromText is set; "" when there is none. */
    public static String readValue(DbConnection con, String section, String keyName, int index, boolean close, boolean fromText) {
        ResultRow row = con.queryOne("select Wartosc, Tekst from Konfig where Sekcja = :dSekcja and Klucz = :dKlucz",
                TableRecord.params("dSekcja", section, "dKlucz", keyName), null, close);
        if (row == null) {
            return "";
        }
        String found = fromText && row.getString("Tekst") != null ? row.getString("Tekst") : row.getString("Wartosc");
        return found == null ? "" : found;
    }

    public static String readValue(DbConnection con, String section, String keyName, int index, boolean close) {
        return readValue(con, section, keyName, index, close, false);
    }

    /** The entry to read its text from; its text is null when there is no entry. */
    public static DbWriter readText(DbConnection con, String section, String keyName, boolean close) {
        DbWriter entry = findEntry(con, section, keyName, close);
        return entry == null ? new DbWriter() : entry;
    }

    public static String readText(DbConnection con, Key key) {
        return readText(con, key.section, key.keyName, false).asText();
    }

    public static Integer readInt(DbConnection con, String keyName) {
        DbWriter entry = findEntry(con, Key.pcmparFirmaNrSklepu.section, keyName, false);
        return entry == null ? null : NumberUtils.toInteger(entry.value);
    }

    public static void writeValue(DbConnection con, String value, String section, String keyName, int index, boolean close) {
        DbWriter entry = new DbWriter();
        entry.setSection(section);
        entry.setKeyName(keyName);
        entry.setValue(value);
        entry.save(true, con, close);
    }

    public String asText() {
        return value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    /** Writes the entry, replacing the one under the same section and key. */
    public void save(boolean write, DbConnection con, boolean close) {
        TableRecord.execute(con, "delete from Konfig where Sekcja = :dSekcja and Klucz = :dKlucz", "dSekcja", section, "dKlucz", keyName);
        TableRecord.execute(con, "insert into Konfig (Sekcja, Klucz, Wartosc, Tekst) values (:dSekcja, :dKlucz, :dWartosc, :dTekst)",
                "dSekcja", section, "dKlucz", keyName,
                "dWartosc", value == null || value.length() <= 255 ? value : value.substring(0, 255), "dTekst", value);
        if (close) {
            con.close();
        }
    }
}
