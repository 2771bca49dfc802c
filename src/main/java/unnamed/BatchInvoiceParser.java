/*
 * Turns a zip archive of invoice XML files plus a `_metadata.json` header list into an array of
 * InvoiceRecord objects that callers then read one at a time. `parse` opens the archive twice. The
 * first pass counts the invoice entries, loads the metadata into `queryModel` and sizes the array.
 * The second pass parses each entry into a Faktura, finds its header by the entry's base name, and
 * has `addInvoice` filter the invoice and fill the next free slot. The line maps and the per-run
 * counters are shared fields that are reset on each run or each entry, so `parse` must finish
 * before `nextInvoice`, which reads the array that `parse` allocates.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TDaneFaKorygowanej;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TFaWiersz;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TFakturaPodmiot3;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TKodKraju;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TKodyKrajowUE;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TPlatnosc;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TRodzajFaktury;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TTerminPlatnosci;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TZamowienieWiersz;
import pl.com.galnolix.pcksef.shared.ksef.model.query.EInvoiceMode;
import pl.com.galnolix.pcksef.shared.ksef.model.query.ERolaPodmiotuTrzeciego;
import pl.com.galnolix.pcksef.shared.ksef.model.query.InvoiceHeader;
import pl.com.galnolix.pcksef.shared.ksef.model.query.QueryInvoiceModel;
import pl.com.galnolix.pcksef.shared.ksef.model.query.ThirdSubject;

/**
 * Parser rekordów faktur z archiwum zip.<br>
 * Pliki xml w archiwum o bazowej nazwie równej aKSeFNumber.<br>
 * Do archiwum dołączony plik QueryInvoiceModel _metadata.json
 *
 */
public class BatchInvoiceParser implements InvoiceIterator {

    /**
     * Sized to the number of invoice entries and filled from slot 0 upward, one slot per accepted
     * invoice. Slots for rejected, skipped or failed entries stay null at the end of the array.
     */
    private InvoiceRecord[] invoices;
    /**
     * Read cursor for `nextInvoice`; it only moves forward.
     */
    private int index = 0;
    private AppLogger log;
    private String logName = "BatchInvoiceParser";
    private String zipPath;
    private CounterSource counterSource;
    /**
     * When true, any invoice with a third-party recipient that carries an internal ID (IDWew) is
     * counted in `skippedBranch` and left out of the array.
     */
    private boolean skipBranchInvoices;
    /**
     * Applied as the record quantity only when the invoice has no recipient internal IDs and the
     * value is above zero.
     */
    private int defaultQuantity;
    private FakturaParser fakturaParser;
    /**
     * Header list loaded from `_metadata.json`; `findHeader` searches it, so it must be set before
     * the second pass.
     */
    private QueryInvoiceModel queryModel;
    /**
     * Invoice lines of the entry being processed, keyed by row number and split by their StanPrzed
     * flag. They are cleared for each entry and compared by `hasChanges`.
     */
    private Map<Integer, TFaWiersz> prevLines;
    private Map<Integer, TFaWiersz> lines;
    /**
     * Same split as the invoice-line maps, but for order rows, which are used when the invoice is
     * an advance invoice.
     */
    private Map<Integer, TZamowienieWiersz> prevOrderLines;
    private Map<Integer, TZamowienieWiersz> orderLines;
    /**
     * Per-kind rejection counters, reset at the start of `parse` and reported by `logSummary`.
     */
    private int rejectedPef;
    private int rejectedPefSpec;
    private int rejectedPefCorr;
    private int rejectedRr;
    private int rejectedRrCorr;
    private int skippedBranch;
    private int failedCount;
    /**
     * Number of invoice entries found in the first pass; it is logged as the loaded count and is
     * not the number of accepted records.
     */
    private int xmlCount;

    public BatchInvoiceParser(AppLogger log, String zipPath, CounterSource counterSource, boolean skipBranchInvoices,
            int defaultQuantity) {
        super();
        this.log = log;
        this.zipPath = zipPath;
        this.counterSource = counterSource;
        this.skipBranchInvoices = skipBranchInvoices;
        this.defaultQuantity = defaultQuantity;
        this.invoices = null;
        this.prevLines = null;
        this.lines = null;
        this.prevOrderLines = null;
        this.orderLines = null;
    }

    @Override
    public InvoiceRecord nextInvoice() {
        // Returns null before a parse has sized the array and once the cursor passes the array
        // length; an unfilled trailing slot also comes back as null.
        if (invoices == null || index < 0 || index >= invoices.length) {
            return null;
        }
        // Post-increment hands out the current slot and then advances the cursor, so each record
        // is returned once.
        return invoices[index++];
    }

    @Override
    public void close() {
        // Holds no open resources, since both archive passes close their streams in
        // try-with-resources; it only prints a marker.
        System.out.println("[BatchInvoiceParser.close]");
    }

