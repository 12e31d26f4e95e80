/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo;

public interface Row {
    Key getKey();

    Object getAttribute(int index);

    void setAttribute(String name, Object value);
}
