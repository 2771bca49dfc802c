/*
 * Base URLs of the KSeF API and of its QR verification pages, demo and production. The system
 * properties pcksef.ksef.url and pcksef.ksef.qr.url, when set, replace them (both environments),
 * so that a run can talk to a local stand-in of the service.
 */
package unnamed;

public enum ApiEndpoint {
    HTTP_API_KSeF_Demo("https://api-demo.ksef.mf.gov.pl/v2", "pcksef.ksef.url"),
    HTTP_API_KSeF_Production("https://api.ksef.mf.gov.pl/v2", "pcksef.ksef.url"),
    HTTP_API_QR_KSeF_Demo("https://qr-demo.ksef.mf.gov.pl", "pcksef.ksef.qr.url"),
    HTTP_API_QR_KSeF_Production("https://qr.ksef.mf.gov.pl", "pcksef.ksef.qr.url");

    private final String value;
    private final String setting;

    ApiEndpoint(String value, String setting) {
        this.value = value;
        this.setting = setting;
    }

    public String getValue() {
        return System.getProperty(setting, value);
    }
}
