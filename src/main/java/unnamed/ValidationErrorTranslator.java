/*
 * Turns schema-validation error text for an invoice into Polish messages for users.
 * translateMessage strips validation codes and namespace prefixes with cleanValidationPrefixes,
 * then splits the rest into sentences on a period followed by a space. It maps each sentence
 * through translateSentence, which picks a template by matching English phrases and fills it with
 * apostrophe-quoted values taken by extractQuotedParts. buildCounterpartyMessage separately builds
 * a hint that names the invoice party and the field to fix, reading names and tax identifiers from
 * the Faktura object. translateInvalidXmlChar handles invalid-character errors, with special
 * wording for the goods-name element, and every member is static with no shared state.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TPodmiot2;
import pl.com.galnolix.pcksef.shared.client.fa.schema.TPodmiot3;

public class ValidationErrorTranslator {
    /**
     * Each known validation code prefix is removed together with its trailing colon and space,
     * leaving only the readable text; a message without these prefixes passes through unchanged
     * apart from the later steps.
     */
    public static String cleanValidationPrefixes(String message) {
        message = JsonUtil.replaceText(message, "cvc-complex-type.2.4.a: ", "");
        message = JsonUtil.replaceText(message, "cvc-minInclusive-valid: ", "");
        message = JsonUtil.replaceText(message, "cvc-type.3.1.3: ", "");
        message = JsonUtil.replaceText(message, "cvc-enumeration-valid: ", "");
        message = JsonUtil.replaceText(message, "cvc-pattern-valid: ", "");
        message = JsonUtil.replaceText(message, "cvc-complex-type.2.4.b: ", "");
        
        // Braces are dropped only when a quoted part opens or closes with one, as in a quoted list
        // of namespace-qualified element names; a message without both markers keeps its braces.
        if (message.contains("'{") && message.contains("}'")) {
        	message = JsonUtil.replaceText(message, "{", "");
        	message = JsonUtil.replaceText(message, "}", "");
        }
        
        // The two quoted namespace prefixes, each with its colon, are removed so qualified element
        // names are left as their bare names.
        message = JsonUtil.replaceText(message, "\"http://crd.gov.pl/wzor/2023/06/29/12648/\":", "");
        message = JsonUtil.replaceText(message, "\"http://crd.gov.pl/wzor/2025/06/25/13775/\":", "");
        
        message = JsonUtil.replaceText(message, "cvc-minLength-valid: ", "");
        message = JsonUtil.replaceText(message, "cvc-datatype-valid.1.2.1: ", "");        
        
        
        // These are the last code prefixes removed; the returned text is what translateMessage
        // splits into sentences.
        message = JsonUtil.replaceText(message, "cvc-complex-type.3.1: ", "");
        message = JsonUtil.replaceText(message, "cvc-complex-type.2.2: ", "");
        return message;
    }

	/**
	 * Builds a Polish hint pointing at the party record to correct, or returns an empty string
	 * when either text is null or errorMessage names none of Podmiot1, Podmiot2 or Podmiot3.
	 * errorMessage is the raw element text and decides which party is reported; errorTranslated is
	 * the translated text and decides which field is requested. faktura must carry every party the
	 * message names, because their identification data is read without null checks.
	 */
	public static String buildCounterpartyMessage(String errorMessage, String errorTranslated, Faktura faktura) {
		StringBuilder sb = new StringBuilder();
		// tail collects the party name, identifier and rejected value, which go on new lines under
		// the main sentence once it is complete.
		StringBuilder tail = new StringBuilder();
		if ((errorMessage != null) && (errorTranslated != null)) {
			if ((errorMessage.contains("Podmiot1")) ||
					(errorMessage.contains("Podmiot2")) ||
					(errorMessage.contains("Podmiot3"))) {
				sb.append("W kartotece kontrahenta ");
				// The three party checks are independent, so a message naming more than one party
				// appends more than one label to the same sentence.
				if (errorMessage.contains("Podmiot1")) {
					sb.append("wystawcy");
					tail.append("Wystawca: ").append(faktura.getPodmiot1().getDaneIdentyfikacyjne().getNazwa());
					tail.append(", NIP: ").append(faktura.getPodmiot1().getDaneIdentyfikacyjne().getNIP());
				}
				if (errorMessage.contains("Podmiot2")) {
					// Podmiot2 is labelled as payer when the invoice has at least one Podmiot3
					// entry, and as recipient when the list is null or empty.
					if ((faktura.getPodmiot3() != null) && (faktura.getPodmiot3().isEmpty() == false)) {
						sb.append("płatnika");
						tail.append("Płatnik: ");
					} else 	{
						sb.append("odbiorcy");
						tail.append("Odbiorca: ");
					}
					tail.append(faktura.getPodmiot2().getDaneIdentyfikacyjne().getNazwa());
					tail.append(formatPodmiot2Id(faktura.getPodmiot2().getDaneIdentyfikacyjne()));
				}
				if (errorMessage.contains("Podmiot3")) {
					sb.append("odbiorcy");
					// Only the first Podmiot3 entry is reported.
					tail.append(faktura.getPodmiot3().get(0).getDaneIdentyfikacyjne().getNazwa());
					tail.append(formatPodmiot3Id(faktura.getPodmiot3().get(0).getDaneIdentyfikacyjne()));
				}
				sb.append(", należy wskazać ");
				// A country code error asks for the Kraj field; an AdresL1 error in the translated
				// text, or a TZnakowy512 type error raised on AdresL1, asks for the address
				// instead.
				if (errorTranslated.contains("KodKraju")) {
					sb.append("pole Kraj z właściwym kodem kraju (np. kraj Polska - PL).");
				} else if ((errorTranslated.contains("AdresL1")) || ((errorMessage.contains("AdresL1")) 
						&& (errorTranslated.contains("TZnakowy512")))) {
					sb.append("adres podatnika.");
				}
				// A phone error adds its own instruction and shows the rejected value.
				// extractAfterMarker finds it in the text that translateSentence emits, so a
				// translated part such as "Wartość 'abc' dla pola" yields abc.
				if (errorTranslated.contains("Telefon") || errorMessage.contains("Telefon")) {
					sb.append("poprawną wartość dla pola Telefon nie przekraczającej 16 znaków.");
					// The line break is added only when party details are already in tail, so the
					// rejected value never starts with an empty line.
					if (tail.length() != 0) {
						tail.append(System.lineSeparator());
					}
					tail.append("Niepoprawna wartość: ").append(extractAfterMarker(errorTranslated, "Wartość '"));
				}
				// When tail has content, the raw element text is added as its last line and the
				// whole block goes on a new line under the sentence.
				if (tail.length() != 0) {
					tail.append(System.lineSeparator()).append("Błąd walidacji w elemencie: ").append(errorMessage);
					sb.append(System.lineSeparator()).append(tail);
				} else {
					tail.append(System.lineSeparator()).append("Błąd walidacji w elemencie: ").append(errorMessage);
				}
				return sb.toString();
			}  			
		}
		return "";
	}

