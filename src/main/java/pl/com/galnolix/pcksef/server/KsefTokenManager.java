/*
 * Reads authentication tokens and shop identifiers through a DbHolder shared by every query
 * method, opening one DbResource per query and closing it in a finally block. Token entries live
 * in the KSeFKonfig section under keys made of a base name, a holder kind and an id, such as
 * Token_UZ_42 for user 42. loadKsefTokens looks up the user, shop and workstation tokens named by
 * a request, then the general token, and returns those found keyed by TokenScope. Query failures
 * are logged as warnings and become empty results instead of exceptions. Static helpers wrap
 * TokenCipher and return "" when encryption or decryption fails.
 */
package pl.com.galnolix.pcksef.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.server.KsefAuthenticator.TokenScope;
import pl.com.galnolix.pcksef.shared.client.request.EKsefAuthTokenType;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;
import pl.com.galnolix.pcksef.shared.ksef.model.context.EContextIdentifier;

import unnamed.AppLogger;
import unnamed.DbHolder;
import unnamed.DbPool;
import unnamed.DbException;
import unnamed.DbResource;
import unnamed.DbWriter;
import unnamed.JsonUtil;
import unnamed.QueryParams;
import unnamed.QueryResult;
import unnamed.ResultRow;
import unnamed.TokenCipher;

public class KsefTokenManager {
	
	/**
	 * Section name plus the two key bases that buildTokenKey and buildAuthTokenKey extend with a
	 * holder suffix.
	 */
	private static final String KsefKonfig = "KSeFKonfig";
	private static final String KeyKodKSeF = "Token";
	private static final String KeyAuthTokenKSeF = "AuthKSeFToken";
	// stala okreslajaca rodzaj wpisu 'Tekst' w tablicy KontrOpis (identyfikator wewnetrzny sklepu)
	private static final int KontrOpis_Znaczenie_IdentyfikatorWewnetrzny = 180;


	private AppLogger logger;
	/**
	 * May be null. closeDatabase tolerates that, while getDatabaseConnection throws.
	 */
	private DbHolder database = null;


	public KsefTokenManager(DbHolder database, AppLogger logger) {
		this.database = database;
		this.logger = logger;
	}
	

