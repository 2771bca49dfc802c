/*
 * Wraps a list of data blocks that JAXB and Gson fill and write through the field; the getter
 * creates the list on first use and returns the live reference.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TZalacznik", propOrder = {
    "blokDanych"
})
public class TZalacznik {

    // required marks the element as mandatory in the schema only; nothing here rejects an empty
    // list.
    @SerializedName("BlokDanych")
    @XmlElement(name = "BlokDanych", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true, type = TZalacznikBlokDanych.class)
    protected ArrayList<TZalacznikBlokDanych> blokDanych;

    public ArrayList<TZalacznikBlokDanych> getBlokDanych() {
        if (blokDanych == null) {
            blokDanych = new ArrayList<>();
        }
        return this.blokDanych;
    }

}
