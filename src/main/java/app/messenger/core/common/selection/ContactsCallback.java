package app.messenger.core.common.selection;

import java.util.List;

/** Receives the jids picked in a contacts screen. */
public interface ContactsCallback {
    /**
     * ViewContactsFragment calls this only when the picker was confirmed.
     */
    void onContactsPicked(List<String> contacts);
}
