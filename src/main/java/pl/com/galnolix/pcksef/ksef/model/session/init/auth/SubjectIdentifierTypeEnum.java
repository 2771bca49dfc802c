/*
 * How the signing subject is identified: by the certificate's subject or its fingerprint.
 */
package pl.com.galnolix.pcksef.ksef.model.session.init.auth;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "SubjectIdentifierTypeEnum")
@XmlEnum
public enum SubjectIdentifierTypeEnum {

    @XmlEnumValue("certificateSubject")
    CERTIFICATE_SUBJECT,
    @XmlEnumValue("certificateFingerprint")
    CERTIFICATE_FINGERPRINT
}
