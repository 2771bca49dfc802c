/*
 * Wraps two repeatable lists, TInformacje and TRejestry, in one XML complex type. As propOrder
 * requires, JAXB writes every Informacje element before any Rejestry element, whatever order
 * entries were added in.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TStopka", propOrder = {
    "informacje",
    "rejestry"
})
public class TStopka {

    @SerializedName("Informacje")
    @XmlElement(name = "Informacje", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TInformacje.class)
    protected ArrayList<TInformacje> informacje;

    @SerializedName("Rejestry")
    @XmlElement(name = "Rejestry", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TRejestry.class)
    protected ArrayList<TRejestry> rejestry;

    public TStopka() {
    }

    // Each getter creates its list on first call and returns the live instance, so entries are
    // added in place. With no setters, the lists cannot be replaced.
    public ArrayList<TInformacje> getInformacje() {
        if (informacje == null) {
            informacje = new ArrayList<>();
        }
        return this.informacje;
    }

    public ArrayList<TRejestry> getRejestry() {
        if (rejestry == null) {
            rejestry = new ArrayList<>();
        }
        return this.rejestry;
    }

}
