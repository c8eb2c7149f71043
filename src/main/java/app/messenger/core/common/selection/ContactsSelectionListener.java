package app.messenger.core.common.selection;

import java.util.List;

import app.callback.ResultListener;

/**
 * Told when the contact picker closes: whether it was confirmed, for which account, and the jids
 * (the picker's ResultListener under the chat screen's name for it).
 */
public interface ContactsSelectionListener extends ResultListener {
    void onContactsSelected(boolean confirmed, String accountId, List<String> contacts);

    /**
     * Bridges the picker's callback: its success flag arrives as confirmed, and the account and
     * jids pass through unchanged.
     */
    @Override
    default void onResult(boolean success, String accountId, List<String> contacts) {
        onContactsSelected(success, accountId, contacts);
    }
}
