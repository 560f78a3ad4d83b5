package unnamed;

import javax.microedition.rms.RecordFilter;

/**
 * Record filter which matches only number.
 * Used to test if a record enumerator has a record
 * matching the string number.
 */
public final class NumberFilter implements RecordFilter {

    /**
     * number to filter. 
     */
    private final String number;

    /**
     * Creates a new filter.
     * @param number number to filter for (not null)
     */
    public NumberFilter(String number) {
        this.number = number;
    }

    /**
     * Comparison based on the number.
     * @param rec record to test
     */
    public final boolean matches(byte[] rec) {
        // Only number varies; the other two arguments are fixed at 0L and null for every record.
        return Contact.matches(rec, 0L, null, number);
    }
}
