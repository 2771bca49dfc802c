/*
 * One error of an answer: its code, description and details.
 */
package pl.com.galnolix.pcksef.shared.server.model.response;

import java.util.ArrayList;

/**
 * Holds one error of an answer as a text code, a description and a list of detail strings.
 */
public class ResponseMassageException {

    /**
     * Text, unlike the numeric code of ExceptionDetail, so it can carry ExceptionMsgCode values
     * such as "1001".
     */
    private String code;
    private String description;
    private ArrayList<String> details;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public ArrayList<String> getDetails() { return details; }
    public void setDetails(ArrayList<String> details) { this.details = details; }
}
