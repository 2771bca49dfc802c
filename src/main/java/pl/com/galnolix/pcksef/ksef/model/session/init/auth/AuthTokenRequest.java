/*
 * The authentication request that KSeF signs in with a certificate: the challenge, the context
 * and how the subject is identified (root element AuthTokenRequest).
 */
package pl.com.galnolix.pcksef.ksef.model.session.init.auth;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB reads and writes the three protected fields directly, so the getters and
 * setters play no part in marshalling. propOrder fixes the order of the children as Challenge,
 * ContextIdentifier, SubjectIdentifierType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "challenge",
    "contextIdentifier",
    "subjectIdentifierType"
})
@XmlRootElement(name = "AuthTokenRequest", namespace = "http://ksef.mf.gov.pl/auth/token/2.0")
public class AuthTokenRequest {

    // All three elements are in the auth/token/2.0 namespace and marked required in the schema
    // that JAXB derives from this class. The setters below accept null and check nothing.
    @XmlElement(name = "Challenge", namespace = "http://ksef.mf.gov.pl/auth/token/2.0", required = true)
    protected String challenge;
    // A nested element whose children come from the fields of TContextIdentifier, in that class's
    // propOrder.
    @XmlElement(name = "ContextIdentifier", namespace = "http://ksef.mf.gov.pl/auth/token/2.0", required = true)
    protected TContextIdentifier contextIdentifier;
    // Written as the enum's XmlEnumValue text, certificateSubject or certificateFingerprint, not
    // as the Java constant name.
    @XmlElement(name = "SubjectIdentifierType", namespace = "http://ksef.mf.gov.pl/auth/token/2.0", required = true)
    protected SubjectIdentifierTypeEnum subjectIdentifierType;

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String value) {
        this.challenge = value;
    }

    public TContextIdentifier getContextIdentifier() {
        return contextIdentifier;
    }

    public void setContextIdentifier(TContextIdentifier value) {
        this.contextIdentifier = value;
    }

    public SubjectIdentifierTypeEnum getSubjectIdentifierType() {
        return subjectIdentifierType;
    }

    public void setSubjectIdentifierType(SubjectIdentifierTypeEnum value) {
        this.subjectIdentifierType = value;
    }
}
