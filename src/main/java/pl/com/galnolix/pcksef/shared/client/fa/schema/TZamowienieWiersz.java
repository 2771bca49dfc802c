/*
 * One line of the order of an advance invoice, with the same meanings as TFaWiersz.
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
 * Fields carry a Z suffix in both the Java name and the element name, and propOrder lists the Java
 * names. There is no P_9B, P_11 or P_11A here, only P_11NettoZ, and the class shares no supertype
 * with TFaWiersz, so copying between the two goes field by field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TZamowienieWiersz", propOrder = {
    "nrWierszaZam",
    "p_7Z",
    "p_8AZ",
    "p_8BZ",
    "p_9AZ",
    "p_11NettoZ",
    "p_12Z",
    "gTINZ",
    "stanPrzedZ"
})
public class TZamowienieWiersz implements Cloneable {

    // Required, and a BigInteger, so there is no upper bound. Nothing here checks for null or for
    // the numbering.
    @SerializedName("NrWierszaZam")
    @XmlElement(name = "NrWierszaZam", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", required = true)
    protected BigInteger nrWierszaZam;
    @SerializedName("P_7Z")
    @XmlElement(name = "P_7Z", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String p_7Z;
    @SerializedName("P_8AZ")
    @XmlElement(name = "P_8AZ", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String p_8AZ;
    @SerializedName("P_8BZ")
    @XmlElement(name = "P_8BZ", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal p_8BZ;
    // BigDecimal keeps the scale it was given: 10.0 and 10.00 differ under equals but agree under
    // compareTo.
    @SerializedName("P_9AZ")
    @XmlElement(name = "P_9AZ", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal p_9AZ;
    @SerializedName("P_11NettoZ")
    @XmlElement(name = "P_11NettoZ", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected BigDecimal p_11NettoZ;
    @SerializedName("P_12Z")
    @XmlElement(name = "P_12Z", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String p_12Z;
    @SerializedName("GTINZ")
    @XmlElement(name = "GTINZ", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected String gTINZ;
    // Boxed, so null omits StanPrzedZ, while 0 is still written.
    @SerializedName("StanPrzedZ")
    @XmlElement(name = "StanPrzedZ", namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/")
    protected Byte stanPrzedZ;

    public BigInteger getNrWierszaZam() {
        return nrWierszaZam;
    }

    // Stores the value as given, with no check for null, zero or a negative number.
    public void setNrWierszaZam(BigInteger value) {
        this.nrWierszaZam = value;
    }

    public String getP_7Z() {
        return p_7Z;
    }

    public void setP_7Z(String value) {
        this.p_7Z = value;
    }

    public String getP_8AZ() {
        return p_8AZ;
    }

    public void setP_8AZ(String value) {
        this.p_8AZ = value;
    }

    public BigDecimal getP_8BZ() {
        return p_8BZ;
    }

    public void setP_8BZ(BigDecimal value) {
        this.p_8BZ = value;
    }

    public BigDecimal getP_9AZ() {
        return p_9AZ;
    }

    public void setP_9AZ(BigDecimal value) {
        this.p_9AZ = value;
    }

    public BigDecimal getP_11NettoZ() {
        return p_11NettoZ;
    }

    public void setP_11NettoZ(BigDecimal value) {
        this.p_11NettoZ = value;
    }

    public String getP_12Z() {
        return p_12Z;
    }

    public void setP_12Z(String value) {
        this.p_12Z = value;
    }

    public String getGTINZ() {
        return gTINZ;
    }

    public void setGTINZ(String value) {
        this.gTINZ = value;
    }

    public Byte getStanPrzedZ() {
        return stanPrzedZ;
    }

    public void setStanPrzedZ(Byte value) {
        this.stanPrzedZ = value;
    }

    /** A field-by-field copy; the values themselves are shared. */
    @Override
    public TZamowienieWiersz clone() {
        // The catch is needed because Object.clone declares the checked exception. Implementing
        // Cloneable means it is not thrown here, and the IllegalStateException wrapper keeps the
        // method free of a throws clause.
        try {
            // A shallow copy whose fields are all immutable (String, BigInteger, BigDecimal,
            // Byte), so a setter on the copy leaves the original row as it was.
            return (TZamowienieWiersz) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
