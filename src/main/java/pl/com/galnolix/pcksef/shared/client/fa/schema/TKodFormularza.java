/*
 * The form code of the FA schema.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

import com.google.gson.annotations.SerializedName;

/**
 * An enum with one constant, whose XML text, Gson key and value() all equal FA.
 */
@XmlType(name = "TKodFormularza")
@XmlEnum
public enum TKodFormularza {

    @XmlEnumValue("FA")
    @SerializedName("FA")
    FA("FA");

    private final String value;

    TKodFormularza(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * An exact, case-sensitive lookup. Any other string, null included, ends the loop and throws
     * IllegalArgumentException with the input as its message.
     */
    public static TKodFormularza fromValue(String value) {
        for (TKodFormularza c : values()) {
            if (c.value.equals(value)) {
                return c;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
