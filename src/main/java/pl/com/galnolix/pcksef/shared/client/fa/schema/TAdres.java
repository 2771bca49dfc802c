/*
 * An address: country and two lines.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAXB reads and writes the fields directly, not through the accessors. propOrder fixes the
 * element order as KodKraju, AdresL1, AdresL2 and lists Java field names, so renaming a field
 * means renaming it in propOrder too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TAdres", propOrder = {
    "kodKraju",
    "adresL1",
    "adresL2"
})
public class TAdres {

    // The Gson key and the XML element share one name, so JSON and XML carry the same labels. The
    // type is TKodKraju, so only its eight codes fit here.
    @SerializedName("KodKraju")
    @XmlElement(name = "KodKraju", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected TKodKraju kodKraju;
    @SerializedName("AdresL1")
    @XmlElement(name = "AdresL1", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected String adresL1;
    // The only optional element here; a null value leaves AdresL2 out of the XML.
    @SerializedName("AdresL2")
    @XmlElement(name = "AdresL2", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String adresL2;

    public TKodKraju getKodKraju() {
        return kodKraju;
    }

    public void setKodKraju(TKodKraju value) {
        this.kodKraju = value;
    }

    public String getAdresL1() {
        return adresL1;
    }

    public void setAdresL1(String value) {
        this.adresL1 = value;
    }

    public String getAdresL2() {
        return adresL2;
    }

    public void setAdresL2(String value) {
        this.adresL2 = value;
    }
}
