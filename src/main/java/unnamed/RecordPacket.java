package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wraps data for storing into a user record store.
 */
public final class RecordPacket {

    /**
     * Internal buffer for the raw bytes.
     */
    private final ByteArrayOutputStream buffer =
            new ByteArrayOutputStream();
    /**
     * The data stream writing into the buffer. 
     */
    private final DataOutputStream dataOut =
            new DataOutputStream(buffer);
    /**
     * Message timestamp. 
     */
    public final long timestamp;
    /**
     * Name stored with the payload. 
     */
    private String name;
    /**
     * Payload bytes. 
     */
    private byte[] payload;

    /**
     * Create a packet stamped with the current time.
     * @param name name to store
     * @param payload raw bytes to store
     */
    public RecordPacket(String name, byte[] payload) {
        this.timestamp = System.currentTimeMillis();
        this.name = name;
        // The payload array is kept by reference, not copied.
        this.payload = payload;
    }

    /**
     * Create a packet from a contact record; the number becomes the payload.
     * @param contact contact record to apply to the payload
     */
    public RecordPacket(ContactRecord contact) {
        this.timestamp = contact.timestamp;
        this.name = contact.name;
        // The number is stored as UTF-8 bytes.
        this.payload = RecordStoreWrapper.encodeString(contact.number);
    }

    /**
     * Serializes timestamp, name and payload.
     * @return bytes to store, or null on error
     */
    public final synchronized byte[] toBytes() {
        try {
            // The shared buffer is reset per call; synchronized keeps calls from interleaving.
            buffer.reset();
            // The timestamp comes first, matching ContactRecord, so getRecordIds reads it as the
            // id.
            dataOut.writeLong(this.timestamp); // timestamp
            dataOut.writeUTF(this.name);
            // The length prefix tells a reader how many payload bytes follow. For example, name
            // "A" and 3 payload bytes give 8 + 3 + 4 + 3 = 18 bytes.
            dataOut.writeInt(payload.length);
            dataOut.write(payload);
            dataOut.flush();
        } catch (IOException e) {
            return null;
        }
        return buffer.toByteArray();
    }
}