	public DbResource getDatabaseConnection() throws DbException {
		// A null holder throws NullPointerException with this message. The query methods catch it
		// and log it.
		Objects.requireNonNull(database, "[PcKsefDb.getDbRes] obiekt bazy danych nie moze byc null");
		return database.getResource();
	}
	
	
	public void closeDatabase() {
		if (database != null)
			database.close();
	}
	
	
	public AppLogger getLogger() {
		return logger;
	}

	
	private void logMessage(Level severity, String message) {
		if (logger == null)
			return;
		logger.log(severity, message, true);
	}

	
	/**
	 * Examples: kattNone gives "Token", kattUser with id 42 gives "Token_UZ_42", kattShop uses
	 * "_SKLEP_" and kattWorkstation uses "_ST_". Any other type gives "", and a null type throws
	 * NullPointerException from the enum switch.
	 */
	public static String buildTokenKey(RequestMessageAuthToken request) {
		StringBuilder key = new StringBuilder();
		switch (request.getType()) {
			case kattNone:
				key.append(KeyKodKSeF);
				break;
			case kattUser:
				key.append(KeyKodKSeF);
				key.append("_UZ_").append(request.getId());
				break;
			case kattShop:
				key.append(KeyKodKSeF);
				key.append("_SKLEP_").append(request.getId());
				break;
			case kattWorkstation:
				key.append(KeyKodKSeF);
				key.append("_ST_").append(request.getId());
				break;
			default:
				return "";
		}
		return key.toString();
	}
	
	
	/**
	 * Builds keys with the same suffix scheme as buildTokenKey, but on the AuthKSeFToken base. For
	 * example, kattShop with id 7 gives "AuthKSeFToken_SKLEP_7".
	 */
	public static String buildAuthTokenKey(RequestMessageAuthToken request) {
		StringBuilder key = new StringBuilder();
		switch (request.getType()) {
			case kattNone:
				key.append(KeyAuthTokenKSeF);
				break;
			case kattUser:
				key.append(KeyAuthTokenKSeF);
				key.append("_UZ_").append(request.getId());
				break;
			case kattShop:
				key.append(KeyAuthTokenKSeF);
				key.append("_SKLEP_").append(request.getId());
				break;
			case kattWorkstation:
				key.append(KeyAuthTokenKSeF);
				key.append("_ST_").append(request.getId());
				break;
			default:
				return "";
		}
		return key.toString();
	}
	
	
	/**
	 * Gives a Polish label for the holder kind, for use in messages. Types that are not listed
	 * give "".
	 */
	public static String describeTokenHolder(RequestMessageAuthToken request) {
		switch (request.getType()) {
			case kattNone:
				return "konfiguracja KSeF (ogólna)";
			case kattUser:
				return "użytkownik";
			case kattShop:
				return "sklep";
			case kattWorkstation:
				return "stanowisko";
			default:
				return "";
		}
	}
	
	
	/**
	 * A single request can name a user, a shop and a workstation at once through its separate id
	 * fields, so the map can hold up to four entries.
	 */
	public Map<TokenScope, String> loadKsefTokens(RequestMessageAuthToken request) {
		Map<TokenScope, String> tokens = new HashMap<>();
		
		String token = "";
		String sWysylTokenKSeF = "";
		
		logMessage(Level.INFO, "Sprawdzanie tokenow KSeF.");
		// pobranie tokenu dla uzytkownika; uzytkownik moze byc wskazany w parametrze userId
		// albo przez 'type' i 'id' - w takiej sytuacji userId jest puste
		String userId = "";
		// An explicit userId takes precedence. The generic id is used only when the request type
		// is kattUser.
		if (AuthData.hasText(request.getUserId()))
			userId = request.getUserId();
		else {
			if (request.getType() != null && request.getType() == EKsefAuthTokenType.kattUser)
				userId = request.getId();
		}
		if (AuthData.hasText(userId)) {
			// pobranie tokenu z bazy danych
			sWysylTokenKSeF = queryConfigValueWithFlag(KsefKonfig, buildTokenKey(
					new RequestMessageAuthToken(EKsefAuthTokenType.kattUser, userId)), true);
			if (sWysylTokenKSeF != null && !sWysylTokenKSeF.isEmpty()) {
				// The map gets an entry whenever the stored value is non-empty, whatever
				// AuthData.readValue extracts from it.
				token = AuthData.readValue(sWysylTokenKSeF, "KodPCMTokenKsef");
				tokens.put(TokenScope.typcrtkUzytkownik, token);
				logMessage(Level.INFO, "Wczytanie tokenu KSeF dla uzytkownika, id: " + userId);
			}
		}

		String shopId = "";
		// Same precedence as for the user: an explicit shopId first, then id when the type is
		// kattShop.
		if (AuthData.hasText(request.getShopId()))
			shopId = request.getShopId();
		else {
			if (request.getType() != null && request.getType() == EKsefAuthTokenType.kattShop)
				shopId = request.getId();
		}
		if (AuthData.hasText(shopId)) {
			// pobranie tokenu z bazy danych
			String wysylTokenKSeF = queryConfigValueWithFlag(KsefKonfig, buildTokenKey(
					new RequestMessageAuthToken(EKsefAuthTokenType.kattShop, shopId)), true);
			if (wysylTokenKSeF != null && !wysylTokenKSeF.isEmpty()) {
				token = AuthData.readValue(wysylTokenKSeF, "KodPCMTokenKsef");
				tokens.put(TokenScope.typcrtkKontr, token);
				logMessage(Level.INFO, "Wczytanie tokenu KSeF dla sklepu, id: " + shopId);
			}
		}
		
		String workstationId = "";
		// Same precedence again: an explicit workstationId first, then id when the type is
		// kattWorkstation.
		if (AuthData.hasText(request.getWorkstationId()))
			workstationId = request.getWorkstationId();
		else {
			if (request.getType() != null && request.getType() == EKsefAuthTokenType.kattWorkstation)
				workstationId = request.getId();
		}
		if (AuthData.hasText(workstationId)) {
			// pobranie tokenu z bazy danych
			String wysylTokenKSeF = queryConfigValueWithFlag(KsefKonfig, buildTokenKey(
					new RequestMessageAuthToken(EKsefAuthTokenType.kattWorkstation, workstationId)), true);
			if (wysylTokenKSeF != null && !wysylTokenKSeF.isEmpty()) {
				token = AuthData.readValue(wysylTokenKSeF, "KodPCMTokenKsef");
				tokens.put(TokenScope.typcrtkStanowisko, token);
				logMessage(Level.INFO, "Wczytanie tokenu KSeF dla stanowiska, id: " + workstationId);
			}
		}
		
		// token ogolny
		String wysylTokenKSeF = queryConfigValueWithFlag(KsefKonfig, buildTokenKey(
				new RequestMessageAuthToken(EKsefAuthTokenType.kattNone, "")), true);
		if (wysylTokenKSeF != null && !wysylTokenKSeF.isEmpty()) {
			token = AuthData.readValue(wysylTokenKSeF, "KodPCMTokenKsef");
			tokens.put(TokenScope.typcrtkGlobalny, token);

			logMessage(Level.INFO, "Wczytanie tokenu KSeF ogolnego.");
		}

		// Empty when nothing was found or when every query failed, because failures only log.
		return tokens;
	}
	

	// wartosc parametru o identyfikatorze idKlucza
	public String queryConfigValue(String sectionId, String idKlucza) {
		// Opens a connection for this one read and always closes it. Any exception, including the
		// NullPointerException for a null holder, is logged and yields "".
		String sValue = "";
		DbResource dbr = null;
		try {
			dbr = getDatabaseConnection();
			if (dbr != null)
				sValue = DbWriter.readValue(dbr, sectionId, idKlucza, 0, true);
		} catch (Exception e) {
			sValue = "";
			String msg = JsonUtil.formatException(e);
			logMessage(Level.WARNING, msg);
		} finally {
			if (dbr != null)
				dbr.close();
		}
		return sValue;
	}


