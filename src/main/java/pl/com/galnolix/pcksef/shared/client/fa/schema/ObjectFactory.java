/*
 * The JAXB registry of the FA schema package: it creates the invoice root.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Faktura createFaktura() {
        return new Faktura();
    }
}