/**
 * Builds the identifier suffix for a Podmiot2 party, trying the NIP first, then the EU VAT number
 * prefixed by its EU code, then the foreign ID prefixed by its country code. For example, a KodUE
 * of value DE with NrVatUE 123 gives ", NIP: DE123". A null argument, or no identifier at all,
 * gives an empty string.
 */
private static String formatPodmiot2Id(TPodmiot2 daneIdentyfikacyjne) {
	String ret = "";
	String pref = "";
	if (daneIdentyfikacyjne == null) {
		return "";
	}
	if (daneIdentyfikacyjne.getNIP() != null) {
		ret = ", NIP "+daneIdentyfikacyjne.getNIP();
	} else if (daneIdentyfikacyjne.getNrVatUE() != null) {
		// A missing code leaves the prefix empty, so only the number is shown.
		if (daneIdentyfikacyjne.getKodUE() != null) {
			pref = daneIdentyfikacyjne.getKodUE().value();
		}
		ret = ", NIP: "+pref;
		if (daneIdentyfikacyjne.getNrVatUE() != null) {
			ret = ret+daneIdentyfikacyjne.getNrVatUE();
		}
	} else if (daneIdentyfikacyjne.getNrID() != null) {
		if (daneIdentyfikacyjne.getKodKraju() != null) {
			pref = daneIdentyfikacyjne.getKodKraju().value();
		}
		ret = ", NIP: "+pref;
		if (daneIdentyfikacyjne.getNrID() != null) {
			ret = ret+daneIdentyfikacyjne.getNrID();
		}
	}
	return ret;
}

/**
 * Uses the same order and output as formatPodmiot2Id, applied to TPodmiot3 identification data.
 */
