package pl.com.galnolix.pcksef.server;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class KsefSettings {
	
	public enum CertType {
		certType_NONE ("NONE"), certType_JKS("JKS"), certType_CRT("CRT");
		private String code;
		private CertType(String code) { this.code = code; }
		public String getCode() { return code; }
	}
	
	private String serverAddress = "";
	private int port = -1;
	private String userName = "";
	private String password = "";
	private String databaseName = "";
	private String schema = "";
	private String keystorePath = "";
	private String trustStorePath = "";
	private String logDirectory = "";
	
	private long timeoutMillis;
	private int retryCount;
	private String proxyHost = "";
	private String taxId = "";
	private String sessionRef;
	private String referenceNumber;
	private boolean enabled;
	private String publicKey = "";
	private String encryptionKey = "";
	private String serialNumber = "";
	private String issuerName = "";
	private int listenPort = -1;
	private boolean testMode = false;
	private String sessionToken = "";
	private String contextId;
	
	private String environmentUrl;
		
	private Integer startSeconds = null;
	private Integer endSeconds = null;
	
	public String getServerAddress() { return this.serverAddress; }
	public void setServerAddress(String value) { this.serverAddress = value; }
	public int getPort() { return this.port; }
	public void setPort(int port) { this.port = port; }
	public String getUserName() { return this.userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return this.password; }
	public void setPassword(String password) { this.password = password; }
	public String getDatabaseName() { return this.databaseName; }
	public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }
	public String getSchema() { return this.schema; }
	public void setSchema(String schema) { this.schema = schema; }
	public String getKeystorePath() { return this.keystorePath; }
	public void setKeystorePath(String value) { this.keystorePath = value; }
	public String getTrustStorePath() { return this.trustStorePath; }
	public void setTrustStorePath(String trustStorePath) { this.trustStorePath = trustStorePath; }
	public String getLogDirectory() { return logDirectory; }
	public long getTimeoutMillis() { return timeoutMillis; }
	public void setTimeoutMillis(long timeoutMillis) { this.timeoutMillis = timeoutMillis; }
	public int getRetryCount() { return retryCount; }
	public void setRetryCount(int retryCount) { this.retryCount = retryCount; }
	public String getProxyHost() { return proxyHost; }
	public void setProxyHost(String proxyHost) { this.proxyHost = proxyHost; }
	public String getSessionToken() { return sessionToken; }
	public void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }
	public String getEnvironmentUrl() { return environmentUrl; }
	public void setEnvironmentUrl(String environmentUrl) { this.environmentUrl = environmentUrl; }
	public String getContextId() { return contextId; }
	public void setContextId(String contextId) { this.contextId = contextId; }
	
	// przedzial czasu w postaci "HH[:mm]-HH[:mm]", granice zapisywane w sekundach od polnocy
	public void setTimeWindow(String window) {
		if (window == null || window.isEmpty() || !window.contains("-"))
			return;
		String[] parts = window.split("[-]");
		if (parts.length != 2)
			return;
		if (!parts[0].isEmpty()) {
			String[] hmVals = parts[0].trim().split("[:]");
			int h = 0;
			if (hmVals.length > 0) {
				h = Integer.parseInt(hmVals[0].trim()) * 3600;
				if (hmVals.length > 1)
					h += Integer.parseInt(hmVals[1].trim()) * 60;
				this.startSeconds = h;
			}
		}
		if (!parts[1].isEmpty()) {
			String[] hmVals = parts[1].trim().split("[:]");
			int h = 0;
			if (hmVals.length > 0) {
				h = Integer.parseInt(hmVals[0].trim()) * 3600;
				if (hmVals.length > 1)
					h += Integer.parseInt(hmVals[1].trim()) * 60;
				this.endSeconds = h;
			}
		}
	}
	
	public Integer getStartSeconds() { return this.startSeconds; }
	public Integer getEndSeconds() { return this.endSeconds; }

	public String getTaxId() { return this.taxId; }
	public void setTaxId(String taxId) { this.taxId = taxId; }
	public String getSessionRef() { return this.sessionRef; }
	public void setSessionRef(String sessionRef) { this.sessionRef = sessionRef; }
	public String getReferenceNumber() { return this.referenceNumber; }
	public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
	public boolean isEnabled() { return this.enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public String getPublicKey() { return this.publicKey; }
	public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
	public String getEncryptionKey() { return this.encryptionKey; }
	public void setEncryptionKey(String encryptionKey) { this.encryptionKey = encryptionKey; }
	public String getSerialNumber() { return this.serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
	public String getIssuerName() { return this.issuerName; }
	public void setIssuerName(String issuerName) { this.issuerName = issuerName; }
	public int getListenPort() {
		if (this.listenPort <= 0)
			return 6666;
		return this.listenPort;
	}
	public void setListenPort(int listenPort) { this.listenPort = listenPort; }
	public boolean isTestMode() { return testMode; }
	void setTestMode(boolean testMode) { this.testMode = testMode; }

	public KsefSettings() {
		serverAddress = "";
		port = -1;
		userName = "";
		password = "";
		databaseName = "";
		schema = "";
		keystorePath = "";
		trustStorePath = "";
		logDirectory = "";
		proxyHost = "";
		taxId = "";
		sessionRef = "";
		encryptionKey = "";
		publicKey = "";
		serialNumber = "";
		issuerName = "";
		listenPort = -1;
		testMode = false;
		sessionToken = "";
	}

	public static int parseIntOrMinusOne(String sValue) {
		if (sValue == null || !sValue.matches("[0-9]+"))
			return -1;
		return Integer.valueOf(sValue);
	}

	public static long parseLongOrMinusOne(String sValue) {
		if (sValue == null || !sValue.matches("[0-9]+"))
			return -1;
		return Long.parseLong(sValue);
	}
	
	public static String readPropertyFromFile(String fileName, String propertyName) {
		String propertyValue = "";
		String sLine = "";
		String sKey = propertyName + ":";
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			while ((sLine = br.readLine()) != null) {
				sLine = sLine.trim();
				if (sLine.startsWith(sKey)) {
					propertyValue = sLine.substring(sKey.length()).trim();
					break;
				}
			}
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return propertyValue;
	}
}
