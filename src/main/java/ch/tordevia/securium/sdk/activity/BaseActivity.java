package ch.tordevia.securium.sdk.activity;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity for the SDK's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
    static {
        // The value read here is discarded; the block only runs once, when the class is first
        // loaded.
        int sdkVersion = Build.VERSION.SDK_INT;
    }
}
