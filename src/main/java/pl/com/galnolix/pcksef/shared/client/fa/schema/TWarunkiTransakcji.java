/*
 * Holds one complex type for both XML binding and JSON. JAXB reads and writes the fields directly,
 * in the element order fixed by propOrder, and Gson maps the same fields under the capitalised
 * keys given by SerializedName. Repeating elements live in lists that have no setters: each list
 * is created on its getter's first call and filled through the returned reference. Single values
 * use plain getters and setters, where null means the element is absent.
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

import java.math.BigDecimal;
import java.util.ArrayList;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TWarunkiTransakcji", propOrder = {
    "umowy",
    "zamowienia",
    "nrPartiiTowaru",
    "warunkiDostawy",
    "kursUmowny",
    "walutaUmowna",
    "transport",
    "podmiotPosredniczacy"
})
public class TWarunkiTransakcji {

    // With field access, unmarshalling fills these fields without calling the getters, so a field
    // may stay null until its getter runs.
    @SerializedName("Umowy")
    @XmlElement(name = "Umowy", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TUmowy.class)
    protected ArrayList<TUmowy> umowy;
    @SerializedName("Zamowienia")
    @XmlElement(name = "Zamowienia", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TZamowienia.class)
    protected ArrayList<TZamowienia> zamowienia;
    // Unlike warunkiDostawy, the items have no whitespace adapter, so each string is stored and
    // written as given.
    @SerializedName("NrPartiiTowaru")
    @XmlElement(name = "NrPartiiTowaru", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = String.class)
    @XmlSchemaType(name = "token")
    protected ArrayList<String> nrPartiiTowaru;
    // CollapsedStringAdapter trims the ends and turns each inner whitespace run into one space,
    // when reading and when writing; for example "  a \n b " becomes "a b".
    @SerializedName("WarunkiDostawy")
    @XmlElement(name = "WarunkiDostawy", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String warunkiDostawy;
    // BigDecimal keeps the decimal text exact, so a value such as 4.1234 is not rounded here.
    @SerializedName("KursUmowny")
    @XmlElement(name = "KursUmowny", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal kursUmowny;
    @SerializedName("WalutaUmowna")
    @XmlElement(name = "WalutaUmowna", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlSchemaType(name = "normalizedString")
    protected TKodWaluty walutaUmowna;
    @SerializedName("Transport")
    @XmlElement(name = "Transport", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TTransport.class)
    protected ArrayList<TTransport> transport;
    // Boxed so that null leaves the element out; any value set must fit the byte range -128 to
    // 127.
    @SerializedName("PodmiotPosredniczacy")
    @XmlElement(name = "PodmiotPosredniczacy", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected Byte podmiotPosredniczacy;

    // Never returns null, and adding to the returned list changes this object. With Gson's default
    // settings a null list is left out of the JSON, while a list created by this call is written
    // as an empty array.
    public ArrayList<TUmowy> getUmowy() {
        if (umowy == null) {
            umowy = new ArrayList<>();
        }
        return this.umowy;
    }

    public ArrayList<TZamowienia> getZamowienia() {
        if (zamowienia == null) {
            zamowienia = new ArrayList<>();
        }
        return this.zamowienia;
    }

    public ArrayList<String> getNrPartiiTowaru() {
        if (nrPartiiTowaru == null) {
            nrPartiiTowaru = new ArrayList<>();
        }
        return this.nrPartiiTowaru;
    }

    public String getWarunkiDostawy() {
        return warunkiDostawy;
    }

    public void setWarunkiDostawy(String value) {
        this.warunkiDostawy = value;
    }

    public BigDecimal getKursUmowny() {
        return kursUmowny;
    }

    public void setKursUmowny(BigDecimal value) {
        this.kursUmowny = value;
    }

    public TKodWaluty getWalutaUmowna() {
        return walutaUmowna;
    }

    public void setWalutaUmowna(TKodWaluty value) {
        this.walutaUmowna = value;
    }

    public ArrayList<TTransport> getTransport() {
        if (transport == null) {
            transport = new ArrayList<>();
        }
        return this.transport;
    }

    public Byte getPodmiotPosredniczacy() {
        return podmiotPosredniczacy;
    }

    public void setPodmiotPosredniczacy(Byte value) {
        this.podmiotPosredniczacy = value;
    }

}
