package app.otr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Who is typing in which conversation of one account: conversation id to the set of user jids.
 */
public class ConversationUsers {

    /**
     * No conversation maps to an empty set: emptied sets are removed at once.
     */
    public final Map<String, Set<String>> usersByConversation = new HashMap<>();

    public void onUserTyping(String conversation, String user, boolean active) {
        Set<String> users = usersByConversation.get(conversation);
        if (active) {
            if (users == null) {
                // Keeps users in the order they started typing.
                users = new LinkedHashSet<>();
                usersByConversation.put(conversation, users);
            }
            users.add(user);
        } else if (users != null) {
            users.remove(user);
            if (users.isEmpty()) {
                usersByConversation.remove(conversation);
            }
        }
    }

    /** Removes the user from every conversation; true when any set changed. */
    public boolean onUserLeft(String user) {
        boolean changed = false;
        // An explicit iterator lets emptied entries be removed during the walk.
        Iterator<Map.Entry<String, Set<String>>> iterator = usersByConversation.entrySet().iterator();
        while (iterator.hasNext()) {
            Set<String> users = iterator.next().getValue();
            if (users.remove(user)) {
                changed = true;
                if (users.isEmpty()) {
                    iterator.remove();
                }
            }
        }
        return changed;
    }
}
