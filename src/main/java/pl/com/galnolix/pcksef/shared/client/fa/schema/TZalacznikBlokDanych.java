/*
 * Models one anonymous data block: an optional header string, required metadata entries, an
 * optional text part and any number of tables, written to XML in that order by propOrder. The
 * single-valued parts use getters and setters, where null omits the element. The lists are created
 * by their getters on first call and filled through the returned reference.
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
    "zNaglowek",
    "metaDane",
    "tekst",
    "tabela"
})
public class TZalacznikBlokDanych {

    // Whitespace in the header is collapsed on read and on write, so " x  y " is handled as "x y".
    @SerializedName("ZNaglowek")
    @XmlElement(name = "ZNaglowek", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String zNaglowek;
    // Marked required, but this class does not reject an empty or missing list.
    @SerializedName("MetaDane")
    @XmlElement(name = "MetaDane", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true, type = TZalacznikBlokDanychMetaDane.class)
    protected ArrayList<TZalacznikBlokDanychMetaDane> metaDane;
    @SerializedName("Tekst")
    @XmlElement(name = "Tekst", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TZalacznikBlokDanychTekst tekst;
    @SerializedName("Tabela")
    @XmlElement(name = "Tabela", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TZalacznikBlokDanychTabela.class)
    protected ArrayList<TZalacznikBlokDanychTabela> tabela;

    public String getZNaglowek() {
        return zNaglowek;
    }

    public void setZNaglowek(String value) {
        this.zNaglowek = value;
    }

    // Never returns null, and items added to the returned list are the ones JAXB and Gson later
    // write.
    public ArrayList<TZalacznikBlokDanychMetaDane> getMetaDane() {
        if (metaDane == null) {
            metaDane = new ArrayList<>();
        }
        return this.metaDane;
    }

    public TZalacznikBlokDanychTekst getTekst() {
        return tekst;
    }

    public void setTekst(TZalacznikBlokDanychTekst value) {
        this.tekst = value;
    }

    public ArrayList<TZalacznikBlokDanychTabela> getTabela() {
        if (tabela == null) {
            tabela = new ArrayList<>();
        }
        return this.tabela;
    }

}
