/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo;

/**
 * Thrown when a row changed in the database since it was read.
 */
public class RowInconsistentException extends RuntimeException {
    public RowInconsistentException(String message) {
        super(message);
    }
}
