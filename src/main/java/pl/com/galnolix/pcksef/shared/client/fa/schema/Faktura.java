/*
 * An FA invoice (root element Faktura of the FA schema): header, seller, buyer, third subjects,
 * authorised subject, the invoice data, footer and attachment.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * FIELD access binds the fields, not the getters, and propOrder fixes the order of the child
 * elements in XML. When propOrder is not empty, every mapped field must be listed there, or JAXB
 * rejects the class; a new field needs both an entry here and a SerializedName so that XML and
 * Gson JSON use the same names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "naglowek",
    "podmiot1",
    "podmiot2",
    "podmiot3",
    "podmiotUpowazniony",
    "fa",
    "stopka",
    "zalacznik"
})
@XmlRootElement(name = "Faktura", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
public class Faktura {

    // required only describes the schema; JAXB writes nothing for a null field and does not reject
    // it unless a schema is set on the marshaller, so the caller must fill the header, both
    // parties and Fa.
    @SerializedName("Naglowek")
    @XmlElement(name = "Naglowek", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected Naglowek naglowek;
    @SerializedName("Podmiot1")
    @XmlElement(name = "Podmiot1", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected Podmiot1 podmiot1;
    @SerializedName("Podmiot2")
    @XmlElement(name = "Podmiot2", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected Podmiot2 podmiot2;
    // Marshalled as zero or more repeated Podmiot3 elements with no wrapper element; type names
    // the class JAXB uses for each item.
    @SerializedName("Podmiot3")
    @XmlElement(name = "Podmiot3", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", type = TFakturaPodmiot3.class)
    protected ArrayList<TFakturaPodmiot3> podmiot3;
    // Optional, like Stopka and Zalacznik below; when left null, no element is written.
    @SerializedName("PodmiotUpowazniony")
    @XmlElement(name = "PodmiotUpowazniony", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TPodmiotUpowazniony podmiotUpowazniony;
    @SerializedName("Fa")
    @XmlElement(name = "Fa", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected Fa fa;
    @SerializedName("Stopka")
    @XmlElement(name = "Stopka", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TStopka stopka;
    @SerializedName("Zalacznik")
    @XmlElement(name = "Zalacznik", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected TZalacznik zalacznik;

    public Naglowek getNaglowek() {
        return naglowek;
    }

    public void setNaglowek(Naglowek value) {
        this.naglowek = value;
    }

    public Podmiot1 getPodmiot1() {
        return podmiot1;
    }

    public void setPodmiot1(Podmiot1 value) {
        this.podmiot1 = value;
    }

    public Podmiot2 getPodmiot2() {
        return podmiot2;
    }

    public void setPodmiot2(Podmiot2 value) {
        this.podmiot2 = value;
    }

    // There is no setter, so callers add to the live list returned here. The getter creates the
    // list on first use; for XML an empty list writes no elements, but Gson skips a null field by
    // default and writes an empty array once the getter has run.
    public ArrayList<TFakturaPodmiot3> getPodmiot3() {
        if (podmiot3 == null) {
            podmiot3 = new ArrayList<>();
        }
        return this.podmiot3;
    }

    public TPodmiotUpowazniony getPodmiotUpowazniony() {
        return podmiotUpowazniony;
    }

    public void setPodmiotUpowazniony(TPodmiotUpowazniony value) {
        this.podmiotUpowazniony = value;
    }

    public Fa getFa() {
        return fa;
    }

    public void setFa(Fa value) {
        this.fa = value;
    }

    public TStopka getStopka() {
        return stopka;
    }

    public void setStopka(TStopka value) {
        this.stopka = value;
    }

    public TZalacznik getZalacznik() {
        return zalacznik;
    }

    public void setZalacznik(TZalacznik value) {
        this.zalacznik = value;
    }

    // An anonymous type (empty name) whose content appears only inside Faktura's Naglowek element;
    // its four children follow the propOrder sequence.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "kodFormularza",
            "wariantFormularza",
            "dataWytworzeniaFa",
            "systemInfo"
    })
    public static class Naglowek {

        @SerializedName("KodFormularza")
        @XmlElement(name = "KodFormularza", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        protected KodFormularza kodFormularza;
        @SerializedName("WariantFormularza")
        @XmlElement(name = "WariantFormularza", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        protected Byte wariantFormularza;
        // Written in xsd:dateTime form, so the calendar must hold both date and time; a timezone
        // is written only if the calendar has one.
        @SerializedName("DataWytworzeniaFa")
        @XmlElement(name = "DataWytworzeniaFa", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar dataWytworzeniaFa;
        @SerializedName("SystemInfo")
        @XmlElement(name = "SystemInfo", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected String systemInfo;

        public KodFormularza getKodFormularza() {
            return kodFormularza;
        }

        public void setKodFormularza(KodFormularza value) {
            this.kodFormularza = value;
        }

        public Byte getWariantFormularza() {
            return wariantFormularza;
        }

        public void setWariantFormularza(Byte value) {
            this.wariantFormularza = value;
        }

        public XMLGregorianCalendar getDataWytworzeniaFa() {
            return dataWytworzeniaFa;
        }

        public void setDataWytworzeniaFa(XMLGregorianCalendar value) {
            this.dataWytworzeniaFa = value;
        }

        public String getSystemInfo() {
            return systemInfo;
        }

        public void setSystemInfo(String value) {
            this.systemInfo = value;
        }
    }

    // propOrder is empty because this type has no child elements, only two attributes and text
    // content.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class KodFormularza {

        // The attributes have no namespace, unlike the elements, which are all qualified with the
        // FA namespace.
        @SerializedName("kodSystemowy")
        @XmlAttribute(name = "kodSystemowy", required = true)
        protected String kodSystemowy;
        @SerializedName("wersjaSchemy")
        @XmlAttribute(name = "wersjaSchemy", required = true)
        protected String wersjaSchemy;
        // With XmlValue the enum becomes the text of the element itself, so the output has the
        // shape KodFormularza with kodSystemowy and wersjaSchemy as attributes and the code as its
        // text; a class with XmlValue cannot also have child elements.
        @SerializedName("value")
        @XmlValue
        protected TKodFormularza value;

        public String getKodSystemowy() {
            return kodSystemowy;
        }

        public void setKodSystemowy(String value) {
            this.kodSystemowy = value;
        }

        public String getWersjaSchemy() {
            return wersjaSchemy;
        }

        public void setWersjaSchemy(String value) {
            this.wersjaSchemy = value;
        }

        public TKodFormularza getValue() {
            return value;
        }

        public void setValue(TKodFormularza value) {
            this.value = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "prefiksPodatnika",
            "daneIdentyfikacyjne",
            "adres"
    })
    public static class Podmiot1 {

        // Optional and written before DaneIdentyfikacyjne because of propOrder; null leaves it
        // out.
        @SerializedName("PrefiksPodatnika")
        @XmlElement(name = "PrefiksPodatnika", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected TKodyKrajowUE prefiksPodatnika;
        @SerializedName("DaneIdentyfikacyjne")
        @XmlElement(name = "DaneIdentyfikacyjne", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        protected TPodmiot1 daneIdentyfikacyjne;
        @SerializedName("Adres")
        @XmlElement(name = "Adres", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        protected TAdres adres;

        public TKodyKrajowUE getPrefiksPodatnika() {
            return prefiksPodatnika;
        }

        public void setPrefiksPodatnika(TKodyKrajowUE value) {
            this.prefiksPodatnika = value;
        }

        public TPodmiot1 getDaneIdentyfikacyjne() {
            return daneIdentyfikacyjne;
        }

        public void setDaneIdentyfikacyjne(TPodmiot1 value) {
            this.daneIdentyfikacyjne = value;
        }

        public TAdres getAdres() {
            return adres;
        }

        public void setAdres(TAdres value) {
            this.adres = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "daneIdentyfikacyjne",
            "adres"
    })
    public static class Podmiot2 {

        @SerializedName("DaneIdentyfikacyjne")
        @XmlElement(name = "DaneIdentyfikacyjne", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        protected TPodmiot2 daneIdentyfikacyjne;
        // Unlike the seller's address, the buyer's address is not required, so it may stay null.
        @SerializedName("Adres")
        @XmlElement(name = "Adres", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected TAdres adres;

        public TPodmiot2 getDaneIdentyfikacyjne() {
            return daneIdentyfikacyjne;
        }

        public void setDaneIdentyfikacyjne(TPodmiot2 value) {
            this.daneIdentyfikacyjne = value;
        }

        public TAdres getAdres() {
            return adres;
        }

        public void setAdres(TAdres value) {
            this.adres = value;
        }
    }

    // Sixteen child elements in a fixed sequence; a field added to Fa must go into this list at
    // its place in the sequence, or binding fails.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "kodWaluty",
            "p_1",
            "p_1M",
            "p_2",
            "p_6",
            "okresFa",
            "p_13_1",
            "p_14_1",
            "p_15",
            "rodzajFaktury",
            "daneFaKorygowanej",
            "faWiersz",
            "rozliczenie",
            "platnosc",
            "warunkiTransakcji",
            "zamowienie"
    })
    public static class Fa {

        @SerializedName("KodWaluty")
        @XmlElement(name = "KodWaluty", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        protected TKodWaluty kodWaluty;
        // The date schema type writes only the date part of the calendar, with no time.
        @SerializedName("P_1")
        @XmlElement(name = "P_1", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar p_1;
        // A plain string, written as given with no format check here.
        @SerializedName("P_1M")
        @XmlElement(name = "P_1M", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected String p_1M;
        @SerializedName("P_2")
        @XmlElement(name = "P_2", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        protected String p_2;
        // Optional and date-only; OkresFa is a separate element, and nothing in this class makes
        // the two depend on each other.
        @SerializedName("P_6")
        @XmlElement(name = "P_6", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar p_6;
        @SerializedName("OkresFa")
        @XmlElement(name = "OkresFa", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected OkresFa okresFa;
        // No rounding and no scale is applied here; the BigDecimal is written with whatever scale
        // the caller gave it, so 100 and 100.00 come out differently.
        @SerializedName("P_13_1")
        @XmlElement(name = "P_13_1", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected BigDecimal p_13_1;
        @SerializedName("P_14_1")
        @XmlElement(name = "P_14_1", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected BigDecimal p_14_1;
        // Required, so a null value leaves out an element the schema expects.
        @SerializedName("P_15")
        @XmlElement(name = "P_15", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        protected BigDecimal p_15;
        @SerializedName("RodzajFaktury")
        @XmlElement(name = "RodzajFaktury", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        protected TRodzajFaktury rodzajFaktury;
        // Zero or more repeated DaneFaKorygowanej elements with no wrapper; filled through the
        // lazy getter, because there is no setter.
        @SerializedName("DaneFaKorygowanej")
        @XmlElement(name = "DaneFaKorygowanej", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected ArrayList<TDaneFaKorygowanej> daneFaKorygowanej;
        // One element per invoice row, in list order, again with no wrapper and no setter.
        @SerializedName("FaWiersz")
        @XmlElement(name = "FaWiersz", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected ArrayList<TFaWiersz> faWiersz;
        @SerializedName("Rozliczenie")
        @XmlElement(name = "Rozliczenie", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected TRozliczenie rozliczenie;
        @SerializedName("Platnosc")
        @XmlElement(name = "Platnosc", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected TPlatnosc platnosc;
        @SerializedName("WarunkiTransakcji")
        @XmlElement(name = "WarunkiTransakcji", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected TWarunkiTransakcji warunkiTransakcji;
        @SerializedName("Zamowienie")
        @XmlElement(name = "Zamowienie", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
        protected TZamowienie zamowienie;

        public TKodWaluty getKodWaluty() {
            return kodWaluty;
        }

        public void setKodWaluty(TKodWaluty value) {
            this.kodWaluty = value;
        }

        public XMLGregorianCalendar getP_1() {
            return p_1;
        }

        public void setP_1(XMLGregorianCalendar value) {
            this.p_1 = value;
        }

        public String getP_1M() {
            return p_1M;
        }

        public void setP_1M(String value) {
            this.p_1M = value;
        }

        public String getP_2() {
            return p_2;
        }

        public void setP_2(String value) {
            this.p_2 = value;
        }

        public XMLGregorianCalendar getP_6() {
            return p_6;
        }

        public void setP_6(XMLGregorianCalendar value) {
            this.p_6 = value;
        }

        public OkresFa getOkresFa() {
            return okresFa;
        }

        public void setOkresFa(OkresFa value) {
            this.okresFa = value;
        }

        public BigDecimal getP_13_1() {
            return p_13_1;
        }

        public void setP_13_1(BigDecimal value) {
            this.p_13_1 = value;
        }

        public BigDecimal getP_14_1() {
            return p_14_1;
        }

        public void setP_14_1(BigDecimal value) {
            this.p_14_1 = value;
        }

        public BigDecimal getP_15() {
            return p_15;
        }

        public void setP_15(BigDecimal value) {
            this.p_15 = value;
        }

        public TRodzajFaktury getRodzajFaktury() {
            return rodzajFaktury;
        }

        public void setRodzajFaktury(TRodzajFaktury value) {
            this.rodzajFaktury = value;
        }

        // Creates the list on first access, so callers never see null and add entries to the
        // returned list directly.
        public ArrayList<TDaneFaKorygowanej> getDaneFaKorygowanej() {
            if (daneFaKorygowanej == null) {
                daneFaKorygowanej = new ArrayList<>();
            }
            return this.daneFaKorygowanej;
        }

        // Same lazy creation: calling it on an invoice with no rows leaves an empty list, which
        // writes no FaWiersz elements in XML but an empty array in Gson JSON.
        public ArrayList<TFaWiersz> getFaWiersz() {
            if (faWiersz == null) {
                faWiersz = new ArrayList<>();
            }
            return this.faWiersz;
        }

        public TRozliczenie getRozliczenie() {
            return rozliczenie;
        }

        public void setRozliczenie(TRozliczenie value) {
            this.rozliczenie = value;
        }

        public TPlatnosc getPlatnosc() {
            return platnosc;
        }

        public void setPlatnosc(TPlatnosc value) {
            this.platnosc = value;
        }

        public TWarunkiTransakcji getWarunkiTransakcji() {
            return warunkiTransakcji;
        }

        public void setWarunkiTransakcji(TWarunkiTransakcji value) {
            this.warunkiTransakcji = value;
        }

        public TZamowienie getZamowienie() {
            return zamowienie;
        }

        public void setZamowienie(TZamowienie value) {
            this.zamowienie = value;
        }
    }

    // Both ends of the period are required and carry dates only; nothing here checks that P_6_Od
    // is not after P_6_Do.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "p_6_Od",
            "p_6_Do"
    })
    public static class OkresFa {

        // Written before P_6_Do because of propOrder, whatever order the setters are called in.
        @SerializedName("P_6_Od")
        @XmlElement(name = "P_6_Od", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar p_6_Od;
        @SerializedName("P_6_Do")
        @XmlElement(name = "P_6_Do", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar p_6_Do;

        public XMLGregorianCalendar getP_6_Od() {
            return p_6_Od;
        }

        public void setP_6_Od(XMLGregorianCalendar value) {
            this.p_6_Od = value;
        }

        public XMLGregorianCalendar getP_6_Do() {
            return p_6_Do;
        }

        public void setP_6_Do(XMLGregorianCalendar value) {
            this.p_6_Do = value;
        }
    }
}
