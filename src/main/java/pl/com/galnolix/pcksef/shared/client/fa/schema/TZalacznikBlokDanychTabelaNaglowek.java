/*
 * Holds the column list of a table header; the getter creates the list on first call and returns
 * the live reference for adding columns.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "kol"
})
public class TZalacznikBlokDanychTabelaNaglowek {

    // Required in the schema only; an empty list is not rejected here.
    @SerializedName("Kol")
    @XmlElement(name = "Kol", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true, type = TZalacznikBlokDanychTabelaNaglowekKol.class)
    protected ArrayList<TZalacznikBlokDanychTabelaNaglowekKol> kol;

    public ArrayList<TZalacznikBlokDanychTabelaNaglowekKol> getKol() {
        if (kol == null) {
            kol = new ArrayList<>();
        }
        return this.kol;
    }

}
