/*
 * Stand-in for the Matrix Android SDK's HeadsetConnectionReceiver (not served by any registry),
 * written from its callers and under the member names they use: c = whether a headset is plugged
 * (null until known), e = the AudioManager, d_4 = the shared receiver, a() = whether a Bluetooth
 * headset is connected, a(b) = add a listener, b = the listener told of plug changes.
 */
package org.matrix.androidsdk.call;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class HeadsetConnectionReceiver extends BroadcastReceiver {
    /** Told whether a wired or Bluetooth headset is plugged, after each change. */
    public interface b {
        void a(boolean plugged);
    }

    public static Boolean c;
    public static AudioManager e;
    public static HeadsetConnectionReceiver d_4;

    private final List<b> listeners = new ArrayList<>();

    public HeadsetConnectionReceiver() {
    }

    /** Whether a Bluetooth headset is connected. */
    public static boolean a() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    public void a(b listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean plugged = null;
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            int state = intent.getIntExtra("state", -1);
            if (state == 0)
                plugged = a();
            else if (state == 1)
                plugged = true;
        } else {
            if (e == null)
                e = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            plugged = a() || (e != null && e.isWiredHeadsetOn());
        }
        if (plugged == null || plugged.equals(c))
            return;
        c = plugged;
        List<b> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (b listener : copy)
            listener.a(plugged);
    }
}
