/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo;

import java.util.Objects;

/**
 * The value of a row's key attribute; two keys with equal values are equal.
 */
public class Key {
    private final Object value;

    public Key(Object value) {
        this.value = value;
    }

    public boolean equals(Object other) {
        return other instanceof Key && Objects.equals(value, ((Key)other).value);
    }

    public int hashCode() {
        return Objects.hashCode(value);
    }
}
