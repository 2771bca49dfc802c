/*
 * A third subject of the invoice: its identification, address and role number.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * Output order is identification, address, role. JAXB uses this propOrder, so its three entries
 * must stay equal to the field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFakturaPodmiot3", propOrder = {
    "daneIdentyfikacyjne",
    "adres",
    "rola"
})
public class TFakturaPodmiot3 {

    // The only required child. It nests a whole TPodmiot3, which JAXB writes as a nested element
    // with its own children.
    @SerializedName("DaneIdentyfikacyjne")
    @XmlElement(name = "DaneIdentyfikacyjne", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected TPodmiot3 daneIdentyfikacyjne;
    // Optional; a null address drops the Adres element. An address set here is held by reference,
    // not copied.
    @SerializedName("Adres")
    @XmlElement(name = "Adres", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TAdres adres;
    // Any BigInteger is accepted; no range is checked here.
    @SerializedName("Rola")
    @XmlElement(name = "Rola", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigInteger rola;

    public TPodmiot3 getDaneIdentyfikacyjne() {
        return daneIdentyfikacyjne;
    }

    public void setDaneIdentyfikacyjne(TPodmiot3 value) {
        this.daneIdentyfikacyjne = value;
    }

    public TAdres getAdres() {
        return adres;
    }

    public void setAdres(TAdres value) {
        this.adres = value;
    }

    public BigInteger getRola() {
        return rola;
    }

    public void setRola(BigInteger value) {
        this.rola = value;
    }
}
