/*
 * A connection borrowed from a ConnectionPool for one request: it hands out resources on it and
 * gives it back on close.
 */
package unnamed;

public interface DbHolder {

    DbResource getResource() throws DbException;

    void close();
}
