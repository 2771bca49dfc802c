/*
 * Identification of a third subject (Podmiot3): as the buyer's, plus the internal id (IDWew) of
 * a branch.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Has the same fields and rules as TPodmiot2, with IDWew placed first in propOrder. The two
 * classes share no supertype, so data moves between them only by copying each field through the
 * accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TPodmiot3", propOrder = {
    "iDWew",
    "nIP",
    "kodUE",
    "nrVatUE",
    "kodKraju",
    "nrID",
    "brakID",
    "nazwa"
})
public class TPodmiot3 {

    // Optional like every other field here. Null leaves IDWew out, and no format check is made on
    // the string.
    @SerializedName("IDWew")
    @XmlElement(name = "IDWew", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String iDWew;
    @SerializedName("NIP")
    @XmlElement(name = "NIP", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String nIP;
    // Typed as TKodyKrajowUE, unlike kodKraju's TKodKraju. Moving a code from one to the other
    // takes value() and then the other's fromValue, which throws for codes the target lacks.
    @SerializedName("KodUE")
    @XmlElement(name = "KodUE", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TKodyKrajowUE kodUE;
    @SerializedName("NrVatUE")
    @XmlElement(name = "NrVatUE", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String nrVatUE;
    @SerializedName("KodKraju")
    @XmlElement(name = "KodKraju", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TKodKraju kodKraju;
    @SerializedName("NrID")
    @XmlElement(name = "NrID", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String nrID;
    // Null means absent; any non-null Byte, 0 included, produces a BrakID element.
    @SerializedName("BrakID")
    @XmlElement(name = "BrakID", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected Byte brakID;
    // Not required, so the name may be left null.
    @SerializedName("Nazwa")
    @XmlElement(name = "Nazwa", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String nazwa;

    public String getIDWew() {
        return iDWew;
    }

    public void setIDWew(String value) {
        this.iDWew = value;
    }

    public String getNIP() {
        return nIP;
    }

    public void setNIP(String value) {
        this.nIP = value;
    }

    public TKodyKrajowUE getKodUE() {
        return kodUE;
    }

    public void setKodUE(TKodyKrajowUE value) {
        this.kodUE = value;
    }

    public String getNrVatUE() {
        return nrVatUE;
    }

    public void setNrVatUE(String value) {
        this.nrVatUE = value;
    }

    public TKodKraju getKodKraju() {
        return kodKraju;
    }

    public void setKodKraju(TKodKraju value) {
        this.kodKraju = value;
    }

    public String getNrID() {
        return nrID;
    }

    public void setNrID(String value) {
        this.nrID = value;
    }

    public Byte getBrakID() {
        return brakID;
    }

    public void setBrakID(Byte value) {
        this.brakID = value;
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String value) {
        this.nazwa = value;
    }
}
