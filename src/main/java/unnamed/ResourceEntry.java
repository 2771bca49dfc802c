/*
 * A slot handed out by SqlConnectionPool: it runs statements on the pool's connection, turning
 * named parameters (":dName") into JDBC placeholders, and remembers when and from where it was
 * taken for the pool's exhaustion report.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ResourceEntry implements DbResource {

    final SqlConnectionPool pool;
    private final String description;
    /**
     * Captured when the slot is taken; together with createdAt it lets the pool report who holds a
     * slot and since when.
     */
    private final StackTraceElement[] creationStackTrace;
    private final Date createdAt = new Date();

    ResourceEntry(SqlConnectionPool pool, String description, StackTraceElement[] creationStackTrace) {
        this.pool = pool;
        this.description = description;
        this.creationStackTrace = creationStackTrace;
    }

    Date getCreatedAt() {
        return createdAt;
    }

    StackTraceElement[] getCreationStackTrace() {
        return creationStackTrace;
    }

    @Override
    public QueryResult executeQuery(String sql, Object params, Object options, boolean close) {
        List<QueryParams> values = new ArrayList<>();
        // params may be a single QueryParams or a list of them; anything else, null included,
        // leaves no values, so any :name in the SQL then fails.
        if (params instanceof QueryParams) {
            values.add((QueryParams) params);
        } else if (params instanceof List) {
            for (Object p : (List<?>) params) {
                values.add((QueryParams) p);
            }
        }
        StringBuilder jdbcSql = new StringBuilder();
        List<Object> bound = new ArrayList<>();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            // A single quote flips the quoted state, so text inside '...', such as ':x', is copied
            // unchanged.
            if (c == '\'') {
                quoted = !quoted;
            }
            // Only a colon followed by an identifier start marks a parameter: for "Id = :dId" the
            // loop writes "Id = ?" and binds the value of dId; a name used twice is bound twice.
            if (!quoted && c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
                int end = i + 1;
                while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
                    end++;
                }
                bound.add(valueOf(values, sql.substring(i + 1, end)));
                jdbcSql.append('?');
                // Jumps to the last character of the name; the loop's i++ then resumes right after
                // it.
                i = end - 1;
            } else {
                jdbcSql.append(c);
            }
        }
        PreparedStatement statement = pool.prepareStatement(jdbcSql.toString());
        try {
            for (int i = 0; i < bound.size(); i++) {
                statement.setObject(i + 1, bound.get(i));
            }
            // execute returns false for updates, which gives a QueryResult with no rows. With
            // close set, the slot is released here while the result still holds its open
            // statement.
            QueryResult result = new QueryResult(statement, statement.execute() ? statement.getResultSet() : null);
            if (close) {
                release();
            }
            return result;
        } catch (SQLException e) {
            // The statement is closed so a failed call does not keep it open; the DbException
            // message starts with the slot's description.
            try {
                statement.close();
            } catch (SQLException ignored) {
                // the statement failed already
            }
            throw new DbException(description + " " + e.getMessage(), e);
        }
    }

    private static Object valueOf(List<QueryParams> values, String name) {
        for (QueryParams p : values) {
            // Names match ignoring case, and the first match wins.
            if (p.name.equalsIgnoreCase(name)) {
                return p.value;
            }
        }
        throw new DbException("Brak wartosci parametru " + name);
    }

    @Override
    public QueryResult query(String sql, ArrayList params, Object options, boolean close) {
        return executeQuery(sql, params, options, close);
    }

    @Override
    public ResultRow queryOne(String sql, ArrayList params, Object options, boolean close) {
        // Runs with close false so the slot is released only in finally, after the result's
        // statement is closed, whether or not the query fails.
        try (QueryResult result = executeQuery(sql, params, options, false)) {
            return result.next() ? result.getRow() : null;
        } finally {
            if (close) {
                release();
            }
        }
    }

    @Override
    public void begin() {
        pool.startTransaction();
    }

    @Override
    public void commit() {
        pool.commitTransaction();
    }

    @Override
    public void rollback() {
        pool.rollbackTransaction();
    }

    @Override
    public boolean inTransaction() {
        return pool.isInTransaction();
    }

    @Override
    public DbPool.DatabaseType getDbType() {
        return pool.getDbType();
    }

    @Override
    public boolean hasFunction(String name) {
        return pool.functionExists(name);
    }

    @Override
    public void release() {
        pool.releaseResource(this);
    }

    @Override
    public void close() {
        release();
    }
}
