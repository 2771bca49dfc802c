/*
 * Names of the configuration entries that the import schedule is read from.
 */
package unnamed;

public enum ConfigKey {
    CzasOdswierzania,
    CzyFakturyNaOddzial,
    CzyImportFaktur,
    CzyImportFakturWgSklepow,
    CzyImportOdWskazanejDaty,
    CzyZalaczniki,
    DataImportu,
    DataOstImportuFakturKsef,
    GodzinaMinutaImportu,
    SrvUzId,
    TrybObslugiKsef,
    TypDatyOd,
    TypPodmiotu;

    public String code() {
        return name();
    }
}
