/*
 * Holds a table's totals line as a list of plain strings, created by the getter on first call and
 * filled through the returned reference.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sKom"
})
public class TZalacznikBlokDanychTabelaSuma {

    // Items are strings, not numbers, and have no whitespace adapter, so each is written exactly
    // as it was added.
    @SerializedName("SKom")
    @XmlElement(name = "SKom", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true, type = String.class)
    @XmlSchemaType(name = "token")
    protected ArrayList<String> sKom;

    public ArrayList<String> getSKom() {
        if (sKom == null) {
            sKom = new ArrayList<>();
        }
        return this.sKom;
    }

}
