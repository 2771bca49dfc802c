/*
 * Holds the status of a KSeF session: its start date, login method, a status object, whether the
 * refresh token was used, and two refresh dates. Dates are kept as raw strings and parsed only on
 * request through JsonUtil.parseDate. The constructor fills the first four fields with non-null
 * defaults and leaves both refresh dates null. toString therefore checks only those two refresh
 * dates for null.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

import java.util.Date;

import unnamed.JsonUtil;

/**
 * Struktury dotyczące statusu sesji.
 */

public class SessionStatusModel {

    /**
     * Data rozpoczęcia sesji
     **/

    private String startDate;

    /**
     * Metoda logowania do KSeF
     **/

    private String authenticationMethod;

    /**
     * Status sesji
     **/

    private StatusModel status;

    /**
     * Flaga określająca, czy wykorzystano już refresh token
     */

    private boolean isTokenRedeemed;

    /**
     * Data ostatniego odświeżenia tokenu sesji
     */

    private String lastTokenRefreshDate;

    /**
     * Data ważności refresh tokenu
     */

    private String refreshTokenValidUntil;

    /**
     * After construction the start date and method are empty strings, the status is a fresh
     * StatusModel, and the redeemed flag is false.
     */
    public SessionStatusModel() {

        setStartDate("");

        setAuthenticationMethod("");

        // Set to a new object so that toString and callers of getStatus find a status even before
        // one is assigned.
        setStatus(new StatusModel());

        setTokenRedeemed(false);
    }

    public String getStartDate() {

        return startDate;
    }

    public void setStartDate(String startDate) {

        this.startDate = startDate;
    }

    public String getAuthenticationMethod() {

        return authenticationMethod;
    }

    public void setAuthenticationMethod(String authenticationMethod) {

        this.authenticationMethod = authenticationMethod;
    }

    public StatusModel getStatus() {

        return status;
    }

    public void setStatus(StatusModel status) {

        this.status = status;
    }

    public Date getStartDateAsDate() {

        return JsonUtil.parseDate(getStartDate());
    }

    public boolean isTokenRedeemed() {

        return isTokenRedeemed;
    }

    /**
     * The setter name drops the "is" prefix of the field, so the bean property is tokenRedeemed,
     * matching the isTokenRedeemed getter.
     */
    public void setTokenRedeemed(boolean isTokenRedeemed) {

        this.isTokenRedeemed = isTokenRedeemed;
    }


    /**
     * @return the lastTokenRefreshDate
     */
    public String getLastTokenRefreshDate() {

        return lastTokenRefreshDate;
    }

    /**
     * @param lastTokenRefreshDate the lastTokenRefreshDate to set
     */
    public void setLastTokenRefreshDate(String lastTokenRefreshDate) {

        this.lastTokenRefreshDate = lastTokenRefreshDate;
    }

    /**
     * @return the refreshTokenValidUntil
     */
    public String getRefreshTokenValidUntil() {

        return refreshTokenValidUntil;
    }

    /**
     * @param refreshTokenValidUntil the refreshTokenValidUntil to set
     */
    public void setRefreshTokenValidUntil(String refreshTokenValidUntil) {

        this.refreshTokenValidUntil = refreshTokenValidUntil;
    }


    /**
     * Returns the parsed start date as milliseconds since the epoch, taken from
     * getStartDateAsDate.
     */
    public long getStartDateAsLong() {

        return getStartDateAsDate().getTime();
    }

    /**
     * The first four lines append values without null checks, relying on the constructor defaults.
     * The two refresh dates are checked, so a missing one leaves an empty value after its label.
     */
    @Override
    public String toString() {

        StringBuilder strBuf = new StringBuilder();

        // A null start date, set through setStartDate(null), would print as the text "null", since
        // StringBuilder does that for a null String.
        strBuf.append("StartDate: ").append(getStartDate()).append("\n");

        strBuf.append("AuthenticationMethod: ").append(getAuthenticationMethod()).append("\n");

        strBuf.append("Status: ").append(getStatus()).append("\n");

        strBuf.append("IsTokenRedeemed: ").append(isTokenRedeemed).append("\n");

        strBuf.append("LastTokenRefreshDate: ");

        if (getLastTokenRefreshDate() != null) {

            strBuf.append(getLastTokenRefreshDate());
        }

        strBuf.append("\n");

        strBuf.append("RefreshTokenValidUntil:");

        if (getRefreshTokenValidUntil() != null) {

            strBuf.append(getRefreshTokenValidUntil());
        }

        strBuf.append("\n");

        return strBuf.toString();
    }

}
