/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo.domain;

public class Number {
    private final int value;

    public Number(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
