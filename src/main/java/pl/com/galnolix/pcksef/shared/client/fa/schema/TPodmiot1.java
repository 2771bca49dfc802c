/*
 * Identification of the seller (Podmiot1): NIP and name.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Both elements are required, unlike TPodmiot2 and TPodmiot3, where every field is optional. JAXB
 * writes NIP before Nazwa by propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TPodmiot1", propOrder = {
    "nIP",
    "nazwa"
})
public class TPodmiot1 {

    // A plain String with no format or length check here; a null value is simply left out of the
    // output.
    @SerializedName("NIP")
    @XmlElement(name = "NIP", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected String nIP;
    @SerializedName("Nazwa")
    @XmlElement(name = "Nazwa", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected String nazwa;

    public String getNIP() {
        return nIP;
    }

    public void setNIP(String value) {
        this.nIP = value;
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String value) {
        this.nazwa = value;
    }
}
