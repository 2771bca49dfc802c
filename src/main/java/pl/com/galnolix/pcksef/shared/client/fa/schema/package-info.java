/*
 * The FA invoice schema; its elements are qualified with the schema's namespace.
 */
@XmlSchema(namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", elementFormDefault = XmlNsForm.QUALIFIED)
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
