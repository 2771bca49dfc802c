/*
 * Holds two repeatable lists, TObciazenia and TOdliczenia, next to four BigDecimal amounts, mapped
 * to XML by JAXB through its fields and to JSON by Gson under the same names. The class does no
 * arithmetic: the sums and totals are set independently and nothing ties them to the list
 * contents. Callers must compute those amounts themselves and keep them consistent with the
 * entries they add.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;
import java.util.ArrayList;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRozliczenie", propOrder = {
    "obciazenia",
    "sumaObciazen",
    "odliczenia",
    "sumaOdliczen",
    "doZaplaty",
    "doRozliczenia"
})
public class TRozliczenie {

    @SerializedName("Obciazenia")
    @XmlElement(name = "Obciazenia", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TObciazenia.class)
    protected ArrayList<TObciazenia> obciazenia;

    // BigDecimal keeps the scale it was given or parsed with, so 10.5 and 10.50 are unequal under
    // equals but equal under compareTo. That scale is also what appears in the written XML.
    @SerializedName("SumaObciazen")
    @XmlElement(name = "SumaObciazen", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal sumaObciazen;

    @SerializedName("Odliczenia")
    @XmlElement(name = "Odliczenia", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TOdliczenia.class)
    protected ArrayList<TOdliczenia> odliczenia;

    @SerializedName("SumaOdliczen")
    @XmlElement(name = "SumaOdliczen", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal sumaOdliczen;

    @SerializedName("DoZaplaty")
    @XmlElement(name = "DoZaplaty", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal doZaplaty;

    // Optional like the other amounts, so a null value leaves the element out.
    @SerializedName("DoRozliczenia")
    @XmlElement(name = "DoRozliczenia", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal doRozliczenia;

    public TRozliczenie() {
    }

    // Lazy creation spares callers a null check, and adding to the returned list is the only way
    // to populate it.
    public ArrayList<TObciazenia> getObciazenia() {
        if (obciazenia == null) {
            obciazenia = new ArrayList<>();
        }
        return this.obciazenia;
    }

    public BigDecimal getSumaObciazen() {
        return sumaObciazen;
    }

    public void setSumaObciazen(BigDecimal value) {
        this.sumaObciazen = value;
    }

    public ArrayList<TOdliczenia> getOdliczenia() {
        if (odliczenia == null) {
            odliczenia = new ArrayList<>();
        }
        return this.odliczenia;
    }

    public BigDecimal getSumaOdliczen() {
        return sumaOdliczen;
    }

    public void setSumaOdliczen(BigDecimal value) {
        this.sumaOdliczen = value;
    }

    public BigDecimal getDoZaplaty() {
        return doZaplaty;
    }

    public void setDoZaplaty(BigDecimal value) {
        this.doZaplaty = value;
    }

    public BigDecimal getDoRozliczenia() {
        return doRozliczenia;
    }

    public void setDoRozliczenia(BigDecimal value) {
        this.doRozliczenia = value;
    }

}
