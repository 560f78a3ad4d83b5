package unnamed;

/**
 * Contact details edited in a ContactForm.
 */
public final class Contact {

    /**
     * Display name, never null. 
     */
    public String name = "";
    /**
     * Phone number, never null. 
     */
    public String number = "";
    /**
     * Extra info (the key), never null. 
     */
    public String extra = "";

    /**
     * Tests if the serialized ContactRecord has the given fields.
     * @param rec serialized ContactRecord
     * @param timestamp time stamp to match, 0L matches any
     * @param name name to match, null matches any
     * @param number number to match, null matches any
     * @return true if every given field matches
     */
    public static boolean matches(byte[] rec, long timestamp, String name,
            String number) {
        // Each call parses the whole record, so bytes cut short throw StoreException 4 instead of
        // returning false.
        ContactRecord record = new ContactRecord(rec);
        // Since 0L is the wildcard, a record whose time stamp is 0 cannot be singled out by time
        // stamp.
        return (timestamp == 0L || timestamp == record.timestamp)
                && (name == null || name.equals(record.name))
                && (number == null || number.equals(record.number));
    }
}
