/*
 * One line of the invoice: number, name, unit, net price, quantities, net amounts, VAT rate, GTIN
 * and, on a correction, whether it is the state before (StanPrzed = 1).
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Fields are bound directly and emitted in the propOrder sequence. Entries such as p_7 and gTIN
 * are Java field names, not element names, so a field rename must be mirrored there or JAXB
 * rejects the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFaWiersz", propOrder = {
    "nrWierszaFa",
    "p_7",
    "p_8A",
    "p_8B",
    "p_9A",
    "p_9B",
    "p_11",
    "p_11A",
    "p_12",
    "gTIN",
    "stanPrzed"
})
public class TFaWiersz implements Cloneable {

    // Required in the schema sense. BigInteger puts no upper limit on the row number.
    @SerializedName("NrWierszaFa")
    @XmlElement(name = "NrWierszaFa", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected BigInteger nrWierszaFa;
    @SerializedName("P_7")
    @XmlElement(name = "P_7", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String p_7;
    @SerializedName("P_8A")
    @XmlElement(name = "P_8A", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String p_8A;
    // The amounts are BigDecimal, which keeps its scale: 2.50 and 2.5 are unequal under equals but
    // equal under compareTo. Compare amounts with compareTo.
    @SerializedName("P_8B")
    @XmlElement(name = "P_8B", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal p_8B;
    @SerializedName("P_9A")
    @XmlElement(name = "P_9A", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal p_9A;
    @SerializedName("P_9B")
    @XmlElement(name = "P_9B", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal p_9B;
    @SerializedName("P_11")
    @XmlElement(name = "P_11", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal p_11;
    @SerializedName("P_11A")
    @XmlElement(name = "P_11A", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal p_11A;
    @SerializedName("P_12")
    @XmlElement(name = "P_12", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String p_12;
    @SerializedName("GTIN")
    @XmlElement(name = "GTIN", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String gTIN;
    // A boxed Byte, so null means the element is absent. Any other value, 0 included, is written
    // out.
    @SerializedName("StanPrzed")
    @XmlElement(name = "StanPrzed", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected Byte stanPrzed;

    public BigInteger getNrWierszaFa() {
        return nrWierszaFa;
    }

    // Nothing here checks the number: null, zero or a negative value is stored as given.
    public void setNrWierszaFa(BigInteger value) {
        this.nrWierszaFa = value;
    }

    public String getP_7() {
        return p_7;
    }

    public void setP_7(String value) {
        this.p_7 = value;
    }

    public String getP_8A() {
        return p_8A;
    }

    public void setP_8A(String value) {
        this.p_8A = value;
    }

    public BigDecimal getP_8B() {
        return p_8B;
    }

    public void setP_8B(BigDecimal value) {
        this.p_8B = value;
    }

    public BigDecimal getP_9A() {
        return p_9A;
    }

    public void setP_9A(BigDecimal value) {
        this.p_9A = value;
    }

    public BigDecimal getP_9B() {
        return p_9B;
    }

    public void setP_9B(BigDecimal value) {
        this.p_9B = value;
    }

    public BigDecimal getP_11() {
        return p_11;
    }

    public void setP_11(BigDecimal value) {
        this.p_11 = value;
    }

    public BigDecimal getP_11A() {
        return p_11A;
    }

    public void setP_11A(BigDecimal value) {
        this.p_11A = value;
    }

    public String getP_12() {
        return p_12;
    }

    public void setP_12(String value) {
        this.p_12 = value;
    }

    public String getGTIN() {
        return gTIN;
    }

    public void setGTIN(String value) {
        this.gTIN = value;
    }

    public Byte getStanPrzed() {
        return stanPrzed;
    }

    public void setStanPrzed(Byte value) {
        this.stanPrzed = value;
    }

    /** A field-by-field copy; the values themselves are shared. */
    @Override
    public TFaWiersz clone() {
        // Object.clone declares the checked CloneNotSupportedException, so it must be caught. It
        // is not thrown here, because the class implements Cloneable, and wrapping it in
        // IllegalStateException keeps the method free of a throws clause.
        try {
            // Every field holds an immutable type (String, BigInteger, BigDecimal, Byte). A setter
            // called on the copy therefore replaces a reference and leaves the original row
            // unchanged.
            return (TFaWiersz) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
