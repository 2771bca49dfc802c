/*
 * Builds ZIP packages in temporary files: a _metadata.json listing invoice headers, plus one XML
 * entry per KSeF number. BatchInvoiceParser reads each package in parse, and each nextInvoice call
 * returns the record for the next listed header. A header whose entry is broken or rejected yields
 * null, and so does reading past the end, so null alone does not mark the end. A missing package
 * file gives no records and no exception.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class BatchInvoiceParserTest {

    /**
     * Builds one metadata entry. It carries net and VAT amounts but no gross, so the parser must
     * add them: 100.00 + 23.00 = 123.00.
     */
    private static String header(String ksefNumber, String number, String nip, String net, String vat, String type) {
        return "{\"ksefNumber\":\"" + ksefNumber + "\",\"invoiceNumber\":\"" + number + "\",\"issueDate\":\"2026-12-20\","
                + "\"invoicingDate\":\"2026-12-20T10:00:00Z\",\"acquisitionDate\":\"2026-12-20T10:05:00Z\",\"sellerNip\":\"" + nip
                + "\",\"netAmount\":" + net + ",\"vatAmount\":" + vat + ",\"currency\":\"PLN\",\"invoicingMode\":\"Online\","
                + "\"invoiceType\":\"" + type + "\"}";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        // Each entry holds UTF-8 text and is closed before the next one starts.
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    void packageIsReadIntoRecordsAndItsBadEntriesLeftOut() throws Exception {
        String first = Files.readString(Path.of("src/test/resources/faktura.xml"));
        // The second invoice is the first with a different number and seller NIP, so the two
        // records can be told apart.
        String second = first.replace("FV/1/12/2026", "FV/2/12/2026").replace("<NIP>1234567890</NIP>", "<NIP>5555555555</NIP>");
        Path zipPath = Files.createTempFile("paczka", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath.toFile()))) {
            put(zip, "_metadata.json", "{\"invoices\":["
                    + header("1234567890-20261220-AAAAAA-01", "FV/1/12/2026", "1234567890", "100.00", "23.00", "Vat") + ","
                    + header("5555555555-20261220-BBBBBB-02", "FV/2/12/2026", "5555555555", "200.50", "46.12", "Vat") + ","
                    + header("1234567890-20261220-CCCCCC-03", "FV/3/12/2026", "1234567890", "1.00", "0.23", "Vat") + ","
                    + header("1234567890-20261220-DDDDDD-04", "FV/4/12/2026", "1234567890", "1.00", "0.23", "VatPef") + "]}");
            put(zip, "1234567890-20261220-AAAAAA-01.xml", first);
            put(zip, "5555555555-20261220-BBBBBB-02.xml", second);
            // A cut-off document that cannot be parsed.
            put(zip, "1234567890-20261220-CCCCCC-03.xml", "<Faktura><Fa>");
            // A valid document whose header type is VatPef. The test expects it to be left out
            // anyway.
            put(zip, "1234567890-20261220-DDDDDD-04.xml", first);
        }
        BatchInvoiceParser parser = new BatchInvoiceParser(null, zipPath.toString(), CounterSource.fromCode(1), false, 0);
        parser.parse();

        InvoiceRecord one = parser.nextInvoice();
        assertEquals("FV/1/12/2026", one.docNumber());
        assertEquals("1234567890", one.nip());
        assertEquals(new BigDecimal("123.00"), one.grossValue());
        InvoiceRecord two = parser.nextInvoice();
        assertEquals("FV/2/12/2026", two.docNumber());
        assertEquals("5555555555", two.nip());
        // 200.50 + 46.12 = 246.62, with the scale of two decimals kept, as BigDecimal.equals also
        // compares scale.
        assertEquals(new BigDecimal("246.62"), two.grossValue());
        // the broken XML and the rejected PEF invoice leave their slots empty
        assertNull(parser.nextInvoice());
        assertNull(parser.nextInvoice());
        // A third null, for reading past the last header.
        assertNull(parser.nextInvoice());
        parser.close();
    }

    @Test
    void entryOfAnotherExtensionIsReadAndAMissingPackageGivesNoRecord() throws Exception {
        Path zipPath = Files.createTempFile("paczka", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath.toFile()))) {
            put(zip, "_metadata.json", "{\"invoices\":["
                    + header("1234567890-20261220-AAAAAA-01", "FV/1/12/2026", "1234567890", "100.00", "23.00", "Vat") + "]}");
            // An upper-case .XML extension is still matched to its header.
            put(zip, "1234567890-20261220-AAAAAA-01.XML", Files.readString(Path.of("src/test/resources/faktura.xml")));
        }
        BatchInvoiceParser parser = new BatchInvoiceParser(null, zipPath.toString(), CounterSource.fromCode(1), false, 0);
        parser.parse();
        assertEquals("FV/1/12/2026", parser.nextInvoice().docNumber());

        // The path with the added suffix does not exist. parse must not throw, and nextInvoice
        // returns null.
        BatchInvoiceParser missing = new BatchInvoiceParser(null, zipPath + ".brak", CounterSource.fromCode(1), false, 0);
        missing.parse();
        assertNull(missing.nextInvoice());
    }
}