	// wartosc parametru o identyfikatorze idKlucza
	public String queryConfigValueWithFlag(String sectionId, String idKlucza, boolean sczytywanieZTeksuGr) {
		// Same flow as queryConfigValue, but passes the extra flag through to DbWriter.readValue.
		// loadKsefTokens always passes true.
		String sValue = "";
		DbResource dbr = null;
		try {
			dbr = getDatabaseConnection();
			if (dbr != null)
				sValue = DbWriter.readValue(dbr, sectionId, idKlucza, 0, true, sczytywanieZTeksuGr);
		} catch (Exception e) {
			sValue = "";
			String msg = JsonUtil.formatException(e);
			logMessage(Level.WARNING, msg);
		} finally {
			if (dbr != null)
				dbr.close();
		}
		return sValue;
	}


	// wartosc parametru o identyfikatorze idKlucza
	public String queryConfigText(String sectionId, String idKlucza) {
		// Same open, read and close flow, but reads through DbWriter.readText and returns its
		// asText form.
		String sValue = "";
		DbResource dbr = null;
		try {
			dbr = getDatabaseConnection();
			if (dbr != null)
				sValue = DbWriter.readText(dbr, sectionId, idKlucza, true).asText();
		} catch (Exception e) {
			sValue = "";
			String msg = JsonUtil.formatException(e);
			logMessage(Level.WARNING, msg);
		} finally {
			if (dbr != null)
				dbr.close();
		}
		return sValue;
	}


	// NIP i identyfikator wewnetrzny sklepu (kontrahenta)
	public Map<EContextIdentifier,String> loadShopIdentifiers(int Sklep_kontrId) {
		// The map holds ciNip and ciInternalId when the shop row exists. It is empty when there is
		// no row, no connection, or a failure before the first row.
		Map<EContextIdentifier,String> identifiers = new HashMap<>();
		String nipSklepu = "";
		String sIdWew = "";
		
		DbResource dbr = null;
		try {
			dbr = getDatabaseConnection();
			if (dbr == null)
				return identifiers;
			
			String sql = null;
			// Database types other than MySQL and PostgreSQL get TOP 1 syntax, and those two get
			// LIMIT 1. Both forms fetch at most one row.
			if (dbr.getDbType() != DbPool.DatabaseType.MYSQL && dbr.getDbType() != DbPool.DatabaseType.POSTGRESQL) {
				sql = "select top 1 K.NIP," +
						" (select top 1 KO.Tekst from KontrOpis KO where KO.KontrId = K.KontrId and KO.Znaczenie = :dZnaczenie) as IdWew\r\n" +
						" from Kontrahent K where K.KontrId = :dSklepId";
			} else {
				sql = "select K.NIP," +
						" (select KO.Tekst from KontrOpis KO where KO.KontrId = K.KontrId and KO.Znaczenie = :dZnaczenie limit 1) as IdWew\r\n" +
						" from Kontrahent K where K.KontrId = :dSklepId limit 1";
			}

			// The parameter names must match the :dZnaczenie and :dSklepId placeholders in both
			// SQL variants.
			ArrayList params = QueryParams.create();
			params.add(QueryParams.of("dZnaczenie", KontrOpis_Znaczenie_IdentyfikatorWewnetrzny));
			params.add(QueryParams.of("dSklepId", Sklep_kontrId));
			try (QueryResult qrRes = dbr.query(sql, params, null, false)) {
				while (qrRes.next()) {
					ResultRow row = qrRes.getRow();
					nipSklepu = row.getString("NIP");
					sIdWew = row.getString("IdWew");
					identifiers.put(EContextIdentifier.ciNip, nipSklepu);
					identifiers.put(EContextIdentifier.ciInternalId, sIdWew);
				}
			} catch (Exception e) {
				// Rethrows so the outer catch logs the failure. Entries put before the failure
				// stay in the returned map.
				throw e;
			}
			return identifiers;
		} catch (Exception e) {
			logMessage(Level.WARNING, "Blad wczytania danych identyfikujacych sklepu. " + JsonUtil.formatException(e));
			return identifiers;
		} finally {
			if (dbr != null)
				dbr.close();
		}
	}

	
	/**
	 * Builds a fresh TokenCipher with a fixed key on each call. Any exception yields "", so
	 * callers cannot tell a failure from an empty result.
	 */
	public static String encryptToken(String tokenOpenText) {
		String tokenCipher = "";
		try {
			TokenCipher tc = new TokenCipher();
			tc.setKey("Token");
			tokenCipher = tc.encrypt(tokenOpenText);
		} catch (Exception e) {
			tokenCipher = "";
		}
		return tokenCipher;
	}

	
	/**
	 * Uses the same fixed key as encryptToken. Any failure yields "".
	 */
	public static String decryptToken(String tokenCipher) {
		String tokenOpenText = "";
		try {
			TokenCipher tc = new TokenCipher();
			tc.setKey("Token");
			tokenOpenText = tc.decrypt(tokenCipher);
		} catch (Exception e) {
			tokenOpenText = "";
		}
		return tokenOpenText;
	}
	
}
