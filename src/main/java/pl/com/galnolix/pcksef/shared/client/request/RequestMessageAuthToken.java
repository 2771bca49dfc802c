/*
 * Holds the data for a KSeF token authorisation request: a token type and id, the user,
 * workstation and shop that make the request, and a KSeF token and certificate. Each constructor
 * fills one group of fields and leaves the rest null, so a caller sets any other values through
 * the setters. toString builds a log line from the non-null identifying fields only.
 */
package pl.com.galnolix.pcksef.shared.client.request;

import pl.com.galnolix.pcksef.server.CertificateModel;

/**
 * Żądanie autoryzacji za pomocą tokenu KSeF.
 */
public class RequestMessageAuthToken {

    private EKsefAuthTokenType type;
    private String id;

    private String userId;

    private String workstationId;

    private String shopId;

    /**
     * Marked transient, so Java serialization skips these two fields, and toString never prints
     * them.
     */
    private transient String tokenKSeF;
    private transient CertificateModel certificate;

    /**
     * Leaves every field null; the setters must supply all values.
     */
    public RequestMessageAuthToken() {

    }

    /**
     * Fills only type and id; userId, workstationId and shopId stay null.
     */
    public RequestMessageAuthToken(EKsefAuthTokenType type, String id) {

        this.type = type;

        this.id = id;
    }

    /**
     * Fills only the requester identifiers; type and id stay null, so toString shows only the
     * three bracketed identifier parts.
     */
    public RequestMessageAuthToken(String userId, String workstationId, String shopId) {

        this.userId = userId;
        this.workstationId = workstationId;
        this.shopId = shopId;
    }

    public EKsefAuthTokenType getType() {

        return this.type;
    }

    public void setType(EKsefAuthTokenType type) {

        this.type = type;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {

        this.id = id;
    }

    /**
     *
     * @return the userId
     */
    public String getUserId() {

        return userId;
    }

    /**
     *
     * @param userId the userId to set
     */
    public void setUserId(String userId) {

        this.userId = userId;
    }

    /**
     *
     * @return the workstationId
     */
    public String getWorkstationId() {

        return workstationId;
    }

    /**
     *
     * @param workstationId the workstationId to set
     */
    public void setWorkstationId(String workstationId) {

        this.workstationId = workstationId;
    }

    /**
     *
     * @return the shopId
     */
    public String getShopId() {

        return shopId;
    }

    /**
     *
     * @param shopId the shopId to set
     */
    public void setShopId(String shopId) {

        this.shopId = shopId;
    }

    public String getTokenKSeF() {

        return tokenKSeF;
    }

    public void setTokenKSeF(String tokenKSeF) {

        this.tokenKSeF = tokenKSeF;
    }

    public CertificateModel getCertificate() {

        return certificate;
    }

    /**
     *
     * @param certificate the certificate to set
     */
    public void setCertificate(CertificateModel certificate) {

        this.certificate = certificate;
    }

    /**
     * Adds one bracketed "[name:value]" part per non-null field, in a fixed order. With all fields
     * null it returns an empty string. For example, id "A1" and shopId "S2" give
     * "[id:A1][shopId:S2]".
     */
    @Override
    public String toString() {

        StringBuilder strBuf = new StringBuilder();

        if (type != null) {

            // The type is printed through its getKod value, not through the enum's own toString.
            strBuf.append("[type:").append(type.getKod()).append("]");
        }

        if (id != null) {

            strBuf.append("[id:").append(id).append("]");
        }

        if (userId != null) {

            strBuf.append("[userId:").append(userId).append("]");
        }

        if (workstationId != null) {

            strBuf.append("[workstationId:").append(workstationId).append("]");
        }

        if (shopId != null) {

            strBuf.append("[shopId:").append(shopId).append("]");
        }

        return strBuf.toString();
    }

}
