/*
 * Kinds of invoice of the FA schema.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

import com.google.gson.annotations.SerializedName;

/**
 * Seven kinds. For each, the XML text, the Gson key and value() equal the constant name, including
 * the underscore in KOR_ZAL and KOR_ROZ.
 */
@XmlType(name = "TRodzajFaktury")
@XmlEnum
public enum TRodzajFaktury {

    @XmlEnumValue("VAT")
    @SerializedName("VAT")
    VAT("VAT"),
    @XmlEnumValue("KOR")
    @SerializedName("KOR")
    KOR("KOR"),
    @XmlEnumValue("ZAL")
    @SerializedName("ZAL")
    ZAL("ZAL"),
    @XmlEnumValue("ROZ")
    @SerializedName("ROZ")
    ROZ("ROZ"),
    @XmlEnumValue("UPR")
    @SerializedName("UPR")
    UPR("UPR"),
    @XmlEnumValue("KOR_ZAL")
    @SerializedName("KOR_ZAL")
    KOR_ZAL("KOR_ZAL"),
    @XmlEnumValue("KOR_ROZ")
    @SerializedName("KOR_ROZ")
    KOR_ROZ("KOR_ROZ");

    private final String value;

    TRodzajFaktury(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matches only the exact text, so "KOR-ZAL" or "kor" throws IllegalArgumentException. Null
     * throws too, since the comparison calls equals on each constant's stored value.
     */
    public static TRodzajFaktury fromValue(String value) {
        for (TRodzajFaktury c : values()) {
            if (c.value.equals(value)) {
                return c;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
