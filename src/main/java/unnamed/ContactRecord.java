package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Record for a persistent contact: timestamp, name, number and status.
 */
public final class ContactRecord {

    /**
     * Internal data buffer. 
     */
    private final ByteArrayOutputStream byteBuffer =
            new ByteArrayOutputStream();
    /**
     * Data stream. 
     */
    private final DataOutputStream dataOut =
            new DataOutputStream(byteBuffer);
    /**
     * Message timestamp. 
     */
    public final long timestamp;
    /**
     * Public name field. 
     */
    public String name;
    /**
     * Public number field. 
     */
    public String number;
    /**
     * Status value. 
     */
    private int status;

    /**
     * Creates a new contact.
     * @param timestamp time stamp, current time if null
     * @param name display name
     * @param number contact's phone number
     * @param status status value
     */
    public ContactRecord(Long timestamp, String name, String number,
            int status) {
        // A null timestamp stamps the record with the current time.
        this.timestamp = timestamp == null ? System.currentTimeMillis()
                : timestamp.longValue();
        this.name = name;
        this.number = number;
        this.status = status;
    }

    /**
     * Creates record from bytes.
     * Record contains person information (name and number).
     * @param data serialized record
     */
    public ContactRecord(byte[] data) {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(input);
        try {
            // deserialize byte data to instance fields
            timestamp = in.readLong();
            name = in.readUTF();
            number = in.readUTF();
            status = in.readInt();
        } catch (IOException e) {
            // Truncated or malformed data ends up here as StoreException(4).
            throw new StoreException(4);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Synchronized conversion of contact to byte array.
     * @return contact serialized as a byte array.
     */
    public final synchronized byte[] toBytes() {
        try {
            // Reset empties the shared buffer so each call serializes from scratch. synchronized
            // keeps calls from interleaving.
            byteBuffer.reset();
            // write contents to data stream
            dataOut.writeLong(timestamp);
            // name and number must be non-null. Text longer than 65535 UTF bytes raises
            // UTFDataFormatException and null is returned.
            dataOut.writeUTF(name);
            dataOut.writeUTF(number);
            dataOut.writeInt(status);
            dataOut.flush();
        } catch (IOException e) {
            return null;
        }
        // toByteArray returns a copy, so the next call does not change it.
        return byteBuffer.toByteArray();
    }
}
