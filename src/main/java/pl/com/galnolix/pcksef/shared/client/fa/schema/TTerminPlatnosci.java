/*
 * A payment due date.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One optional child. With termin null, the TTerminPlatnosci element is still written, but empty.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TTerminPlatnosci", propOrder = {
    "termin"
})
public class TTerminPlatnosci {

    // Written as an xs:date, the date part only. The getter and setter pass the mutable calendar
    // by reference.
    @SerializedName("Termin")
    @XmlElement(name = "Termin", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar termin;

    public XMLGregorianCalendar getTermin() {
        return termin;
    }

    public void setTermin(XMLGregorianCalendar value) {
        this.termin = value;
    }
}
