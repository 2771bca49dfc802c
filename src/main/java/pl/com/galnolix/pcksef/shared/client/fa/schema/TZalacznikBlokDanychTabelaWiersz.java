/*
 * Holds one table row as a list of cell strings kept in the order they were added, which is also
 * the order JAXB writes them.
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
    "wKom"
})
public class TZalacznikBlokDanychTabelaWiersz {

    @SerializedName("WKom")
    @XmlElement(name = "WKom", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true, type = String.class)
    @XmlSchemaType(name = "token")
    protected ArrayList<String> wKom;

    // Never returns null; cells are added to the returned list because the class has no setter.
    public ArrayList<String> getWKom() {
        if (wKom == null) {
            wKom = new ArrayList<>();
        }
        return this.wKom;
    }

}
