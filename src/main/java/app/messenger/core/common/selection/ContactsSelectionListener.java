package app.messenger.core.common.selection;

import java.util.List;

/** Told when the contact picker closes: whether it was confirmed, for which account, and the jids. */
public interface ContactsSelectionListener {
    void onContactsSelected(boolean confirmed, String accountId, List<String> contacts);
}
