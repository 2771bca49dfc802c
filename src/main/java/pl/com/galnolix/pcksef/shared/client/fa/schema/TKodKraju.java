/*
 * Country codes (ISO 3166-1) that the invoices here use.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

import com.google.gson.annotations.SerializedName;

/**
 * Each constant carries its code three times: in XmlEnumValue, in SerializedName and as the
 * constructor argument. A new country needs all three kept equal.
 */
@XmlType(name = "TKodKraju")
@XmlEnum
public enum TKodKraju {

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
    @XmlEnumValue("UA")
    @SerializedName("UA")
    UA("UA"),
    @XmlEnumValue("GB")
    @SerializedName("GB")
    GB("GB"),
    @XmlEnumValue("US")
    @SerializedName("US")
    US("US");

    private final String value;

    TKodKraju(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values(), which copies the array on each call. "pl" or null finds no match and throws
     * IllegalArgumentException, while Gson reading an unlisted code yields null instead of an
     * exception.
     */
    public static TKodKraju fromValue(String value) {
        for (TKodKraju c : values()) {
            if (c.value.equals(value)) {
                return c;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
