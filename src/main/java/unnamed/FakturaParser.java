/*
 * Reads and writes FA invoices as XML with JAXB. parse gives null for text that is not an
 * invoice and keeps the reason for getLastError; serialize writes the invoice the parser was made
 * with (or last read).
 */
package unnamed;

import java.io.StringReader;
import java.io.StringWriter;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;

public class FakturaParser {

    private static JAXBContext context;

    private Faktura faktura;
    private String lastError = "";

    public FakturaParser(Faktura faktura) {
        this.faktura = faktura;
    }

    private static synchronized JAXBContext context() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(Faktura.class);
        }
        return context;
    }

    public String getLastError() {
        return lastError;
    }

    public Faktura parse(String xml) {
        try {
            faktura = (Faktura) context().createUnmarshaller().unmarshal(new StringReader(xml));
            return faktura;
        } catch (JAXBException | ClassCastException e) {
            lastError = e instanceof JAXBException ? JsonUtil.describeException((JAXBException) e) : e.getMessage();
            return null;
        }
    }

    /** The invoice as UTF-8 XML text; empty when it cannot be written. */
    public String serialize() {
        try {
            Marshaller marshaller = context().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            marshaller.marshal(faktura, writer);
            return writer.toString();
        } catch (JAXBException e) {
            lastError = JsonUtil.describeException(e);
            return "";
        }
    }
}
