/*
 * Describes a session context made of an identifier, a name and a list of credential roles. All
 * three are created when the object is built and have no setters, so callers change them in place
 * through the getters.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

import java.util.ArrayList;

import pl.com.galnolix.pcksef.shared.ksef.model.context.ContextIdentifier;

/**
 * Kontekst sesji.
 */
public class Context {

    private ContextIdentifier contextIdentifier = new ContextIdentifier();
    private ContextName contextName = new ContextName();
    /**
     * Starts as an empty list, so the toString loop and any caller can iterate it without a null
     * check.
     */
    private ArrayList<CredentialsRole>  credentialsRoleList = new ArrayList<>();

    public ContextIdentifier getContextIdentifier() {

        return contextIdentifier;
    }

    public ContextName getContextName() {

        return contextName;
    }

    /**
     * Returns the live list; adding or removing roles through it changes this context.
     */
    public ArrayList<CredentialsRole> getCredentialsRoleList() {

        return credentialsRoleList;
    }

    @Override
    public String toString(){

        StringBuilder strBuf = new StringBuilder();

        strBuf.append("ContextIdentifier: ").append("\n");

        strBuf.append(getContextIdentifier()).append("\n");

        strBuf.append("ContextName: ").append("\n");

        strBuf.append(getContextName()).append("\n");

        strBuf.append("CredentialsRoleList: ").append("\n");

        // Roles are appended one after another with no separator of their own, so any line breaks
        // come from each role's toString.
        for (CredentialsRole credentialsRole: credentialsRoleList)
        {

            strBuf.append(credentialsRole);
        }

        return strBuf.toString();
    }
}
