/*
 * The status of a KSeF session: code, description and details.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

import java.util.ArrayList;

/**
 * Holds a status as a numeric code, a description and a list of detail strings, with getters and
 * setters and no checks.
 */
public class StatusModel {

    private int code;
    private String description;
    /**
     * Has no initializer, so getDetails returns null until a list is set.
     */
    private ArrayList<String> details;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public ArrayList<String> getDetails() { return details; }
    public void setDetails(ArrayList<String> details) { this.details = details; }
}
