/*
 * A document row of the Dok table: KSeF orders (import and export) and imported invoices.
 */
package unnamed;

import java.util.UUID;

/**
 * Values live in TableRecord's column map under the Dok column names, and several accessors read
 * columns whose names differ from theirs: the comment is NrDok, the source type Opcja1, the
 * counter source Licznik and the owner Wlasciciel.
 */
public class DocRecord extends TableRecord {

    /**
     * Static and shared across callers; only ensureTable sets it, so tableExists is false until
     * that has run.
     */
    private static boolean tableFound = false;

    public DocRecord() {
        super("Dok", "DokId");
    }

    public static void ensureTable(DbConnection con, boolean close) {
        tableFound = probe(con, "Dok");
        if (close) {
            con.close();
        }
    }

    public static boolean tableExists() {
        return tableFound;
    }

    /**
     * Close is applied after load whether or not the row was found; null is returned when load
     * reports no row.
     */
    public static DocRecord findById(Integer id, DbConnection con, boolean close) {
        DocRecord doc = new DocRecord();
        boolean found = doc.load(con, id);
        if (close) {
            con.close();
        }
        return found ? doc : null;
    }

    /**
     * The Uuid lookup runs without closing so the connection stays open for findById, which alone
     * receives close; when no row has the Uuid, null is returned straight from the lookup.
     */
    public static DocRecord findByUuid(DbConnection con, String uuid, boolean close) {
        ResultRow row = con.queryOne("select DokId from Dok where Uuid = :dUuid", params("dUuid", uuid), null, false);
        return row == null ? null : findById(row.getInteger("DokId"), con, close);
    }

    /**
     * Each new record gets a random UUID, the key findByUuid looks it up by, and NrDok starts as
     * an empty string.
     */
    @Override
    public void markNew() {
        super.markNew();
        set("Uuid", UUID.randomUUID().toString());
        set("NrDok", "");
    }

    public String getUuid() { return (String) get("Uuid"); }
    public void setParentId(Integer id) { set("NadrzId", id); }
    public int getDocType() { return getInt("TypDok"); }
    public void setDocType(int type) { set("TypDok", type); }
    public int getSourceType() { return getInt("Opcja1"); }
    public void setSourceType(int type) { set("Opcja1", type); }
    public int getStatusCode() { return getInt("Status"); }
    public void setStatusCode(int status) { set("Status", status); }
    public int getCounterSource() { return getInt("Licznik"); }
    public void setCounterSource(int source) { set("Licznik", source); }
    public int getActiveFlag() { return getInt("Aktywny"); }
    public void setActiveFlag(int flag) { set("Aktywny", flag); }
    /**
     * Unlike the int getters, this one and the number series and register getters return an
     * Integer through NumberUtils.toInteger.
     */
    public Integer getRunMode() { return NumberUtils.toInteger(get("TrybUruch")); }
    public void setRunMode(int mode) { set("TrybUruch", mode); }
    public int getMode() { return getInt("Tryb"); }
    public void setMode(int mode) { set("Tryb", mode); }
    public int getFileCount() { return getInt("IlePlikow"); }
    public void setFileCount(int count) { set("IlePlikow", count); }
    /**
     * A start or end point is kept as two columns, a date (Data, DataKon) and a seconds count
     * (Sekundy, SekundyKon); DateValue.getDate gives the midnight form that the date column takes.
     */
    public DateValue getStartDate() { return getDateValue("Data"); }
    public void setStartDate(DateValue date) { set("Data", date); }
    public int getStartSeconds() { return getInt("Sekundy"); }
    public void setStartSeconds(int seconds) { set("Sekundy", seconds); }
    public DateValue getEndDate() { return getDateValue("DataKon"); }
    public void setEndDate(DateValue date) { set("DataKon", date); }
    public int getEndSeconds() { return getInt("SekundyKon"); }
    public void setEndSeconds(int seconds) { set("SekundyKon", seconds); }
    public Integer getNumberSeriesId() { return NumberUtils.toInteger(get("NumeracjaId")); }
    public void setNumberSeriesId(Integer id) { set("NumeracjaId", id); }
    public Integer registerId() { return NumberUtils.toInteger(get("RejId")); }
    public void setRegisterId(Integer id) { set("RejId", id); }
    /**
     * A null NrDok reads as an empty string here, so callers get "" for a record with no comment.
     */
    public String getComment() { return get("NrDok") == null ? "" : (String) get("NrDok"); }
    public void setComment(String comment) { set("NrDok", comment); }
    public String getKsefRef() { return (String) get("KsefRef"); }
    public void setKsefRef(String ref) { set("KsefRef", ref); }
    public void setOwnerId(Integer id) { set("Wlasciciel", id); }
    public void setKsefStatus(int status) { set("KsefStatus", status); }
    public void setKsefStatusType(int type) { set("KsefStatusTyp", type); }
    public void setCurrency(String currency) { set("Waluta", currency); }
    public void setTotal(java.math.BigDecimal value) { set("Razem", value); }
    public void setNetValue(java.math.BigDecimal value) { set("Netto", value); }
    public void setVatValue(java.math.BigDecimal value) { set("Vat", value); }
    public void setGrossValue(java.math.BigDecimal value) { set("Brutto", value); }
    public void setRemark(String remark) { set("Uwagi", remark); }
}
