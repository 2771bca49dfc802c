/*
 * A KSeF public key certificate (Base64 DER) with its validity and usages.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

import java.util.ArrayList;

/**
 * Holds one public key certificate as received: the certificate text, its validity bounds as
 * strings and a list of usage names; nothing here parses, checks or compares them.
 */
public class PublicKeyCertificate {

    private String certificate;
    private String validFrom;
    private String validTo;
    /**
     * Starts as an empty list, so a fresh object returns no usages rather than null.
     */
    private ArrayList<String> usage = new ArrayList<>();

    public String getCertificate() { return certificate; }
    public void setCertificate(String certificate) { this.certificate = certificate; }
    public String getValidFrom() { return validFrom; }
    public void setValidFrom(String validFrom) { this.validFrom = validFrom; }
    public String getValidTo() { return validTo; }
    public void setValidTo(String validTo) { this.validTo = validTo; }
    public ArrayList<String> getUsage() { return usage; }
    public void setUsage(ArrayList<String> usage) { this.usage = usage; }
}
