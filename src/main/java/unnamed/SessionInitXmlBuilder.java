/*
 * Builds the XML text of an authentication token request. buildAuthTokenXml fills a context
 * identifier chosen by name, sets the challenge and a certificate-subject identifier type, and
 * marshals the request with JAXB into formatted UTF-8 text. When marshalling fails it stores a
 * message readable through getLastError, logs the exception and returns an empty string. Logging
 * goes through an optional logger and is skipped while none is set.
 */
package unnamed;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.StringWriter;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.ksef.model.session.init.auth.AuthTokenRequest;
import pl.com.galnolix.pcksef.ksef.model.session.init.auth.ObjectFactory;
import pl.com.galnolix.pcksef.ksef.model.session.init.auth.SubjectIdentifierTypeEnum;
import pl.com.galnolix.pcksef.ksef.model.session.init.auth.TContextIdentifier;
import pl.com.galnolix.pcksef.ksef.model.session.init.schema.InitRequest;
import pl.com.galnolix.pcksef.ksef.model.session.init.schema.InitSessionTokenRequest;

// Klasa buduje XML żądania AuthTokenRequest do uwierzytelnienia sesji KSEF
public class SessionInitXmlBuilder {
    
	private InitSessionTokenRequest sessionTokenRequest = null;
	
	private InitRequest initRequest = null;
	
	private AppLogger logger = null;
	
	/**
	 * Prefix put before every log line, followed by " |".
	 */
	private String logName = "XMLInitSession";
	
	/**
	 * Set only when marshalling fails; a later successful build leaves it unchanged, so the
	 * returned string is the reliable sign of failure.
	 */
	private String lastError;
	
	public String getLastError() { return lastError; }
	
	private void setLastError(String anError) { lastError = anError; }
	
	// do logu informacyjnego
	private void logMessage(Level level, String message) {
		if (logger == null) return;
		message = logName.concat(" |").concat(message);
		logger.log(level, message, true);
	}
	// do logu błędu
	private void logMessageWithError(Level level, String message, Throwable e) {
		if (logger == null) return;
		message = logName.concat(" |").concat(message);
		logger.logException(level, message, e);
	}	
	
	public String buildAuthTokenXml(String challenge, String contextName, String contextIdentifier) {
        // Utwórz obiekt typu TContextIdentifier
        ObjectFactory of = new ObjectFactory();
        String ret = "";
        TContextIdentifier contextIdentifierObject = of.createTContextIdentifier();
        // Only the four listed names fill a field; any other name leaves the identifier with no
        // field set, and a null name throws NullPointerException from the switch.
        switch (contextName) {
            case "Nip" : contextIdentifierObject.setNip(contextIdentifier); break;
            case "InternalId" : contextIdentifierObject.setInternalId(contextIdentifier); break;
            case "NipVatUe" : contextIdentifierObject.setNipVatUe(contextIdentifier); break;
            case "PeppolId" : contextIdentifierObject.setPeppolId(contextIdentifier); break;
        }
        // Utwórz obiekt documentu AuthTokenRequest
        AuthTokenRequest request = of.createAuthTokenRequest();
        // Ustaw wartość Challenge
        request.setChallenge(challenge);
        // ustaw context identifier
        request.setContextIdentifier(contextIdentifierObject);
        // Ustaw SubjectIdentifierType na CERTIFICATE_SUBJECT
        request.setSubjectIdentifierType(SubjectIdentifierTypeEnum.CERTIFICATE_SUBJECT);
        logMessage(Level.INFO, "Generowanie pliku XML dla inicjalizacji sesji");
        // utwórz JAXBContext
        try {
        	// The encoding property sets the encoding declared in the XML header, since
        	// StringWriter itself holds characters rather than bytes.
        	JAXBContext context = JAXBContext.newInstance(AuthTokenRequest.class); 
        	   // utwórz Marshaller
           Marshaller marshaller = context.createMarshaller();
           // ustaw formatowanie
           marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
           // kodowanie UTF-8
           marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
           StringWriter sw = new StringWriter();           
           // zapisz dokument XML do bufora tekstowego
           marshaller.marshal(request, sw);
           ret = sw.toString();
        } catch (JAXBException e) {
        	setLastError("Błąd generowania pliku XML. Błąd: "+JsonUtil.describeException(e));
        	logMessageWithError(Level.WARNING, "Błąd generowania pliku XML dla sesji", e);
        	// Returns an empty string rather than partial output, so callers can test the result
        	// for failure.
        	return "";
        }
        logMessage(Level.INFO, "Pliku XML dla inicjalizacji sesji został utworzony");
        return ret;
	}
	
}
