/*
 * A shop of the network: the counterparty (Kontrahent) that carries the shop's number.
 */
package unnamed;

public class Shop {

    private final Integer id;

    private Shop(Integer id) {
        this.id = id;
    }

    /** The shop of the number, only an active one when activeOnly is set; null when none. */
    public static Shop findShop(DbConnection con, int number, boolean activeOnly, boolean close) {
        ResultRow row = con.queryOne("select KontrId from Kontrahent where NrSklepu = :dNr" + (activeOnly ? " and Aktywny = 1" : ""),
                TableRecord.params("dNr", number), null, close);
        return row == null ? null : new Shop(row.getInteger("KontrId"));
    }

    public Integer id() {
        return id;
    }
}
