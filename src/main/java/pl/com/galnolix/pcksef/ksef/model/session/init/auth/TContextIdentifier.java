/*
 * The context of an authentication: one of NIP, internal id, NIP-VAT-UE or PEPPOL id.
 */
package pl.com.galnolix.pcksef.ksef.model.session.init.auth;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Each of the four fields maps to an optional element in the auth/token/2.0 namespace, and JAXB
 * leaves a null field out of the XML. Nothing here stops more than one from being set. Any that
 * are set are written in the order Nip, InternalId, NipVatUe, PeppolId.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TContextIdentifier", propOrder = {
    "nip",
    "internalId",
    "nipVatUe",
    "peppolId"
})
public class TContextIdentifier {

    // Without required the element is optional (minOccurs 0). The text is stored as given, and no
    // NIP format is checked here.
    @XmlElement(name = "Nip", namespace = "http://ksef.mf.gov.pl/auth/token/2.0")
    protected String nip;
    @XmlElement(name = "InternalId", namespace = "http://ksef.mf.gov.pl/auth/token/2.0")
    protected String internalId;
    @XmlElement(name = "NipVatUe", namespace = "http://ksef.mf.gov.pl/auth/token/2.0")
    protected String nipVatUe;
    @XmlElement(name = "PeppolId", namespace = "http://ksef.mf.gov.pl/auth/token/2.0")
    protected String peppolId;

    public String getNip() {
        return nip;
    }

    public void setNip(String value) {
        this.nip = value;
    }

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String value) {
        this.internalId = value;
    }

    public String getNipVatUe() {
        return nipVatUe;
    }

    public void setNipVatUe(String value) {
        this.nipVatUe = value;
    }

    public String getPeppolId() {
        return peppolId;
    }

    public void setPeppolId(String value) {
        this.peppolId = value;
    }
}