    private void log(Level aLevel, String aText, String aPrefix, boolean aFlush) {
        if (log == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The entry is written as "prefix|text", for example "BatchInvoiceParser|Rozpoczecie
        // analizy paczki dokumentow".
        sb.append(aPrefix).append("|").append(aText);
        log.log(aLevel, sb.toString(), aFlush);
    }

    public void parse() {
        // The counters below are reset so that repeated runs report only their own totals.
        log(Level.INFO, "Uruchomienie parsera paczki faktur " + zipPath, logName, true);
        rejectedPef = 0;
        rejectedPefSpec = 0;
        rejectedPefCorr = 0;
        rejectedRr = 0;
        rejectedRrCorr = 0;
        skippedBranch = 0;
        failedCount = 0;
        xmlCount = 0;
        try {
            // A new FakturaParser is created for each run and used by `parseInvoices` for every
            // entry.
            fakturaParser = new FakturaParser(null);
            readMetadata();
            // An archive without invoice entries gets an empty array and no second pass.
            if (invoices != null && invoices.length > 0) {
                parseInvoices();
            }
        } catch (Exception aE) {
            // Any exception from either pass ends the run at this point and is logged at INFO.
            // Records already stored stay in the array, and the summary is not logged.
            log(Level.INFO, "Blad przetworzenia paczki faktur " + JsonUtil.formatException(aE), logName, true);
        }

    }

    /**
     * First pass over the archive: counts the invoice files and loads the metadata without parsing
     * any XML.
     */
    private void readMetadata() throws IOException {
        int count = 0;
        log(Level.INFO, "Liczanie plikow xml w paczce.", logName, true);
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Every non-directory entry but the metadata counts, as the second pass parses each
                // of them, and this count alone sizes the array.
                if (!entry.isDirectory() && !entry.getName().equals("_metadata.json")) {
                    count++;
                }
                String name = entry.getName();
                // The metadata entry is read to its end, because ZipInputStream.read returns -1 at
                // the end of the current entry, and then decoded as UTF-8 JSON. If several entries
                // have this name, the last one read wins.
                if (name.equals("_metadata.json")) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = zis.read(buffer)) != -1) {
                        baos.write(buffer, 0, bytesRead);
                    }
                    byte[] data = baos.toByteArray();
                    log(Level.INFO, "Przetworzenie pliku " + name, logName, true);
                    String json = new String(data, StandardCharsets.UTF_8);
                    queryModel = JsonUtil.fromJson(QueryInvoiceModel.class, json, ArrayList.class, new JsonOptions());
                }
            }
            zis.closeEntry();
        }
        xmlCount = count;
        log(Level.INFO, "Daklaracja rozmiaru tablicy TDokWskaznikowyFakturyKsef na " + count, logName, true);
        // The array has one slot per XML file, allocated before any invoice is parsed.
        this.invoices = new InvoiceRecord[count];
    }

    private void parseInvoices() throws IOException {
        int invoiceIndex = 0;

        log(Level.INFO, "Rozpoczecie analizy paczki dokumentow", logName, true);

        // The maps are created once per run and cleared for each entry, so a previous entry's
        // lines never leak into the next comparison.
        prevLines = new HashMap<>();
        lines = new HashMap<>();
        prevOrderLines = new HashMap<>();
        orderLines = new HashMap<>();
        Faktura faktura;
        InvoiceHeader invoiceHeader;

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                // The metadata was already consumed in the first pass. Every other entry, whatever
                // its extension, is parsed as an invoice.
                if (name.equals("_metadata.json")) {
                    continue;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // Reads only the current entry's bytes, because the stream reports -1 at the entry
                // boundary.
                while ((len = zis.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                byte[] data = baos.toByteArray();
                String xml = new String(data, StandardCharsets.UTF_8);

                // Strips the last extension to get the number used for the header lookup:
                // "ABC.xml" becomes "ABC". A path inside the archive stays part of the name, so
                // "dir/ABC.xml" becomes "dir/ABC".
                String ksefNum = name.replaceFirst("\\.[^.]+$", "");

                faktura = fakturaParser.parse(xml);
                // The lookup runs before the null check on faktura, so it requires `queryModel` to
                // be loaded even for entries that fail to parse.
                invoiceHeader = findHeader(ksefNum);

                // The maps are cleared before the early `continue` exits, so each entry starts
                // with empty maps whatever happened to the previous one.
                prevLines.clear();
                lines.clear();
                prevOrderLines.clear();
                orderLines.clear();

                if (faktura == null) {
                    log(Level.WARNING, "Blad utworzenia obiektu faktura. Faktura nie zostanie zaimportowana. NrKSeF: "
                            + ksefNum, logName, true);
                    continue;
                }
                if (invoiceHeader == null) {
                    log(Level.WARNING,
                            "Blad utworzenia obiektu invoiceHeader. Faktura nie zostanie zaimportowana. NrKSeF: "
                            + ksefNum, logName, true);
                    continue;
                }
                // The slot index advances only when a record was stored, which keeps the filled
                // slots contiguous from 0.
                if (addInvoice(invoiceIndex, faktura, invoiceHeader, xml, name)) {
                    invoiceIndex++;
                }
                zis.closeEntry();
            }
        }
        // Reached only when the loop completes without an exception escaping `addInvoice`.
        logSummary();
        log(Level.INFO, "Zakonczenie analizy paczki dokumentow", logName, true);
    }

    /**
     * Wygodny mechanizm zliczający ( dla raportu końcowego) odrzucone faktury.
     *
     * @param kind Rodzaj faktury
     * @return True, jeżeli przekazany rodzaj faktury ma być odrzucony
     */
    private boolean countRejected(InvoiceKind kind) {
        // Five kinds are rejected, each with its own counter. Every other kind falls through and
        // returns false, which lets the invoice continue.
        switch (kind) {
            case kitVatPef:
                rejectedPef++;
                return true;
            case kitVatPefSp:
                rejectedPefSpec++;
                return true;
            case kitKorPef:
                rejectedPefCorr++;
                return true;
            case kitVatRr:
                rejectedRr++;
                return true;
            case kitKorVatRr:
                rejectedRrCorr++;
                return true;

        }
        return false;
    }

    /**
     * Logowanie podsumowania przetwarzania faktur
     */
    private void logSummary() {
        // The first count is the number of XML files found. The rejected, skipped and failed
        // counts are subsets of it, and the rest are stored records.
        log(Level.INFO, "Wczytanych faktur xml z paczki: " + xmlCount, logName, true);
        log(Level.INFO, "Odrzucono faktur rodzaju \"(PEF) Podstawowa\": " + rejectedPef, logName, true);

        log(Level.INFO, "Odrzucono faktur rodzaju \"(PEF) Specjalizowana\": " + rejectedPefSpec, logName, true);

        log(Level.INFO, "Odrzucono faktur rodzaju \"(PEF) Korygujaca\": " + rejectedPefCorr, logName, true);

        log(Level.INFO, "Odrzucono faktur rodzaju \"(RR) Podstawowa\": " + rejectedRr, logName, true);

        log(Level.INFO, "Odrzucono faktur rodzaju \"(RR) Korygujaca\": " + rejectedRrCorr, logName, true);

        log(Level.INFO, "Pominieto faktur oddzialowych: " + skippedBranch, logName, true);

        log(Level.INFO, "Blednie przetworzonych faktur: " + failedCount, logName, true);
    }

    /**
     * Tworzenie na podstawie obiektu klasy Faktura rekordu InvoiceRecord
     *
     * @param aIndex Indek rekordu w tablicy invoices
     * @param aFaktura Obiekt klasy Faktura
     * @param aInvoiceHeader Obiekt klasy InvoiceHeader
     * @param aXml Plik xml faktury
     * @param aFileName Nazwa pliku xml
     * @return True, jeżeli rekord został utworzony poprawnie, w przeciwnym
     * wypadku false
     */
    private boolean addInvoice(int aIndex, Faktura aFaktura, InvoiceHeader aInvoiceHeader, String aXml, String aFileName) {
        // Builds one InvoiceRecord from the parsed invoice and its metadata header. Every
        // exception inside the try is turned into a false result and a `failedCount` increment, so
        // a bad file never stops the batch.
        ArrayList<String> recipientIds = new ArrayList<>();
        InvoiceRecord ir = new InvoiceRecord();
        InvoiceKind kind;

        try {
            // The kind comes from the metadata header, not from the XML, and it is checked first
            // so that rejected kinds skip all further parsing.
            kind = InvoiceKind.fromCode(aInvoiceHeader.getInvoiceType());
            if (countRejected(kind)) {
                StringBuilder sb = new StringBuilder();
                sb.append("[").append(kind.getCode()).append("] ").append(kind.getDescription());
                log(Level.INFO, "Odrzucenie dokumentu KSeF o typie " + sb.toString(), logName, true);
                return false;
            }

            // Najpierw sprawdzenie, czy jest odbiorcą 
            recipientIds.clear();
            // Collects internal IDs (IDWew) of third parties whose role is one of three recipient
            // roles. Entries with a null role or no identification data are ignored.
            ArrayList<TFakturaPodmiot3> pod3List = aFaktura.getPodmiot3();
            if (pod3List != null && !pod3List.isEmpty()) {
                for (TFakturaPodmiot3 pod3 : pod3List) {
                    if (pod3 == null || pod3.getRola() == null) {
                        continue;
                    }
                    ERolaPodmiotuTrzeciego role = ERolaPodmiotuTrzeciego.fromInt(pod3.getRola().intValue());
                    // Only these three roles are treated as recipients. Any other third-party role
                    // adds no ID here.
                    boolean recipient = role == ERolaPodmiotuTrzeciego.rolaptOdbiorca
                            || role == ERolaPodmiotuTrzeciego.rolaptJST_Odbiorca
                            || role == ERolaPodmiotuTrzeciego.rolaptCzlonekGrupyVAT_Odbiorca;
                    if (recipient) {
                        if (pod3.getDaneIdentyfikacyjne() != null) {
                            if (pod3.getDaneIdentyfikacyjne().getIDWew() != null) {
                                recipientIds.add(pod3.getDaneIdentyfikacyjne().getIDWew());
                            }
                        }
                    }
                }
            }
            // With branch skipping on, even one recipient internal ID drops the invoice.
            if (skipBranchInvoices && !recipientIds.isEmpty()) {
                skippedBranch++;
                log(Level.INFO, "Pominiecie faktury oddzialowej. NrKSeF " + aInvoiceHeader.getKsefNumber(), logName,
                        true);
                return false;
            }

            ir.setInvoiceNumber(aFaktura.getFa().getP_2());
            ir.setNetAmount(AmountFormatter.format(aInvoiceHeader.getNetAmount()));
            ir.setVatAmount(AmountFormatter.format(aInvoiceHeader.getVatAmount()));

            // Only the offline mode gives false; every other value, including one `fromValue` does
            // not recognise, gives true.
            if (EInvoiceMode.imOffline == EInvoiceMode.fromValue(aInvoiceHeader.getInvoicingMode())) {
                ir.setOnline(false);
            } else {
                ir.setOnline(true);
            }

            // Recipient IDs and the default quantity exclude each other: the quantity is set only
            // when no recipient ID was found and `defaultQuantity` is positive.
            if (!recipientIds.isEmpty()) {
                ir.setRecipientInternalIds(recipientIds.toArray(new String[0]));
            } else if (defaultQuantity > 0) {
                ir.setQuantity(defaultQuantity);
            }

            // Sprawdzenie, czy rekord został utworzony z faktury zaliczkowej, czy korekty.
            TRodzajFaktury trf = aFaktura.getFa().getRodzajFaktury();
            // KOR_ZAL is both an advance invoice and a correction, so it goes through the
            // order-line comparison. ZAL alone is an advance invoice that is not a correction.
            boolean advanceInvoice = trf == TRodzajFaktury.ZAL || trf == TRodzajFaktury.KOR_ZAL;
            boolean correctedInvoice = trf == TRodzajFaktury.KOR_ZAL || trf == TRodzajFaktury.KOR || trf == TRodzajFaktury.KOR_ROZ;

            // An advance invoice uses the order rows from Zamowienie, which throws into the catch
            // if Zamowienie is missing. Every other invoice uses the FaWiersz rows, where a null
            // list just leaves the maps empty.
            if (advanceInvoice) {
                collectOrderLines(aFaktura.getFa().getZamowienie().getZamowienieWiersz());
            } else {
                collectLines(aFaktura.getFa().getFaWiersz());
            }

            // Przypisanie typu faktury. Faktura normalna, korekta ze zmianami w pozycjach, lub korekta bez zmian.
            boolean isCorrected = correctedInvoice && hasChanges(advanceInvoice);
            // Because of the short-circuit above, `hasChanges` runs only for corrections. The
            // result is 2 for a non-correction, 26 for a correction whose lines differ and 4 for a
            // correction whose lines match.
            int invoiceType = 2;
            if (!correctedInvoice) {
                invoiceType = 2;
            } else if (isCorrected) {
                // Korekta ze zmianami w pozycjach
                invoiceType = 26;
            } else {
                invoiceType = 4;
            }
            // `invoiceType` holds the code derived above, while `kindCode` carries the
            // header-derived kind separately.
            ir.setInvoiceType(invoiceType);
            ir.setKindCode(kind.getType());
            ir.setHasAttachment(aInvoiceHeader.isHasAttachment());

            // Data wystawienia
            ir.setIssueDate(DateUtil.format("yyyy-MM-dd",aInvoiceHeader.getIssueDate()));

            // Cały ten blok służy do ustalenia sensownej daty sprzedaży.
            GregorianCalendar saleDateGregorian = new GregorianCalendar();
            // Epoch zero serves as the "no sale date found" marker, which is checked after both
            // candidate sources have been tried.
            saleDateGregorian.setTimeInMillis(0);
            GregorianCalendar issueDateGregorian = aFaktura.getFa().getP_1().toGregorianCalendar();
            // Priority is P_6 first, then the start of OkresFa (P_6_Od), then the issue date P_1.
            if (aFaktura.getFa().getP_6() != null) {
                saleDateGregorian = aFaktura.getFa().getP_6().toGregorianCalendar();
            } else if (aFaktura.getFa().getOkresFa() != null && aFaktura.getFa().getOkresFa().getP_6_Od() != null) {
                saleDateGregorian = aFaktura.getFa().getOkresFa().getP_6_Od().toGregorianCalendar();
            }
            // A chosen date that equals exactly epoch millisecond 0 is also treated as missing and
            // replaced by the issue date.
            if (saleDateGregorian.getTimeInMillis() == 0) {
                saleDateGregorian = issueDateGregorian;
            }
            ir.setSaleDate(DateUtil.format(saleDateGregorian));
            // znacznik czasowy
            ir.setAcquisitionDate(DateUtil.formatDateTime(aInvoiceHeader.getAcquisitionDate()));

            // Obliczanie terminu płatności i metody zapłaty.
            TPlatnosc tPlatnosc = aFaktura.getFa().getPlatnosc();
            // The payment days are the whole days from issue date P_1 to the due date, counted on
            // local dates. A due date 14 days after issue gives 14; a date before issue gives a
            // negative count, and no date leaves the count at -1. Both of those store 0.
            if (tPlatnosc != null) {
                long durationDays = -1;
                ArrayList<TTerminPlatnosci> ttpList = tPlatnosc.getTerminPlatnosci();
                // With no TerminPlatnosci entries, the payment date DataZaplaty stands in as the
                // due date.
                if (ttpList == null || ttpList.isEmpty()) {
                    GregorianCalendar termin = null;
                    if (tPlatnosc.getDataZaplaty() != null) {
                        termin = tPlatnosc.getDataZaplaty().toGregorianCalendar();
                        durationDays = ChronoUnit.DAYS.between(
                                issueDateGregorian.toZonedDateTime().toLocalDate(),
                                termin.toZonedDateTime().toLocalDate());
                    }
                } else {
                    // Only the first payment term is used; any later terms are ignored.
                    TTerminPlatnosci ttp = ttpList.get(0);
                    if (ttp != null) {
                        GregorianCalendar termin = null;
                        if (ttp.getTermin() != null) {
                            termin = ttp.getTermin().toGregorianCalendar();
                            durationDays = ChronoUnit.DAYS.between(
                                    issueDateGregorian.toZonedDateTime().toLocalDate(),
                                    termin.toZonedDateTime().toLocalDate());
                        }
                    }
                }
                // The cast to int is taken as is; a negative count or the -1 marker becomes 0
                // days.
                if (durationDays >= 0) {
                    ir.setPaymentDays((int) durationDays);
                } else {
                    ir.setPaymentDays(0);
                }
                String paymentMethod = "";
                // A PlatnoscInna flag of 1 takes the free-text OpisPlatnosci over the coded form.
                // Codes 1 to 7 map to fixed labels, and any other code gives an empty string.
                if (tPlatnosc.getPlatnoscInna() != null && tPlatnosc.getPlatnoscInna().byteValue() == 1) {
                    paymentMethod = tPlatnosc.getOpisPlatnosci();
                } else if (tPlatnosc.getFormaPlatnosci() != null) {
                    switch (tPlatnosc.getFormaPlatnosci().intValue()) {
                        case 1:
                            paymentMethod = "Gotówka";
                            break;
                        case 2:
                            paymentMethod = "Karta płatnicza";
                            break;
                        case 3:
                            paymentMethod = "Bon";
                            break;
                        case 4:
                            paymentMethod = "Czek potwierdzony";
                            break;
                        case 5:
                            paymentMethod = "Kredyt";
                            break;
                        case 6:
                            paymentMethod = "Przelew";
                            break;
                        case 7:
                            paymentMethod = "Mobilna";
                            break;
                        default:
                            paymentMethod = "";
                            break;
                    }
                }
                ir.setPaymentMethod(paymentMethod);
            } else {
                // Without a Platnosc element only the days are set (0) and no payment method is
                // assigned.
                ir.setPaymentDays(0);
            }

            ir.setCodeA(null);
            ir.setCodeB(null);

            // Dane sprzedawcy
            if (aFaktura.getPodmiot1() != null && aFaktura.getPodmiot1().getDaneIdentyfikacyjne() != null) {
                // The seller ID is the NIP prefixed with the taxpayer country prefix when one is
                // present, so prefix "PL" and NIP N give "PLN". Without a NIP the ID is an empty
                // string, even if a prefix exists.
                String sellerID = "";
                if (aFaktura.getPodmiot1().getDaneIdentyfikacyjne().getNIP() != null) {
                    sellerID = aFaktura.getPodmiot1().getDaneIdentyfikacyjne().getNIP();
                    TKodyKrajowUE kod = aFaktura.getPodmiot1().getPrefiksPodatnika();
                    if (kod != null) {
                        sellerID = kod.value() + sellerID;
                    }
                }
                ir.setSellerId(sellerID);
                ir.setSellerName(aFaktura.getPodmiot1().getDaneIdentyfikacyjne().getNazwa());
            }

            // Dane nabywcy
            if (aFaktura.getPodmiot2() != null && aFaktura.getPodmiot2().getDaneIdentyfikacyjne() != null) {
                StringBuilder buyerAddr = new StringBuilder();
                if (aFaktura.getPodmiot2().getAdres() != null) {
                    buyerAddr.append(aFaktura.getPodmiot2().getAdres().getAdresL1());
                    if (aFaktura.getPodmiot2().getAdres().getAdresL2() != null
                            && !aFaktura.getPodmiot2().getAdres().getAdresL2().isEmpty()) {
                        buyerAddr.append(" ").append(aFaktura.getPodmiot2().getAdres().getAdresL2());
                    }
                }
                // Buyer identifier precedence: the NIP as is, then NrID prefixed with KodKraju,
                // then NrVatUE prefixed with KodUE, otherwise an empty string.
                String identifier = "";
                if (aFaktura.getPodmiot2().getDaneIdentyfikacyjne().getNIP() != null) {
                    identifier = aFaktura.getPodmiot2().getDaneIdentyfikacyjne().getNIP();
                } else {
                    // obsluga spoza EU
                    if (aFaktura.getPodmiot2().getDaneIdentyfikacyjne().getNrID() != null) {
                        identifier = aFaktura.getPodmiot2().getDaneIdentyfikacyjne().getNrID();
                        TKodKraju kod = aFaktura.getPodmiot2().getDaneIdentyfikacyjne().getKodKraju();
                        if (kod != null) {
                            identifier = kod.value() + identifier;
                        }
                    } else {
                        // obsluga w UE nr Vat z krajem
                        if (aFaktura.getPodmiot2().getDaneIdentyfikacyjne().getNrVatUE() != null) {
                            identifier = aFaktura.getPodmiot2().getDaneIdentyfikacyjne().getNrVatUE();
                            TKodyKrajowUE kodUE = aFaktura.getPodmiot2().getDaneIdentyfikacyjne().getKodUE();
                            if (kodUE != null) {
                                identifier = kodUE.value() + identifier;
                            }
                        }
                    }
                }
                // Set only when Podmiot2 and its identification data both exist; otherwise no
                // buyer data is given to the record.
                ir.setBuyer(buyerAddr.toString(), identifier, aFaktura.getPodmiot2().getDaneIdentyfikacyjne().getNazwa());
            }

            // Podmiot trzeci
            if (pod3List != null && !pod3List.isEmpty()) {
                // Unlike the recipient scan above, this loop does not filter by role. Each third
                // party with identification data is passed to `setThirdParty` in list order, with
                // the address and identifier built the same way as for the buyer.
                for (TFakturaPodmiot3 pod3 : pod3List) {
                    if (pod3.getDaneIdentyfikacyjne() != null) {
                        StringBuilder pod3Addr = new StringBuilder();
                        if (pod3.getAdres() != null) {
                            pod3Addr.append(pod3.getAdres().getAdresL1());
                            if (pod3.getAdres().getAdresL2() != null
                                    && !pod3.getAdres().getAdresL2().isEmpty()) {
                                pod3Addr.append(" ").append(pod3.getAdres().getAdresL2());
                            }
                        }
                        String identifier = "";
                        if (pod3.getDaneIdentyfikacyjne().getNIP() != null) {
                            identifier = pod3.getDaneIdentyfikacyjne().getNIP();
                        } else {
                            // obsluga spoza EU
                            if (pod3.getDaneIdentyfikacyjne().getNrID() != null) {
                                identifier = pod3.getDaneIdentyfikacyjne().getNrID();
                                TKodKraju kod = pod3.getDaneIdentyfikacyjne().getKodKraju();
                                if (kod != null) {
                                    identifier = kod.value() + identifier;
                                }
                            } else {
                                // obsluga w UE nr Vat z krajem
                                if (pod3.getDaneIdentyfikacyjne().getNrVatUE() != null) {
                                    identifier = pod3.getDaneIdentyfikacyjne().getNrVatUE();
                                    TKodyKrajowUE ktUE = pod3.getDaneIdentyfikacyjne().getKodUE();
                                    if (ktUE != null) {
                                        identifier = ktUE.value() + identifier;
                                    }
                                }
                            }
                        }
                        ir.setThirdParty(pod3Addr.toString(), identifier,
                                pod3.getDaneIdentyfikacyjne().getNazwa());
                    }
                }
            }

            // Koment
            ir.setComment(null);

            // Zawartość faktury
            ir.setXml(aXml);
            ir.setKsefNumber(aInvoiceHeader.getKsefNumber());
            ir.setHash(aInvoiceHeader.getInvoiceHash());

            // These are the header's third subjects, which are separate from the XML Podmiot3
            // list, and each is routed to a setter group by its numeric role.
            ArrayList<ThirdSubject> thirdSubjects = aInvoiceHeader.getThirdSubjects();
            if (thirdSubjects != null && !thirdSubjects.isEmpty()) {
                for (ThirdSubject thirdSubject : thirdSubjects) {
                    ERolaPodmiotuTrzeciego subType = ERolaPodmiotuTrzeciego.fromInt(thirdSubject.getRole());

                    // Four roles are mapped: recipient, local-government recipient, VAT-group
                    // member recipient and employee. Other roles are ignored. Within one role, the
                    // subjects are given to the setters in list order.
                    switch (subType) {
                        case rolaptOdbiorca: {
                            // Tylko dla odbiorcy
                            if (thirdSubject.getIdentifier() != null) {
                                ir.setRecipientId(thirdSubject.getIdentifier().getValue());
                            }
                            ir.setRecipientName(thirdSubject.getName());
                            ir.setRecipientRole(String.valueOf(thirdSubject.getRole()));
                        }
                        break;
                        case rolaptJST_Odbiorca: {
                            // Tylko dla Jednostki Samorządu Terytorialnego - odbiorca
                            if (thirdSubject.getIdentifier() != null) {
                                ir.setJstRecipientId(thirdSubject.getIdentifier().getValue());
                            }
                            ir.setJstRecipientName(thirdSubject.getName());
                            ir.setJstRecipientRole(String.valueOf(thirdSubject.getRole()));
                        }
                        break;
                        case rolaptCzlonekGrupyVAT_Odbiorca: {
                            // Tylko dla Podmiotu będącego członkiem Grupy VAT - Odbiorca
                            if (thirdSubject.getIdentifier() != null) {
                                ir.setVatGroupRecipientId(thirdSubject.getIdentifier().getValue());
                            }
                            ir.setVatGroupRecipientName(thirdSubject.getName());
                            ir.setVatGroupRecipientRole(String.valueOf(thirdSubject.getRole()));
                        }
                        break;
                        case rolaptPracownik: {
                            if (thirdSubject.getIdentifier() != null) {
                                ir.setEmployeeId(thirdSubject.getIdentifier().getValue());
                            }
                            ir.setEmployeeName(thirdSubject.getName());
                            ir.setEmployeeRole(String.valueOf(thirdSubject.getRole()));
                        }
                        break;
                        default:
                            break;
                    }

                }
            }

            ir.setCurrency(aInvoiceHeader.getCurrency());
            ir.setInvoicingDate(aInvoiceHeader.getInvoicingDate());
            // A counter value is drawn only for invoices that got past rejection and branch
            // skipping, so rejected entries do not consume numbers. A failure in the
            // corrected-invoice loop below still consumes one.
            ir.setCounterValue(String.valueOf(counterSource.next()));

            // Dane faktury korygowanej
            ArrayList<TDaneFaKorygowanej> korygowanej = aFaktura.getFa().getDaneFaKorygowanej();
            // Each non-null corrected-invoice entry is given to the setters in list order; null
            // entries are skipped.
            if (korygowanej != null && !korygowanej.isEmpty()) {
                for (TDaneFaKorygowanej tdfk : korygowanej) {
                    if (tdfk == null) {
                        continue;
                    }
                    ir.setCorrectedInvoiceNr(tdfk.getNrFaKorygowanej());
                    ir.setCorrectedKsefNr(tdfk.getNrKSeFFaKorygowanej());
                }
            }
        } catch (Exception e) {
            // The log names the archive entry. The record is discarded and the slot index is not
            // advanced, so the next accepted invoice reuses this slot.
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Blad przetwarzania pliku ")
                    .append(aFileName)
                    .append(" Blad: ")
                    .append(JsonUtil.formatException(e));
            log(Level.WARNING, errorMessage.toString(), logName, true);
            failedCount++;
            return false;
        }

        // Stored outside the try, and only after every field above was set without an exception.
        this.invoices[aIndex] = ir;

        return true;
    }

    /**
     * Gromadzi pozycje (wiersze faktury) korygowanej w celu porownania lini
     * poprzedniej z aktualna.
     *
     * @param aFaWiersz - Tablica wierszy faktury
     */
    private void collectLines(ArrayList<TFaWiersz> aFaWiersz) {
        // Puts each row into `lines` when its StanPrzed flag is null or 1, and into `prevLines`
        // otherwise, keyed by NrWierszaFa. A later row with the same number replaces the earlier
        // one. The exception is when the GTINs match ignoring case and the new row's P_12 contains
        // "np": then the earlier row is kept. For example, two rows numbered 3 with the same GTIN,
        // where the second has P_12 "np", keep the first.
        if (aFaWiersz == null) {
            return;
        }
        for (TFaWiersz row : aFaWiersz) {
            if (row.getStanPrzed() == null || row.getStanPrzed().byteValue() == 1) {
                int rowNumber = row.getNrWierszaFa().intValue();
                if (lines.containsKey(rowNumber)) {
                    TFaWiersz prev = lines.get(rowNumber);
                    if (row.getGTIN() != null && row.getGTIN().equalsIgnoreCase(prev.getGTIN())) {
                        if (row.getP_12() != null && row.getP_12().contains("np")) {
                            continue;
                        }
                    }
                }
                // Each row is stored as a clone, so the maps hold their own copies for the
                // comparison.
                lines.put(rowNumber, row.clone());
            } else {
                // A row with any other StanPrzed value goes to the second map under the same
                // replacement rule.
                int rowNumber = row.getNrWierszaFa().intValue();
                if (prevLines.containsKey(rowNumber)) {
                    TFaWiersz prev = prevLines.get(rowNumber);
                    if (row.getGTIN() != null && row.getGTIN().equalsIgnoreCase(prev.getGTIN())) {
                        if (row.getP_12() != null && row.getP_12().contains("np")) {
                            continue;
                        }
                    }
                }
                prevLines.put(rowNumber, row.clone());
            }
        }
    }

    /**
     * Gromadzi pozycje (wiersze faktury) korygowanej w celu porownania lini
     * poprzedniej z aktualna.
     *
     * @param aZamowienieWiersz - Tablica wierszy zamówienia
     */
    private void collectOrderLines(ArrayList<TZamowienieWiersz> aZamowienieWiersz) {
        // Same split and replacement rule as `collectLines`, using StanPrzedZ, NrWierszaZam, GTINZ
        // and P_12Z on order rows.
        if (aZamowienieWiersz == null) {
            return;
        }
        for (TZamowienieWiersz row : aZamowienieWiersz) {
            if (row.getStanPrzedZ() == null || row.getStanPrzedZ().byteValue() == 1) {
                int rowNumber = row.getNrWierszaZam().intValue();
                if (orderLines.containsKey(rowNumber)) {
                    TZamowienieWiersz prev = orderLines.get(rowNumber);
                    if (row.getGTINZ() != null && row.getGTINZ().equalsIgnoreCase(prev.getGTINZ())) {
                        if (row.getP_12Z() != null && row.getP_12Z().contains("np")) {
                            continue;
                        }
                    }
                }
                orderLines.put(rowNumber, row.clone());
            } else {
                int rowNumber = row.getNrWierszaZam().intValue();
                if (prevOrderLines.containsKey(rowNumber)) {
                    TZamowienieWiersz prev = prevOrderLines.get(rowNumber);
                    if (row.getGTINZ() != null && row.getGTINZ().equalsIgnoreCase(prev.getGTINZ())) {
                        if (row.getP_12Z() != null && row.getP_12Z().contains("np")) {
                            continue;
                        }
                    }
                }
                prevOrderLines.put(rowNumber, row.clone());
            }
        }
    }

    /**
     * Zwraca true, jezeli pozycje korekty roznia sie od pozycji sprzed korekty.
     *
     * @param isAdvance Kauza utworzenia rekordu z faktury zalaczkowej
     */
    private boolean hasChanges(boolean isAdvance) {
        // The advance branch compares the order-row maps and the other branch compares the
        // invoice-line maps. Either way, the result is true as soon as any difference is found.
        if (isAdvance) {
            // An empty current map means "no change" even if the other map has rows.
            if (orderLines == null || orderLines.isEmpty()) {
                return false;
            }
            // Differing row counts, or a row number present in only one map, count as a change
            // without comparing values.
            if (prevOrderLines.size() != orderLines.size()) {
                return true;
            }
            for (Integer key : prevOrderLines.keySet()) {
                if (!orderLines.containsKey(key)) {
                    return true;
                }
            }
            for (Integer key : orderLines.keySet()) {
                if (!prevOrderLines.containsKey(key)) {
                    return true;
                }
            }

            TZamowienieWiersz prev;
            TZamowienieWiersz curr;

            for (Map.Entry<Integer, TZamowienieWiersz> entry : prevOrderLines.entrySet()) {
                int key = entry.getKey();
                prev = entry.getValue();
                if (!orderLines.containsKey(key)) {
                    continue;
                }
                curr = orderLines.get(key);
                if (curr == null) {
                    continue;
                }

                BigDecimal prevQuantity = (prev.getP_9AZ() != null) ? prev.getP_9AZ() : BigDecimal.ZERO;
                BigDecimal quantity = (curr.getP_9AZ() != null) ? curr.getP_9AZ() : BigDecimal.ZERO;

                // Only the quantity P_9AZ is compared, after rounding to 4 decimals HALF_EVEN. For
                // example, 2.5 and 2.50000 match, and 1.00005 rounds to 1.0000 and matches 1.0000,
                // while 1.00015 rounds to 1.0002 and differs from 1.0001.
                if (quantity.setScale(4, RoundingMode.HALF_EVEN).compareTo(prevQuantity.setScale(4, RoundingMode.HALF_EVEN)) != 0) {
                    return true;
                }

            }
        } else {
            // Same structure as the order branch: an empty current map means no change, and
            // different counts or row numbers mean a change.
            if (lines == null || lines.isEmpty()) {
                return false;
            }
            if (prevLines.size() != lines.size()) {
                return true;
            }
            for (Integer key : prevLines.keySet()) {
                if (!lines.containsKey(key)) {
                    return true;
                }
            }
            for (Integer key : lines.keySet()) {
                if (!prevLines.containsKey(key)) {
                    return true;
                }
            }

            TFaWiersz prev;
            TFaWiersz curr;

            for (Map.Entry<Integer, TFaWiersz> entry : prevLines.entrySet()) {
                int key = entry.getKey();
                prev = entry.getValue();
                if (!lines.containsKey(key)) {
                    continue;
                }
                curr = lines.get(key);

                BigDecimal prevQuantity;
                boolean prevUnitRounding = false;
                // A non-zero P_9B is taken as the quantity and sets the flag; otherwise P_9A is
                // used. A missing value counts as zero.
                if (prev.getP_9B() != null && prev.getP_9B().compareTo(BigDecimal.ZERO) != 0) {
                    prevQuantity = (prev.getP_9B() != null) ? prev.getP_9B() : BigDecimal.ZERO;
                    prevUnitRounding = true;
                } else {
                    prevQuantity = (prev.getP_9A() != null) ? prev.getP_9A() : BigDecimal.ZERO;
                }

                BigDecimal quantity;
                boolean currentUnitRounding = false;
                if (curr.getP_9B() != null && curr.getP_9B().compareTo(BigDecimal.ZERO) != 0) {
                    quantity = (curr.getP_9B() != null) ? curr.getP_9B() : BigDecimal.ZERO;
                    currentUnitRounding = true;
                } else {
                    quantity = (curr.getP_9A() != null) ? curr.getP_9A() : BigDecimal.ZERO;
                }

                // A change is either a different quantity at 4 decimals or a row that switched
                // between the P_9B and P_9A forms. For example, a P_9A of 5 versus a P_9B of 5 is
                // a change even though the quantities are equal.
                if (quantity.setScale(4, RoundingMode.HALF_EVEN).compareTo(prevQuantity.setScale(4, RoundingMode.HALF_EVEN)) != 0
                        || (prevUnitRounding != currentUnitRounding)) {
                    return true;
                }

            }
        }
        // Reached when every row matches, or when the advance branch finds the current order map
        // empty.
        return false;
    }

    /**
     * Szukanie nagłówka faktury na podstawie numeru KSeF
     *
     * @param ksefNumber Numer KSeF faktury
     * @return Nagłówek faktury lub null, jeżeli nie znaleziono
     */
    private InvoiceHeader findHeader(String ksefNumber) {
        // Linear search that returns the first header whose KSeF number equals the given string
        // exactly (case-sensitive), or null when none does.
        InvoiceHeader header = null;

        // Needs `queryModel` loaded by `readMetadata`, and every header in it must have a KSeF
        // number for the equals call.
        for (InvoiceHeader invoiceHeader : queryModel.getInvoiceHeaderList()) {
            if (invoiceHeader.getKsefNumber().equals(ksefNumber)) {
                header = invoiceHeader;
                break;
            }
        }

        return header;
    }
}
