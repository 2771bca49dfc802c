/*
 * Holds the server's configuration as plain mutable fields, each read and written through its own
 * getter and setter. Most strings start empty and both ports start at -1 until set. A few members
 * add logic: setTimeWindow turns an "HH[:mm]-HH[:mm]" string into start and end seconds from
 * midnight, and getClosePort falls back to 6666 when no positive port was set. Static helpers
 * parse strings of decimal digits and read one "name:" line from a text file. The object takes no
 * locks, so callers that share it between threads must arrange their own ordering.
 */
package pl.com.galnolix.pcksef.server;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class KsefSettings {
	
	/**
	 * Pairs each certificate kind with the short code that getCode returns. The certType field
	 * below stores a String rather than this enum, so callers convert between the two.
	 */
	public enum CertType {
		certType_NONE ("NONE"), certType_JKS("JKS"), certType_CRT("CRT");
		private String code;
		private CertType(String code) { this.code = code; }
		public String getCode() { return code; }
	}
	
	private String serverAddress = "";
	/**
	 * -1 marks a port that has not been set.
	 */
	private int port = -1;
	private String logDir = "";
	private String initDir = "";
	private String invoiceDir = "";
	private String invoiceBatchDir = "";
	private String publicKeyPath = "";
	private String apiKey = "";
	private String logDirectory = "";
	
	/**
	 * These two have no initializer and the constructor does not set them, so both read as 0 until
	 * their setters run.
	 */
	private long logFileMaxSize;
	private int logFileCount;
	private String certDirFile = "";
	private String certKeyFile = "";
	private String certPass;
	/**
	 * Unlike most string fields, certType, baseDir and configPath are not set by the constructor,
	 * so they stay null until their setters run.
	 */
	private String certType;
	private boolean enabled;
	private String dbDrivers = "";
	private String dbConnectString = "";
	private String dbUserName = "";
	private String dbSerialNo = "";
	private int closePort = -1;
	private boolean testMode = false;
	private String upgradeDir = "";
	private String baseDir;
	
	private String configPath;
		
	/**
	 * null means that side of the window was not given. setTimeWindow sets each bound on its own,
	 * so one can be set while the other stays null.
	 */
	private Integer startSeconds = null;
	private Integer endSeconds = null;
	
	public String getServerAddress() { return this.serverAddress; }
	public void setServerAddress(String value) { this.serverAddress = value; }
	public int getPort() { return this.port; }
	public void setPort(int port) { this.port = port; }
	public String getLogDir() { return this.logDir; }
	public void setLogDir(String logDir) { this.logDir = logDir; }
	public String getInitDir() { return this.initDir; }
	public void setInitDir(String initDir) { this.initDir = initDir; }
	public String getInvoiceDir() { return this.invoiceDir; }
	public void setInvoiceDir(String invoiceDir) { this.invoiceDir = invoiceDir; }
	public String getInvoiceBatchDir() { return this.invoiceBatchDir; }
	public void setInvoiceBatchDir(String invoiceBatchDir) { this.invoiceBatchDir = invoiceBatchDir; }
	public String getPublicKeyPath() { return this.publicKeyPath; }
	public void setPublicKeyPath(String value) { this.publicKeyPath = value; }
	public String getApiKey() { return this.apiKey; }
	public void setApiKey(String apiKey) { this.apiKey = apiKey; }
	public String getLogDirectory() { return logDirectory; }
	public long getLogFileMaxSize() { return logFileMaxSize; }
	public void setLogFileMaxSize(long logFileMaxSize) { this.logFileMaxSize = logFileMaxSize; }
	public int getLogFileCount() { return logFileCount; }
	public void setLogFileCount(int logFileCount) { this.logFileCount = logFileCount; }
	public String getCertDirFile() { return certDirFile; }
	public void setCertDirFile(String certDirFile) { this.certDirFile = certDirFile; }
	public String getUpgradeDir() { return upgradeDir; }
	public void setUpgradeDir(String upgradeDir) { this.upgradeDir = upgradeDir; }
	public String getConfigPath() { return configPath; }
	public void setConfigPath(String configPath) { this.configPath = configPath; }
	public String getBaseDir() { return baseDir; }
	public void setBaseDir(String baseDir) { this.baseDir = baseDir; }
	
	// przedzial czasu w postaci "HH[:mm]-HH[:mm]", granice zapisywane w sekundach od polnocy
	public void setTimeWindow(String window) {
		// Input that is unusable leaves both bounds as they were rather than clearing them.
		if (window == null || window.isEmpty() || !window.contains("-"))
			return;
		// split drops trailing empty strings, so "8-" yields one part and returns here, while
		// "-16" yields ["", "16"] and sets only the end.
		String[] parts = window.split("[-]");
		if (parts.length != 2)
			return;
		if (!parts[0].isEmpty()) {
			String[] hmVals = parts[0].trim().split("[:]");
			int h = 0;
			if (hmVals.length > 0) {
				// For "7:30" this is 7*3600 + 30*60 = 27000. A non-numeric part throws
				// NumberFormatException out of the method, and a start that was already stored
				// stays in place.
				h = Integer.parseInt(hmVals[0].trim()) * 3600;
				if (hmVals.length > 1)
					h += Integer.parseInt(hmVals[1].trim()) * 60;
				this.startSeconds = h;
			}
		}
		// For "16:30" the end is 57600 + 1800 = 59400. Neither bound is range-checked, so "22-6"
		// stores start 79200 and end 21600, and callers decide how to read that.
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

	public String getCertKeyFile() { return this.certKeyFile; }
	public void setCertKeyFile(String certKeyFile) { this.certKeyFile = certKeyFile; }
	public String getCertPass() { return this.certPass; }
	public void setCertPass(String certPass) { this.certPass = certPass; }
	public String getCertType() { return this.certType; }
	public void setCertType(String certType) { this.certType = certType; }
	public boolean isEnabled() { return this.enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public String getDbDrivers() { return this.dbDrivers; }
	public void setDbDrivers(String dbDrivers) { this.dbDrivers = dbDrivers; }
	public String getDbConnectString() { return this.dbConnectString; }
	public void setDbConnectString(String dbConnectString) { this.dbConnectString = dbConnectString; }
	public String getDbUserName() { return this.dbUserName; }
	public void setDbUserName(String dbUserName) { this.dbUserName = dbUserName; }
	public String getDbSerialNo() { return this.dbSerialNo; }
	public void setDbSerialNo(String dbSerialNo) { this.dbSerialNo = dbSerialNo; }
	/**
	 * Zero and negative values, including the -1 default, give 6666.
	 */
	public int getClosePort() {
		if (this.closePort <= 0)
			return 6666;
		return this.closePort;
	}
	public void setClosePort(int closePort) { this.closePort = closePort; }
	public boolean isTestMode() { return testMode; }
	/**
	 * Package-private, so only code in this package can switch test mode on.
	 */
	void setTestMode(boolean testMode) { this.testMode = testMode; }

	/**
	 * Repeats the field initializers, but also sets certPass to "" where its initializer leaves it
	 * null.
	 */
	public KsefSettings() {
		serverAddress = "";
		port = -1;
		logDir = "";
		initDir = "";
		invoiceDir = "";
		invoiceBatchDir = "";
		publicKeyPath = "";
		apiKey = "";
		logDirectory = "";
		certDirFile = "";
		certKeyFile = "";
		certPass = "";
		dbConnectString = "";
		dbDrivers = "";
		dbUserName = "";
		dbSerialNo = "";
		closePort = -1;
		testMode = false;
		upgradeDir = "";
	}

	/**
	 * Accepts only strings made entirely of ASCII digits. "", "-5" and " 12" all give -1, so -1
	 * cannot be told apart from invalid input. A digit string beyond int range, such as
	 * "3000000000", passes the regex, and then Integer.valueOf throws NumberFormatException.
	 */
	public static int parseIntOrMinusOne(String sValue) {
		if (sValue == null || !sValue.matches("[0-9]+"))
			return -1;
		return Integer.valueOf(sValue);
	}

	/**
	 * Same rule as parseIntOrMinusOne, widened to long. A digit string longer than the long range
	 * still throws NumberFormatException.
	 */
	public static long parseLongOrMinusOne(String sValue) {
		if (sValue == null || !sValue.matches("[0-9]+"))
			return -1;
		return Long.parseLong(sValue);
	}
	
	/**
	 * Scans the file line by line, and the first trimmed line that starts with "name:" wins. For
	 * example, "  port: 8080 " with propertyName "port" gives "8080". Because the key includes the
	 * colon, "portX:" does not match. A missing property, a missing file or a read error all give
	 * "", and both kinds of error only print a stack trace.
	 */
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
