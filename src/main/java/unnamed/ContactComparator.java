package unnamed;

import javax.microedition.rms.RecordComparator;

/**
 * Orders contact records by name, ignoring case.
 */
public final class ContactComparator implements RecordComparator {

    /**
     * Compares the names of two serialized ContactRecords.
     * @param rec1 first record
     * @param rec2 second record
     * @return PRECEDES, FOLLOWS or EQUIVALENT
     */
    public int compare(byte[] rec1, byte[] rec2) {
        // Both records are parsed on every comparison; lowercasing puts "ann" before "Zed", where
        // a plain compareTo would put "Zed" first.
        int order = new ContactRecord(rec1).name.toLowerCase().compareTo(
                new ContactRecord(rec2).name.toLowerCase());
        if (order < 0) {
            return PRECEDES;
        }
        return order > 0 ? FOLLOWS : EQUIVALENT;
    }
}
