/*
 * The register that new order documents are numbered in: the KSeFKonfig entry Rejestr, else
 * register 1.
 */
package unnamed;

public class DefaultRegister {

    public static Integer findDefault(DbConnection con, boolean close) {
        DbWriter entry = DbWriter.findEntry(con, "KSeFKonfig", "Rejestr", close);
        return entry == null ? null : NumberUtils.toInteger(entry.getValue());
    }

    public static Integer defaultFallback(DbConnection con, boolean close) {
        if (close) {
            con.close();
        }
        return 1;
    }
}
