package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Wraps a RecordStore with methods for saving/loading records.
 * Similar to collections API but works directly on persistent storage.
 */
public class RecordStoreWrapper {

    /**
     * Default record comparator.
     */
    public static RecordComparator defaultComparator = new ContactComparator();

    /**
     * @param utf8 UTF-8 bytes for String
     * @return String decoded as UTF-8 string
     * @see encodeString
     */
    public static String decodeString(byte[] utf8) {
        try {
            return new String(utf8, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // Falls back to the platform default encoding when UTF-8 is unsupported.
        return new String(utf8);
    }

    /**
     * @param text text to encode (not null)
     * @return UTF-8 bytes for text or the original text bytes
     * @see decodeString
     */
    public static byte[] encodeString(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The platform default bytes may not decode with UTF-8 later.
            return text.getBytes();
        }
    }

    /**
     * Converts big-endian 8 byte array to long (not null).
     * @param bytes bytes in big-endian
     * @return long value
     */
    public static final long bytesToLong(byte[] bytes) {
        // Needs at least 8 bytes; the first 8 are read as a big-endian long.
        return BaseMidlet.readLong(bytes, 0);
    }
    /**
     * Listeners for store events. 
     */
    private final Vector listeners = new Vector();
    /**
     * Store name. 
     */
    private String storeName;
    /**
     * Record store instance. 
     */
    protected RecordStore store;

    /**
     * Create a new wrapper with the given store name. 
     * @param storeName unique identifier for the store
     */
    public RecordStoreWrapper(final String storeName) {
        this.storeName = storeName;
        try {
            // The wrapper keeps the store open for its lifetime. It is not in BaseMidlet's cache,
            // so closeAllStores does not close it.
            store = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreException e) {
            // Error codes: 1 open, 2 save, 3 delete, 5 find, 6 list ids.
            throw new StoreException(1);
        }
    }

    /**
     * Adds an event listener (not null).
     * @param listener listener to add 
     * @see notifyListeners
     */
    public final void addListener(EventListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Broadcasts an event to all listeners.
     * @param eventType event type
     * @param event event data
     */
    protected final void notifyListeners(int eventType, Object event) {
        // Listeners run synchronously; an exception from one stops the rest.
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            EventListener listener = (EventListener) e.nextElement();
            listener.onEvent(eventType, event);
        }
    }

    /**
     * Lists all record ids of the store inside an array.
     * @param comparator optional comparator (null for undefined order)
     * @return record ids
     */
    public final long[] getRecordIds(RecordComparator comparator) {
        RecordEnumeration re = null;
        try {
            // The array is sized before enumerating; the enumeration does not track later changes.
            long[] ids = new long[store.getNumRecords()];
            int i = 0;
            re = store.enumerateRecords(null, comparator, false);

            while (re.hasNextElement()) {
                byte[] record = re.nextRecord();
                // The id is the leading 8 bytes, which ContactRecord and RecordPacket write as
                // their timestamp.
                ids[i] = bytesToLong(record);
                i++;
            }
            return ids;
        } catch (RecordStoreException rse) {
            throw new StoreException(6);
        } finally {
            if (re != null) {
                // destroy in finally releases the enumeration even when an exception is thrown.
                re.destroy();
            }
        }
    }

    /**
     * Find a single record matching the filter and return it, if found.
     * @param filter to use (not null)
     * @return first matching record, null if none was found
     */
    public final byte[] findRecord(RecordFilter filter) {
        RecordEnumeration re = null;
        byte[] data = null;
        try {
            // Without a comparator, "first match" has no defined order.
            re = store.enumerateRecords(filter, null, false);
            if (re.hasNextElement()) {
                data = re.nextRecord();
            }
        } catch (RecordStoreException rse) {
            throw new StoreException(5);
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        return data;
    }

    /**
     * Delete matching record using the given filter.
     * This is a simplified method that removes just the first
     * matching record.
     * @param filter record filter to use (not null)
     * @return True if a record was deleted
     */
    public final boolean deleteMatching(RecordFilter filter) {
        RecordEnumeration re = null;
        boolean deleted = false;

        try {
            re = store.enumerateRecords(filter, null, false);
            // Only one record is removed even when several match.
            if (re.hasNextElement()) {
                // matching recordId
                final int recordId = re.nextRecordId();
                // delete record
                store.deleteRecord(recordId);
                deleted = true;
                notifyListeners(3, new Long(recordId));
            }
        } catch (RecordStoreException rse) {
            throw new StoreException(3);
        } finally {
            if (re != null) {
                re.destroy();
            }
        }

        return deleted;
    }

    /**
     * Save record. Seeks for matching record using the given filter.
     * If no record is found, a new one is created with the given data.
     * @param data data to save (not null)
     * @param filter record filter to use (not null)
     */
    public final void saveRecord(RecordFilter filter, byte[] data) {
        RecordEnumeration re = null;
        try {
            // find matching records
            re = store.enumerateRecords(filter, null, false);
            // The first match is overwritten, so repeated saves with the same filter keep one
            // record.
            if (re.hasNextElement()) {
                // overwrite if matching record is found
                store.setRecord(re.nextRecordId(), data, 0, data.length);
            } else {
                // add new record
                store.addRecord(data, 0, data.length);
            }
            notifyListeners(2, data);
        } catch (RecordStoreException rse) {
            throw new StoreException(2);
        } finally {
            if (re != null) {
                // close enumerator (unlocks record store)
                re.destroy();
            }
        }
    }

    /**
     * Deletes the store and opens it again empty.
     * @throws StoreException with code 3 when the store cannot be deleted or opened again
     */
    public final void recreateStore() {
        try {
            if (store != null) {
                // deleteRecordStore fails on an open store, so it is closed first.
                store.closeRecordStore();
            }
            // All records are lost.
            RecordStore.deleteRecordStore(storeName);
            store = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreException rse) {
            throw new StoreException(3);
        }
    }
}
