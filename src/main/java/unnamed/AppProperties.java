package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Application properties store.
 */
public final class AppProperties {

    /**
     * Properties for the application. 
     */
    private static final Hashtable properties = new Hashtable();

    /**
     * Load properties from the application record store.
     * Additional properties can be added via setProperty.
     */
    public static void loadProperties() {
        // Cleared first, so a failed load leaves no stale values.
        properties.clear();
        // Cached, so the store stays open until closeAllStores.
        RecordStore store =
                BaseMidlet.openStore("properties", true, true);
        try {
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            // properties
            if (re.hasNextElement()) {
                // records
                byte[] data = re.nextRecord();
                // Layout: an int count, then count pairs of UTF key and UTF value. Only the first
                // enumerated record is read.
                DataInputStream dataStream = new DataInputStream(
                        new ByteArrayInputStream(data));
                // key-value pairs
                for (int i = dataStream.readInt() - 1; i >= 0; i--) {
                    // The loop runs count times; a count of 0 or below reads nothing.
                    properties.put(dataStream.readUTF(),
                            dataStream.readUTF());
                }
                dataStream.close();
            } else {
                //no props saved
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes key-value pair to the properties, overwriting duplicates.
     * @param key property identifier (not null)
     * @param value property value, null removes the property
     */
    public static void setProperty(String key, String value) {
        // Hashtable rejects null values, so null means removal.
        if (value != null) {
            // add or update property
            properties.put(key, value);
        } else {
            // delete property
            properties.remove(key);
        }
    }

    /**
     * Gets key-value associated with the specified key.
     * @param key property identifier (not null)
     * @return property value associated with this key, null if not found
     */
    public static String getProperty(String key) {
        return (String) properties.get(key);
    }

    /**
     * Saves key-value pairs into the properties record store.
     * @return false when writing failed.
     */
    public static boolean saveProperties() {
        byte[] data;
        try {
            ByteArrayOutputStream byteStream =
                    new ByteArrayOutputStream();
            DataOutputStream dataStream =
                    new DataOutputStream(byteStream);
            //add props to outputstream for writing the dat to record
            dataStream.writeInt(properties.size());
            // Hashtable order is unspecified, and loadProperties does not depend on it.
            Enumeration keys = properties.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement().toString();
                dataStream.writeUTF(key);
                dataStream.writeUTF(properties.get(key).toString());
            }
            data = byteStream.toByteArray();
            byteStream.close();
            dataStream.close();

            // save bytes to store
            try {
                RecordStore store = BaseMidlet.openStore(
                        "properties", true, true);
                RecordEnumeration re =
                        store.enumerateRecords(null, null, false);
                // Overwriting the first record keeps the store at one properties record.
                if (re.hasNextElement()) {
                    // store all records in one
                    store.setRecord(re.nextRecordId(),
                            data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } catch (RecordStoreException rse) {
                // A failed store write keeps the values in memory; only the saved copy is stale.
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
