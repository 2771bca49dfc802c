/*
 * One row of a document table kept as column values: the record classes (DocRecord,
 * LongResource) set and read columns by name, and save writes them with parameters, inserting a
 * new row or updating the row of its id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class TableRecord {

    private final String table;
    private final String idColumn;
    /**
     * Maps column name to value in the order the columns were set or loaded; insert and update
     * walk this order, and column names are used unchanged as parameter names.
     */
    final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * Stays true until load finds the row or save inserts it; markNew sets it back to true.
     */
    private boolean isNew = true;

    TableRecord(String table, String idColumn) {
        this.table = table;
        this.idColumn = idColumn;
    }

    Object get(String column) {
        return values.get(column);
    }

    int getInt(String column) {
        Integer value = NumberUtils.toInteger(values.get(column));
        return value == null ? 0 : value;
    }

    void set(String column, Object value) {
        // A DateValue is stored as a Timestamp so it binds as a JDBC parameter; getDateValue
        // reverses this and expects a Timestamp in the column.
        values.put(column, value instanceof DateValue ? java.sql.Timestamp.valueOf(((DateValue) value).toLocalDateTime()) : value);
    }

    DateValue getDateValue(String column) {
        Object value = values.get(column);
        return value == null ? null : new DateValue(((java.sql.Timestamp) value).toLocalDateTime());
    }

    public Integer getId() {
        return NumberUtils.toInteger(values.get(idColumn));
    }

    /** Makes the next save insert a new row. */
    public void markNew() {
        isNew = true;
        // Removing the id keeps it out of the insert's column list, so the database assigns a new
        // one.
        values.remove(idColumn);
    }

    boolean load(DbConnection con, Object id) {
        // Columns come from the row's labels, so after load the map holds every column of the
        // table, the id included.
        ResultRow row = con.queryOne("select * from " + table + " where " + idColumn + " = :dId", params("dId", id), null, false);
        if (row == null) {
            return false;
        }
        for (String column : row.names()) {
            values.put(column, row.getValue(column));
        }
        isNew = false;
        return true;
    }

    public void save(boolean write, DbConnection con, boolean close) {
        try {
            ArrayList params = QueryParams.create();
            StringBuilder sql = new StringBuilder();
            if (isNew) {
                StringBuilder names = new StringBuilder();
                for (String column : values.keySet()) {
                    names.append(names.length() == 0 ? "" : ", ").append(column);
                    // Each column becomes a parameter of its own name: columns A and B give
                    // "insert into T (A, B) values (:A, :B)".
                    sql.append(sql.length() == 0 ? ":" : ", :").append(column);
                    params.add(QueryParams.of(column, values.get(column)));
                }
                con.query("insert into " + table + " (" + names + ") values (" + sql + ")", params, null, false).close();
                // The new id is read right after the insert, on the same connection, before
                // anything else runs on it.
                values.put(idColumn, lastId(con));
                isNew = false;
            } else {
                for (String column : values.keySet()) {
                    // The id column is left out of the set list and is bound last as dId for the
                    // where clause.
                    if (!column.equalsIgnoreCase(idColumn)) {
                        sql.append(sql.length() == 0 ? "" : ", ").append(column).append(" = :").append(column);
                        params.add(QueryParams.of(column, values.get(column)));
                    }
                }
                params.add(QueryParams.of("dId", getId()));
                con.query("update " + table + " set " + sql + " where " + idColumn + " = :dId", params, null, false).close();
            }
        } finally {
            if (close) {
                con.close();
            }
        }
    }

    static Integer lastId(DbConnection con) {
        // Runs the pool's own last-insert-id query and reads its LastId column; this needs the
        // connection to be a ResourceEntry.
        ResultRow row = con.queryOne(((ResourceEntry) con).pool.getLastInsertIdQuery(), QueryParams.create(), null, false);
        return row.getInteger("LastId");
    }

    static ArrayList params(Object... namesAndValues) {
        ArrayList params = QueryParams.create();
        // Arguments come in name, value pairs: params("dId", 5) gives one parameter dId = 5, and
        // an odd count fails on the missing value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(QueryParams.of((String) namesAndValues[i], namesAndValues[i + 1]));
        }
        return params;
    }

    static void execute(DbConnection con, String sql, Object... namesAndValues) {
        con.query(sql, params(namesAndValues), null, false).close();
    }

    /** Whether the table can be read on this connection. */
    static boolean probe(DbConnection con, String table) {
        try {
            // The condition 1 = 2 selects no rows, so this tests only whether the statement can be
            // prepared and run; a DbException means the table cannot be read.
            execute(con, "select 1 from " + table + " where 1 = 2");
            return true;
        } catch (DbException e) {
            return false;
        }
    }
}
