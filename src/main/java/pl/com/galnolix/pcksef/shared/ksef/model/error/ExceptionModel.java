/*
 * A KSeF error answer: {"exception": {"referenceNumber", "exceptionDetailList": [...]}}.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.error;

import java.util.ArrayList;

/**
 * Wraps one error answer: an ExceptionInfo with a reference number and a list of ExceptionDetail
 * entries, which toString flattens into one line.
 */
public class ExceptionModel {

    /** The body of the error answer. */
    public static class ExceptionInfo {
        private String referenceNumber;
        private ArrayList<ExceptionDetail> exceptionDetailList = new ArrayList<>();

        public String getReferenceNumber() { return referenceNumber; }
        public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
        public ArrayList<ExceptionDetail> getExceptionDetailList() { return exceptionDetailList; }
        public void setExceptionDetailList(ArrayList<ExceptionDetail> list) { this.exceptionDetailList = list; }
    }

    /**
     * Starts as an empty ExceptionInfo with an empty list, so toString on a fresh model returns an
     * empty string.
     */
    private ExceptionInfo exception = new ExceptionInfo();

    public ExceptionInfo getException() { return exception; }
    public void setException(ExceptionInfo exception) { this.exception = exception; }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        // Each entry adds its code, a colon, its description and a semicolon, so codes 1 and 2
        // with descriptions A and B give "1: A; 2: B; " with the trailing separator kept; the
        // reference number is not included.
        for (ExceptionDetail detail : exception.getExceptionDetailList()) {
            text.append(detail.getExceptionCode()).append(": ").append(detail.getExceptionDescription()).append("; ");
        }
        return text.toString();
    }
}
