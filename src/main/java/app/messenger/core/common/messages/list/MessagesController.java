package app.messenger.core.common.messages.list;

/** The message list of a chat screen. */
public interface MessagesController {

    /**
     * Asks the list to show the item at this position, counted in the adapter.
     */
    void scrollToPosition(int position);
}
