/*
 * Holds the security details of an error: the permissions required, of which any one is enough,
 * the permissions the caller has, the client address, the authentication method category and an
 * incident id. There is no constructor, so every field is null until its setter runs. Each field
 * sits just above its own getter and setter.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.error;

import java.util.ArrayList;

public class ExceptionErrorSecurity {

    /**
     * Lista wymaganych uprawnień
     **/

    private ArrayList<String> requiredAnyOfPermissions;

    public ArrayList<String> getRequiredAnyOfPermissions() {
        return requiredAnyOfPermissions;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it by the caller show through
     * the getter.
     */
    public void setRequiredAnyOfPermissions(ArrayList<String> requiredAnyOfPermissions) {
        this.requiredAnyOfPermissions = requiredAnyOfPermissions;
    }

    /**
     * Lista posiadanych uprawnień
     **/

    private ArrayList<String> presentPermissions;

    public ArrayList<String> getPresentPermissions() {
        return presentPermissions;
    }

    /**
     * Also stores the caller's list directly, like setRequiredAnyOfPermissions.
     */
    public void setPresentPermissions(ArrayList<String> presentPermissions) {
        this.presentPermissions = presentPermissions;
    }

    /**
     * Ip wnioskującego o autoryzację
     **/

    private String clientIp;

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    /**
     * Metoda autoryzacji
     **/

    private String authenticationMethodCategory;

    public String getAuthenticationMethodCategory() {
        return authenticationMethodCategory;
    }

    public void setAuthenticationMethodCategory(String authenticationMethodCategory) {
        this.authenticationMethodCategory = authenticationMethodCategory;
    }

    /**
     * Identyfikator incydentu
     **/

    private String incidentId;

    public String getIncidentId() {
        return incidentId;
    }

    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

}
