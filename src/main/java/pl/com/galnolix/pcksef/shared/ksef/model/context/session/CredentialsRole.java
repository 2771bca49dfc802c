/*
 * A role that the session's credentials hold in the context.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

public class CredentialsRole {

    private String roleType;
    private String roleDescription;

    public String getRoleType() { return roleType; }
    public void setRoleType(String roleType) { this.roleType = roleType; }
    public String getRoleDescription() { return roleDescription; }
    public void setRoleDescription(String description) { this.roleDescription = description; }
}
