/*
 * The invoice that a correction corrects: its date, number and KSeF number.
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
 * The three elements are always written in propOrder order, date first, whatever order the setters
 * were called in. Each name in propOrder must match a field name exactly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TDaneFaKorygowanej", propOrder = {
    "dataWystFaKorygowanej",
    "nrFaKorygowanej",
    "nrKSeFFaKorygowanej"
})
public class TDaneFaKorygowanej {

    // @XmlSchemaType date makes JAXB write only the year, month and day of the calendar, with no
    // time. The calendar is mutable and the getter hands out the same instance, so changing it
    // changes this record.
    @SerializedName("DataWystFaKorygowanej")
    @XmlElement(name = "DataWystFaKorygowanej", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dataWystFaKorygowanej;
    @SerializedName("NrFaKorygowanej")
    @XmlElement(name = "NrFaKorygowanej", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected String nrFaKorygowanej;
    // Not marked required, unlike the other two; left null, the element is omitted.
    @SerializedName("NrKSeFFaKorygowanej")
    @XmlElement(name = "NrKSeFFaKorygowanej", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String nrKSeFFaKorygowanej;

    public XMLGregorianCalendar getDataWystFaKorygowanej() {
        return dataWystFaKorygowanej;
    }

    // Stores the reference as given, with no copy, so a caller that keeps the calendar and later
    // changes it changes this record too.
    public void setDataWystFaKorygowanej(XMLGregorianCalendar value) {
        this.dataWystFaKorygowanej = value;
    }

    public String getNrFaKorygowanej() {
        return nrFaKorygowanej;
    }

    public void setNrFaKorygowanej(String value) {
        this.nrFaKorygowanej = value;
    }

    public String getNrKSeFFaKorygowanej() {
        return nrKSeFFaKorygowanej;
    }

    public void setNrKSeFFaKorygowanej(String value) {
        this.nrKSeFFaKorygowanej = value;
    }
}
