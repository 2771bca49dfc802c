/*
 * The KSeF handling mode (TrybObslugiKsef setting) of a batch order, and the counter that numbers
 * the invoices read in one run.
 */
package unnamed;

public class CounterSource {

    private final int code;
    private long counter = 0;

    private CounterSource(int code) {
        this.code = code;
    }

    public static CounterSource fromCode(int code) {
        return new CounterSource(code);
    }

    public int code() {
        return code;
    }

    public synchronized long next() {
        return ++counter;
    }
}
