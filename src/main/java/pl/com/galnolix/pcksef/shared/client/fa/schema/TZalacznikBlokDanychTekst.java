/*
 * Holds the text part of a data block as an ordered list of Akapit strings, which JAXB and Gson
 * read and write through the field.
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
    "akapit"
})
public class TZalacznikBlokDanychTekst {

    // Marked required, yet the class allows an empty list; the getter creates the list on first
    // call, so callers never see null.
    @SerializedName("Akapit")
    @XmlElement(name = "Akapit", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true, type = String.class)
    @XmlSchemaType(name = "token")
    protected ArrayList<String> akapit;

    public ArrayList<String> getAkapit() {
        if (akapit == null) {
            akapit = new ArrayList<>();
        }
        return this.akapit;
    }

}
