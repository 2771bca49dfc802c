/*
 * The name of a session's context.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

public class ContextName {

    private String fullName;

    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
}
