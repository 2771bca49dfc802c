/*
 * Groups an optional collapsed-string identifier, a required TPodmiot1 block, a required and an
 * optional TAdres, a repeatable TDaneKontaktowePU list and a required BigInteger code into one XML
 * complex type. JAXB maps it field by field, and Gson maps it under the same element names. Getter
 * and setter pairs carry the single values, while the contact list is created lazily on first get
 * and filled in place.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;
import java.util.ArrayList;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TPodmiotUpowazniony", propOrder = {
    "nrEORI",
    "daneIdentyfikacyjne",
    "adres",
    "adresKoresp",
    "daneKontaktowe",
    "rolaPU"
})
public class TPodmiotUpowazniony {

    @SerializedName("NrEORI")
    @XmlElement(name = "NrEORI", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

    @XmlSchemaType(name = "token")
    protected String nrEORI;

    // required = true only marks the element as mandatory for schema generation and validation.
    // The constructor leaves it null, and nothing in this class checks it before marshalling.
    @SerializedName("DaneIdentyfikacyjne")
    @XmlElement(name = "DaneIdentyfikacyjne", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected TPodmiot1 daneIdentyfikacyjne;

    @SerializedName("Adres")
    @XmlElement(name = "Adres", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected TAdres adres;

    // Uses the same TAdres type as adres but is optional, so leaving it null simply omits the
    // element.
    @SerializedName("AdresKoresp")
    @XmlElement(name = "AdresKoresp", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TAdres adresKoresp;

    // This is the only repeatable element here, and each list item becomes one DaneKontaktowe
    // element in list order.
    @SerializedName("DaneKontaktowe")
    @XmlElement(name = "DaneKontaktowe", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TDaneKontaktowePU.class)
    protected ArrayList<TDaneKontaktowePU> daneKontaktowe;

    // A required code stored as an unbounded integer, with no range check in this class.
    @SerializedName("RolaPU")
    @XmlElement(name = "RolaPU", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected BigInteger rolaPU;

    public TPodmiotUpowazniony() {
    }

    public String getNrEORI() {
        return nrEORI;
    }

    public void setNrEORI(String value) {
        this.nrEORI = value;
    }

    public TPodmiot1 getDaneIdentyfikacyjne() {
        return daneIdentyfikacyjne;
    }

    public void setDaneIdentyfikacyjne(TPodmiot1 value) {
        this.daneIdentyfikacyjne = value;
    }

    public TAdres getAdres() {
        return adres;
    }

    public void setAdres(TAdres value) {
        this.adres = value;
    }

    public TAdres getAdresKoresp() {
        return adresKoresp;
    }

    public void setAdresKoresp(TAdres value) {
        this.adresKoresp = value;
    }

    // Returns the same live list on every call and creates it on first use. A list that is never
    // touched stays null in the field, which Gson skips by default when writing JSON.
    public ArrayList<TDaneKontaktowePU> getDaneKontaktowe() {
        if (daneKontaktowe == null) {
            daneKontaktowe = new ArrayList<>();
        }
        return this.daneKontaktowe;
    }

    public BigInteger getRolaPU() {
        return rolaPU;
    }

    public void setRolaPU(BigInteger value) {
        this.rolaPU = value;
    }

}
