/*
 * One error of a KSeF error answer: its code, description and details.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.error;

import java.util.ArrayList;

/**
 * Holds one error entry as a numeric code, a description and a list of detail strings;
 * ExceptionModel.toString reads the code and description of each entry but not its details.
 */
public class ExceptionDetail {

    private int exceptionCode;
    private String exceptionDescription;
    /**
     * Has no initializer, so it stays null until a list is set.
     */
    private ArrayList<String> details;

    public int getExceptionCode() { return exceptionCode; }
    public void setExceptionCode(int exceptionCode) { this.exceptionCode = exceptionCode; }
    public String getExceptionDescription() { return exceptionDescription; }
    public void setExceptionDescription(String description) { this.exceptionDescription = description; }
    public ArrayList<String> getDetails() { return details; }
    public void setDetails(ArrayList<String> details) { this.details = details; }
}
