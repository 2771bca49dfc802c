/*
 * Holds the payment section of an invoice document as a mutable bean that JAXB maps to XML through
 * its fields and Gson maps to JSON under the same element names. Single values go through plain
 * getter and setter pairs. The four repeatable elements are lists that exist only once their
 * getter is first called. When marshalling, elements come out in the propOrder sequence of the
 * type annotation, whatever order the setters were called in, and unset values or empty lists
 * produce no element.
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

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * With field access, JAXB reads and writes the fields directly and bypasses the getters, including
 * the lazy list getters. propOrder therefore lists Java field names rather than XML names, and it
 * alone decides the element sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TPlatnosc", propOrder = {
    "zaplacono",
    "dataZaplaty",
    "znacznikZaplatyCzesciowej",
    "zaplataCzesciowa",
    "terminPlatnosci",
    "formaPlatnosci",
    "platnoscInna",
    "opisPlatnosci",
    "rachunekBankowy",
    "rachunekBankowyFaktora",
    "skonto",
    "linkDoPlatnosci",
    "ipkSeF"
})
public class TPlatnosc {

    // Byte holds only -128 to 127, and this class applies no range or value check, so whatever the
    // caller sets is written out as given.
    @SerializedName("Zaplacono")
    @XmlElement(name = "Zaplacono", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected Byte zaplacono;

    // Mapped to the xs:date schema type, unlike the dateTime stamps used elsewhere in this
    // package.
    @SerializedName("DataZaplaty")
    @XmlElement(name = "DataZaplaty", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")

    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dataZaplaty;

    @SerializedName("ZnacznikZaplatyCzesciowej")
    @XmlElement(name = "ZnacznikZaplatyCzesciowej", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected Byte znacznikZaplatyCzesciowej;

    // Each list entry becomes one ZaplataCzesciowa element, in list order, and the type attribute
    // names the item class for JAXB.
    @SerializedName("ZaplataCzesciowa")
    @XmlElement(name = "ZaplataCzesciowa", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TZaplataCzesciowa.class)
    protected ArrayList<TZaplataCzesciowa> zaplataCzesciowa;

    @SerializedName("TerminPlatnosci")
    @XmlElement(name = "TerminPlatnosci", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TTerminPlatnosci.class)
    protected ArrayList<TTerminPlatnosci> terminPlatnosci;

    // Stored as an unbounded integer, so input of any size parses, and nothing here restricts the
    // allowed codes.
    @SerializedName("FormaPlatnosci")
    @XmlElement(name = "FormaPlatnosci", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigInteger formaPlatnosci;

    @SerializedName("PlatnoscInna")
    @XmlElement(name = "PlatnoscInna", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected Byte platnoscInna;

    // CollapsedStringAdapter trims and collapses whitespace only when reading XML, so "  a   b "
    // becomes "a b", while a value passed to the setter is written unchanged.
    @SerializedName("OpisPlatnosci")
    @XmlElement(name = "OpisPlatnosci", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

    @XmlSchemaType(name = "token")
    protected String opisPlatnosci;

    @SerializedName("RachunekBankowy")
    @XmlElement(name = "RachunekBankowy", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TRachunekBankowy.class)
    protected ArrayList<TRachunekBankowy> rachunekBankowy;

    @SerializedName("RachunekBankowyFaktora")
    @XmlElement(name = "RachunekBankowyFaktora", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TRachunekBankowy.class)
    protected ArrayList<TRachunekBankowy> rachunekBankowyFaktora;

    @SerializedName("Skonto")
    @XmlElement(name = "Skonto", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TSkonto skonto;

    // Collapsed on read like the token strings, but it has no token schema type, so schema
    // generation treats it as plain xs:string.
    @SerializedName("LinkDoPlatnosci")
    @XmlElement(name = "LinkDoPlatnosci", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

    protected String linkDoPlatnosci;

    // propOrder refers to this element by the field name ipkSeF, not by IPKSeF.
    @SerializedName("IPKSeF")
    @XmlElement(name = "IPKSeF", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String ipkSeF;

    public TPlatnosc() {
    }

    public Byte getZaplacono() {
        return zaplacono;
    }

    public void setZaplacono(Byte value) {
        this.zaplacono = value;
    }

    public XMLGregorianCalendar getDataZaplaty() {
        return dataZaplaty;
    }

    public void setDataZaplaty(XMLGregorianCalendar value) {
        this.dataZaplaty = value;
    }

    public Byte getZnacznikZaplatyCzesciowej() {
        return znacznikZaplatyCzesciowej;
    }

    public void setZnacznikZaplatyCzesciowej(Byte value) {
        this.znacznikZaplatyCzesciowej = value;
    }

    // Creates the list on first call and returns the same live instance afterwards. There is no
    // setter, so callers fill it by adding to the returned list.
    public ArrayList<TZaplataCzesciowa> getZaplataCzesciowa() {
        if (zaplataCzesciowa == null) {
            zaplataCzesciowa = new ArrayList<>();
        }
        return this.zaplataCzesciowa;
    }

    public ArrayList<TTerminPlatnosci> getTerminPlatnosci() {
        if (terminPlatnosci == null) {
            terminPlatnosci = new ArrayList<>();
        }
        return this.terminPlatnosci;
    }

    public BigInteger getFormaPlatnosci() {
        return formaPlatnosci;
    }

    public void setFormaPlatnosci(BigInteger value) {
        this.formaPlatnosci = value;
    }

    public Byte getPlatnoscInna() {
        return platnoscInna;
    }

    public void setPlatnoscInna(Byte value) {
        this.platnoscInna = value;
    }

    public String getOpisPlatnosci() {
        return opisPlatnosci;
    }

    public void setOpisPlatnosci(String value) {
        this.opisPlatnosci = value;
    }

    public ArrayList<TRachunekBankowy> getRachunekBankowy() {
        if (rachunekBankowy == null) {
            rachunekBankowy = new ArrayList<>();
        }
        return this.rachunekBankowy;
    }

    public ArrayList<TRachunekBankowy> getRachunekBankowyFaktora() {
        if (rachunekBankowyFaktora == null) {
            rachunekBankowyFaktora = new ArrayList<>();
        }
        return this.rachunekBankowyFaktora;
    }

    public TSkonto getSkonto() {
        return skonto;
    }

    public void setSkonto(TSkonto value) {
        this.skonto = value;
    }

    public String getLinkDoPlatnosci() {
        return linkDoPlatnosci;
    }

    public void setLinkDoPlatnosci(String value) {
        this.linkDoPlatnosci = value;
    }

    // The accessor names do not follow the field name, which is harmless because both JAXB with
    // field access and Gson read the field itself.
    public String getIPKSeF() {
        return ipkSeF;
    }

    public void setIPKSeF(String value) {
        this.ipkSeF = value;
    }

}
