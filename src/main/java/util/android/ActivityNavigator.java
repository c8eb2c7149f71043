package util.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tordevia.swiss.securium.application.SecuriumApplication;

/**
 * The login screens' check of the device's network, used to tell a wrong product id or server
 * certificate from a missing connection.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /** True while the device reports a connected network. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) SecuriumApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service, the device counts as offline.
        if (manager == null) {
            return false;
        }
        // When there is no active network this is null, which is also treated as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
