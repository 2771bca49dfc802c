/*
 * How often the import runs (CzasOdswierzania setting).
 */
package unnamed;

public enum RefreshInterval {
    CO_30_MIN(30),
    CO_1_GODZ(60),
    CO_1_30_GODZ(90),
    CO_2_GODZ(120),
    CO_3_GODZ(180);

    private final int minutes;

    RefreshInterval(int minutes) {
        this.minutes = minutes;
    }

    public int minutes() {
        return minutes;
    }

    /** The interval of the setting's text (name or number 0..4); anything else is one hour. */
    public static RefreshInterval fromText(String text) {
        for (RefreshInterval interval : values()) {
            if (interval.name().equalsIgnoreCase(text) || String.valueOf(interval.ordinal()).equals(text)) {
                return interval;
            }
        }
        return CO_1_GODZ;
    }
}
