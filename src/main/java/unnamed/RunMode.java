/*
 * How a batch order was started: automatically by the schedule or manually by a user. The code
 * is what the order document stores.
 */
package unnamed;

public enum RunMode {
    krzAutomatyczne(0),
    krzReczne(1);

    private final int code;

    RunMode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public static RunMode fromCode(Integer code) {
        for (RunMode m : values()) {
            if (code != null && m.code == code) {
                return m;
            }
        }
        return krzAutomatyczne;
    }
}
