/*
 * Tests the database layer against the TestDb database: pool metadata lookups, loading shop and
 * global KSeF tokens, writing the version and thread time, choosing a database by pool name, and a
 * failed commit surfacing as DbException. Each acquired connection is released in a finally block,
 * so a failed assertion does not leak it from the pool.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcksef.server.KsefAuthenticator.TokenScope;
import pl.com.galnolix.pcksef.server.KsefTokenManager;
import pl.com.galnolix.pcksef.shared.appinfo.AppInfo;
import pl.com.galnolix.pcksef.shared.client.request.EKsefAuthTokenType;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;

class DbLayerTest {

    @Test
    void poolKnowsItsDatabaseAndItsObjects() {
        // An empty pool name selects the default database, as poolNameSelectsTheDatabase also
        // shows.
        PooledConnection con = TestDb.pool().acquire("");
        try {
            assertEquals(DbPool.DatabaseType.MYSQL, con.pool.getDbType());
            assertTrue(con.pool.tableExists("Konfig"));
            assertFalse(con.pool.tableExists("NoSuchTable"));
            // The function check covers stored functions, not only tables, against a name that
            // exists and one that does not.
            assertTrue(con.pool.functionExists("SetNumberOnly"));
            assertFalse(con.pool.functionExists("NoSuchFunction"));
        } finally {
            con.release();
        }
    }

    @Test
    void tokenStoredForAShopIsReadBackWithTheGlobalOne() throws Exception {
        // Both tokens are stored for the same NIP. The shop's token is keyed by its type and id 7,
        // the global one by kattNone and an empty id.
        TestDb.writeToken(KsefTokenManager.buildTokenKey(new RequestMessageAuthToken(EKsefAuthTokenType.kattShop, "7")), "SHOP-TOKEN", "1234567890", "");
        TestDb.writeToken(KsefTokenManager.buildTokenKey(new RequestMessageAuthToken(EKsefAuthTokenType.kattNone, "")), "TOKEN-STUB-0001", "1234567890", "");
        KsefTokenManager manager = new KsefTokenManager(TestDb.pool().openConnection(""), new AppLogger(Logger.getLogger("test")));
        // Loading for shop 7 returns the shop's row under typcrtkKontr and the global row under
        // typcrtkGlobalny, each still encrypted. With no user row stored, typcrtkUzytkownik is
        // absent.
        Map<TokenScope, String> tokens = manager.loadKsefTokens(new RequestMessageAuthToken(EKsefAuthTokenType.kattShop, "7"));
        assertEquals("SHOP-TOKEN", KsefTokenManager.decryptToken(tokens.get(TokenScope.typcrtkKontr)));
        assertEquals("TOKEN-STUB-0001", KsefTokenManager.decryptToken(tokens.get(TokenScope.typcrtkGlobalny)));
        assertFalse(tokens.containsKey(TokenScope.typcrtkUzytkownik));
    }

    @Test
    void versionAndThreadTimeAreWritten() throws Exception {
        // Writes the AppInfo version under section Sesja and the worker thread's last time under
        // Ksef_KonfAPI. Both are then read back.
        InvoiceImportService.saveVersionInfo(TestDb.pool(), "", new VersionInfo());
        InvoiceImportService.updateThreadTime(TestDb.pool(), "");
        PooledConnection con = TestDb.pool().acquire("");
        try {
            assertEquals(AppInfo.getVersion(), DbWriter.readValue(con.connection(), "Sesja", "PcKsef_ServerVersion", 0, false));
            assertFalse(DbWriter.readValue(con.connection(), "Ksef_KonfAPI", "WatekZlecenWsadowychOstCzas", 0, false).isEmpty());
        } finally {
            con.release();
        }
    }

    @Test
    void poolNameSelectsTheDatabase() throws Exception {
        // The second database copies the structure of test.Konfig. REPLACE keeps the setup
        // repeatable across runs.
        TestDb.execute("CREATE DATABASE IF NOT EXISTS pcksef_second");
        TestDb.execute("CREATE TABLE IF NOT EXISTS pcksef_second.Konfig LIKE test.Konfig");
        TestDb.execute("REPLACE INTO pcksef_second.Konfig (Sekcja, Klucz, Wartosc) VALUES ('Sesja', 'TylkoDrugaBaza', 'tak')");
        PooledConnection second = TestDb.pool().acquire("pcksef_second");
        PooledConnection first = TestDb.pool().acquire("");
        try {
            assertEquals("tak", DbWriter.readValue(second.connection(), "Sesja", "TylkoDrugaBaza", 0, false));
            // The key exists only in the second database, so the default one yields an empty
            // string, not null.
            assertEquals("", DbWriter.readValue(first.connection(), "Sesja", "TylkoDrugaBaza", 0, false));
        } finally {
            second.release();
            first.release();
        }
    }

    @Test
    void failedCommitIsThrown() throws Exception {
        java.sql.Connection connection = java.sql.DriverManager.getConnection(TestDb.URL, "root", "");
        // Wraps a plain JDBC connection in a pool. Closing the connection after the transaction
        // starts makes the commit fail, and the pool must report that as DbException.
        SqlConnectionPool pool = new SqlConnectionPool(connection, 2, "test", 0, null);
        pool.startTransaction();
        connection.close();
        assertThrows(DbException.class, pool::commitTransaction);
    }
}
