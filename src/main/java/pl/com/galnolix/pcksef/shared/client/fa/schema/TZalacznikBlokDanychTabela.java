/*
 * Describes a table inside a data block: optional metadata entries and description, a required
 * header, required rows and an optional totals line, serialised in that order. The header and
 * totals objects are set through setters. Metadata and rows are added to lists that their getters
 * create on first call.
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

import java.util.ArrayList;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tMetaDane",
    "opis",
    "tNaglowek",
    "wiersz",
    "suma"
})
public class TZalacznikBlokDanychTabela {

    @SerializedName("TMetaDane")
    @XmlElement(name = "TMetaDane", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TZalacznikBlokDanychTabelaMetaDane.class)
    protected ArrayList<TZalacznikBlokDanychTabelaMetaDane> tMetaDane;
    // Whitespace is collapsed on read and on write, so "a\t\tb " becomes "a b".
    @SerializedName("Opis")
    @XmlElement(name = "Opis", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String opis;
    // Marked required in the schema, but the setter stores whatever it is given; a null value
    // simply leaves the element out.
    @SerializedName("TNaglowek")
    @XmlElement(name = "TNaglowek", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected TZalacznikBlokDanychTabelaNaglowek tNaglowek;
    // Each row is a separate object that holds its own list of cells; this class does not check
    // that a row's cell count matches the header's columns.
    @SerializedName("Wiersz")
    @XmlElement(name = "Wiersz", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true, type = TZalacznikBlokDanychTabelaWiersz.class)
    protected ArrayList<TZalacznikBlokDanychTabelaWiersz> wiersz;
    @SerializedName("Suma")
    @XmlElement(name = "Suma", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TZalacznikBlokDanychTabelaSuma suma;

    public ArrayList<TZalacznikBlokDanychTabelaMetaDane> getTMetaDane() {
        if (tMetaDane == null) {
            tMetaDane = new ArrayList<>();
        }
        return this.tMetaDane;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String value) {
        this.opis = value;
    }

    public TZalacznikBlokDanychTabelaNaglowek getTNaglowek() {
        return tNaglowek;
    }

    public void setTNaglowek(TZalacznikBlokDanychTabelaNaglowek value) {
        this.tNaglowek = value;
    }

    // Creates the list on first call, so a table read without rows yields an empty list attached
    // to this object rather than null.
    public ArrayList<TZalacznikBlokDanychTabelaWiersz> getWiersz() {
        if (wiersz == null) {
            wiersz = new ArrayList<>();
        }
        return this.wiersz;
    }

    public TZalacznikBlokDanychTabelaSuma getSuma() {
        return suma;
    }

    public void setSuma(TZalacznikBlokDanychTabelaSuma value) {
        this.suma = value;
    }

}
