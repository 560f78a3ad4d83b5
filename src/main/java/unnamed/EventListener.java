package unnamed;

/**
 * Simple event listener interface.
 */
public interface EventListener {

    /**
     * Called by RecordStoreWrapper.notifyListeners on the notifying thread, in the order listeners
     * were added.
     */
    void onEvent(int eventType, Object event);
}
