/*
 * Thin wrapper over LocalBroadcastManager for in-process broadcasts; each method returns quietly
 * on null input instead of passing it on.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastHelper {

    public static volatile BroadcastHelper instance;

    public androidx.localbroadcastmanager.content.LocalBroadcastManager manager;

    public BroadcastHelper(Context context) {
        this.manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    public void sendBroadcast(Intent intent) {
        if (intent == null) {
            return;
        }
        manager.sendBroadcast(intent);
    }

    /**
     * Puts all non-null actions into one IntentFilter; e.g. {"a", null, "b"} registers the
     * receiver for "a" and "b". An empty or all-null array still registers it, with a filter that
     * matches no action.
     */
    public void registerReceivers(String[] actionsFilter, BroadcastReceiver localBroadcastReceiver) {
        if (actionsFilter == null || localBroadcastReceiver == null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        for (String anActionsFilter : actionsFilter) {
            if (anActionsFilter!=null)
                intentFilter.addAction(anActionsFilter);
        }
        manager.registerReceiver(localBroadcastReceiver, intentFilter);
    }

    public void unregisterReceiver(BroadcastReceiver localBroadcastReceiver) {
        if (localBroadcastReceiver == null) {
            return;
        }
        manager.unregisterReceiver(localBroadcastReceiver);
    }
}
