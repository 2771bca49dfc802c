/*
 * Pairs an order value with its line items. The value has a getter and setter, while line items
 * are appended to a list that the getter creates on first call. JAXB writes the value first, then
 * the items.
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
@XmlType(name = "TZamowienie", propOrder = {
    "wartoscZamowienia",
    "zamowienieWiersz"
})
public class TZamowienie {

    // BigDecimal keeps the amount exact. It is not computed from the line items here, so the
    // caller must keep the two consistent.
    @SerializedName("WartoscZamowienia")
    @XmlElement(name = "WartoscZamowienia", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected BigDecimal wartoscZamowienia;
    @SerializedName("ZamowienieWiersz")
    @XmlElement(name = "ZamowienieWiersz", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true, type = TZamowienieWiersz.class)
    protected ArrayList<TZamowienieWiersz> zamowienieWiersz;

    public BigDecimal getWartoscZamowienia() {
        return wartoscZamowienia;
    }

    public void setWartoscZamowienia(BigDecimal value) {
        this.wartoscZamowienia = value;
    }

    public ArrayList<TZamowienieWiersz> getZamowienieWiersz() {
        if (zamowienieWiersz == null) {
            zamowienieWiersz = new ArrayList<>();
        }
        return this.zamowienieWiersz;
    }

}
