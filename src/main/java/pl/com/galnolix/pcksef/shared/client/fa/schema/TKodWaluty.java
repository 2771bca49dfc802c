/*
 * Currency codes (ISO 4217) that the invoices here use.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

import com.google.gson.annotations.SerializedName;

/**
 * Follows the same three-place pattern as the other enums: XmlEnumValue for JAXB, SerializedName
 * for Gson and the constructor argument for value() and fromValue.
 */
@XmlType(name = "TKodWaluty")
@XmlEnum
public enum TKodWaluty {

    @XmlEnumValue("PLN")
    @SerializedName("PLN")
    PLN("PLN"),
    @XmlEnumValue("EUR")
    @SerializedName("EUR")
    EUR("EUR"),
    @XmlEnumValue("USD")
    @SerializedName("USD")
    USD("USD"),
    @XmlEnumValue("GBP")
    @SerializedName("GBP")
    GBP("GBP"),
    @XmlEnumValue("CZK")
    @SerializedName("CZK")
    CZK("CZK");

    private final String value;

    TKodWaluty(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * The lookup compares the stored code exactly, so "eur" fails. A null argument throws
     * IllegalArgumentException, not NullPointerException, because equals is called on the
     * constant's value.
     */
    public static TKodWaluty fromValue(String value) {
        for (TKodWaluty c : values()) {
            if (c.value.equals(value)) {
                return c;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