private static String formatPodmiot3Id(TPodmiot3 daneIdentyfikacyjne) {
	String ret = "";
	String pref = "";
	if (daneIdentyfikacyjne == null) {
		return "";
	}
	if (daneIdentyfikacyjne.getNIP() != null) {
		ret = ", NIP "+daneIdentyfikacyjne.getNIP();
	} else if (daneIdentyfikacyjne.getNrVatUE() != null) {
		if (daneIdentyfikacyjne.getKodUE() != null) {
			pref = daneIdentyfikacyjne.getKodUE().value();
		}
		ret = ", NIP: "+pref;
		if (daneIdentyfikacyjne.getNrVatUE() != null) {
			ret = ret+daneIdentyfikacyjne.getNrVatUE();
		}
	} else if (daneIdentyfikacyjne.getNrID() != null) {
		if (daneIdentyfikacyjne.getKodKraju() != null) {
			pref = daneIdentyfikacyjne.getKodKraju().value();
		}
		ret = ", NIP: "+pref;
		if (daneIdentyfikacyjne.getNrID() != null) {
			ret = ret+daneIdentyfikacyjne.getNrID();
		}
	}
	return ret;
}

// pomocnicza metoda do wyciągania fragmentu po markerze
private static String extractAfterMarker(String input, String marker) {
	// Returns the text between marker and the next apostrophe, or an empty string when either one
	// is missing; for input "Wartość 'abc' dla pola" and marker "Wartość '" it returns abc.
	int idx = input.indexOf(marker);
	if (idx == -1) return "";
	int start = idx + marker.length();
	int end = input.indexOf("'", start);
	if (end == -1) return "";
	return input.substring(start, end);
}
    
    /**
     * Splitting on a period followed by a space leaves decimal points and the final period inside
     * their sentences. The translated pieces are rejoined with single spaces.
     */
    public static String translateMessage(String original) {
        StringBuilder translated = new StringBuilder();
        String cleaned = cleanValidationPrefixes(original);
        String[] sentences = cleaned.split("\\. ");
        // split drops trailing empty strings, so text made only of separators, such as ". ",
        // yields no pieces and is translated whole.
        if (sentences.length == 0) {
        	return translateSentence(cleaned);
        }
        int cnt = 0;
        for (String sentence : sentences) {
            if (cnt > 0) {
            	translated.append(" ");
            }	
            translated.append(translateSentence(sentence));
            cnt++;
        }
        return translated.toString();
    }

    /**
     * Tests English phrases in a fixed order and returns the first matching Polish template, so a
     * sentence that fits two checks gets the earlier one. Unmatched sentences are returned as they
     * are with a period appended.
     */
    private static String translateSentence(String sentence) {
        String minOrMax = "";
        String va = "";
        String what = "";
        String where = "";
        String val = "";
        
        if (sentence.contains("Value") && sentence.contains("is not facet-valid with respect to")) {
            // Quoted parts keep their apostrophes and map by position to value, facet value, type
            // and a fourth part. For "Value 'ab' is not facet-valid with respect to pattern
            // '[0-9]+' for type 'TTyp'" the result is "Wartość 'ab' nie spełnia warunków schematu
            // '[0-9]+' dla pola typu 'TTyp'."
            ArrayList<String> patterns = extractQuotedParts(sentence);
            if (patterns.size() >= 1) val = patterns.get(0);
            if (patterns.size() >= 2) va = patterns.get(1);
            if (patterns.size() >= 3) what = patterns.get(2);
            if (patterns.size() >= 4) where = patterns.get(3);
            
            String wh = "";
            String wha = "";
            
            if (sentence.contains("minInclusive")) {
            	minOrMax = "minimalnej wartości";
            	wh = " dla pola typu "+what+".";
            } else if (sentence.contains("minLength")) {
            	minOrMax = "minimalnej długości równej";
            	va = what;
            	wh = " dla pola typu "+where+".";
            } else if (sentence.contains("enumeration")) {
            	minOrMax = "wartości wyliczeniowej";
            	wh = ".";
            } else {
            	minOrMax = "schematu";
            	wh = " dla pola typu "+what+".";
            }
            
            return "Wartość "+val+" nie spełnia warunków "+minOrMax+" "+va+wh;
        }

        if (sentence.contains("It must be a value from the enumeration")) {
            return "Musi być to wartość z wyliczenia.";
        }
        
        // Value and field name come from the first two quoted parts. fieldHint then appends a
        // description when the field is one it knows, matching the name with its apostrophes.
        if (sentence.contains("The value") && sentence.contains("of element") && sentence.contains("is not valid.")) {
            ArrayList<String> patterns = extractQuotedParts(sentence);
            if (patterns.size() >= 1) val = patterns.get(0);
            if (patterns.size() >= 2) where = patterns.get(1);
            
            StringBuilder sb = new StringBuilder();
            sb.append("Wartość ")
            .append(val)
            .append(" dla pola ")
            .append(where)
            .append(" jest niepoprawna.");
            
        	sb.append(fieldHint(where));
            
            return sb.toString();
        }

        if (sentence.contains("is not a valid value for")) {
            ArrayList<String> patterns = extractQuotedParts(sentence);
            if (patterns.size() >= 1) val = patterns.get(0);
            if (patterns.size() >= 2) where = patterns.get(1);
            return val + " nie jest poprawną wartością dla " + where + ".";
        }

        if (sentence.contains("Value") && sentence.contains("of attribute") && sentence.contains("is not valid with respect to the corresponding attribute use")) {
            ArrayList<String> patterns = extractQuotedParts(sentence);
            if (patterns.size() >= 1) val = patterns.get(0);
            if (patterns.size() >= 2) where = patterns.get(1);
            if (patterns.size() >= 3) what = patterns.get(2);
            return "Wartość " + val + " atrybutu " + where + " elementu " + what + " nie jest poprawna w odniesieniu do odpowiedniego użycia.";
        }

        if (sentence.contains("Attribute") && sentence.contains("has a fixed value of")) {
            ArrayList<String> patterns = extractQuotedParts(sentence);
            if (patterns.size() >= 1) val = patterns.get(0);
            if (patterns.size() >= 2) where = patterns.get(1);
            return "Atrybut " + val + " ma stałą wartość " + where + ".";
        }

        if (sentence.contains("Element") && sentence.contains("must have no element [children]") && sentence.contains("and the value must be valid")) {
            ArrayList<String> patterns = extractQuotedParts(sentence);
            if (patterns.size() >= 1) val = patterns.get(0);
            return "Element " + val + " nie może zawierać żadnego elementu [dziecko], i wartosć musi być poprawna.";
        }

        if (sentence.contains("The content of element") && sentence.contains("is not complete")) {
            ArrayList<String> patterns = extractQuotedParts(sentence);
            if (patterns.size() >= 1) val = patterns.get(0);
            return "Zawartość elementu " + val + " nie jest kompletna.";
        }

        // The element list is what remains after both fixed phrases are removed and the text is
        // trimmed, so "One of 'P_1' is expected." gives "Jedno z pól 'P_1' jest wymagane."
        if (sentence.contains("One of") && sentence.contains("is expected.")) {
            val = removeFragments("One of", "is expected.", "", sentence);
            return "Jedno z pól " + val + " jest wymagane.";
        }

        // Only the leading phrase is removed; the rest of the sentence is kept and trimmed.
        if (sentence.contains("Invalid content was found starting with element")) {
            val = removeFragments("Invalid content was found starting with element", "", "", sentence);
            return "Znaleziono nieprawidłową treść zaczynającą się od elementu "+val+".";
        }

        return sentence + ".";
    }
    
    /**
     * Returns a Polish description of a known invoice field, with a leading space so it can follow
     * the message directly, or an empty string for any other name. Matching is exact and includes
     * the apostrophes, so 'P_1' matches but P_1 does not.
     */
    private static String fieldHint(String where) {
    	String ret = "";
    	
    	if (where.equals("'AdresL1'")) {
    		return " 'AdresL1' - pełny adres, pole obowiązkowe.";
    	} else if (where.equals("'AdresL2'")) {
    		return " 'AdresL2' - druga część adresu, pole opcjonalne.";
    	} else if (where.equals("'P_1'")) {
    		return " 'P_1' - data wystawienia faktury, pole obowiązkowe.";
    	} else if (where.equals("'P_2'")) {
    		return " 'P_2' - numer dokumentu faktury, pole obowiązkowe";
    	} else if (where.equals("'P_13_1'")) {
    		return " 'P_13_1' - Suma wartości sprzedaży netto (w walucie dokumentu) ze stawką podstawową aktualnie 23% albo 22%."+
    		    " W przypadku faktur zaliczkowych, kwota zaliczki netto."+
    				" W przypadku faktur korygujących, kwota różnicy.";	
    	} else if (where.equals("'P_14_1'")) {
    		return " 'P_14_1' - Kwota podatku od sumy wartości sprzedaży netto (w walucie dokumentu) objętej stawką podstawową aktualnie 23% albo 22%."+
    		    " W przypadku faktur zaliczkowych, kwota podatku wyliczona według wzoru, o którym mowa w art. 106f ust. 1 pkt 3 ustawy."+
    				" W przypadku faktur korygujących, kwota różnicy.";	
    	} else if (where.equals("'Podmiot3'")) {
    		return " 'Podmiot3' - zestaw danych identyfikacyjnych oraz danych adresowych podmiotów trzecich.";	
    	} else if (where.equals("'P_12'")) {
    		return " 'P_12' - stawka podatku.";	
    	} else if (where.equals("'P_16'")) {
    		return " 'P_16' - Adnotacja \"metoda kasowa\". Jeśli występuje podać 1 jeśli nie podać 2.";
    	} else if (where.equals("'P_17'")) {
    		return " 'P_17' - Adnotacja \"samofakturowanie\". Jeśli występuje podać 1 jeśli nie podać 2.";
    	} else if (where.equals("'P_18'")) {
    		return " 'P_18' - Adnotacja \"odwrotne obciążenie\". Jeśli występuje podać 1 jeśli nie podać 2.";	
    	} else if (where.equals("'P_18A'")) {
    		return " 'P_18A' - Adnotacja \"mechanizm podzielonej płatności\". Jeśli występuje podać 1 jeśli nie podać 2.";	
    	}
    	
    	return ret;
    }

    // zwraca fragmenty ujęte w apostrofy (razem z apostrofami)
    private static ArrayList<String> extractQuotedParts(String input) {
        StringBuilder patternTemplate = new StringBuilder();
        ArrayList<String> foundParts = new ArrayList<>();
        char[] chars = input.toCharArray();
        boolean insideQuotes = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '\'' || insideQuotes) {
                patternTemplate.append(c);
                if (c == '\'') {
                    insideQuotes = !insideQuotes;
                }
                if (!insideQuotes) {
                    foundParts.add(patternTemplate.toString());
                    patternTemplate.setLength(0);
                }
            }
        }
        return foundParts;
    }
    
    /**
     * Removes each non-empty fragment from message through JsonUtil.replaceText, then trims the
     * result; empty fragments are skipped, so callers pass "" for slots they do not use.
     */
    private static String removeFragments(String first, String second, String third, String message) {
    	String val = message;
    	if (!first.isEmpty()) val = JsonUtil.replaceText(val, first, "");
    	if (!second.isEmpty()) val = JsonUtil.replaceText(val, second, "");
    	if (!third.isEmpty()) val = JsonUtil.replaceText(val, third, "");
    	return val.trim();
    }
    
    /**
     * Builds a Polish message for an invalid XML character error, or an empty string when
     * errorMessage lacks either fixed phrase. When elementToCheck contains a P_7 tag, the tags are
     * stripped, the text names the goods field and adds the trimmed goods name; otherwise
     * elementToCheck itself is shown as the element.
     */
    public static String translateInvalidXmlChar(String elementToCheck, String errorMessage) {
    	StringBuilder ret = new StringBuilder();
    	String what = "";
    	String wha = "";
    	String translatedElement = elementToCheck;
    	String childLineName = "";
    	String where = "";
    	if (elementToCheck.contains("<P_7>")) {
    		childLineName = elementToCheck.replace("<P_7>","");
    		childLineName = childLineName.replace("</P_7>","");
    		translatedElement = "nazwy towaru";
    		where = " Nazwa towaru z nieprawidłowym znakiem to: "+childLineName.trim();
    	}
    	if (errorMessage.contains("An invalid XML character") && errorMessage.contains("was found in the element content of the document.")) {
    		// The part between the two phrases, trimmed, is kept as the description of the
    		// character.
    		what = removeFragments("An invalid XML character", "was found in the element content of the document.", "", errorMessage);
    		ret.append("W elemencie dotyczącym ").append(translatedElement).append(" znaleziono nieprawidłowy znak XML")
    		.append(what).append(".").append(where);
    	}
    	return ret.toString();
    }

}
