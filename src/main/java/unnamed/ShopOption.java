/*
 * A per-shop option: a KontrOpis row of the shop's counterparty under the option's meaning.
 */
package unnamed;

import java.util.HashMap;

public class ShopOption {

    /**
     * Option meanings stored in KontrOpis.Znaczenie; code() is the number written there.
     */
    public enum Key {
        znkoIdWewnSklepuZNipKSeF(180),
        znkoTypDatyOdImpKSeF(181),
        znkoWymusImpFakturDataOdImpKSeF(182),
        znkoImpFakturDataOdImpKSeF(183),
        znkoImpFakturTypPodmiotuImpKSeF(184),
        znkoCzyZalacznikImpKSeF(185),
        znkoImpFakturOddzialowychImpKSeF(186),
        znkoDataOstImpFakturZKSeF(187);

        private final int code;

        Key(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

    /**
     * The three columns of the KontrOpis row: KontrId, Znaczenie and Tekst.
     */
    private Integer shopId;
    private int optionKey;
    private String value;

    /** The shop's options of the keys given, by key code. */
    public static HashMap<Integer, ShopOption> load(DbConnection con, Integer shopId, int[] keys, boolean close) {
        HashMap<Integer, ShopOption> options = new HashMap<>();
        // The query runs with close false so the connection stays open while rows are read; the
        // finally closes it only when close is set, including after a failure.
        try (QueryResult result = con.query("select Znaczenie, Tekst from KontrOpis where KontrId = :dKontrId", TableRecord.params("dKontrId", shopId), null, false)) {
            while (result.next()) {
                int key = result.getRow().getInteger("Znaczenie");
                // Rows whose Znaczenie is not among keys are skipped; if the shop has two rows
                // with one key, the later row read replaces the earlier one in the map.
                for (int wanted : keys) {
                    if (wanted == key) {
                        ShopOption option = new ShopOption();
                        option.shopId = shopId;
                        option.optionKey = key;
                        option.value = result.getRow().getString("Tekst");
                        options.put(key, option);
                    }
                }
            }
        } finally {
            if (close) {
                con.close();
            }
        }
        return options;
    }

    public void save(boolean write, DbConnection con, boolean close) {
        // Deleting before inserting means this method leaves at most one row per shop and key; an
        // option with no earlier row is simply inserted.
        TableRecord.execute(con, "delete from KontrOpis where KontrId = :dKontrId and Znaczenie = :dZnaczenie", "dKontrId", shopId, "dZnaczenie", optionKey);
        TableRecord.execute(con, "insert into KontrOpis (KontrId, Znaczenie, Tekst) values (:dKontrId, :dZnaczenie, :dTekst)",
                "dKontrId", shopId, "dZnaczenie", optionKey, "dTekst", value);
        if (close) {
            con.close();
        }
    }

    public String text() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setShopId(Integer shopId) { this.shopId = shopId; }
    public void setOptionKey(int optionKey) { this.optionKey = optionKey; }
}
