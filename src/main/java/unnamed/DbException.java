/*
 * A database operation failed: the connection is closed, the pool is empty or a statement failed.
 */
package unnamed;

public class DbException extends RuntimeException {

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
