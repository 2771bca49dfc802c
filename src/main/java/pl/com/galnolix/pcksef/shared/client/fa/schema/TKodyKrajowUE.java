/*
 * EU member state codes of VAT numbers that the invoices here use.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

import com.google.gson.annotations.SerializedName;

/**
 * A type distinct from TKodKraju even where the codes overlap. PL, DE, CZ, SK and LT are in both,
 * while FR, IT, ES, NL and AT are only here, so a value passes between the two only through
 * value() and the other's fromValue.
 */
@XmlType(name = "TKodyKrajowUE")
@XmlEnum
public enum TKodyKrajowUE {

    @XmlEnumValue("PL")
    @SerializedName("PL")
    PL("PL"),
    @XmlEnumValue("DE")
    @SerializedName("DE")
    DE("DE"),
    @XmlEnumValue("CZ")
    @SerializedName("CZ")
    CZ("CZ"),
    @XmlEnumValue("SK")
    @SerializedName("SK")
    SK("SK"),
    @XmlEnumValue("LT")
    @SerializedName("LT")
    LT("LT"),
    @XmlEnumValue("FR")
    @SerializedName("FR")
    FR("FR"),
    @XmlEnumValue("IT")
    @SerializedName("IT")
    IT("IT"),
    @XmlEnumValue("ES")
    @SerializedName("ES")
    ES("ES"),
    @XmlEnumValue("NL")
    @SerializedName("NL")
    NL("NL"),
    @XmlEnumValue("AT")
    @SerializedName("AT")
    AT("AT");

    private final String value;

    TKodyKrajowUE(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Throws IllegalArgumentException for unlisted codes, for example "GB", which TKodKraju
     * accepts.
     */
    public static TKodyKrajowUE fromValue(String value) {
        for (TKodyKrajowUE c : values()) {
            if (c.value.equals(value)) {
                return c;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
