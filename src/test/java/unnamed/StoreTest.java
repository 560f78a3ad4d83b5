/*
 * Checks the storage layer inside one emulator started before all tests: RecordStoreWrapper's
 * replace-or-add saving, deletion, ordered id listing and listener events; ContactRecord's byte
 * round trip and its error on short input; and AppProperties' in-memory values against what was
 * saved.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the stores: RecordStoreWrapper, ContactRecord and AppProperties.
 */
public class StoreTest {

    /**
     * Starts an emulator, which serves the record stores.
     */
    @BeforeClass
    public static void startEmulator() {
        // Record stores are served by the running emulator, so it must start before any test opens
        // a store.
        Emulator.start(new String[0]);
    }

    /**
     * saveRecord replaces a match and adds otherwise, deleteMatching removes one record,
     * getRecordIds follows the comparator, and the listeners hear of each change.
     */
    @Test
    public void wrapperSavesDeletesListsAndNotifies() {
        RecordStoreWrapper wrapper = new RecordStoreWrapper("wrapper");
        final Vector events = new Vector();
        wrapper.addListener(new EventListener() {
            /**
             * Keeps each event's type and data.
             */
            public void onEvent(int eventType, Object event) {
                events.addElement(new Integer(eventType));
                events.addElement(event);
            }
        });
        byte[] zed = new ContactRecord(new Long(1), "Zed", "+1", 0).toBytes();
        wrapper.saveRecord(new NumberFilter("+1"), zed);
        wrapper.saveRecord(new NumberFilter("+2"),
                new ContactRecord(new Long(5), "ann", "+2", 0).toBytes());
        // The "+1" filter matches Zed's record, so Bob replaces it and the store keeps two
        // records, not three.
        wrapper.saveRecord(new NumberFilter("+1"),
                new ContactRecord(new Long(3), "Bob", "+1", 0).toBytes());
        // The ids are the records' timestamps: ann's 5 comes before Bob's 3 because the comparator
        // orders by name.
        long[] ids = wrapper.getRecordIds(RecordStoreWrapper.defaultComparator);
        assertEquals(2, ids.length);
        assertEquals(5, ids[0]);
        assertEquals(3, ids[1]);
        assertEquals(new Integer(2), events.elementAt(0));
        // The listener gets the very byte array passed to saveRecord, not a copy.
        assertSame(zed, events.elementAt(1));

        assertTrue(wrapper.deleteMatching(new NumberFilter("+2")));
        // A second delete finds no match, returns false and fires no event.
        assertFalse(wrapper.deleteMatching(new NumberFilter("+2")));
        assertEquals(1, wrapper.getRecordIds(null).length);
        // Eight elements are four events of two elements each: three saves and the one delete that
        // succeeded.
        assertEquals(8, events.size());
        assertEquals(new Integer(3), events.elementAt(6));
        // The delete event's data is the Long 2, not ann's timestamp 5.
        assertEquals(new Long(2), events.elementAt(7));
    }

    /**
     * A record reads back from its bytes; cut bytes give StoreException 4.
     */
    @Test
    public void contactRecordBytes() {
        byte[] bytes = new ContactRecord(new Long(7), "Ann", "+1", 3).toBytes();
        ContactRecord record = new ContactRecord(bytes);
        assertEquals(7, record.timestamp);
        assertEquals("Ann", record.name);
        assertEquals("+1", record.number);
        // The last constructor argument is written as the final byte.
        assertEquals(3, bytes[bytes.length - 1]);
        assertArrayEquals(bytes, record.toBytes());
        // Dropping that final byte makes reading fail with code 4, the read error.
        byte[] cut = new byte[bytes.length - 1];
        System.arraycopy(bytes, 0, cut, 0, cut.length);
        try {
            new ContactRecord(cut);
            fail("cut bytes read");
        } catch (StoreException e) {
            assertEquals("4", e.getMessage());
        }
    }

    /**
     * Saved properties load back, and null removes a property.
     */
    @Test
    public void propertiesSaveAndLoad() {
        AppProperties.setProperty("a", "1");
        AppProperties.setProperty("b", "2");
        assertTrue(AppProperties.saveProperties());
        // Only the in-memory value is cleared, so loading brings back the saved "1".
        AppProperties.setProperty("a", null);
        AppProperties.loadProperties();
        assertEquals("1", AppProperties.getProperty("a"));
        assertEquals("2", AppProperties.getProperty("b"));
        AppProperties.setProperty("b", null);
        // Saving after setting "b" to null removes it from the store, so the next load has no "b".
        assertTrue(AppProperties.saveProperties());
        AppProperties.loadProperties();
        assertEquals("1", AppProperties.getProperty("a"));
        assertNull(AppProperties.getProperty("b"));
    }
}
