/*
 * Tracks the ids behind two kinds of notification, active and pending, in separate sets, and
 * clears the matching notification once its set empties. Null ids are ignored, and adding an id
 * twice has no further effect.
 */
package app.presence;

import app.alerts.NotificationHelper;

import java.util.HashSet;
import java.util.Set;

public class ActiveIdTracker {

    public volatile static ActiveIdTracker instance;

    public static ActiveIdTracker getInstance() {
        if (instance == null) {
            synchronized (ActiveIdTracker.class) {
                if (instance == null) {
                    instance = new ActiveIdTracker();
                }
            }
        }
        return instance;
    }

    public Set<String> activeIds = new HashSet<>();
    public Set<String> pendingIds = new HashSet<>();

    public void addActive(String id) {
        if (id == null) {
            return;
        }

        activeIds.add(id);
    }

    public void addPending(String id) {
        if (id == null) {
            return;
        }

        pendingIds.add(id);
    }


    public void removeId(String id) {
        if (id == null) {
            return;
        }

        // The notification is hidden only when this call removed the last active id; removing an
        // unknown id changes nothing.
        if (activeIds.remove(id) && activeIds.size() == 0) {
            NotificationHelper.hideNewMessageNotifications();
        }

        if (pendingIds.remove(id) && pendingIds.size() == 0) {
            NotificationHelper.cancelMissedCallNotification();
        }
    }

    /**
     * The new-message notification is hidden even when no ids were active, while the missed-call
     * one is cancelled only if pending ids existed.
     */
    public void clearAll() {
        if (!activeIds.isEmpty()) {
            activeIds.clear();
        }

        NotificationHelper.hideNewMessageNotifications();

        if (!pendingIds.isEmpty()) {
            pendingIds.clear();
            NotificationHelper.cancelMissedCallNotification();
        }
    }
}
