package unnamed;

/**
 * Unchecked error of a record store operation.
 * The message is the error code: 1 open, 2 save, 3 delete, 4 read, 5 find,
 * 6 list ids.
 */
public final class StoreException extends RuntimeException {

    /**
     * Creates an exception for the given error code.
     * @param errorCode error code of the failed operation
     */
    public StoreException(int errorCode) {
        // The error code becomes the message text, so callers read it back with getMessage(), for
        // example "4".
        super(String.valueOf(errorCode));
    }
}
