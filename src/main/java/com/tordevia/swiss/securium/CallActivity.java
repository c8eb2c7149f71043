package com.tordevia.swiss.securium;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tordevia.swiss.securium.fragments.call.CallFragment;

/**
 * The call screen's host, started from the call notification (CallManager, NotificationHelper),
 * after answering from the notification (CallActionReceiver through l_2.m()) and for outgoing
 * calls. It shows over the lock screen and keeps the screen on while the call lasts.
 */
public class CallActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags wake the screen, show the call over the lock screen and keep the screen on
        // while this window is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_call_host);
        // After recreation the fragment manager restores CallFragment, so adding it again would
        // make a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.call_fragment_container, new CallFragment())
                    .commit();
        }
    }

    /** The call screen asks for the camera through this activity (request 7001): its answer goes on to CallFragment. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.call_fragment_container);
        // Forwarded because the result comes to the activity. The fragment is null when it is not
        // attached.
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
