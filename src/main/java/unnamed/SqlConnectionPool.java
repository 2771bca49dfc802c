/*
 * Wraps one JDBC connection and lets callers hold a fixed number of slots on it, refusing a
 * request when every slot is taken. The constructor works out the database kind from the driver's
 * product name, reads the server-side session id and adds that id to the description used in log
 * messages. Callers acquire a resource, run queries through it and release it, which frees its
 * slot for reuse. The transaction methods switch autocommit and isolation on the single shared
 * connection. The schema helpers pick SQL for each dialect by database type, swallow most errors
 * and return default answers.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.logging.Level;

class SqlConnectionPool implements DbPool {
    /**
     * Set to true by reportExhaustion so the dump of occupied slots is logged only the first time
     * the pool runs dry. No code in this class sets it back to false.
     */
    private boolean poolExhaustedReported = false;
    private String logPrefix = "";
    private Connection connection = null;
    /**
     * A null slot is free and a non-null slot holds an entry that has been handed out. The length
     * is fixed by the constructor's size argument.
     */
    private ResourceEntry[] resources = null;
    private DatabaseType dbType;
    private SqlServerVersion dbVersion;
    /**
     * Together with retryDelayMs this bounds startTransaction. The attempt whose number equals
     * this value throws instead of returning false.
     */
    private int maxStartAttempts = 5;
    private int retryDelayMs = 20;
    /**
     * Set to 1 once a transaction has started and to 0 after commit or rollback. Only the
     * PostgreSQL branch of tryStartTransaction reads it, to avoid opening a second transaction.
     */
    private int transactionState = 0;
    private String description = "";
    private AppLogger logger = null;
    private int resourceLimit = 8;
    private int defaultIsolation = Connection.TRANSACTION_READ_COMMITTED;
    /**
     * Lowest number of free slots seen after an acquire. It stays -1 until the first
     * acquireResource call.
     */
    private int minFreeResources = -1;
    /**
     * Stays null for Sybase, when the query returns no row, or when the returned value is null.
     */
    private Integer sqlProcessId = null;

    SqlConnectionPool(Connection conn, int size, String description, int resourceLimit, AppLogger logger) throws SQLException {
        this.logger = logger;
        connection = conn;
        resources = new ResourceEntry[size];

        // Every slot starts free.
        for(int index = 0; index < size; ++index) {
            resources[index] = null;
        }

        // The product name is matched by prefix, ignoring case, so "Microsoft SQL Server" maps to
        // MS_SQL_SERVER. MariaDB shares the MYSQL type, and any name that is not recognised falls
        // through to SYBASE.
        String productName = this.connection.getMetaData().getDatabaseProductName();
        if(productName.toLowerCase().startsWith("PostgreSQL".toLowerCase())) {
            this.dbType = DatabaseType.POSTGRESQL;
        } else if(productName.toLowerCase().startsWith("Microsoft".toLowerCase())) {
            this.dbType = DatabaseType.MS_SQL_SERVER;
        } else if(productName.toLowerCase().startsWith("MySql".toLowerCase())) {
            this.dbType = DatabaseType.MYSQL;
        } else if(productName.toLowerCase().startsWith("MariaDB".toLowerCase())) {
            this.dbType = DatabaseType.MYSQL;
        } else {
            this.dbType = DatabaseType.SYBASE;
        }

        // Only major versions 8, 9 and 10 are mapped. Any other version, or a driver that throws
        // UnsupportedOperationException, leaves UNKNOW_VERSION.
        this.dbVersion = SqlServerVersion.UNKNOW_VERSION;
        if(this.dbType == DatabaseType.MS_SQL_SERVER) {
            try {
                switch(this.connection.getMetaData().getDatabaseMajorVersion()) {
                    case 8:
                        this.dbVersion = SqlServerVersion.MS_2000;
                        break;
                    case 9:
                        this.dbVersion = SqlServerVersion.MS_2005;
                        break;
                    case 10:
                        this.dbVersion = SqlServerVersion.MS_2010;
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }

        // No query is set for SYBASE, so the empty string skips the id lookup below.
        String processIdQuery = "";
        switch(this.dbType) {
            case MS_SQL_SERVER:
                processIdQuery = "SELECT @@SPID";
                break;
            case MYSQL:
                processIdQuery = "SELECT CONNECTION_ID() As Id";
                break;
            case POSTGRESQL:
                processIdQuery = "SELECT pg_backend_pid() As Id";
        }

        if(!processIdQuery.isEmpty()) {
            Statement statement = null;
            ResultSet resultSet = null;

            try {
                // Any failure here, including a value that does not parse as an integer, is
                // wrapped in an SQLException and aborts construction.
                statement = this.createStatement();
                resultSet = statement.executeQuery(processIdQuery);
                if(resultSet != null && resultSet.next()) {
                    Object value = resultSet.getObject(1);
                    if(value != null) {
                        // Parsing the value's text works whatever numeric class the driver
                        // returns. For example, a Long 57 becomes "57" and then 57.
                        this.sqlProcessId = Integer.parseInt(value.toString());
                    }
                }
            } catch (Throwable e) {
                throw new SQLException("Blad odczytu Sql Process Id: " + e.getMessage(), e);
            } finally {
                if(resultSet != null) {
                    resultSet.close();
                }
                if(statement != null) {
                    statement.close();
                }

            }
        }

        // The id goes inside a trailing bracket when there is one, so "[db1]" becomes "[db1
        // SqlProcessId=57]" and "db1" becomes "db1 SqlProcessId=57".
        if(this.sqlProcessId != null) {
            if(description.endsWith("]")) {
                description = description.substring(0, description.length() - 1) + " SqlProcessId=" + this.sqlProcessId.toString() + "]";
            } else {
                description = description + " SqlProcessId=" + this.sqlProcessId.toString();
            }

            if(logger != null) {
                logger.log(Level.INFO, "TSqlDatabase " + this.dbType.toString() + " connection SqlProcessId=" + this.sqlProcessId);
            }
        }

        this.description = description;
        this.resourceLimit = resourceLimit;
    }

    /**
     * Fills the first free slot with a new ResourceEntry that records the caller's stack trace for
     * later exhaustion reports, then updates the low-water mark of free slots. It throws
     * DbException when the connection is closed or when no slot is free, and in the second case
     * the occupied slots are logged first.
     */
    @Override
    public synchronized DbResource acquireResource() throws DbException {
        if(connection == null) {
            if(logger != null) {
                logger.log(Level.FINE, this.getLogPrefix() + description + " DbResources pool error, connection not initialized ");
            }

            throw new DbException(this.getLogPrefix() + description + " DbResources pool error, connection not initialized ");
        } else {
            // Searching for null by identity finds the lowest free slot.
            int freeIndex = this.indexOf(null);
            if(freeIndex == -1) {
                reportExhaustion();
                throw new DbException(this.getLogPrefix() + description + " DbResources pool empty ");
            } else {
                resources[freeIndex] = new ResourceEntry(this, description, Thread.currentThread().getStackTrace());
                int freeCount = countFreeResources();
                // The first acquire only records the count. A later record is logged only when it
                // is also at most half the pool. Example with size 8 and free counts 7, 6, 5, 4: 7
                // is stored silently, 6 and 5 are stored silently because they are above 4, and 4
                // is logged.
                if(this.minFreeResources == -1 || freeCount < this.minFreeResources) {
                    if(logger != null && freeCount < this.minFreeResources && freeCount <= resources.length / 2) {
                        logger.log(Level.FINE, this.getLogPrefix() + description + " New minimal DbResources count reached: " + freeCount);
                    }

                    this.minFreeResources = freeCount;
                }

                return resources[freeIndex];
            }
        }
    }

    /**
     * Logs the creation time and creation stack of occupied slots, scanning from the highest index
     * down. The condition reportedCount <= 50 lets up to 51 slots be reported, and the flag check
     * at the top limits this to one report per pool.
     */
    private void reportExhaustion() {
        int reportedCount = 0;
        if(this.poolExhaustedReported) {
            return;
        }

        if(logger != null) {
            logger.log(Level.FINE, this.getLogPrefix() + description + " DbResources pool is empty ");
        }

        for(int index = resources.length - 1; index >= 0 && reportedCount <= 50; --index) {
            if(resources[index] != null) {
                if(logger != null) {
                    String createdAt = DateUtil.of(resources[index].getCreatedAt()).format("dd.MM.yyyy HH:mm:ss:SSS");
                    String message = String.format("Resource: %3d    Czas utworzenia: %s", index, createdAt);

                    for(int frame = 0; frame < resources[index].getCreationStackTrace().length; ++frame) {
                        message = message + "\n" + "       class=" + resources[index].getCreationStackTrace()[frame].getClassName() + ", method=" + resources[index].getCreationStackTrace()[frame].getMethodName() + ", line=" + resources[index].getCreationStackTrace()[frame].getLineNumber();
                    }

                    logger.log(Level.SEVERE, this.getLogPrefix() + message);
                }

                ++reportedCount;
            }
        }

        this.poolExhaustedReported = true;
    }

    @Override
    public synchronized void closeConnection() {
        try {
            if(connection != null && !connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            if(connection != null) {
                connection.close();
            }
        } catch (Throwable e) {
            if(logger != null) {
                logger.logException(Level.SEVERE, this.getLogPrefix() + "Błąd podczas zamykania połaczenia bazodanowego", e);
            }
        }

        connection = null;
    }

    public DatabaseType getDbType() {
        return this.dbType;
    }

    String getLastInsertIdQuery() {
        switch(this.getDbType()) {
            case MS_SQL_SERVER:
                return "Select @@IDENTITY as LastId";
            case MYSQL:
                return "Select LAST_INSERT_ID() as LastId";
            case POSTGRESQL:
                return "Select lastval() as LastId";
            case SYBASE:
                return "Select @@IDENTITY as LastId";
            default:
                return "Select @@IDENTITY as LastId";
        }
    }

    /**
     * Returns an empty string when no session id was read in the constructor.
     */
    public String getSqlProcessId() {
        return this.sqlProcessId == null?"":this.sqlProcessId.toString();
    }

    /**
     * Compares by reference, not by equals, so only the exact entry that was handed out matches.
     * Passing null returns the first free slot, and -1 means there is no match.
     */
    private int indexOf(DbResource resource) {
        for(int index = 0; index < resources.length; ++index) {
            if(resources[index] == resource) {
                return index;
            }
        }

        return -1;
    }

    private int countFreeResources() {
        int freeCount = 0;

        for(int index = 0; index < resources.length; ++index) {
            if(resources[index] == null) {
                ++freeCount;
            }
        }

        return freeCount;
    }

    void logError(String message) {
        if(logger != null) {
            logger.log(Level.SEVERE, this.getLogPrefix() + description + message);
        }

    }

    /**
     * This method is not synchronized; each attempt locks the pool separately. It loops until
     * tryStartTransaction returns true or throws. Because the fifth attempt throws on failure,
     * there are at most five tries with four 20 ms sleeps between them. An interrupt during a
     * sleep is ignored and the retries go on.
     */
    void startTransaction() throws DbException {
        int attempt = 0;

        do {
            ++attempt;
            if(this.tryStartTransaction(attempt, this.defaultIsolation)) {
                return;
            }

            try {
                Thread.sleep(this.retryDelayMs);
            } catch (InterruptedException e) {
            }
        } while(true);
    }

    /**
     * Sets the requested isolation before turning autocommit off, and marks transactionState as
     * open. An SQLException returns false so the caller can retry, unless this is the last
     * attempt, in which case it throws. A DbException from applyIsolation is not caught here, so
     * it escapes at once with no retry.
     */
    synchronized boolean tryStartTransaction(int attempt, int isolation) throws DbException {
        if(connection == null) {
            throw new DbException("Connection is already closed");
        } else {
            try {
                if(this.dbType == DatabaseType.POSTGRESQL) {
                    // On PostgreSQL, a second start while a transaction is open is logged and
                    // reported as success, leaving the current transaction running.
                    if(this.transactionState != 0) {
                        if(logger != null) {
                            logger.log(Level.SEVERE, this.getLogPrefix() + " Proba otwarcia ponownie transakcji [locTransakcji]=" + this.transactionState + " czas=" + DateUtil.now().format("yyyy-MM-dd HH:mm:ss-SS"));
                        }

                        return true;
                    }

                    this.applyIsolation(isolation);
                    connection.setAutoCommit(false);
                } else {
                    this.applyIsolation(isolation);
                    connection.setAutoCommit(false);
                }

                this.transactionState = 1;
                return true;
            } catch (SQLException e) {
                if(logger != null) {
                    logger.log(Level.SEVERE, this.getLogPrefix() + description + "Start licznik = " + attempt + "[locTransakcji]=" + this.transactionState + " czas=" + DateUtil.now().format("yyyy-MM-dd HH:mm:ss-SS"));
                }

                if(attempt == this.maxStartAttempts) {
                    throw new DbException("[TSqlDatabase:startTransaction]" + description + "Nie można rozpocząć transakcji bazodanowej[" + this.transactionState + "]", e);
                }

                return false;
            }
        }
    }

    /**
     * Changes the isolation level only when it differs from the current one. Any error is wrapped
     * in DbException.
     */
    private void applyIsolation(int isolation) throws DbException {
        if(connection == null) {
            throw new DbException("Obiekt połączenia jest już zamknięty");
        } else {
            try {
                if(connection.getTransactionIsolation() != isolation) {
                    connection.setTransactionIsolation(isolation);
                }

            } catch (Throwable e) {
                throw new DbException(e.getMessage(), e);
            }
        }
    }

    /**
     * After the rollback, restores the default READ_COMMITTED isolation and autocommit so the next
     * statement runs outside a transaction. Errors are printed and not rethrown, and the finally
     * block resets transactionState even when the connection is already closed.
     */
    synchronized void rollbackTransaction() {
        try {
            if(connection == null) {
                throw new DbException("Obiekt połączenia jest już zamknięty");
            }

            connection.rollback();
            if(this.dbType == DatabaseType.POSTGRESQL) {
                this.applyIsolation(this.defaultIsolation);
                connection.setAutoCommit(true);
            } else {
                this.applyIsolation(this.defaultIsolation);
                connection.setAutoCommit(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.transactionState = 0;
        }

    }

    /**
     * Works like rollbackTransaction but commits. A failed commit is thrown as DbException, so
     * callers can roll back.
     */
    synchronized void commitTransaction() {
        try {
            if(connection == null) {
                throw new DbException("Obiekt połączenia jest już zamknięty");
            }

            connection.commit();
            if(this.dbType == DatabaseType.POSTGRESQL) {
                this.applyIsolation(this.defaultIsolation);
                connection.setAutoCommit(true);
            } else {
                this.applyIsolation(this.defaultIsolation);
                connection.setAutoCommit(true);
            }
        } catch (Exception e) {
            throw new DbException("Blad zatwierdzenia transakcji: " + e.getMessage(), e);
        } finally {
            this.transactionState = 0;
        }

    }

    /**
     * Clearing the slot makes it available to the next acquireResource. A resource that is not in
     * the pool, or was already released, is ignored.
     */
    synchronized void releaseResource(DbResource resource) {
        int index = this.indexOf(resource);
        if(index != -1) {
            resources[index] = null;
        }

    }

    /**
     * Relies on the connection's autocommit flag, not on transactionState. A closed connection or
     * an SQLException both give false.
     */
    synchronized boolean isInTransaction() {
        try {
            return connection != null && !connection.getAutoCommit();
        } catch (SQLException e) {
            return false;
        }
    }

    synchronized PreparedStatement prepareStatement(String sql) throws DbException {
        if(connection == null) {
            throw new DbException("Obiekt połączenia jest już zamknięty");
        } else {
            try {
                return connection.prepareStatement(sql);
            } catch (Throwable e) {
                throw new DbException(e.getMessage(), e);
            }
        }
    }

    synchronized PreparedStatement prepareStatementWithKeys(String sql) throws DbException {
        if(connection == null) {
            throw new DbException("Obiekt połączenia jest już zamknięty");
        } else {
            try {
                return connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            } catch (Throwable e) {
                throw new DbException(e.getMessage(), e);
            }
        }
    }

    synchronized Statement createStatement() throws DbException {
        if(connection == null) {
            throw new DbException("Obiekt połączenia jest już zamknięty");
        } else {
            try {
                return connection.createStatement();
            } catch (Throwable e) {
                throw new DbException(e.getMessage(), e);
            }
        }
    }

    private String getLogPrefix() {
        return this.logPrefix;
    }

    /**
     * Holds one pool slot while it runs and releases it in the finally block. MySQL uses a
     * schema-scoped information_schema query, SQL Server queries Information_Schema by table name
     * only, and Sybase and PostgreSQL read the column names from metadata. Names are lower-cased.
     * Any error, including a full pool, returns the names collected so far, which may be an empty
     * set.
     */
    HashSet<String> getTableColumns(String fTableName) {
        HashSet<String> fNames = new HashSet<>();
        DbResource resource = null;

        try {
            resource = this.acquireResource();
            if(resource.getDbType() != DatabaseType.SYBASE && resource.getDbType() != DatabaseType.POSTGRESQL) {
                if(resource.getDbType() == DatabaseType.MYSQL) {
                    fNames = getMySqlColumnNames(resource, fTableName);
                } else {
                    QueryResult fRs = resource.executeQuery("SELECT column_name FROM Information_Schema.Columns WHERE table_name= :dTableName", QueryParams.of("dTableName", fTableName), null, false);

                    try {
                        while(fRs.next()) {
                            fNames.add(fRs.getRow().getString("column_name").toLowerCase());
                        }
                    } catch (DataAccessException e) {
                        e.printStackTrace();
                    }

                    fRs.close();
                }
            } else {
                fNames = getColumnNamesFromMetaData(fTableName);
            }
        } catch (Throwable e) {
        } finally {
            if(resource != null) {
                resource.release();
            }

        }

        return fNames;
    }

    /**
     * Filtering on DATABASE() keeps columns of same-named tables in other schemas out of the
     * result.
     */
    private static HashSet<String> getMySqlColumnNames(DbResource resource, String fTableName) throws DbException {
        HashSet<String> fNames = new HashSet<>();
        QueryResult fRs = resource.executeQuery("SELECT column_name FROM Information_Schema.Columns WHERE table_schema=DATABASE() and table_name=:dTableName", QueryParams.of("dTableName", fTableName), null, false);

        try {
            while(fRs.next()) {
                fNames.add(fRs.getRow().getString("column_name").toLowerCase());
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
        }

        fRs.close();
        return fNames;
    }

    /**
     * The condition 1=2 returns no rows, but the result set metadata still describes every column.
     * Column indexes in the metadata start at 1, hence index + 1. Closing the statement in finally
     * also closes its result set, as JDBC specifies.
     */
    private HashSet<String> getColumnNamesFromMetaData(String fTableName) throws DbException {
        HashSet<String> result = new HashSet<>();
        PreparedStatement fPs = null;
        String fSql = "SELECT * FROM " + fTableName + " WHERE 1=2";

        try {
            fPs = connection.prepareStatement(fSql);
            ResultSet fRs = fPs.executeQuery();
            ResultSetMetaData fMeta = fRs.getMetaData();

            for(int index = 0; index < fMeta.getColumnCount(); ++index) {
                result.add(fMeta.getColumnLabel(index + 1).toLowerCase());
            }
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            try {
                if(fPs != null) {
                    fPs.close();
                }
            } catch (Throwable e) {
            }

        }

        return result;
    }

    // Doubles single quotes so a name can be placed inside a quoted SQL literal
    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Looks only in the public schema and lower-cases the name, since PostgreSQL stores unquoted
     * identifiers in lower case. Any error gives false. The releaseResource flag lets a caller
     * that owns the resource keep it; tableExists passes false and releases the resource itself.
     */
    private boolean postgresTableExists(String fTableName, DbResource resource, boolean releaseResource) {
        boolean fExists = false;

        try {
            QueryResult fRs = resource.executeQuery("select * from pg_tables where schemaname='public' and tablename='" + quoteLiteral(fTableName.toLowerCase()) + "'", QueryParams.empty(), null, false);
            if(fRs.next()) {
                fExists = true;
            }

            fRs.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if(releaseResource) {
                resource.release();
            }

        }

        return fExists;
    }

    /**
     * SQL Server checks sys.objects for a user table, and PostgreSQL checks its catalog. Other
     * types probe the table with a one-row select, using LIMIT on MySQL and TOP otherwise, and
     * answer false only when that probe throws DbException.
     */
    public boolean tableExists(String fTableName) {
        boolean fExists = true;
        DbResource resource = null;

        try {
            resource = this.acquireResource();
            String sql = "SELECT top 1 * FROM " + fTableName;
            if(resource.getDbType() == DatabaseType.MS_SQL_SERVER) {
                sql = "select * from sys.objects where Type='U' AND object_id = OBJECT_ID('" + quoteLiteral(fTableName) + "')";

                try {
                    fExists = false;
                    QueryResult fRs = resource.executeQuery(sql, QueryParams.empty(), null, false);
                    if(fRs.next()) {
                        fExists = true;
                    }

                    fRs.close();
                } catch (Throwable e) {
                }

                // Returning here still runs the finally block, which releases the resource.
                return fExists;
            }

            if(resource.getDbType() == DatabaseType.POSTGRESQL) {
                return this.postgresTableExists(fTableName, resource, false);
            }

            if(resource.getDbType() == DatabaseType.MYSQL) {
                sql = "SELECT * FROM " + fTableName + " LIMIT 1";
            }

            try {
                QueryResult fRs = resource.executeQuery(sql, QueryParams.empty(), null, false);
                fRs.close();
            } catch (DbException e) {
                fExists = false;
            }
        } catch (Throwable e) {
        } finally {
            if(resource != null) {
                resource.release();
            }

        }

        return fExists;
    }

    /**
     * Each dialect looks in a different place. SQL Server checks for scalar functions (type FN) in
     * dbo, PostgreSQL checks pg_proc for any routine of that name, MySQL checks its function
     * status with the name lower-cased, and Sybase checks sysobjects entries of type P. Any error
     * leaves the answer false, and the acquired slot is always released in finally.
     */
    public boolean functionExists(String fFunctionName) {
        boolean fExists = false;
        DbResource resource = null;

        try {
            resource = this.acquireResource();
            if(resource.getDbType() == DatabaseType.MS_SQL_SERVER) {
                String sql = "if exists(select 1 from dbo.sysobjects where id = OBJECT_ID(N'[dbo].[" + quoteLiteral(fFunctionName) + "]') and [type] = N'FN')  select 1 as IsFunction else select 0 as IsFunction";

                try {
                    QueryResult fRs = resource.executeQuery(sql, QueryParams.empty(), null, false);
                    if(fRs.next()) {
                        ResultRow row = fRs.getRow();
                        if(row.hasField("IsFunction")) {
                            try {
                                // Converting through NumberUtils accepts whatever numeric class
                                // the driver returns. Only the value 1 counts as a match.
                                if(NumberUtils.toNumber(row.getValue("IsFunction")).intValue() == 1) {
                                    fExists = true;
                                }
                            } catch (DataAccessException conversionError) {
                            }
                        }
                    }

                    fRs.close();
                } catch (Throwable queryError) {
                }
            } else {
                QueryResult fRs;
                if(resource.getDbType() == DatabaseType.POSTGRESQL) {
                    String sql = "select * from pg_proc where proname='" + quoteLiteral(fFunctionName) + "'";

                    try {
                        fRs = resource.executeQuery(sql, QueryParams.empty(), null, false);
                        if(fRs.next()) {
                            fExists = true;
                        }

                        fRs.close();
                    } catch (Throwable queryError) {
                    }
                } else if(resource.getDbType() == DatabaseType.MYSQL) {
                    // MySQL also treats backslashes as escapes inside literals
                    String sql = "show function status where name='" + quoteLiteral(fFunctionName.toLowerCase().replace("\\", "\\\\")) + "'";

                    try {
                        fRs = resource.executeQuery(sql, QueryParams.empty(), null, false);
                        if(fRs.next()) {
                            fExists = true;
                        }

                        fRs.close();
                    } catch (Throwable queryError) {
                    }
                } else if(resource.getDbType() == DatabaseType.SYBASE) {
                    String sql = "select name from sysobjects where type='P' and name='" + quoteLiteral(fFunctionName) + "'";

                    try {
                        fRs = resource.executeQuery(sql, QueryParams.empty(), null, false);
                        if(fRs.next()) {
                            fExists = true;
                        }

                        fRs.close();
                    } catch (Throwable queryError) {
                    }
                }
            }
        } catch (Throwable e) {
        } finally {
            if(resource != null) {
                resource.release();
            }

        }

        return fExists;
    }

    static class Marker {
    }

    static enum ColumnType {
        IDENTIFIER,
        DATE,
        BIGDECIMAL,
        BOOLEAN,
        INTEGER,
        STRING,
        STRUCT,
        TABLE,
        BYTEA
    }
}
