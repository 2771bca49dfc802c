/*
 * Holds a transport section as a mutable bean for JAXB XML binding and Gson JSON binding, both
 * keyed by the same element names. It pairs BigInteger codes with Byte flags and collapsed token
 * strings, two dateTime stamps and TAdres addresses, one of which repeats as a list. No method
 * relates the fields to each other, so the class accepts any mix of set and unset values and
 * leaves cross-field rules to whatever builds or validates the document.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;
import java.util.ArrayList;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * propOrder fixes the sequence of all fourteen elements. A new field must be listed here too, or
 * JAXB rejects the class when building its context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TTransport", propOrder = {
    "rodzajTransportu",
    "transportInny",
    "opisInnegoTransportu",
    "przewoznik",
    "nrZleceniaTransportu",
    "opisLadunku",
    "ladunekInny",
    "opisInnegoLadunku",
    "jednostkaOpakowania",
    "dataGodzRozpTransportu",
    "dataGodzZakTransportu",
    "wysylkaZ",
    "wysylkaPrzez",
    "wysylkaDo"
})
public class TTransport {

    // Stored as a BigInteger, so any integer in the input is accepted, and no allowed values are
    // checked here.
    @SerializedName("RodzajTransportu")
    @XmlElement(name = "RodzajTransportu", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigInteger rodzajTransportu;

    // A Byte flag that is stored with no check on its value or on how it relates to the
    // neighbouring code.
    @SerializedName("TransportInny")
    @XmlElement(name = "TransportInny", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected Byte transportInny;

    // When read from XML, leading and trailing whitespace are removed and inner runs shrink to one
    // space. Values passed to the setter are written as given.
    @SerializedName("OpisInnegoTransportu")
    @XmlElement(name = "OpisInnegoTransportu", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String opisInnegoTransportu;

    // A nested object, so leaving it null omits the whole Przewoznik element.
    @SerializedName("Przewoznik")
    @XmlElement(name = "Przewoznik", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TPrzewoznik przewoznik;

    @SerializedName("NrZleceniaTransportu")
    @XmlElement(name = "NrZleceniaTransportu", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String nrZleceniaTransportu;

    @SerializedName("OpisLadunku")
    @XmlElement(name = "OpisLadunku", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigInteger opisLadunku;

    @SerializedName("LadunekInny")
    @XmlElement(name = "LadunekInny", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected Byte ladunekInny;

    @SerializedName("OpisInnegoLadunku")
    @XmlElement(name = "OpisInnegoLadunku", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String opisInnegoLadunku;

    @SerializedName("JednostkaOpakowania")
    @XmlElement(name = "JednostkaOpakowania", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String jednostkaOpakowania;

    // Mapped as xs:dateTime, so the calendar's time fields belong to the value, not just its date.
    @SerializedName("DataGodzRozpTransportu")
    @XmlElement(name = "DataGodzRozpTransportu", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dataGodzRozpTransportu;

    // Set independently of the start stamp, and nothing here orders the two or checks that one
    // precedes the other.
    @SerializedName("DataGodzZakTransportu")
    @XmlElement(name = "DataGodzZakTransportu", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dataGodzZakTransportu;

    // wysylkaZ and wysylkaDo each hold at most one TAdres, while wysylkaPrzez, placed between them
    // in propOrder, can repeat.
    @SerializedName("WysylkaZ")
    @XmlElement(name = "WysylkaZ", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TAdres wysylkaZ;

    @SerializedName("WysylkaPrzez")
    @XmlElement(name = "WysylkaPrzez", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TAdres.class)
    protected ArrayList<TAdres> wysylkaPrzez;

    @SerializedName("WysylkaDo")
    @XmlElement(name = "WysylkaDo", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TAdres wysylkaDo;

    public TTransport() {
    }

    public BigInteger getRodzajTransportu() {
        return rodzajTransportu;
    }

    public void setRodzajTransportu(BigInteger value) {
        this.rodzajTransportu = value;
    }

    public Byte getTransportInny() {
        return transportInny;
    }

    public void setTransportInny(Byte value) {
        this.transportInny = value;
    }

    public String getOpisInnegoTransportu() {
        return opisInnegoTransportu;
    }

    public void setOpisInnegoTransportu(String value) {
        this.opisInnegoTransportu = value;
    }

    public TPrzewoznik getPrzewoznik() {
        return przewoznik;
    }

    public void setPrzewoznik(TPrzewoznik value) {
        this.przewoznik = value;
    }

    public String getNrZleceniaTransportu() {
        return nrZleceniaTransportu;
    }

    public void setNrZleceniaTransportu(String value) {
        this.nrZleceniaTransportu = value;
    }

    public BigInteger getOpisLadunku() {
        return opisLadunku;
    }

    public void setOpisLadunku(BigInteger value) {
        this.opisLadunku = value;
    }

    public Byte getLadunekInny() {
        return ladunekInny;
    }

    public void setLadunekInny(Byte value) {
        this.ladunekInny = value;
    }

    public String getOpisInnegoLadunku() {
        return opisInnegoLadunku;
    }

    public void setOpisInnegoLadunku(String value) {
        this.opisInnegoLadunku = value;
    }

    public String getJednostkaOpakowania() {
        return jednostkaOpakowania;
    }

    public void setJednostkaOpakowania(String value) {
        this.jednostkaOpakowania = value;
    }

    public XMLGregorianCalendar getDataGodzRozpTransportu() {
        return dataGodzRozpTransportu;
    }

    public void setDataGodzRozpTransportu(XMLGregorianCalendar value) {
        this.dataGodzRozpTransportu = value;
    }

    public XMLGregorianCalendar getDataGodzZakTransportu() {
        return dataGodzZakTransportu;
    }

    public void setDataGodzZakTransportu(XMLGregorianCalendar value) {
        this.dataGodzZakTransportu = value;
    }

    public TAdres getWysylkaZ() {
        return wysylkaZ;
    }

    public void setWysylkaZ(TAdres value) {
        this.wysylkaZ = value;
    }

    // Entries are written in list order as repeated WysylkaPrzez elements between WysylkaZ and
    // WysylkaDo. The list is created on first call and returned live for in-place changes.
    public ArrayList<TAdres> getWysylkaPrzez() {
        if (wysylkaPrzez == null) {
            wysylkaPrzez = new ArrayList<>();
        }
        return this.wysylkaPrzez;
    }

    public TAdres getWysylkaDo() {
        return wysylkaDo;
    }

    public void setWysylkaDo(TAdres value) {
        this.wysylkaDo = value;
    }

}
