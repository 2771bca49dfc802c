package unnamed;

import java.util.logging.Logger;

/** The pool on the local MariaDB (schema loaded) that the database tests share. */
public final class TestDb {

    public static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";

    private static ConnectionPool pool;

    private TestDb() {
    }

    public static synchronized ConnectionPool pool() {
        if (pool == null) {
            LocalPoolParams params = new LocalPoolParams();
            params.logger = new AppLogger(Logger.getLogger("test"));
            params.minConnections = 1;
            params.maxConnections = 4;
            params.maxIdleSeconds = 60;
            params.checkIntervalSeconds = 60;
            pool = LocalConnectionPoolFactory.create(params,
                    DbConnectionInfoFactory.create("org.mariadb.jdbc.Driver", "LOCAL", "root", URL));
        }
        return pool;
    }

    /** Writes a token row as the shop program keeps it: the ciphered token in the JSON text. */
    public static void writeToken(String key, String token, String nip, String extraJson) throws Exception {
        String json = "{\"KodPCMTokenKsef\":\"" + pl.com.galnolix.pcksef.server.KsefTokenManager.encryptToken(token) + "\",\"Nip\":\"" + nip + "\"" + extraJson + "}";
        execute("REPLACE INTO Konfig (Sekcja, Klucz, Wartosc, Tekst) VALUES ('KSeFKonfig', ?, '', ?)", key, json);
    }

    public static void execute(String sql, String... values) throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(URL, "root", "");
             java.sql.PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                st.setString(i + 1, values[i]);
            }
            st.executeUpdate();
        }
    }

    /** The first column of the first row of a query, or null when there is no row. */
    public static String first(String sql, String... values) throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(URL, "root", "");
             java.sql.PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                st.setString(i + 1, values[i]);
            }
            try (java.sql.ResultSet rows = st.executeQuery()) {
                return rows.next() ? rows.getString(1) : null;
            }
        }
    }
}
