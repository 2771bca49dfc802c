/*
 * Reading a query result or a value of a result row failed.
 */
package unnamed;

public class DataAccessException extends RuntimeException {

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
