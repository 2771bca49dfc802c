/*
 * Holds an authentication token and its expiry time as an unparsed string. The date helpers turn
 * that string into a Date or epoch milliseconds through JsonUtil.parseDate.
 */
package pl.com.galnolix.pcksef.shared.ksef.model;

import java.util.Date;

import unnamed.JsonUtil;

/**
 * Token uwierzytelniający wraz z datą ważności.
 */

public class AuthenticationTokenModel {

    private String token;

    private String validUntil;

    /**
     * Both fields start as empty strings rather than null.
     */
    public AuthenticationTokenModel() {

        setToken("");
        setValidUntil("");
    }

    public String getToken() {

        return token;
    }

    public void setToken(String token) {

        this.token = token;
    }

    public String getValidUntil() {

        return validUntil;
    }

    public void setValidUntil(String validUntil) {

        this.validUntil = validUntil;
    }

    public Date getValidUntilAsDate() {

        return JsonUtil.parseDate(getValidUntil());
    }

    /**
     * Returns the parsed expiry as milliseconds since the epoch, taken from getValidUntilAsDate.
     */
    public long getValidUntilDateAsLong() {

        return getValidUntilAsDate().getTime();
    }

    @Override
    public String toString() {

        StringBuilder strBuf = new StringBuilder();

        strBuf.append("Token: ").append(getToken()).append("\n");

        // The label is followed by a newline before the value, so the expiry appears on its own
        // line with no newline after it.
        strBuf.append("ValidUntil: ").append("\n").append(getValidUntil());

        return strBuf.toString();
    }
}
